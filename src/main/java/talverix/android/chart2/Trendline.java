/*
 * Fits a trend to index-aligned times and values and predicts values at any time for drawing and
 * fit reporting. setData must come before setTrendType, because the inner trend classes read the
 * outer arrays when constructed and keep only their fitted results; a later setData alone does not
 * refit. Order 1 is a straight line, 2 a polynomial of degree interval, 3 a logarithmic fit and 4
 * a moving average over interval points.
 */
package talverix.android.chart2;

import talverix.android.chart2.matrix.Matrix2;
import talverix.android.chart2.matrix.MatrixSolver;

import java.text.DecimalFormat;
import java.util.Arrays;

/**
 * selvitä trendiviiva dataan
 *
 */

public class Trendline {
	private long[] 	times;
	private talverix.android.jdbc.data.DateUtils2.ValueHolder[] points;
	
	private Trend	trend;
	
	private DecimalFormat format;
	
	/**
	 * lukuasetuksilla datan skaalaa varten
	 * @param format
	 */
	public Trendline(DecimalFormat format) {
		this.format = format;
	}
	
	public void setData(long[] times, talverix.android.jdbc.data.DateUtils2.ValueHolder[] points) {
		this.times = times;
		this.points = points;
	}
	
	/**
	 * luo ennuste
	 * @param time
	 */
	public double predict(double time) {
		return this.trend.predict(time);
	}
	
	/**
	 * selitysaste, esim. R^2
	 */
	public String getFitText() {
		double x = this.trend.getQuality();
		
		// Negative quality, always the case for a moving average and possible for a poor fit, is
		// shown as N/A.
		if(x < 0) {
			return "N/A";
		}
		return this.format.format(x);
	}
	

	
	public void setTrendType(int order, int interval) {
		switch(order) {
		case 1:
			this.trend = new PolynomialTrend(1);
			break;
			
		case 2:
			this.trend = new PolynomialTrend(interval);
			break;
			
		case 3:
			this.trend = new LogTrend();
			break;
			
		case 4:
			this.trend = new MovingAverage(interval);
			break;
			
		// Other orders keep the previous trend.
		default:
			break;
		}
	}
	
	private interface Trend {
		public double getQuality();
		public double predict(double time);
	}
	
	class MovingAverage implements Trend {
		private int window;
		
		public MovingAverage(int i) {
			this.window = i ;
		}
		
		
		@Override
		public double predict(double time) {
			// The points up to and including the one at that time: its index + 1, or the insertion point.
			int pos = Arrays.binarySearch(times, (long)time);
			pos = pos < 0 ? -pos - 1 : pos + 1;
			int oldPos = pos - window;
			
			double sum = 0D;
			double avg = Double.NaN;
			
			// NaN until a full window exists, e.g. times 10, 20, 30 and window 2: time 20 gives
			// pos 2 and averages the first two values, time 5 gives pos 0 and NaN.
			if(pos >= this.window) {
				for(;oldPos<pos;oldPos++) {
					sum += points[oldPos].getValue();
				}
				

				avg = sum / (float)window;
			}
			
			return avg;
		}
		
		@Override
		public double getQuality() {
			
			return -1;
		}
	}
	
	class PolynomialTrend implements Trend {
		private Matrix2		coefficients;
		
		private float residualSumSq;
		private float totalSumSq;
		
		private int count;
		private int degree;
		
		public PolynomialTrend(int degree) {
			this.count = points.length;
			this.degree = degree;
			
			// One design-matrix row per point: 1, t, t^2 … t^degree, solved against the values for
			// coefficients c0..cdegree.
			double[][] x = new double[count][this.degree + 1];
			double[] y = new double[count];
			
			for(int pos=0;pos<count;pos++) {
				
				y[pos] = points[pos].getValue();
				//kertoimen "osumat" eli kuinka paljon korkeammalla potenssissa
				x[pos][0] = 1.;
				
				for(int index=1;index<=this.degree;index++) {
					x[pos][index] = Math.pow(times[pos], index);
				}
			}
			
			
			//dataa ovat aika (time) -moodissa
			Matrix2 m = new Matrix2(x);
			Matrix2 v = new Matrix2(y, count);
			
			MatrixSolver solver = new MatrixSolver(m);
			
			
			//kertoimet ratkaistaan yhtälöryhmästä
			this.coefficients = solver.solve(v);
			
			
			Matrix2 yhat;
			
			
			//fit the model
			double avg = 0;
			
			//lasketaan keskiarvo (residualin pohjaksi)
			for(int i=0;i<count;i++) {
				avg += y[i];
			}
			
			avg = avg / (double)count;
			
			
			//total sum of squares
			for(int i=0;i<count;i++) {
				// Total sum of squares about the mean; with residualSumSq from fitted minus actual
				// values, getQuality gives R^2.
				double tmp = (y[i] - avg);
				
				this.totalSumSq += tmp*tmp;
			}
			
			yhat = m.times(this.coefficients).minus(v);
			this.residualSumSq = (float) (yhat.norm() * yhat.norm());
			
			
		}
		
		public float getCoefficient(int x) {
			return (float) coefficients.get(x, 0);
		}
		
		@Override
		public double predict(double time) {
			
			double result	= 0;
			
			
			// Horner's rule: for degree 2 it computes (c2*t + c1)*t + c0.
			for(int i=this.degree;i>=0;i--) {
				result = result * time + getCoefficient(i);
			}
			
			
			return result;
		}
		
		
		@Override
		public double getQuality() {	
			
			double quality = 1 - (residualSumSq / totalSumSq  );
			
			return quality;
		}
	}
	
	class LogTrend implements Trend {
		private double slope;
		private double intercept;
		
		private double residualSum;
		private double totalSum;
		
		
		{
			// Sums start at zero before the constructor calls fit.
			residualSum = 0;
			totalSum = 0;
			
		}
		
		public LogTrend() {
			fit();
		}
		
		@Override
		public double predict(double time) {
			// Non-positive times use ln 1 = 0, so the result falls back to the intercept.
			return intercept + slope * (float) Math.log(time > 0 ? time : 1);
		}
		
		private void fit() {
			double sumLog = 0;
			double sumLogSq = 0;
			double sumY = 0;
			double sumLogY = 0;
			
			int len = points.length;
			double time;
			float value;
			
			
			for(int i=0;i<len;i++) {
				time = (float)Math.log(times[i]);
				
				value = points[i].getValue();
				
				sumLogY += time * value;
				sumY += value;
				
				sumLog += time;
				sumLogSq += time*time;
			}
			
			// Regresses value on ln(time) in closed form: slope = (n*Σxy - Σy*Σx)/(n*Σx² - (Σx)²),
			// intercept = (Σy - slope*Σx)/n.
			this.slope = ( (float)len * sumLogY  - sumY * sumLog) / ( (float)len * sumLogSq - sumLog*sumLog);
			this.intercept = (sumY - this.slope * sumLog) / (float)len;
			
			double avg = sumY / (float)len, diff;
			
			// This second pass needs the fitted slope and intercept, as residuals come from
			// predict.
			for(int i=0;i<len;i++) {
				value = points[i].getValue();
				
				diff = value - avg;
				
				this.totalSum += diff*diff;
				
				double residual = value - predict(times[i]);
				
				this.residualSum += residual*residual;
			}
		}
		
		@Override
		public double getQuality() {
			return 1 - this.residualSum / this.totalSum;
		}
	}
}
