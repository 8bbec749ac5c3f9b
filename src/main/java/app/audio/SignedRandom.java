package app.audio;

import java.util.Random;

/**
 * Shared source of random integers spread around zero.
 */
public class SignedRandom {

   private static final SignedRandom INSTANCE = new SignedRandom();

   public static SignedRandom getInstance() {
      return INSTANCE;
   }
   
   /**
    * A single Random is shared by all callers; java.util.Random is safe to use from multiple
    * threads.
    */
   private final Random random;
   
   private SignedRandom() {
      random = new Random();
   }

   /**
    * Generate a random integer from -value (inclusive) to value (exclusive).
    * 
    * @param value
    *           The bound of the range
    * @return A random integer from -value (inclusive) to value (exclusive)
    */
   public int nextSymmetric(int value) {
      // value 3 gives nextInt(6) in 0..5, minus 3, so -3..2. A value of zero or less, or 2^30 or
      // more (value*2 overflows), makes nextInt throw.
      return random.nextInt(value * 2) - value;
   }
}
