package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * The element list shared by the ASN.1 SEQUENCE and SET types. Elements keep the order in which
 * they were added.
 */
public abstract class ElementsFactory extends Asn1Object
{
    private final Vector elements = new Vector();

    /** The number of elements. */
    public int count = 0;

    protected final void addObject(AsnConvertible obj)
    {
        elements.addElement(obj);
        count = elements.size();
    }

    public final AsnConvertible getObjectAt(int index)
    {
        return (AsnConvertible) elements.elementAt(index);
    }

    protected final void setObjectAt(AsnConvertible obj, int index)
    {
        elements.setElementAt(obj, index);
    }

    /**
     * The DER encoding of an element; DER sets sort their elements by it.
     */
    static byte[] getEncoding(AsnConvertible obj)
    {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        DEROutputStream out = new DEROutputStream(bOut);
        try
        {
            out.writeObject(obj);
        }
        catch (IOException e)
        {
            throw new IllegalArgumentException("cannot encode object added to SET");
        }
        return bOut.toByteArray();
    }

    @Override
    public int hashCode()
    {
        int hash = count;
        for (int i = 0; i != count; i++)
        {
            Object o = elements.elementAt(i);
            hash = hash * 17 + (o != null ? o.hashCode() : 0);
        }
        return hash;
    }

    /**
     * Walks the elements in order. The byte argument of the restored callers carries no meaning.
     */
    public final class ElementEnumeration implements Enumeration
    {
        private int index = 0;

        public ElementEnumeration()
        {
        }

        public ElementEnumeration(byte unused)
        {
        }

        @Override
        public final boolean hasMoreElements()
        {
            return index < elements.size();
        }

        @Override
        public final Object nextElement()
        {
            if (index >= elements.size())
            {
                throw new NoSuchElementException();
            }
            return elements.elementAt(index++);
        }
    }
}
