/*
 * Draws a vertical bar in OpenGL ES as a two-triangle strip: top and bottom stay in the vertex
 * array (default 1 and -1), and each draw sets the x edges around a centre.
 */
package talverix.android.chart2;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

class GlLine {
	private int bufferSize = 4 * 3;

	private FloatBuffer lineBuffer;;

	/**
	 * Vertices in order bottom-left, bottom-right, top-left, top-right, three floats each.
	 */
	private float[] vert = new float[bufferSize];
	
	private float lineWidth;
	
	
	public GlLine() {
		this.lineWidth = 0.005f;
		
		initBuffer();
	}
	
	public void setLineWidth(float x) {
		this.lineWidth = x;
	}
	
	public void setTop(float y) {
		vert[7] = y;
		vert[10] = y;
	}
	
	public void setBottom(float y) {
		vert[1] = y;
		vert[4] = y;
	}
	
	private void initBuffer() {
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(bufferSize * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		
		lineBuffer = byteBuf.asFloatBuffer();
		
		setTop(1);
		setBottom(-1);
		
		// z-koordinaatit
		vert[2] = 0f;
		vert[5] = 0f;
		vert[8] = 0f;
		vert[11] = 0f;
		
		
	}
	
	public void draw(GL10 gl, float x) {
		drawStrip(gl, x, this.lineWidth);
	}
	
	public void drawStrip(GL10 gl, float x, float width) {
		// Edges lie width either side of x, e.g. x 0.5 with the default 0.005 spans 0.495 to
		// 0.505.
		vert[0] = x - width;
		vert[3] = x + width;
		
		vert[6] = x - width;
		vert[9] = x + width;
		
		// put advances the position to the end, so it is rewound afterwards for GL to read from
		// the start and for the next put to fit.
		lineBuffer.put(vert);
		
		((Buffer) lineBuffer).position(0);
		
		gl.glFrontFace(GL10.GL_CCW);
		gl.glDisable(GL10.GL_TEXTURE_2D);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, lineBuffer);
		
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vert.length / 3);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
	}
}
