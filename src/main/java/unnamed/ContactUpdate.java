package unnamed;

/**
 * Plain field container; nothing here checks that right and bottom lie past left and top.
 */
public final class ContactUpdate
{
    public int pointerId;
    public int posX;
    public int posY;
    public int action;
    public int flags;
    public int orientation;
    public int pressure;
    public int left;
    public int top;
    public int right;
    public int bottom;
}
