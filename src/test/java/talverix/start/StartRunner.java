/*
 * Runs the app's launcher activity, or the one named by start.activity, outside any device and
 * reports what it shows. main checks that the class exists, then runs only Launch.launch through
 * JUnitCore and exits with 0 on success, 1 on failure or 2 if the class is missing. launch
 * prepares the environment before building the activity, so its setup finds the shared libraries,
 * the bound navigation service and the settings. It follows at most one activity started at once,
 * then prints the view tree and writes the PNG.
 */
package talverix.start;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import com.obsatro.navapp.internals.ApiServiceClient;
import com.obsatro.navui.standin.NavAppStandInService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program under Robolectric: builds the launcher activity (or the one named by the
 * system property {@code start.activity}) with the app's own Application, idles the main looper,
 * prints the ActionBar and the visible views with their texts, and saves the screen as a PNG
 * ({@code start.png}, default target/start.png).
 */
public class StartRunner {

	public static void main(String[] args) {
		String name = System.getProperty("start.activity", "talverix.android.mainActivity");
		try {
			// Passing false checks only that the class exists, without running its static
			// initialisers outside Robolectric.
			Class.forName(name, false, StartRunner.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			System.err.println(name + " is not in the build yet (see the compiler excludes in pom.xml)");
			System.exit(2);
		}
		// Runs just the one launch method, so Robolectric sets up the Android environment the
		// activity needs.
		Result result = new JUnitCore().run(Request.method(Launch.class, "launch"));
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@LazyApplication(LazyApplication.LazyLoad.ON)
	public static class Launch {

		@Test
		@SuppressWarnings("unchecked")
		public void launch() throws Exception {
			String name = System.getProperty("start.activity", "talverix.android.mainActivity");
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
			// the device's shared libraries (Google Maps, the navigation platform), declared before the
			// application is made (lazily, on first use) and its DeviceInfo reads them
			android.content.Context system = ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getSystemContext();
			shadowOf(system.getPackageManager()).addSystemSharedLibraryName("com.google.android.maps");
			shadowOf(system.getPackageManager()).addSystemSharedLibraryName("tomtom.platform");
			// the navigation app's stand-in answers the navigation library's bind intent
			Intent navIntent = new Intent(ApiServiceClient.SERVICE_ACTION).setPackage(ApiServiceClient.SERVICE_PACKAGE);
			NavAppStandInService navApp = Robolectric.setupService(NavAppStandInService.class);
			shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(navIntent,
					new ComponentName(ApiServiceClient.SERVICE_PACKAGE, NavAppStandInService.class.getName()), navApp.onBind(navIntent));
			// settings that a device has and Robolectric leaves unset (read by the info screens)
			android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
			Settings.Secure.putInt(resolver, Settings.Secure.WIFI_ON, 1);
			Settings.Secure.putInt(resolver, Settings.Secure.BLUETOOTH_ON, 0);
			Settings.Secure.putInt(resolver, Settings.Secure.DATA_ROAMING, 0);
			for (String volume : new String[] {Settings.System.VOLUME_ALARM, Settings.System.VOLUME_NOTIFICATION, Settings.System.VOLUME_RING, Settings.System.VOLUME_SYSTEM}) {
				Settings.System.putInt(resolver, volume, 5);
			}
			// setup() runs the activity through create, start and resume; the idle then runs work
			// it posted to the main looper.
			Activity activity = Robolectric.buildActivity(type).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			Activity shown = activity;
			// peek leaves the intent queued; only one hop is followed, and the second activity is
			// not checked in turn.
			Intent next = shadowOf(activity).peekNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				// the launcher handed on at once (e.g. no connection yet): show the screen it opened
				System.out.println(type.getName() + " started: " + next);
				Class<? extends Activity> nextType = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
				shown = Robolectric.buildActivity(nextType, next).setup().get();
				shadowOf(Looper.getMainLooper()).idle();
			}
			ActionBar bar = shown.getActionBar();
			System.out.println("activity: " + shown.getClass().getName());
			if (bar != null) {
				System.out.println("action bar: " + bar.getTitle() + (bar.getSubtitle() != null ? " / " + bar.getSubtitle() : ""));
			}
			View decor = shown.getWindow().getDecorView();
			print(decor, 0);
			// At least 1 pixel per side, as createBitmap rejects zero sizes.
			int width = Math.max(decor.getWidth(), 1);
			int height = Math.max(decor.getHeight(), 1);
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			File png = new File(System.getProperty("start.png", "target/start.png"));
			try (OutputStream out = new FileOutputStream(png)) {
				// PNG is lossless, so the quality argument of 100 has no effect on the file.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screen: " + png.getAbsolutePath());
		}

		private static void print(View view, int depth) {
			// Invisible and gone views are skipped together with their whole subtree.
			if (view.getVisibility() != View.VISIBLE) {
				return;
			}
			StringBuilder line = new StringBuilder();
			for (int i = 0; i < depth; i++) {
				line.append("  ");
			}
			line.append(view.getClass().getSimpleName());
			if (view.getId() != View.NO_ID) {
				try {
					// An id with no resource entry throws (NotFoundException is a
					// RuntimeException), so the raw number is printed instead.
					line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
				} catch (RuntimeException ignored) {
					line.append(" #").append(view.getId());
				}
			}
			// Only non-empty texts are quoted; each level of depth indents by two spaces.
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				line.append(" \"").append(((TextView) view).getText()).append('"');
			}
			System.out.println(line);
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				for (int i = 0; i < group.getChildCount(); i++) {
					print(group.getChildAt(i), depth + 1);
				}
			}
		}
	}
}
