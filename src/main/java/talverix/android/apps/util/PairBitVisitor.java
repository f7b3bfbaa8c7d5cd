/*
 * Turns each visited bit into one ones-then-zeros pair of runs on the builder, with one pair of
 * lengths for set bits and another for clear bits. The bit index is ignored.
 */
package talverix.android.apps.util;

final class PairBitVisitor implements BitPatterns.BitPatternBuilder.BitVisitor {

  final int onOnes;
  final int onZeros;
  final int offOnes;
  final int offZeros;
    PairBitVisitor(int onOnes, int onZeros, int offOnes,
            int offZeros) {
      this.onOnes = onOnes;
      this.onZeros = onZeros;
      this.offOnes = offOnes;
      this.offZeros = offZeros;
    }
    @Override
    public void visitOn(BitPatterns.BitPatternBuilder builder, int index) {
      builder.appendPair(onOnes, onZeros);
    }
    
    @Override
    public void visitOff(BitPatterns.BitPatternBuilder builder, int index) {
      builder.appendPair(offOnes, offZeros);
    }
}
