package unnamed;

/**
 * Child class of UnicodeStringRecord that handles ConstantType 1.
 */
public final class ConstantTypeOneBlock extends UnicodeStringRecord {
   /**
    * Must match case 1 in AvIdBlock.read, which creates this class.
    */
   @Override
   public final int getAvId() {
      return 1;
   }
}
