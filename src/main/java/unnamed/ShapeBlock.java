package unnamed;

/**
 * Block that is written to a GrowableByteBuffer.
 */
public abstract class ShapeBlock {
   /**
    * Public and never set by this class; subclasses or callers assign it.
    */
   public int shapeId;

   public abstract int write(GrowableByteBuffer writer, int offset);
}
