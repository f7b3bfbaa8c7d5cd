/*
 * Tests the "get" button of SOAPContactsActivity against the Contacts provider below. That
 * provider is registered under ContactsContract.AUTHORITY and backed by in-memory SQLite with
 * raw_contacts, data and an entity view joining them. Server contacts are seeded into soap_contact
 * through the fixture. Each run clicks the first child of the content's button group, waits until
 * the controller stops running, then reads the provider's database directly. The second test sets
 * refuse between two runs to check that a refused write keeps the earlier copy and leaves an error
 * on the activity.
 */
package talverix.android.activity.soap;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import talverix.android.soap.StandInFixture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** "get" brings the server's address book into the device contacts, one raw contact per server contact. */
@RunWith(RobolectricTestRunner.class)
public class SOAPContactsActivityTest {

	/** The device's contacts store, reduced to raw contacts and their data rows. */
	public static class Contacts extends ContentProvider {
		/**
		 * The provider's database; tests query it directly to see what the activity stored.
		 */
		SQLiteDatabase db;
		/** When set, inserts store nothing, as a store that refuses them. */
		boolean refuse;

		@Override
		public boolean onCreate() {
			// A null path makes an in-memory database that lasts only as long as this provider.
			db = SQLiteDatabase.create(null);
			StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT");
			// Builds the columns data1 to data15 as text, so any data row the activity writes has
			// a column to land in.
			for (int i = 1; i <= 15; i++) {
				data.append(", data").append(i).append(" TEXT");
			}
			db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, account_type TEXT, account_name TEXT, deleted INTEGER DEFAULT 0)");
			db.execSQL(data.append(")").toString());
			// The view gives one row per data row, carrying the raw contact's id as both _id and
			// raw_contact_id and the data row's id as data_id.
			db.execSQL("CREATE VIEW entity AS SELECT r._id AS _id, r._id AS raw_contact_id, r.deleted AS deleted, d._id AS data_id, d.* FROM raw_contacts r JOIN data d ON d.raw_contact_id = r._id");
			return true;
		}

		/**
		 * Any URI whose path contains raw_contacts goes to that table; every other URI goes to
		 * data.
		 */
		private static String table(Uri uri) {
			return uri.getPath().contains("raw_contacts") ? "raw_contacts" : "data";
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Paths containing "entities" read the joined view; there is no grouping.
			return db.query(uri.getPath().contains("entities") ? "entity" : table(uri), projection, selection, args, null, null, sort);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Returning null without writing makes the insert fail as a store that refuses it
			// would.
			if (refuse) {
				return null;
			}
			// The returned URI ends with the new row id from db.insert.
			return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Deletes use the same path routing as inserts.
			return db.delete(table(uri), selection, args);
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Updates use the same path routing as inserts.
			return db.update(table(uri), values, selection, args);
		}

		@Override
		public String getType(Uri uri) {
			// No MIME type is needed by these tests.
			return null;
		}
	}

	private StandInFixture f;

	@After
	public void stop() {
		if (f != null) {
			f.stop();
		}
	}

	@Test
	public void getBringsServerContacts() throws Exception {
		f = StandInFixture.start();
		f.sql("INSERT INTO soap_contact (uid, user_code, book_fn, book_ln, book_nn, book_mobile, book_date_updated) VALUES"
				+ " (1, 'ana', 'Lopez', 'Ana', 'Ana Lopez', '600111222', TIMESTAMP '2026-01-10 09:00:00'),"
				+ " (2, 'bob', 'Smith', 'Bob', 'Bob Smith', '600333444', TIMESTAMP '2026-01-11 09:00:00')");
		// Creating the provider under the contacts authority makes the activity's content resolver
		// calls reach this in-memory store.
		Contacts contacts = Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY).get();
		SOAPContactsActivity a = Robolectric.buildActivity(SOAPContactsActivity.class, new Intent("talverix.android.activity.soap.SOAPContactsActivity")).setup().get();
		// The content root holds the button group, and its first button is "get".
		ViewGroup buttons = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		buttons.getChildAt(0).performClick();
		// "get" runs on the activity's controller; once that stops, the contacts have been
		// written.
		StandInFixture.await(() -> !a.getController().isRunning());
		// Structured name rows keep the display name in data1; one row per server contact is
		// expected, and the sort puts the first seeded name first.
		Cursor c = contacts.db.rawQuery("SELECT d.data1 FROM data d WHERE d.mimetype = ? ORDER BY d.data1",
				new String[] { ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE });
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("Ana Lopez", c.getString(0));
		c.close();
		// Rows of the app's own mimetype, one per contact, are counted; two are expected.
		Cursor marks = contacts.db.rawQuery("SELECT data2 FROM data WHERE mimetype = 'talverix.contacts_data' ORDER BY data2", null);
		assertEquals(2, marks.getCount());
		marks.close();
	}

	/** A contact's update that the device refuses to store keeps the earlier copy, and "get" ends with the error. */
	@Test
	public void refusedUpdateKeepsContactAndReportsError() throws Exception {
		f = StandInFixture.start();
		f.sql("INSERT INTO soap_contact (uid, user_code, book_fn, book_ln, book_nn, book_mobile, book_date_updated) VALUES"
				+ " (1, 'ana', 'Lopez', 'Ana', 'Ana Lopez', '600111222', TIMESTAMP '2026-01-10 09:00:00')");
		Contacts contacts = Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY).get();
		SOAPContactsActivity a = Robolectric.buildActivity(SOAPContactsActivity.class, new Intent("talverix.android.activity.soap.SOAPContactsActivity")).setup().get();
		((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
		StandInFixture.await(() -> !a.getController().isRunning());

		// A newer book_date_updated and a changed name make the second run see an update for this
		// contact.
		f.sql("UPDATE soap_contact SET book_nn = 'Ana Lopez Ruiz', book_date_updated = TIMESTAMP '2026-01-12 09:00:00' WHERE uid = 1");
		// Set only after the first run, so the first copy is stored and only the update's inserts
		// are refused.
		contacts.refuse = true;
		SOAPContactsActivity again = Robolectric.buildActivity(SOAPContactsActivity.class, new Intent("talverix.android.activity.soap.SOAPContactsActivity")).setup().get();
		((ViewGroup) ((ViewGroup) again.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
		StandInFixture.await(() -> !again.getController().isRunning());
		// The failed store surfaces as the activity's error.
		assertNotNull(again.getError());
		Cursor c = contacts.db.rawQuery("SELECT data1 FROM entity WHERE mimetype = ?",
				new String[] { ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE });
		// The view still shows one name row with the old value, so the refused update did not
		// remove the earlier copy.
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("Ana Lopez", c.getString(0));
		c.close();
	}
}
