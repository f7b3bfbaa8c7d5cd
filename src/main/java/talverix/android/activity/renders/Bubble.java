/*
 * Holds an integer rectangle, a float value and a text label. contains tests whether a point lies
 * inside the rectangle.
 */
package talverix.android.activity.renders;

class Bubble {
	public int width = 0;
	public int height = 0;
	public int x = 0;
	public int y = 0;
	public float value = 0;
	public String text;

	public Bubble(float value, String text) {
		this.value = value;
		this.text = text;

	}

	public Bubble(int width, int height, int x, int y, float value, String text) {
		this.width = width;
		this.height = height;
		this.x = x;
		this.y = y;
		this.value = value;
		this.text = text;

	}

	@Override
	public String toString() {
		return "x=" + x + " y=" + y + " w=" + width + " h=" + height + " v="
				+ value + " t=" + text;
	}

	/**
	 * Both edges count as inside. With x=10 and width=5, every x2 from 10 through 15 passes the
	 * horizontal test.
	 */
	public boolean contains(int x2, int y2) {
		return x <= x2 && x2 <= x + width && y <= y2 && y2 <= y + height;
	}
	
}
