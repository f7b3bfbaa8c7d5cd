/*
 * Draws short strings in OpenGL by first rasterising every character of a fixed charset into a
 * GlFont texture, then drawing the stored string glyph by glyph using per-glyph advances. build
 * must run with a live GL context before draw or measureText. release drops the font, so build is
 * needed again after it. Characters outside the charset are looked up as entry 0, which holds the
 * space.
 */
package talverix.android.chart2;

import android.graphics.Paint;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

class GlyphAtlas
{
	// Glyph atlas
	
	// PRIVATE ATTRIBUTES
	
	private HashMap glyphIds     = new HashMap();
	private HashMap glyphWidths  = new HashMap();
	private String  charset      = " 0123456789./-+()%*,;:_" +
							       "QWERTYUIOPASDFGHJKLÑZXCVBNMÇ" +
							       "qwertyuiopasdfghjklñzxcvbnmçàáèéíóúüï'" +
							       "ÀÁÈÉÍÓÒÜÚ";
	// Text geometry
	
	private int    charsetLength = charset.length();
	private int[]  glyphAdvances = new int[charsetLength];
	private int[]  glyphHeights  = new int[charsetLength];
	private int[]  glyphTextures = new int[charsetLength];
	private String text          = "";
	private GlFont font          = null;

	public GlyphAtlas()
	{
	}
	
	// Builds the bitmap from a font specification in the Paint object
	// and sets up the glyph/texture mapping
	public void build(GL10 gl, Paint paint)
	{
		// Height is the font spacing rounded up to a power of two plus one, so spacing 19 gives
		// 33; width covers the whole charset plus 9 px rounded up, so 609 gives 1024.
		int h   = nextPowerOfTwo((int) paint.getFontSpacing()) + 1;
		int w   = nextPowerOfTwo((int) (paint.measureText(charset)+9));
		font = new GlFont(true, w, h);
		font.initialize(gl);
		font.beginAdding(gl);
		
		for(int i=0; i<charsetLength; i++)
		{
			String glyph = charset.substring(i,i+1);
			glyphTextures[i] = font.add(gl, glyph, paint);
			glyphAdvances[i] = (int) Math.ceil(font.getWidth(i));
			glyphHeights[i]  = (int) Math.ceil(font.getHeight(i));
			glyphIds.put(glyph, glyphTextures[i]);
			glyphWidths.put(glyph, glyphAdvances[i]);
		}
		
		font.endAdding(gl);		
	}
	
	public void release(GL10 gl)
	{
		font.shutdown(gl);
		font = null;
	}
	
	/**
	 * Rounds up to a power of two by spreading the highest set bit of n-1 into all lower bits and
	 * adding one: 17 becomes 16, then 31, then 32, while 16 stays 16.
	 */
	private int nextPowerOfTwo (int anInt)
	{
	    anInt--;
	    anInt |= anInt >> 1;
	    anInt |= anInt >> 2;
	    anInt |= anInt >> 4;
	    anInt |= anInt >> 8;
	    anInt |= anInt >> 16;
	    anInt++;
	    return anInt;
	}
	
	// Text assignment
	public void setValue(float value)
	{
		text = formatFloat(value);
	}
	
	public void setText(String str)
	{
		text = str;
	}
	
	public void draw(GL10 gl, float x, float y, float hMargin, float vMargin)
	{
		int textLength = text.length();
		font.beginDrawing(gl, hMargin, vMargin);
		for(int i=0; i<textLength; i++)
		{
			Character c       = text.charAt(i);
			Integer glyphName = (Integer) glyphIds.get(c.toString());
			
			if(glyphName==null)
			{
				glyphName = 0;
			}
			
			font.draw(gl, x, y, glyphTextures[glyphName]);
			// Each glyph moves the pen right by its ceiling-rounded width from build, the same sum
			// measureText returns.
			x += glyphAdvances[glyphName];
		}
		font.endDrawing(gl);
	}
	
	public float measureText()
	{
		int textLength = text.length();
		float textWidth = 0;
		for(int i=0; i<textLength; i++)
		{
			Character c       = text.charAt(i);
			Integer glyphName = (Integer) glyphIds.get(c.toString());
			if(glyphName==null)
			{
				glyphName = 0;
			}
			textWidth += glyphAdvances[glyphName];
		}
		return(textWidth);
	}
	
	// PRIVATE UTILITIES

	private String formatFloat(float v)
	{
		return(Float.toString(v));
	}
}
