package talverix.android.apps.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder classes for assembling run-length encoded patterns of set and unset bits.
 * 
 */
public class BitPatterns {

  /**
   * Value-class representing the width and bits runs in an encoded bit
   * pattern.
   * 
   */
  public static class EncodedBits {
    public final int bitCount;
    
    /**
     * Lengths of alternating runs. The state of the first run is whatever the builder appended
     * first.
     */
    public final int[] runs;
    
    public EncodedBits(int bitCount, int[] runs) {
      this.bitCount = bitCount;
      this.runs = runs;
    }

    /**
     * Factory for encoded bit patterns framed by a fixed leading pair and a
     * trailing run of ones.
     * 
     */
    public static class PatternFactory {

      private static final BitPatternBuilder.BitVisitor visitor = 
          BitPatternBuilder.pairVisitor(21, 60, /* 1 */ 21, 21 /* 0 */ );
      
      /**
       * mask is the number of leading bits of value to encode. For mask 2 and value 0x80000000 the
       * runs are [342,171,21,60,21,21,21]: the trailing 21 ones form their own run because a zero
       * run precedes them.
       */
      public static EncodedBits create(int mask, int value) {
        return BitPatternBuilder.create(38028).appendPair(342, 171).emit(visitor, mask, value).appendOnes(21).build() ; 
      }
    }
  }
  
  /**
   * Builder collecting runs of equal bits.
   * 
   */
  public static class BitPatternBuilder {
    private final int width;

    private final List runs;

    private Boolean lastBit;

    public static BitPatternBuilder create(int width) {
      return new BitPatternBuilder(width);
    }

    private BitPatternBuilder(int width) {
      this.width = width;
      this.runs = new ArrayList();
      this.lastBit = null;
    }

    private BitPatternBuilder appendRun(boolean state, int len) {
      
      // A run with the same state as the previous one merges into it, so 5 ones plus 3 ones give
      // one run of 8. Stored runs therefore always alternate.
      if (lastBit == null || lastBit.booleanValue()!=state) {
        runs.add(Integer.valueOf(len));
        lastBit = Boolean.valueOf(state);
      } else {
        int index = runs.size() -1;
        int l = ((Integer)runs.get(index)).intValue();
        runs.set(index, l + len);
      }
      return this;
    }
    
    public BitPatternBuilder appendOnes(int len) {
      return appendRun(true, len);
    }
    
    public BitPatternBuilder appendZeros(int len) {
      return appendRun(false, len);
    }

    public BitPatternBuilder appendPair(int onesLen, int zeroLen) {
      return appendOnes(onesLen).appendZeros(zeroLen);
    }

    public BitPatternBuilder emit(BitVisitor eventHandler, int mask, int value) {
      // Starts at bit 31 and moves down one bit per step. A count of 8 visits bits 31 to 24, a
      // count above 32 adds only clear bits, and a count of 0 or less visits nothing.
      return emitMasked(eventHandler, 0x80000000L, mask, value);
    }

    /**
     * Visits {@code mask} bits of {@code value}, testing each against
     * {@code bitMask} and shifting the value left after every bit.
     */
    public BitPatternBuilder emitMasked(BitVisitor eventHandler, long bitMask, int mask, long value) {
      for (int i = 0; i<mask; i++) {
        if ((value & bitMask)!=0) {
          eventHandler.visitOn(this, i);
        } else {
          eventHandler.visitOff(this, i);
        }
        value<<=1;
      }
      return this;
    }
    
    public EncodedBits build() {
      return new EncodedBits(getWidth(), getRuns());
    }

    public int[] getRuns() {
      return toIntArray(runs);
    }

    public int getWidth() {
      return width;
    }
    
    public static BitVisitor pairVisitor(int onOnes, int onZeros, int offOnes, int offZeros) {
      return new PairBitVisitor(onOnes, onZeros, offOnes, offZeros);
    }

    /**
     * Returns a fresh array each call, so later appends to the builder do not change arrays
     * already returned.
     */
    public static int[] toIntArray(List runs) {
      int[] result = new int[runs.size()];
      for (int i = 0; i < runs.size(); i++) {
        result[i] = ((Integer) runs.get(i)).intValue();
      }
      return result;
    }

    public interface BitVisitor {
      void visitOn(BitPatternBuilder builder, int index);
      void visitOff(BitPatternBuilder builder, int index);
    }
  }
}
