package talverix.android;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import talverix.android.activity.soap.SOAPOBJFormActivity;
import talverix.android.soap.StandInFixture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The reports the user ran on this connection are listed, most run first, and one opens its form. */
@RunWith(RobolectricTestRunner.class)
public class favoriteActivityTest {

	private StandInFixture f;

	@After
	public void stop() {
		if (f != null) {
			f.stop();
		}
	}

	@Test
	public void favouriteOpensReportForm() throws Exception {
		f = StandInFixture.start();
		f.login();
		// written as SOAPOBJViewActivity does after a report has run
		String id = f.app.getConnection().getId();
		f.app.getDatabase().addRecentObject(id, "demo", "orders", "Orders");
		f.app.getDatabase().addRecentObject(id, "demo", "customers", "Customers");
		f.app.getDatabase().addRecentObject(id, "demo", "customers", "Customers");

		favoriteActivity a = Robolectric.buildActivity(favoriteActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(android.R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		LinearLayout first = (LinearLayout) list.getAdapter().getView(0, null, list);
		assertEquals("Customers", ((TextView) first.getChildAt(0)).getText().toString());

		shadowOf(list).performItemClick(0);
		Intent form = shadowOf(a).getNextStartedActivity();
		assertEquals(SOAPOBJFormActivity.class.getName(), form.getComponent().getClassName());
		assertEquals("demo", form.getStringExtra("dbms"));
		assertEquals("customers", form.getStringExtra("code"));
	}

	/** Without a connection the list cannot be read: the screen shows its empty view and closes without a crash. */
	@Test
	public void unreadableListClosesCleanly() throws Exception {
		favoriteActivity a = Robolectric.buildActivity(favoriteActivity.class).setup().destroy().get();
		assertEquals(0, ((ListView) a.findViewById(android.R.id.list)).getCount());
	}
}
