/*
 * Writes each seek bar position in the brush dialog to the activity's stroke width and repaints
 * the canvas, so all strokes redraw at the new width while the user drags.
 */
package talverix.android.apps.activity.media;

import android.widget.SeekBar;

class StrokeWidthListener implements SeekBar.OnSeekBarChangeListener{

	final MediaCanvasActivity activity;
	
	StrokeWidthListener(MediaCanvasActivity activity){
		this.activity = activity;
	}
	
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		activity.strokeWidth = progress;
		activity.canvas.invalidate();
	}

	public void onStartTrackingTouch(SeekBar seekBar) {}

	public void onStopTrackingTouch(SeekBar seekBar) {}
	
}
