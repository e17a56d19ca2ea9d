package unnamed;

/**
 * Plain field container; nothing here checks that right and bottom lie past left and top.
 */
public final class ContactUpdate
{
    public int x;
    public int y;
    public int flags;
    public int left;
    public int top;
    public int right;
    public int bottom;
}
