/*
 * ASN.1 tagged object: a tag number plus an inner Asn1Object, with encoding left to subclasses.
 * equals compares tag, isInner and inner, and treats two null inners as equal. hashCode mixes only
 * tag and inner, so equal objects still hash alike.
 */
package unnamed;

import java.io.IOException;

public abstract class TaggedValue extends Asn1Object {
   boolean isInner = true;
   public Asn1Object inner = null;
   public int tag;
   private boolean explicitTag = false;

   public TaggedValue(final int tag, final Asn1Object inner) {
      this.isInner = true;
      this.tag = tag;
      this.inner = inner;
   }

   public TaggedValue(final int tag, final Asn1Object inner, final byte flag) {
      // Here isInner depends only on whether inner is an Asn1Primitive.
      if(inner instanceof Asn1Primitive) {
         this.isInner = true;
      } else {
         this.isInner = false;
      }

      this.tag = tag;
      this.inner = inner;
   }

   @Override
   abstract void encode(final DEROutputStream output) throws IOException;

   @Override
   public boolean equals(final Object other) {
      if(!(other instanceof TaggedValue)) {
         return false;
      } else {
         final TaggedValue that = (TaggedValue)other;
         if(this.tag == that.tag && this.isInner == that.isInner) {
            if(this.inner == null) {
               if(that.inner != null) {
                  return false;
               }
            } else if(!this.inner.equals(that.inner)) {
               return false;
            }

            return true;
         } else {
            return false;
         }
      }
   }

   @Override
   public int hashCode() {
      final int hash = this.tag;
      // Example: tag 3 with an inner hash of 5 gives 3 ^ 5 = 6, and a null inner gives just 3.
      return this.inner != null?hash ^ this.inner.hashCode():hash;
   }

   @Override
   public String toString() {
      // Tag 0 with a null inner prints as "[0]null".
      return "[" + this.tag + "]" + this.inner;
   }
}
