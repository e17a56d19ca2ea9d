package unnamed;

/**
 * Plain field container for one touch contact; nothing here checks that right and bottom lie past
 * left and top. action holds the contact flags (25 down, 26 move, 4 up, 36 canceled); flags holds
 * which optional fields are present (1 rectangle, 2 orientation, 4 pressure).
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
