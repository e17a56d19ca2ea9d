package unnamed;

/**
 * Block that is written to a ByteWriter.
 */
public abstract class ShapeBlock {
   /**
    * Public and never set by this class; subclasses or callers assign it.
    */
   public int shapeId;

   public abstract int write(ByteWriter writer, int offset);
}
