/*
 * Walks the app menu in two levels. The first SOAPAPPMenuActivity, started with the single
 * database code "salesdw" labelled "Sales", lists panels. Clicking row 0 starts a second
 * SOAPAPPMenuActivity whose one entry starts SOAPOBJFormActivity for object "customers". A text
 * query submitted on that menu starts SOAPAPPMenuFindActivity, which lists one match. Each screen
 * is built from the intent its predecessor recorded and is polled until its content list exists.
 */
package talverix.android.activity.soap;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import talverix.android.soap.StandInFixture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app menu of a database opens its panel, the panel's entry opens the object's form, and
 * a text search lists the objects the server finds.
 */
@RunWith(RobolectricTestRunner.class)
public class SOAPAPPMenuActivityTest {

	private StandInFixture f;

	@After
	public void stop() {
		if (f != null) {
			f.stop();
		}
	}

	/**
	 * The content root becomes a ListView only once the screen has loaded; before that the helper
	 * returns null, which is what the await calls poll on.
	 */
	private static ListView list(Activity a) {
		Object content = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		return content instanceof ListView ? (ListView) content : null;
	}

	@Test
	public void panelEntryOpensFormAndSearchFindsObject() throws Exception {
		f = StandInFixture.start();
		f.login();
		Activity caller = Robolectric.setupActivity(Activity.class);
		SOAPAPPMenuActivity.start(caller, "demo", new String[] { "salesdw" }, new String[] { "Sales" }, null);
		SOAPAPPMenuActivity panels = Robolectric.buildActivity(SOAPAPPMenuActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
		StandInFixture.await(() -> list(panels) != null);
		// The click passes a null view with position 0 and id 0; the panel's screen is read from
		// the intent this records.
		list(panels).performItemClick(null, 0, 0);

		SOAPAPPMenuActivity menu = Robolectric.buildActivity(SOAPAPPMenuActivity.class, shadowOf(panels).getNextStartedActivity()).setup().get();
		StandInFixture.await(() -> list(menu) != null);
		assertEquals(1, list(menu).getAdapter().getCount());
		list(menu).performItemClick(null, 0, 0);
		// The intent is read right after the click without waiting, so the form must be started
		// from within the click itself.
		Intent form = shadowOf(menu).getNextStartedActivity();
		assertEquals(SOAPOBJFormActivity.class.getName(), form.getComponent().getClassName());
		assertEquals("customers", form.getStringExtra("code"));

		// Calls the search listener directly, as the search box would on submit; the find screen
		// is built from the intent it starts.
		menu.onQueryTextSubmit("Custom");
		Intent find = shadowOf(menu).getNextStartedActivity();
		SOAPAPPMenuFindActivity found = Robolectric.buildActivity(SOAPAPPMenuFindActivity.class, find).setup().get();
		StandInFixture.await(() -> list(found) != null);
		assertEquals(1, list(found).getAdapter().getCount());
	}
}
