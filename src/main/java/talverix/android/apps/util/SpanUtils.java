/*
 * Text span helpers for animated effects. startColorAnimation puts an AnimatedColorSpan over a
 * whole SpannableString and drives it with an endlessly repeating ObjectAnimator, and the span
 * paints the text with a moving three-stop gradient. MutableForegroundColorSpan draws its color at
 * an adjustable alpha. SpanGroup fades a list of such spans in one after another from a single
 * progress value.
 */
package talverix.android.apps.util;

import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Parcel;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.util.Property;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;

/**
 * Helper class for {@link android.text.Spanned}s.
 *
 */
public class SpanUtils {
    
    private static final Property groupProgressProperty = new FloatSpanProperty(Float.class, "FIREWORKS_GROUP_PROGRESS_PROPERTY");
    
    private static final Property colorProgressProperty = new ColorSpanProperty(Float.class, "ANIMATED_COLOR_SPAN_FLOAT_PROPERTY");
    
    public static void startColorAnimation(Context ctx, SpannableString text, ValueAnimator.AnimatorUpdateListener updateListener,
            long animationDuration) {
        
        // text.length() - 1 only sets the span's width; the span itself covers the whole text.
        AnimatedColorSpan span = createColorSpan(text, 0, text.length() - 1);
        ObjectAnimator progressAnimator = ObjectAnimator.ofFloat(span, colorProgressProperty, 0f, 100f);
        progressAnimator.addUpdateListener(updateListener);
        
        
        progressAnimator.setInterpolator(new LinearInterpolator());
        // One 0-to-100 sweep takes animationDuration ms.
        progressAnimator.setDuration(animationDuration);
        progressAnimator.setRepeatCount(ValueAnimator.INFINITE);
        progressAnimator.setEvaluator(new FloatEvaluator());
        progressAnimator.start();
        
    }
    
    private static AnimatedColorSpan createColorSpan(SpannableString text, int startIndex, int endIndex) {
        
        // Width is the index distance; for example, 0 and 9 give 9 for a 10-character text.
        AnimatedColorSpan span = new AnimatedColorSpan(Color.WHITE, endIndex - startIndex);
        
        text.setSpan(span, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
    
    /**
     * Fades its spans in from first to last as progress goes from 0 to 1.
     */
    static final class SpanGroup {
        private final boolean enabled;
        private float progress;
        private final ArrayList<MutableForegroundColorSpan> spans;
        private final ArrayList<ObjectAnimator> pending;
        
        private SpanGroup() {
            this(false);
        }
        
        private SpanGroup(boolean enabled) {
            this.enabled = enabled;
            progress = 0f;
            spans = new ArrayList<MutableForegroundColorSpan>();
            pending = new ArrayList<ObjectAnimator>();
        }
        
        public void setProgress(float progress) {
            this.progress = progress;
            // Example: 4 spans at progress 0.6 give 2.4, so spans 0 and 1 get alpha 255, span 2
            // gets (int)(255 * 0.4) = 102 and span 3 gets 0.
            float totalCharactersShown =  spans.size() * 1.0f * progress;
            
            for (int i = 0; i < spans.size(); i++) {
                
                MutableForegroundColorSpan span = spans.get(i);
                
                
                // Each span takes a whole unit while one is left; the first span facing less gets
                // the fraction and zeroes the remainder, so every later span gets alpha 0.
                if (totalCharactersShown >= 1.0f) {
                    totalCharactersShown -= 1.0f;
                    span.setAlpha(255);
                } else {
                    span.setAlpha((int)(255 * totalCharactersShown));
                    totalCharactersShown = 0.0f;
                }
                
            }
            
        }
        
        public float getProgress() {
            return progress;
        }
        
    }
    
    /**
     * Keeps its own color and alpha and passes 0 to the parent, so getForegroundColor, not the
     * parent's stored color, decides what is drawn.
     */
    public static class MutableForegroundColorSpan extends ForegroundColorSpan {
        
        private int color;
        private int alpha;
        
        protected MutableForegroundColorSpan(int color) {
            super(0);
            this.color = color;
        }
        
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(color);
            dest.writeFloat(alpha);
        }
        
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getForegroundColor());
        }
        
        public void setAlpha(int alpha) {
            this.alpha = alpha;
        }
        
        @Override
        public int getForegroundColor() {
            return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
        }
    }
    
    static class AnimatedColorSpan extends ForegroundColorSpan {
        private final int[] colors;
        private Shader shader = null;
        private Matrix matrix = new Matrix();
        private float progress = 0.0f;
        private final int width;
        
        public AnimatedColorSpan(final int color, final int charWidth) {
            super(color);
            
            // The edge stops use the same color at alpha 30 of 255, so the gradient runs faint,
            // full, faint.
            int mixedColor = Color.argb(30, Color.red(color), Color.green(color), Color.blue(color));
            width = charWidth;
            colors = new int[]{ mixedColor, color, mixedColor };
        }
        
        public void setProgress(float progress) {
            this.progress = progress;
        }
        
        public float getProgress() {
            return progress;
        }
        
        @Override public void updateDrawState(TextPaint tp) {
            tp.setStyle(Paint.Style.FILL);
            
            // Example: a text size of 40 px and a width of 9 give a 180 px gradient length.
            float gradientSize = tp.getTextSize() * 0.5f * width;
            // The shader is built on the first draw only, so later changes in text size do not
            // resize the gradient.
            if (shader == null) {
                shader = new LinearGradient(0, 0, 0, gradientSize, colors, new float[]{0, 0.5f, 1}, Shader.TileMode.MIRROR);
            }
            
            matrix.reset();
            // Rotates the vertical gradient 115 degrees, then shifts it along x by progress times
            // the gradient length; MIRROR tiling repeats the band, so large progress values still
            // show it.
            matrix.setRotate(115);
            
            matrix.postTranslate(progress * gradientSize, 0);
            shader.setLocalMatrix(matrix);
            tp.setShader(shader);
            
        }
    }
}
