/*
 * Holds the type, flags and length read from a clipboard PDU header.
 */
package unnamed;

public final class ChannelPduHeader {
    int type;
    int flags;
    int length;
}
