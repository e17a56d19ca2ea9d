/*
 * Gives ASN.1 set objects value equality: another object is equal when its toAsn form is an
 * Asn1SetBase with the same count and equal elements in the same order.
 */
package unnamed;

import java.util.Enumeration;

public abstract class Asn1SetBase
        extends ElementsFactory
{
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
            if (!(asn instanceof Asn1SetBase))
            {
                return false;
            }
            else
            {
                Asn1SetBase that = (Asn1SetBase) asn;
                // A count mismatch ends the comparison early, so the loop below relies on both
                // enumerations yielding the same number of elements.
                if (this.count != that.count)
                {
                    return false;
                }
                else
                {
                    Enumeration mine = this.new ElementEnumeration((byte) 0);
                    Enumeration theirs = that.new ElementEnumeration((byte) 0);

                    // Elements are compared pairwise by position, so the same elements in a
                    // different order compare unequal.
                    while (mine.hasMoreElements())
                    {
                        if (!mine.nextElement().equals(theirs.nextElement()))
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
