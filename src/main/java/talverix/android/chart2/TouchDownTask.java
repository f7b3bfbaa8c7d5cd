/*
 * Runs on the GL thread: picks the handle that a clamped touch grabs, moves that handle in the
 * renderer and requests a redraw.
 */
package talverix.android.chart2;

class TouchDownTask implements Runnable{

	final RangeHandleView owner;
	final float value;

	TouchDownTask(RangeHandleView owner, float value){
		this.owner = owner;
		this.value = value;
	}
	@Override
	public void run() {
		 owner.setActiveHandler(value);
         owner.renderer.setHandlePosition(value, owner.activeHandler);
         owner.requestRender();		
	}

}
