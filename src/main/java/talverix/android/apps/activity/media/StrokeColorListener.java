/*
 * Keeps the canvas activity for a click handler on the brush dialog's stroke color swatch.
 */
package talverix.android.apps.activity.media;

import android.view.View;

class StrokeColorListener implements View.OnClickListener{

	final MediaCanvasActivity activity;
	
	StrokeColorListener(MediaCanvasActivity activity){
		this.activity = activity;
	}
	
	public void onClick(View view) {
		
	}
	
}
