package talverix.android.chart2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * A texture holding text labels side by side in one row. Labels are drawn into a bitmap between
 * beginAdding and endAdding, which uploads it as a texture; each label is then drawn as a textured
 * quad, in pixel coordinates of a view of the size given to beginDrawing.
 */
class GlFont
{
	private final boolean fullColor;
	private final int width;
	private final int height;
	private int textureId = -1;
	private Bitmap bitmap;
	private Canvas canvas;
	private int cursorX;
	private final ArrayList<float[]> labels = new ArrayList<float[]>();
	private FloatBuffer vertices;
	private FloatBuffer texCoords;

	public GlFont(boolean fullColor, int width, int height)
	{
		this.fullColor = fullColor;
		this.width = width;
		this.height = height;
		vertices = allocate(8);
		texCoords = allocate(8);
	}

	private static FloatBuffer allocate(int floats)
	{
		return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	/**
	 * Creates the texture name and its filtering.
	 */
	public void initialize(GL10 gl)
	{
		int[] textures = new int[1];
		gl.glGenTextures(1, textures, 0);
		textureId = textures[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
	}

	public void beginAdding(GL10 gl)
	{
		labels.clear();
		cursorX = 0;
		bitmap = Bitmap.createBitmap(width, height, fullColor ? Bitmap.Config.ARGB_8888 : Bitmap.Config.ALPHA_8);
		bitmap.eraseColor(Color.TRANSPARENT);
		canvas = new Canvas(bitmap);
	}

	/**
	 * Draws the text at the next free place of the row and returns its label id.
	 */
	public int add(GL10 gl, String text, Paint paint)
	{
		float ascent = (float) Math.ceil(-paint.ascent());
		float descent = (float) Math.ceil(paint.descent());
		float labelWidth = (float) Math.ceil(paint.measureText(text));
		float labelHeight = Math.min(ascent + descent, height);
		if (cursorX + labelWidth > width)
		{
			throw new IllegalStateException("Out of texture space for '" + text + "'");
		}
		canvas.drawText(text, cursorX, ascent, paint);
		labels.add(new float[] { cursorX, 0, labelWidth, labelHeight });
		cursorX += (int) labelWidth + 1;
		return labels.size() - 1;
	}

	public float getWidth(int labelId)
	{
		return labels.get(labelId)[2];
	}

	public float getHeight(int labelId)
	{
		return labels.get(labelId)[3];
	}

	/**
	 * Uploads the labels as the texture.
	 */
	public void endAdding(GL10 gl)
	{
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
		bitmap = null;
		canvas = null;
	}

	/**
	 * Sets a pixel projection of a view of the given size and enables the texture.
	 */
	public void beginDrawing(GL10 gl, float viewWidth, float viewHeight)
	{
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		gl.glShadeModel(GL10.GL_FLAT);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glColor4x(0x10000, 0x10000, 0x10000, 0x10000);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glOrthof(0.0f, viewWidth, 0.0f, viewHeight, 0.0f, 1.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	/**
	 * Draws a label with its lower left corner at x, y.
	 */
	public void draw(GL10 gl, float x, float y, int labelId)
	{
		float[] label = labels.get(labelId);
		float u0 = label[0] / width;
		float u1 = (label[0] + label[2]) / width;
		float v0 = label[3] / height;
		float v1 = label[1] / height;
		vertices.clear();
		vertices.put(new float[] { x, y, x + label[2], y, x, y + label[3], x + label[2], y + label[3] });
		vertices.position(0);
		texCoords.clear();
		texCoords.put(new float[] { u0, v0, u1, v0, u0, v1, u1, v1 });
		texCoords.position(0);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}

	public void endDrawing(GL10 gl)
	{
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisable(GL10.GL_BLEND);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPopMatrix();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPopMatrix();
	}

	/**
	 * Deletes the texture.
	 */
	public void shutdown(GL10 gl)
	{
		if (textureId != -1)
		{
			gl.glDeleteTextures(1, new int[] { textureId }, 0);
			textureId = -1;
		}
	}
}
