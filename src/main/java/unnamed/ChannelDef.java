/*
 * Plain mutable holder for one channel's settings, with ZeroPadding objects for its header and
 * footer.
 */
package unnamed;

public final class ChannelDef {

    public String channelName;

    public int options;

    public int length;

    public int channelId;

    public String description;

    public ZeroPadding headerPadding;

    public ZeroPadding footerPadding;
}
