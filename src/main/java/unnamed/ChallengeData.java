/*
 * Holds a 16-byte key array and a mac array that starts out null.
 */
package unnamed;

public final class ChallengeData
{
    public byte[] key;
    public byte[] mac;

    public ChallengeData() {
        this.key = new byte[16];
        this.mac = null;
    }
}
