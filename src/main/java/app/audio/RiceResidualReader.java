/*
 * Decodes a FLAC subframe's residual into the residual array, split into 1 << partitionOrder
 * partitions. Each partition starts with a 5-bit Rice parameter. A value of 31 is an escape: a
 * 5-bit width follows, then raw signed samples of that width. The first partition is shorter by
 * the predictor order, because the warm-up samples come first. Every parameter and escape width is
 * recorded in riceBuffer.
 */
package app.audio;

import java.io.IOException;

import org.jflac.frame.Header;
import org.jflac.io.BitInputStream;

/**
 * Reads the Rice-coded residual samples of a frame.
 */
public class RiceResidualReader extends ResidualReaderBase {

   @Override
   void readResidual(BitInputStream inputStream, int predictorOrder, int partitionOrder, Header header, int[] residual) throws IOException {
      int sample = 0;
      int i;

      // For example, blockSize 4096 with partitionOrder 4 gives 16 partitions of 256 samples; with
      // predictorOrder 2 the first holds 254.
      final int n = 1 << partitionOrder;

      // residual is in n partitions
      int partitionSamples = partitionOrder > 0 ? (header.blockSize >> partitionOrder) : (header.blockSize - predictorOrder);

      if (predictorOrder == 0) {
         if (header.blockSize < predictorOrder) {
            return;
         }
      } else if (partitionSamples < predictorOrder) {
         return;
      }

      // The buffer is sized for at least order 6, or 64 entries, so small orders reuse one
      // allocation.
      riceBuffer.ensureOrder(Math.max(6, partitionOrder));
      int param;

      // read each residual partition
      for (i = 0; i < n; i++) {
         param = inputStream.readRawUInt(5);
         riceBuffer.riceParameters[i] = param;
         if (param < 31) {
            // use rice encoding
            int partitionLength = ((partitionOrder != 0 && i <= 0) ? partitionSamples - predictorOrder : partitionSamples);
            // A corrupt length or offset raises an IOException here, before any sample is written
            // outside the array.
            checkPartitionLength(residual, sample, partitionLength);
            inputStream.readRiceSignedBlock(residual, sample, partitionLength, param);
            sample += partitionLength;
         } else {// use binary encoding

            param = inputStream.readRawUInt(5);
            riceBuffer.escapeBits[i] = param;
            int partitionLength = ((partitionOrder != 0 && i <= 0) ? partitionSamples - predictorOrder : partitionSamples);
            checkPartitionLength(residual, sample, partitionLength);

            for (int j = 0; j < partitionLength; j++) {
               // Each escaped sample is read as a signed integer of param bits.
               residual[sample] = inputStream.readRawInt(param);
               sample++;
            }
         }
      }
   }

   private static void checkPartitionLength(int[] residual, int sample, int partitionLength) throws IOException {
      if (partitionLength < 0 || sample < 0 || partitionLength > residual.length - sample) {
         throw new IOException("Residual partition does not fit in the block: offset " + sample + ", length " + partitionLength);
      }
   }
}
