/*
 * Builds canvasEditorActivity from an intent with its action name and a "filename" extra pointing
 * at a temporary file holding "not drawn". Each test then drives the activity with touch events,
 * the Back key or its paint menu, and reads the outcome through Robolectric's shadow. After one
 * stroke the result is RESULT_OK with the same filename and the file's bytes have changed. Without
 * a stroke the result is RESULT_CANCELED and the bytes are left as they were.
 */
package talverix.android.activity.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The canvas editor, started by its action name with the image file (as a result-set cell
 * does), saves what is drawn over that file and hands the file name back; left untouched it
 * leaves the file alone.
 */
@RunWith(RobolectricTestRunner.class)
public class CanvasEditorActivityTest {

	private static Intent canvasIntent(File f) {
		Intent intent = new Intent("talverix.android.activity.media.canvasEditorActivity");
		// setClassName makes the intent explicit, so Robolectric builds the class named here with
		// the action kept on it.
		intent.setClassName(RuntimeEnvironment.getApplication(), canvasEditorActivity.class.getName());
		intent.putExtra("filename", f.getAbsolutePath());
		return intent;
	}

	private static File image() throws Exception {
		File f = File.createTempFile("canvas_3", ".jpg");
		FileOutputStream out = new FileOutputStream(f);
		// Plain ASCII content, so any image written over the file changes its bytes.
		out.write("not drawn".getBytes("US-ASCII"));
		out.close();
		return f;
	}

	@Test
	public void savesTheDrawingOverTheFileAndReturnsItsName() throws Exception {
		File f = image();
		canvasEditorActivity activity = Robolectric.buildActivity(canvasEditorActivity.class, canvasIntent(f)).setup().get();

		// A single stroke: down at (10,10), a move to (60,40) 10 ms later, and up at (80,80) after
		// 20 ms, all sharing downTime t.
		long t = SystemClock.uptimeMillis();
		activity.drawingView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		activity.drawingView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
		activity.drawingView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 80, 80, 0));
		// Back is sent as a key event to onKeyDown, the path the activity handles.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(f.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("filename"));
		// Only checks that the bytes are no longer the original ones, not what image they hold.
		assertFalse(Arrays.equals("not drawn".getBytes("US-ASCII"), Files.readAllBytes(f.toPath())));
	}

	@Test
	public void backWithoutDrawingKeepsTheFile() throws Exception {
		File f = image();
		canvasEditorActivity activity = Robolectric.buildActivity(canvasEditorActivity.class, canvasIntent(f)).setup().get();

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		// With no stroke, the file still reads back as the original ASCII text.
		assertEquals("not drawn", new String(Files.readAllBytes(f.toPath()), "US-ASCII"));
	}

	private static void touch(View view, int action, float x, float y) {
		// Each call uses one fresh uptime for both down time and event time, so every touch stands
		// as its own event.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	@Test
	public void thePaintDialogSetsTheStrokeWidthAndColour() throws Exception {
		canvasEditorActivity activity = Robolectric.buildActivity(canvasEditorActivity.class, canvasIntent(image())).setup().get();

		// Menu item 3 opens the paint dialog. Its custom area's first child holds the seek bar at
		// index 1 and, at index 2, a row whose child 1 is the colour swatch.
		shadowOf(activity).clickMenuItem(3);
		AlertDialog paint = ShadowAlertDialog.getLatestAlertDialog();
		ViewGroup content = (ViewGroup) ((ViewGroup) paint.getWindow().getDecorView().findViewById(android.R.id.custom)).getChildAt(0);
		((SeekBar) content.getChildAt(1)).setProgress(12);
		// setProgress fires the bar's listener, and the stroke width follows the progress value
		// one to one (12 gives 12).
		assertEquals(12, activity.strokeWidth);

		// the swatch opens the colour wheel: a press on the ring at its right (red), then on the centre picks it
		TextView swatch = (TextView) ((ViewGroup) content.getChildAt(2)).getChildAt(1);
		swatch.performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		View wheel = ((ViewGroup) picker.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
		// Each press is an ACTION_DOWN followed by an ACTION_UP at the same point.
		touch(wheel, MotionEvent.ACTION_DOWN, 180, 100);
		touch(wheel, MotionEvent.ACTION_UP, 180, 100);
		touch(wheel, MotionEvent.ACTION_DOWN, 100, 100);
		touch(wheel, MotionEvent.ACTION_UP, 100, 100);

		// Picking the colour sets the stroke colour, repaints the swatch background and dismisses
		// the picker.
		assertEquals(Color.RED, activity.strokeColor);
		assertEquals(Color.RED, ((ColorDrawable) swatch.getBackground()).getColor());
		assertFalse(picker.isShowing());
	}
}
