/*
 * Holds per-partition arrays sized 1 << order. They are reallocated only for a larger order, which
 * discards earlier contents.
 */
package app.audio;

public class RiceParameterBuffer {
   
   protected int[] riceParameters;

   protected int[] escapeBits;
   
   protected int order = 0;
   
   public void ensureOrder (int maxPartitionOrder){

      if (order>=maxPartitionOrder) {
         return;
      }

      riceParameters = new int[1<<maxPartitionOrder];
      escapeBits = new int[1<<maxPartitionOrder];
      order = maxPartitionOrder;
   }
}
