/*
 * Mutable holder for a user name, domain and timeout; strings start empty, the timeout zero.
 */
package unnamed;

public final class CredentialSettings {
    public String username = "";
    public String domain = "";
    public int timeout = 0;
}
