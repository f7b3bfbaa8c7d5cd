package talverix.android.activity.soap;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import talverix.android.zoom.ZoomImageView;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.google.android.maps.MapView;

import talverix.android.mainApplication;
import talverix.android.activity.renders.RenderChannelMapActivity;
import talverix.android.activity.renders.RenderResultSetActivityOfResultSet;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.soap.StandInFixture;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The desk's channels are listed; a channel's tab runs its SQL on the server and shows the rows as a list, a picture or a map. */
@RunWith(RobolectricTestRunner.class)
public class SOAPAPPChannelsActivityTest {

	private StandInFixture f;
	private ActivityController<SOAPChannelActivity> channelScreen;

	@After
	public void stop() {
		// leaving the screen gives back the result it keeps for the next channel screen
		if (channelScreen != null) {
			channelScreen.pause().stop().destroy();
		}
		if (f != null) {
			f.stop();
		}
	}

	private static View tabButton(View v) {
		View.OnClickListener l = v.hasOnClickListeners() ? shadowOf(v).getOnClickListener() : null;
		if (l instanceof ModelOptionClickListener || l instanceof ModelValueClickListener) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = tabButton(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The menu the action bar shows. */
	private static android.view.Menu actionBarMenu(View v) {
		if (v instanceof android.widget.ActionMenuView) {
			return ((android.widget.ActionMenuView) v).getMenu();
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			android.view.Menu found = actionBarMenu(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The desk's channel list, opened as the desktop opens it. */
	private static ListView channelList() throws Exception {
		Activity caller = Robolectric.setupActivity(Activity.class);
		SOAPAPPChannelsActivity.start(caller, 1);
		SOAPAPPChannelsActivity channels = Robolectric.buildActivity(SOAPAPPChannelsActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
		StandInFixture.await(() -> ((ViewGroup) channels.findViewById(android.R.id.content)).getChildAt(0) instanceof ListView);
		ListView list = (ListView) ((ViewGroup) channels.findViewById(android.R.id.content)).getChildAt(0);
		return list;
	}

	@Test
	public void channelTabShowsServerRows() throws Exception {
		f = StandInFixture.start();
		f.login();
		ListView list = channelList();
		// the list, chart, pie and map channels of the example
		assertEquals(4, list.getAdapter().getCount());
		View tab = tabButton(list.getAdapter().getView(0, null, list));
		assertNotNull(tab);
		tab.performClick();

		channelScreen = Robolectric.buildActivity(SOAPChannelActivity.class, shadowOf(f.app).getNextStartedActivity()).setup();
		SOAPChannelActivity channel = channelScreen.get();
		StandInFixture.await(() -> shadowOf(channel).peekNextStartedActivity() != null);
		assertEquals(RenderResultSetActivityOfResultSet.class.getName(), shadowOf(channel).getNextStartedActivity().getComponent().getClassName());
		ExtendedResultSet rs = f.app.peekResultSet();
		List<String> cities = new ArrayList<String>();
		rs.beforeFirst();
		while (rs.next()) {
			cities.add(rs.getString(1));
		}
		assertEquals(Arrays.asList("Barcelona", "Madrid", "Valencia"), cities);
	}

	/** The example's map channel opens the map with its rows' geometries drawn over it. */
	@Test
	public void mapChannelDrawsItsGeometries() throws Exception {
		f = StandInFixture.start();
		f.login();
		StandInFixture.mapsLibrary(f.app);
		ListView list = channelList();
		tabButton(list.getAdapter().getView(3, null, list)).performClick();

		channelScreen = Robolectric.buildActivity(SOAPChannelActivity.class, shadowOf(f.app).getNextStartedActivity()).setup();
		SOAPChannelActivity channel = channelScreen.get();
		StandInFixture.await(() -> shadowOf(channel).peekNextStartedActivity() != null);
		Intent open = shadowOf(channel).getNextStartedActivity();
		assertEquals(RenderChannelMapActivity.class.getName(), open.getComponent().getClassName());
		RenderChannelMapActivity map = Robolectric.buildActivity(RenderChannelMapActivity.class, open).setup().get();
		MapView mapView = (MapView) ((ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0);
		assertFalse("the geometries are drawn over the map", mapView.getOverlays().isEmpty());
	}

	/** An image channel shows its picture in place; the menu exports the channel as a spreadsheet to a viewer. */
	@Test
	public void imageChannelShowsImageAndExportsXls() throws Exception {
		f = StandInFixture.start();
		f.sql("CREATE TABLE picture (img VARBINARY(1000));"
				+ "INSERT INTO picture VALUES (X'89504E470D0A1A0A0000000D4948445200000001000000010802000000907753DE0000000C49444154789C63F8CFC0000003010100C9FE92EF0000000049454E44AE426082');"
				+ "INSERT INTO soap_channel (channel_code, channel_name, channel_head, channel_dbms) VALUES ('logo', 'Logo', 'list', 'demo');"
				+ "INSERT INTO soap_channel_tab (channel_code, tab_id, tab_name, tab_head, tab_viewtype, tab_sql) VALUES ('logo', 'img', 'Image', 'Image', 'list', 'SELECT img FROM picture FOR UPDATE');"
				+ "DELETE FROM soap_box; INSERT INTO soap_box (box_id, desk_id, channel_code, box_head) VALUES (2, 1, 'logo', 'Logo')");
		f.login();
		ListView list = channelList();
		tabButton(list.getAdapter().getView(0, null, list)).performClick();

		// the picture's row is held, so the action bar's menu is built (first frame) before the channel has loaded
		java.sql.Connection hold = f.server.getConnection();
		hold.setAutoCommit(false);
		hold.createStatement().executeQuery("SELECT * FROM picture FOR UPDATE").next();
		channelScreen = Robolectric.buildActivity(SOAPChannelActivity.class, shadowOf(f.app).getNextStartedActivity()).setup();
		SOAPChannelActivity channel = channelScreen.get();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		hold.close();
		StandInFixture.await(() -> ((ViewGroup) channel.findViewById(android.R.id.content)).getChildAt(0) instanceof ZoomImageView);
		assertNull(shadowOf(channel).getNextStartedActivity());
		assertNotNull(actionBarMenu(channel.getWindow().getDecorView()).findItem(100));
		// the export runs off the UI thread: with the row held again, the click comes back while the server still waits on it
		hold = f.server.getConnection();
		hold.setAutoCommit(false);
		hold.createStatement().executeQuery("SELECT * FROM picture FOR UPDATE").next();
		shadowOf(channel).clickMenuItem(100);
		StandInFixture.await(() -> ((Number) f.scalar("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS WHERE BLOCKER_ID IS NOT NULL")).intValue() > 0);
		hold.close();
		StandInFixture.await(() -> shadowOf(f.app).peekNextStartedActivity() != null);
		Intent viewer = shadowOf(f.app).getNextStartedActivity();
		assertEquals("application/vnd.ms-excel", viewer.getType());
	}

	/** The exported data is handed to the viewer in a file of the app's own: the platform refuses world-readable files to apps that target N and up. */
	@Test
	public void viewedDataIsWrittenPrivately() throws Exception {
		mainApplication app = (mainApplication) RuntimeEnvironment.getApplication();
		Activity a = Robolectric.setupActivity(Activity.class);
		a.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
		app.runViewerOfData(a, "text/plain", "O'Brien".getBytes(StandardCharsets.UTF_8), false);
		StandInFixture.await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent viewer = shadowOf(app).getNextStartedActivity();
		assertEquals("O'Brien", new String(Files.readAllBytes(new File(viewer.getData().getPath()).toPath()), StandardCharsets.UTF_8));
	}
}
