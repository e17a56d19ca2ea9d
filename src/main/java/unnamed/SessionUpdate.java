/*
 * Carries a start and end coordinate pair and an array of region holders, all zero or null until a
 * caller fills them.
 */
package unnamed;

public final class SessionUpdate {
    
    public int startX;
    public int startY;
    public int endX;
    public int endY;
    public PduHolder[] regions;
    
    public SessionUpdate() {
        super();
        this.startX = 0;
        this.startY = 0;
        this.endX = 0;
        this.endY = 0;
        this.regions = null;
    }
}
