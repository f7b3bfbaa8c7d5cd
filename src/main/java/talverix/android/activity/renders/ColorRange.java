/*
 * Maps a closed float interval to a color. contains accepts both bounds, so min=0, max=10 matches
 * both 0 and 10.
 */
package talverix.android.activity.renders;

class ColorRange {
	public int color;
	public float min;
	public float max;

	public ColorRange(float min, float max, int color) {
		this.min = min;
		this.max = max;
		this.color = color;
	}

	public boolean contains(float value) {
		return min <= value && value <= max;
	}

	@Override
	public String toString() {
		return "min=" + min + " max=" + max + " color=" + color;
	}

}
