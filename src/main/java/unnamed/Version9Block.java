/*
 * Declares AvId 9 for the record that AvIdBlock.read builds for id 9.
 */
package unnamed;

/**
 * Handles Version-9 blocks.
 */
public final class Version9Block extends UnicodeStringRecord {

   @Override
   public final int getAvId() {
      return 9;
   }

}
