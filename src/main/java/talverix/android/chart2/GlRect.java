/*
 * Draws an axis-aligned filled rectangle in OpenGL ES as a two-triangle strip, centred on a point
 * with half-width and half-height spans; draw uses the stored spans, drawRect takes them per call.
 */
package talverix.android.chart2;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

class GlRect {
	private int bufferSize = 4 * 3;

	private FloatBuffer lineBuffer;;

	private float[] vert = new float[bufferSize];
	
	private float xSpan;
	
	private float ySpan;
	
	
	/**
	 * Spans stay 0 here, so draw gives a degenerate rectangle until both half sizes are set.
	 */
	public GlRect() {
		initBuffer();
	}
	
	public GlRect(float xSpan, float ySpan) {
		this.xSpan = xSpan;
		this.ySpan = ySpan;
		
		
		initBuffer();
	}
	
	public void setHalfWidth(float x) {
		this.xSpan = x;
	}
	
	public void setHalfHeight(float y) {
		this.ySpan = y;
	}
	
	public void initBuffer() {
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(bufferSize * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		
		lineBuffer = byteBuf.asFloatBuffer();
		
		// z-koordinaatit
		vert[2] = 0f;
		vert[5] = 0f;
		vert[8] = 0f;
		vert[11] = 0f;
	}
	
	public void draw(GL10 gl, float x, float y) {
		drawRect(gl, x, y, xSpan, ySpan);
	}
	
	public void drawRect(GL10 gl, float x, float y, float xSpan, float ySpan) {
		// Corners are the centre plus or minus the spans, e.g. centre (0,0) with spans 0.1 and 0.2
		// gives (-0.1,-0.2) to (0.1,0.2).
		vert[0] = x - xSpan;
		vert[1] = y - ySpan;
		
		vert[3] = x + xSpan;;
		vert[4] = y - ySpan;

		vert[6] = x - xSpan;;
		vert[7] = y + ySpan;
		
		vert[9] = x + xSpan;;
		vert[10] = y + ySpan;
		
		lineBuffer.put(vert);
		
		((Buffer) lineBuffer).position(0);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, lineBuffer);
		
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vert.length / 3);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}
}
