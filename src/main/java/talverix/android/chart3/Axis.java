package talverix.android.chart3;

/**
 * Computes evenly spaced tick labels that cover minimum to maximum. The step is 1, 2, 5 or 10
 * times a power of ten.
 */
public class Axis
{
  private static boolean debug = false;
  protected String[] labels = null;
  protected double start = 0;
  protected double step = 0;
  protected int exponent = 0;
  protected int count = 0;
  protected int targetCount = 4;
  protected int spacing = 6;
  protected double minimum = 0;
  protected double maximum = 0;

  /**
   * A numGuesses of 0 falls back to 4 target intervals. If minimum equals maximum, labels stays
   * null and count stays 0.
   */
  public Axis(double minimum, double maximum, int numGuesses) {
    this.minimum = minimum;
    this.maximum = maximum;
    this.targetCount = numGuesses;
    if( this.targetCount == 0 )
      this.targetCount = 4;
    buildLabels();
  }

  public Axis(double minimum, double maximum) {
    this(minimum, maximum, 5);
  }

  public String getLabel(int i) {
    String label = labels[i];
    // A zero label gets no exponent suffix, so the axis shows plain zero instead of zero with an E
    // suffix.
    if( exponent == 0 || Double.valueOf(label).doubleValue() == 0 )
      return label;
    else
      return label + "E" + exponent;
  }
  public int getCount() {
    return count;
  }
  public double getStart() {
    return start;
  }
  public double getEnd() {
    return start + step * (count - 1);
  }
  public double getRange() {
    return getEnd() - getStart();
  }
  public double getStep() {
    return step;
  }

  protected void buildLabels()
  {
    if( minimum == maximum )
      return ;
    // determine the number of thousandth to build mark labels from
    if( Math.abs(minimum) > Math.abs(maximum) )
      exponent = (int)Math.floor(log10(Math.abs(minimum)) / 6) * 6; // thousandth
    else
      exponent = (int)Math.floor(log10(Math.abs(maximum)) / 6) * 6; // thousandth

    // find the range between the scales marks
    step = niceNumber((maximum - minimum) / targetCount);

    // determine the number of labels to build depending on the step size
    start = Math.floor(minimum / step) * step;

    // The count includes start and the first tick at or past maximum. Example: 0 to 100 with step
    // 20 gives 6 labels.
    count = 1;
    double curr = start;
    while (curr < maximum) {
      curr += step;
      count++;
    }

    labels = new String[count];
    if( debug ) 	  System.err.println("----------------------------------");
    if( debug ) 	  System.err.println("label_step:        " + step);
    if( debug ) 	  System.err.println("maximum:           " + maximum);
    if( debug ) 	  System.err.println("minimum:           " + minimum);
    if( debug ) 	  System.err.println("label_count:       " + count);
    if( debug ) 	  System.err.println("label_exponent:    " + exponent);
    if( debug ) 	  System.err.println("guess_label_number:" + targetCount);

    // build mark labels
    double m = 0;
    double denorm = 0;
    double roundScale = 1000;
    double scaledStep = step / Math.pow(10, exponent);
    while (scaledStep * roundScale < 1)
      roundScale *= 10;

    for (int i = 0; i < count; i++) {
      m = start + i * step;
      denorm = m;

      // denormalize the exponent
      if( exponent < 0 ) {
        for (int j = exponent; j < 0; j++)
          denorm *= 10;

      } else {
        for (int j = 0; j < exponent; j++)
          denorm /= 10;

      }
      // Rounds to at least three decimals, more when the step needs them, to hide floating error
      // from the repeated scaling by 10.
      denorm = ((double)Math.round(denorm * roundScale) / roundScale);
      // construct labels
      // if distance is less then 1 display everything
      if( step <= 1 || exponent != 0 ) {
        labels[i] = String.valueOf(denorm);

      } else {
        labels[i] = String.valueOf((int)denorm);

      }
      if( debug ) 		System.err.println("axis-label["+i+"]:"+labels[i]);;
    }
  }

  /**
   * Rounds aNum up to 1, 2, 5 or 10 times its power of ten. Example: 0.37 gives e = -1, scales to
   * 3.7 and returns 0.5. An input of 0 returns 0.
   */
  private double niceNumber(double aNum)
  {
    if( debug ) 	  System.err.println("RoundUp: " + aNum);
    if( aNum == 0 )
      return 0;
    int e = (int)Math.floor(log10(aNum));
    // scale the value into the range of a single decade
    if( e < 0 )
      for (int j = e; j < 0; j++)
        aNum *= 10;
    else
      for (int j = 0; j < e; j++)
        aNum /= 10;

    double f = 0;
    if( aNum > 5 )
      f = 10;
    else if( aNum > 2 )
      f = 5;
    else if( aNum > 1 )
      f = 2;
    else
      f = 1;
    // Undoes the decade scaling so f has the same magnitude as the input.
    if( e < 0 )
      while (e < 0) {
        e++;
        f /= 10;

      } else
      for (int j = 0; j < e; j++)
        f *= 10;

    return f;
  }



  private double log10(double x) {
    return Math.log(x) / Math.log(10);
  }

}
