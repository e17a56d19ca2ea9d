package unnamed;

/**
 * Child class of UnicodeStringRecord that handles ConstantType 2.
 */
public final class ConstantTypeTwoBlock extends UnicodeStringRecord {
   /**
    * Must match case 2 in AvIdBlock.read, which creates this class.
    */
   @Override
   public final int getAvId() {
      return 2;
   }
}
