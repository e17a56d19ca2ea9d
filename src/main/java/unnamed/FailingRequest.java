/*
 * Asn1Object whose encoding always fails with an IOException. It uses identity equality, and every
 * instance hashes to 0, which stays consistent with that. The DerParser owner is only stored.
 */
package unnamed;

import java.io.IOException;

final class FailingRequest extends Asn1Object {
   private DerParser owner;

   FailingRequest(DerParser owner) {
      this.owner = owner;
   }

   @Override
   final void encode(DEROutputStream out) throws IOException {
      throw new IOException("Eeek!");
   }

   @Override
   public final int hashCode() {
      return 0;
   }

   @Override
   public final boolean equals(Object other) {
      boolean same;
      if(other == this) {
         same = true;
      } else {
         same = false;
      }

      return same;
   }
}
