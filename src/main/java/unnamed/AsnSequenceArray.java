/*
 * Converts a tagged value into a sequence and defines sequence equality. fromTagged either wraps
 * the tagged inner object in a new sequence or requires the inner object itself to be a sequence.
 * equals converts the other object through toAsn, compares counts, then compares elements pairwise
 * in order, treating two null elements as equal.
 */
package unnamed;

import java.util.Enumeration;

public abstract class AsnSequenceArray
        extends ElementsFactory
{
    public static AsnSequenceArray fromTagged(TaggedValue tagged)
    {
        // When isInner is set, the inner object's ASN.1 form becomes the content of a new
        // sequence: a BerSequence for an indefinite-length BER tag, a DERSequence otherwise; a
        // null inner is passed on as null.
        if (tagged.isInner)
        {
            return (tagged instanceof BerIndefiniteTaggedEncoder) ? (AsnSequenceArray) new BerSequence(tagged.inner != null ? tagged.inner.toAsn() : null) : (AsnSequenceArray) new DERSequence(tagged.inner != null ? tagged.inner.toAsn() : null);
        }
        else
        {
            // Otherwise the inner object must already be a sequence; anything else, including a
            // null inner, throws IllegalArgumentException.
            if (!((tagged.inner != null ? tagged.inner.toAsn() : null) instanceof AsnSequenceArray))
            {
                throw new IllegalArgumentException("unknown object in getInstanceFromTagged");
            }
            return (AsnSequenceArray) (tagged.inner != null ? tagged.inner.toAsn() : null);
        }
    }

    @Override
    public boolean equals(Object other)
    {
        if (other == this)
        {
            return true;
        }
        else if (!(other instanceof AsnConvertible))
        {
            return false;
        }
        else
        {
            Asn1Object asn = ((AsnConvertible) other).toAsn();
            if (!(asn instanceof AsnSequenceArray))
            {
                return false;
            }
            else
            {
                AsnSequenceArray that = (AsnSequenceArray) asn;
                if (this.count != that.count)
                {
                    return false;
                }
                else
                {
                    Enumeration mine = this.new ElementEnumeration((byte) 0);
                    Enumeration theirs = that.new ElementEnumeration((byte) 0);

                    while (mine.hasMoreElements())
                    {
                        Object first = mine.nextElement();
                        Object second = theirs.nextElement();
                        // A null on one side only makes the sequences unequal; a null on both
                        // sides counts as a match and moves on to the next pair.
                        if (first == null || second == null)
                        {
                            if (first == null && second == null)
                            {
                                continue;
                            }
                            return false;
                        }

                        if (!first.equals(second))
                        {
                            return false;
                        }
                    }

                    return true;
                }
            }
        }
    }
}
