package talverix.android.activity.media;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import talverix.android.trends.dialog.ColorPickerDialog;

/**
 * Opens the colour wheel on a tap of the paint dialog's colour swatch; the picked colour becomes
 * the editor's stroke colour and the swatch's background.
 */
class ColorPickerClickListener implements View.OnClickListener, ColorPickerDialog.OnColorPickedListener {

	private final canvasEditorActivity editor;
	private final TextView swatch;
	private final Context context;

	ColorPickerClickListener(canvasEditorActivity editor, TextView swatch, Context context) {
		this.editor = editor;
		this.swatch = swatch;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		new ColorPickerDialog(context, this, editor.strokeColor).show();
	}

	@Override
	public void onColorPicked(int color) {
		editor.strokeColor = color;
		swatch.setBackgroundColor(color);
		editor.drawingView.invalidate();
	}
}
