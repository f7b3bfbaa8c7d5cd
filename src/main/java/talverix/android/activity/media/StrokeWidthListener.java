/*
 * Copies each seek-bar progress value into the editor's stroke width and redraws. Touch start and
 * stop do nothing.
 */
package talverix.android.activity.media;

import android.widget.SeekBar;

/**
 * Sets the editor's stroke width from the paint dialog's seek bar.
 */
class StrokeWidthListener implements SeekBar.OnSeekBarChangeListener {

	private final canvasEditorActivity editor;

	StrokeWidthListener(canvasEditorActivity editor) {
		this.editor = editor;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// fromUser is not checked, so progress set from code applies too, and 0 is kept.
		editor.strokeWidth = progress;
		editor.drawingView.invalidate();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
