/*
 * Abstract factory that builds an Asn1Object channel from an object identifier and a name.
 */
package unnamed;

public abstract class ChannelFactory2 {

    public abstract Asn1Object createChannel(ObjectIdentifier argOid, String argName);
}
