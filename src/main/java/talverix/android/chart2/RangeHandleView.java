/*
 * Draws two range handles and the bar between them on a transparent GL surface laid over the range
 * strip, and turns touches into a visible range for the TrendView. Touches arrive on the UI
 * thread. ACTION_DOWN and ACTION_MOVE queue TouchDownTask and TouchDragTask onto the GL thread,
 * which update lowValue, highValue and activeHandler and copy the positions into HandleRenderer.
 * ACTION_UP sends the final pair to the TrendView given through setBg. As an Observer, update
 * takes a Boolean that hides the handles while it is true.
 */
package talverix.android.chart2;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import talverix.android.mainApplication;

import java.util.Observable;
import java.util.Observer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class RangeHandleView extends GLSurfaceView implements Observer {

	/**
	 * Handle positions are in view pixels: lowValue starts at the left end of the track (15), and
	 * highValue is set to the track width once the surface exists.
	 */
	float lowValue   = 15;
	float highValue  = 0;
	float maxX;
	float minX;
	float dragOffset = 0;
	/**
	 * 0 while the low handle is held, 1 for the high one, 2 while the whole range is dragged, and
	 * -1 for none.
	 */
	int activeHandler;
	HandleRenderer renderer;
	private TrendView background;
	float trackWidth;
	
	private float handleRadius = 0;
	private int pointerId=-1;
	private boolean paused =false;

	public RangeHandleView(Context context) {
		super(context);
		handleRadius = ((mainApplication) this.getContext().getApplicationContext()).getSettings().toPixels(20f);
		init(context);
	}
	
	@Override
	public void surfaceCreated (SurfaceHolder holder){
		super.surfaceCreated(holder);
		// The track leaves 15 px on each side, matching RangeSelector's plot area; with a 500 px
		// view and a 40 px handle radius, trackWidth is 470 and touches are clamped to 15..490.
		trackWidth = getWidth()- 15 -15; 
		highValue = trackWidth;	
		maxX = trackWidth+handleRadius/2;
		minX = 15;
		
	}

	
	public void init(Context context){
		renderer = new HandleRenderer(handleRadius);
		setEGLConfigChooser( 8, 8, 8, 8, 16, 0 );
		getHolder().setFormat( PixelFormat.TRANSLUCENT );
		// A translucent surface with 8-bit alpha placed on top lets the RangeSelector beneath show
		// through; frames are drawn only on requestRender.
		setZOrderOnTop( true );
		setRenderer(renderer);
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		trackWidth = renderer.getViewWidth();
		requestRender();
	}
	

	
	class HandleRenderer implements GLSurfaceView.Renderer {

		private float leftPos;
		private float rightPos;
		private int viewWidth;
		private int viewHeight;
		private float handleWidth;
		private GlLine leftHandle;
		private GlLine rightHandle;
		private GlLine rangeBar;
		private float scale;

		
		public HandleRenderer(float handleWidth){
			this.handleWidth = handleWidth;
			leftHandle = new GlLine();
			rightHandle = new GlLine();
			rangeBar = new GlLine();
			
		}
		
		
		
		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			viewWidth = width;
			viewHeight = height;
			gl.glViewport(0, 0,viewWidth, viewHeight);
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();

			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			GLU.gluPerspective(gl, 45.0f, ((float) width / height) , 0.1f, 1000.0f);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
			gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
			gl.glColor4f(0.15f, 0.36f, 0.78f, 1);
			// Handle width as a fraction of the view width; the high handle (leftPos) starts 10 px
			// from the right edge.
			scale = handleWidth  / viewWidth;
			leftPos = viewWidth-10;
		}

		
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
			gl.glColor4f(0.15f, 0.36f, 0.78f, 1);
			gl.glShadeModel(GL10.GL_SMOOTH);
			gl.glClearDepthf(1.0f);			
			gl.glEnable(GL10.GL_DEPTH_TEST);
			gl.glDepthFunc(GL10.GL_LEQUAL);
			gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
		}
		
		
		@Override
		public void onDrawFrame(GL10 gl) {
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			if(!paused){
				gl.glColor4f(0.2f, 0.2f, 0.5f, 0.9f);
				leftHandle.drawStrip(gl, toNdc(leftPos), scale);
				rightHandle.drawStrip(gl, toNdc(rightPos), scale);
				// The bar spans the inner edges of the two handles: handles at 100 and 300 with
				// width 40 give 120..280, drawn centred at 200 with width 160 / viewWidth.
				float arrayTopX = ( Math.min(leftPos, rightPos ) + handleWidth / 2 );
				float arrayBotX = ( Math.max(leftPos, rightPos ) - handleWidth / 2) ;
				gl.glColor4f(0.6f, 0.6f, 0.6f, 0.3f);
				rangeBar.drawStrip(gl, toNdc((arrayBotX + arrayTopX) /2), (arrayBotX - arrayTopX)/ viewWidth );
				gl.glMatrixMode(GL10.GL_PROJECTION);
				gl.glLoadIdentity();
			}
			
		}

		public float getViewWidth() {
			return viewWidth;
		}
		
		/**
		 * Maps a pixel x to the -1..1 range: with width 500, x 125 becomes 0.25 and then -0.5.
		 */
		private float toNdc(float x) {
			float normalized = x / viewWidth;  
			return (normalized - .5f) * 2.0f;
		}

		/**
		 * Handle 0 (low) is stored in rightPos and handle 1 (high) in leftPos; any other handler
		 * value changes nothing.
		 */
		public void setHandlePosition(float x, int activeHandler) {
			if(activeHandler == 0){
				rightPos = x;
			}else if (1 == activeHandler){
				leftPos = x;
			}
		}

		public void setPositions(float lowValue, float highValue) {
			rightPos = lowValue;
			leftPos = highValue;
		}
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		
		if(getParent() !=null){
			// Stops parent views from taking over the gesture while the handles are being dragged.
			getParent().requestDisallowInterceptTouchEvent(true);
		}

		switch (action) {
		case MotionEvent.ACTION_MOVE:
			// Uses the pointer captured on ACTION_DOWN. If that pointer is gone, the index is -1
			// and the move is ignored. The task gets a copy, since the event is recycled once this
			// method returns.
			int pointerIndex = event.findPointerIndex(pointerId);
			if(activeHandler !=-1){
				if(pointerIndex != -1)
					queueEvent(new TouchDragTask(this, MotionEvent.obtain(event), pointerIndex)); 
			}
			break;

		case MotionEvent.ACTION_DOWN:
			float touchValue = event.getX();
			touchValue = Math.min( Math.max(minX, touchValue), maxX);
			requestRender();
			queueEvent(new TouchDownTask(this, touchValue));			
			pointerId = event.getPointerId(0);
			break;

		case MotionEvent.ACTION_UP:
			if(activeHandler != -1){
				// Argument order does not matter here, since updateRange sorts the pair before
				// calling setVisibleRange.
				updateRange(highValue, lowValue);
			}
			activeHandler = -1;
			requestRender();
			break;
		case MotionEvent.ACTION_CANCEL:
			pointerId=-1;
			requestRender();
			break;
		}
		return true;
	}
	/**
	 * The checks run in order low, high, between, so a touch within handleRadius of a handle grabs
	 * that handle even inside the range; for a whole-range drag, dragOffset keeps the starting x.
	 */
	final void setActiveHandler(float touchValue) {
		if(isOverLow(touchValue)){
			activeHandler = 0;
			lowValue = touchValue;
		} else if (isOverHigh(touchValue)){
			activeHandler = 1;
			highValue = touchValue;
		} else if (isBetweenHandles(touchValue)) {
			activeHandler = 2;
			dragOffset = touchValue;
		} else {
			activeHandler = -1;
		}
	}
	public boolean isOverLow(float x) {
		return lowValue-handleRadius < x && lowValue+handleRadius > x;
	}
	public boolean isOverHigh(float x) {
		return highValue-handleRadius < x && highValue+handleRadius > x;
	}
	public boolean isBetweenHandles(float x) {
		float left = Math.min(lowValue, highValue);
		float right = Math.max(lowValue, highValue);
		// The middle zone is shifted left by handleRadius: with handles at 15 and 470 and a radius
		// of 40, it covers -25 to 430.
		return right - handleRadius > x && left - handleRadius< x ;
	}
	public void setBg(TrendView tv) {
		background = tv;
	}

	public void updateRange(float low, float  high) {

		float min = Math.min(low, high);
		float max = Math.max(low, high);
		
		background.setVisibleRange (min, max);

	}

	@Override
	public void update(Observable observable, Object data) {
		paused = (Boolean) data;
		requestRender();
	}
	
	
}
