package talverix.android.activity.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * H5: the canvas editor, started by its action name with the image file (as a result-set cell
 * does), saves what is drawn over that file and hands the file name back; left untouched it
 * leaves the file alone.
 */
@RunWith(RobolectricTestRunner.class)
public class CanvasEditorActivityTest {

	private static Intent canvasIntent(File f) {
		Intent intent = new Intent("talverix.android.activity.media.canvasEditorActivity");
		intent.setClassName(RuntimeEnvironment.getApplication(), canvasEditorActivity.class.getName());
		intent.putExtra("filename", f.getAbsolutePath());
		return intent;
	}

	private static File image() throws Exception {
		File f = File.createTempFile("canvas_3", ".jpg");
		FileOutputStream out = new FileOutputStream(f);
		out.write("not drawn".getBytes("US-ASCII"));
		out.close();
		return f;
	}

	@Test
	public void savesTheDrawingOverTheFileAndReturnsItsName() throws Exception {
		File f = image();
		canvasEditorActivity activity = Robolectric.buildActivity(canvasEditorActivity.class, canvasIntent(f)).setup().get();

		long t = SystemClock.uptimeMillis();
		activity.drawingView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		activity.drawingView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
		activity.drawingView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 80, 80, 0));
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(f.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("filename"));
		assertFalse(Arrays.equals("not drawn".getBytes("US-ASCII"), Files.readAllBytes(f.toPath())));
	}

	@Test
	public void backWithoutDrawingKeepsTheFile() throws Exception {
		File f = image();
		canvasEditorActivity activity = Robolectric.buildActivity(canvasEditorActivity.class, canvasIntent(f)).setup().get();

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertEquals("not drawn", new String(Files.readAllBytes(f.toPath()), "US-ASCII"));
	}
}
