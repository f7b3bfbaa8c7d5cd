/*
 * Runs on the GL thread for each move: it clamps the pointer x to the track and either moves the
 * held handle or shifts both handles together.
 */
package talverix.android.chart2;

import android.view.MotionEvent;

class TouchDragTask implements Runnable{
	
	final RangeHandleView owner;
	final MotionEvent event; 
	final int pointerIndex;
	
	TouchDragTask(RangeHandleView view, MotionEvent event, int pointerIndex) {
		owner = view;
		this.event = event;
		this.pointerIndex = pointerIndex;
	}
	
	@Override
	public void run() {
		float touchValue = event.getX(pointerIndex);
		touchValue = Math.min( Math.max(owner.minX, touchValue), owner.maxX);
		
		
		if(owner.activeHandler == 2){
			if(owner.dragOffset != 0){
				// A whole-range drag moves both handles by the change since the last x: handles at
				// 100 and 300 with dragOffset 150 and a touch at 170 become 120 and 320; at either
				// edge the span is pinned there instead.
				float dragVal = touchValue - owner.dragOffset;
				float left =  Math.min(owner.lowValue,owner.highValue) + dragVal;
				float right =  Math.max(owner.lowValue,owner.highValue) + dragVal;
				if(left <0){
					owner.lowValue = owner.minX;
					owner.highValue = owner.minX + (right - left);
				} else if(right > owner.trackWidth){
					owner.highValue = owner.maxX;
					owner.lowValue = owner.maxX - (right - left);
				}
				else {
				owner.lowValue = left;
				owner.highValue = right;
				owner.dragOffset = touchValue;
				}
			}
			owner.renderer.setPositions(owner.lowValue, owner.highValue);
		} else {
			if(owner.activeHandler == 1){
				owner.highValue = touchValue;
			} else if ( owner.activeHandler ==0) {
				owner.lowValue = touchValue;
			} 
			owner.renderer.setHandlePosition(touchValue, owner.activeHandler);		
		}    
		owner.requestRender();	
		
	}
	
}
