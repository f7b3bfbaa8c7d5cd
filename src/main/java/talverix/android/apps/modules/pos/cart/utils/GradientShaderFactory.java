/*
 * Builds a vertical linear gradient from paired color and stop arrays whenever a ShapeDrawable is
 * resized. The arrays are held by reference, not copied.
 */
package talverix.android.apps.modules.pos.cart.utils;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

final class GradientShaderFactory extends ShapeDrawable.ShaderFactory {
	final int[] colors; 
	final float[] positions;

	GradientShaderFactory(int[] colors,float positions[]) {
		super();
		this.colors=colors;
		this.positions=positions;
	}

    @Override
    public Shader resize(int width, int height) {
        return new LinearGradient(0, 0, 0, height, colors,positions,  Shader.TileMode.REPEAT);
    }
}
