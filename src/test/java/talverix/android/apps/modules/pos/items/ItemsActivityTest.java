/*
 * Drives ItemsActivity under Robolectric against the database that PosFixture.setUp(0) prepares.
 * Each test triggers menu items, pickers or dialogs through the PosScreens helpers and drains the
 * main looper with idle(). It then reads the outcome back with single-value SQL queries through
 * PosFixture.value. Import goes through the IMPORT menu item and a picker started for result,
 * which the test answers with a file URI. Export is checked by reading the file behind the shared
 * intent's stream URI, and the family test builds a second instance of the activity with the
 * Family extra.
 */
package talverix.android.apps.modules.pos.items;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import talverix.android.apps.R;
import talverix.android.apps.modules.pos.PosFixture;
import talverix.android.font.Base64Codec;
import talverix.android.jdbc.sqlite.DatabaseManager;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talverix.android.apps.modules.pos.PosFixture.value;
import static talverix.android.apps.modules.pos.PosScreens.findByText;
import static talverix.android.apps.modules.pos.PosScreens.idle;
import static talverix.android.apps.modules.pos.PosScreens.latestDialog;
import static talverix.android.apps.modules.pos.PosScreens.menu;

/**
 * Items: the item list of the store's tax zone, the CSV template export shared as a file, and
 * the CSV import that creates items, EANs, stock, images, families and taxes.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemsActivityTest {

	/**
	 * Ids of the export and import menu items, as passed to PosScreens.menu.
	 */
	private static final int EXPORT = 12;
	private static final int IMPORT = 13;

	private DatabaseManager db;
	private ItemsActivity items;

	@Before
	public void setUp() throws Exception {
		// The three listed items, the family codes, zone Z1 and warehouse W1 asserted below all
		// come from what PosFixture.setUp(0) puts in the database.
		db = PosFixture.setUp(0);
		items = Robolectric.buildActivity(ItemsActivity.class).setup().get();
		// Runs any work the activity posted during setup, so the list is in its final state before
		// a test looks at it.
		idle();
	}

	@Test
	public void listsExportsAndImportsItemsAsCsv() throws Exception {
		ListView list = (ListView) items.findViewById(android.R.id.list);
		assertEquals(3, list.getAdapter().getCount());

		menu(items, EXPORT);
		// Export does not ask for a location: it starts an ACTION_SEND whose EXTRA_STREAM points
		// at the written CSV, and the test reads that file straight from disk.
		Intent share = shadowOf(items).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
		String csv = new String(Files.readAllBytes(new File(stream.getPath()).toPath()), "UTF-8");
		// Column order of a row: EAN, description, price, a signed numeric column (-10 for Latte),
		// tax rate, family name, stock, and an image column that is empty here.
		assertTrue(csv, csv.contains("8400000000028,Latte,2.5,-10,12,Coffee,10,"));

		// the template's rows, edited: a new water with a picture, a snack in a new family and tax
		String image = Base64Codec.encode(PosFixture.png());
		File upload = File.createTempFile("items", ".csv");
		// A first line starting with # precedes the rows, as in the template; only the two data
		// rows are checked afterwards.
		Files.write(upload.toPath(), ("# items\n"
				+ "8400000000042,Sparkling,1.10,0,21,Drinks,24," + image + "\n"
				+ "8400000000059,Crisps,0.90,0,7,Snacks,30,\n").getBytes("UTF-8"));
		menu(items, IMPORT);
		// Import asks for the file through an activity started for result, and the test answers
		// that request itself with RESULT_OK and a file URI as the user's pick.
		ShadowActivity.IntentForResult pick = shadowOf(items).getNextStartedActivityForResult();
		shadowOf(items).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(upload)));
		idle();

		// New items are found through their EAN because the import chooses the item code itself.
		String sparkling = value(db, "SELECT item_code FROM apps_pos_eans WHERE codean = ?", "8400000000042");
		assertNotNull(sparkling);
		// Rate 21 resolves to the existing tax key S, and family name Drinks resolves to the
		// existing family 01.
		assertEquals("S", value(db, "SELECT tax_code FROM apps_pos_items_v WHERE item_code = ?", sparkling));
		assertEquals("01", value(db, "SELECT family_code FROM apps_pos_items_v WHERE item_code = ?", sparkling));
		// The stock column is stored for warehouse W1 under the new item code.
		assertEquals("24", value(db, "SELECT stock FROM apps_pos_stock WHERE codart = ? AND whs_code = 'W1'", sparkling));
		// The Base64 column is decoded into an image row that has a low-resolution copy.
		assertEquals("1", value(db, "SELECT COUNT(*) FROM apps_pos_items_images WHERE item_code = ? AND item_lowres IS NOT NULL", sparkling));

		String crisps = value(db, "SELECT item_code FROM apps_pos_eans WHERE codean = ?", "8400000000059");
		// Snacks did not exist, so the import creates it with the next family code, 02, after
		// Drinks' 01.
		assertEquals("02", value(db, "SELECT family_code FROM apps_pos_families_v WHERE family_desc = 'Snacks'"));
		assertEquals("02", value(db, "SELECT family_code FROM apps_pos_items_v WHERE item_code = ?", crisps));
		// The item's tax key must resolve through the operations table for zone Z1 to a tax of 7
		// percent, even though no item used that rate before.
		assertEquals("7", value(db, "SELECT t.tax_imppor FROM apps_pos_items_v i JOIN apps_pos_taxes_operations o ON o.key_code = i.tax_code"
				+ " JOIN apps_pos_taxes t ON t.tax_code = o.tax_code WHERE i.item_code = ? AND o.tax_zone = 'Z1'", crisps));
		// An empty image column creates no image row at all.
		assertEquals("0", value(db, "SELECT COUNT(*) FROM apps_pos_items_images WHERE item_code = ?", crisps));
	}

	@Test
	public void importsAnItemAtARateTaxedOnlyInAnotherZoneWithTheRateInTheStoresZone() throws Exception {
		File upload = File.createTempFile("items", ".csv");
		Files.write(upload.toPath(), ("# items\n"
				+ "8400000000066,Bread,1.20,0,4,Drinks,10,\n").getBytes("UTF-8"));
		menu(items, IMPORT);
		ShadowActivity.IntentForResult pick = shadowOf(items).getNextStartedActivityForResult();
		shadowOf(items).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(upload)));
		idle();

		String bread = value(db, "SELECT item_code FROM apps_pos_eans WHERE codean = ?", "8400000000066");
		assertEquals("4", value(db, "SELECT t.tax_imppor FROM apps_pos_items_v i JOIN apps_pos_taxes_operations o ON o.key_code = i.tax_code"
				+ " JOIN apps_pos_taxes t ON t.tax_code = o.tax_code WHERE i.item_code = ? AND o.tax_zone = 'Z1'", bread));
	}

	@Test
	public void editsAFamilyThenCreatesANewOne() throws Exception {
		// The Family extra makes ItemsActivity show FamiliesFragment, which is fetched by its tag
		// so its action mode can be driven directly.
		ItemsActivity families = Robolectric.buildActivity(ItemsActivity.class, new Intent().putExtra("Family", true)).setup().get();
		idle();
		FamiliesFragment fragment = (FamiliesFragment) families.getFragmentManager().findFragmentByTag(FamiliesFragment.TAG);

		// long press on Drinks, then Edit in the action mode
		((View) findByText(families, "Drinks").getParent()).performLongClick();
		// Item id 1 of the action mode menu is the Edit entry, called straight through the
		// fragment's callback.
		fragment.actionModeCallback.onActionItemClicked(fragment.actionMode, fragment.actionMode.getMenu().findItem(1));
		idle();
		AlertDialog edit = (AlertDialog) latestDialog();
		((EditText) edit.findViewById(R.id.edit_family_name)).setText("Beverages");
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Renaming keeps family code 01 and changes only its description.
		assertEquals("Beverages", value(db, "SELECT family_desc FROM apps_pos_families_v WHERE family_code = '01'"));

		// a new family gets the next code and leaves the edited one alone
		menu(families, 4);
		AlertDialog create = (AlertDialog) latestDialog();
		((EditText) create.findViewById(R.id.edit_family_name)).setText("Snacks");
		create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Beverages", value(db, "SELECT family_desc FROM apps_pos_families_v WHERE family_code = '01'"));
		// With 01 as the code in use, the new family gets 02.
		assertEquals("02", value(db, "SELECT family_code FROM apps_pos_families_v WHERE family_desc = 'Snacks'"));
	}
}
