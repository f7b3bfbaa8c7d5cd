/*
 * Measures elapsed wall time in milliseconds from construction or the latest start(), using
 * System.nanoTime.
 */
package talverix.android.soap.util;

public class Stopwatch {
	private long start = 0;
	private long stopNanos = 0;
	private long elapsedNanos = 0;
	private boolean running = false;

	public Stopwatch() {
		start();
	}

	public void start() {
		this.start = System.nanoTime();
		this.running = true;
	}

	public long elapsedMillis() {
		if (this.running) {
			// Integer division: 2,500,000 ns gives 2 ms, and elapsedNanos keeps that millisecond
			// value.
			this.elapsedNanos = (System.nanoTime() - this.start) / 1000000;
		} else {
			this.elapsedNanos = (this.stopNanos - this.start) / 1000000;
		}
		return this.elapsedNanos;
	}
}
