package talverix.android.apps.modules.pos.cart;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import talverix.android.apps.R;
import talverix.android.apps.modules.pos.cart.adapter.CartCursorAdapter;
import talverix.android.apps.modules.pos.cart.items.CartItemStyle;
import talverix.android.apps.modules.pos.cart.sharedviews.CartItemView;
import talverix.android.apps.modules.pos.PosFixture;
import talverix.android.jdbc.sqlite.DatabaseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static talverix.android.apps.modules.pos.PosFixture.count;
import static talverix.android.apps.modules.pos.PosFixture.value;
import static talverix.android.apps.modules.pos.PosScreens.findByText;
import static talverix.android.apps.modules.pos.PosScreens.idle;
import static talverix.android.apps.modules.pos.PosScreens.latestDialog;
import static talverix.android.apps.modules.pos.PosScreens.menu;
import static talverix.android.apps.modules.pos.PosScreens.menuItem;

/**
 * Sell, standard style: the cart opened with a document type, an article scanned into the
 * barcode input, another tapped in the family grid, a third typed in the search field, the ticket
 * paused, resumed and cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class StandardStyleCartActivityTest {

	private DatabaseManager db;

	@Before
	public void setUp() throws Exception {
		db = PosFixture.setUp(0);
	}

	private StandardStyleCartActivity open(String tipdoc) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StandardStyleCartActivity.class);
		if (tipdoc != null) intent.putExtra("tipdoc", tipdoc);
		StandardStyleCartActivity cart = Robolectric.buildActivity(StandardStyleCartActivity.class, intent).setup().get();
		idle();
		return cart;
	}

	static void scan(StandardStyleCartActivity cart, String code) {
		EditText input = cart.getBarcodeInputView();
		input.setText(code);
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idle();
	}

	@Test
	public void sellsByBarcodeAndFamilyThenPausesResumesAndCancels() {
		StandardStyleCartActivity cart = open("TK");

		scan(cart, "8400000000028");
		scan(cart, "8400000000028");
		// two lattes at 2.50 less 10 %, taxed at today's reduced rate of the store's zone
		assertEquals("1", value(db, "SELECT numero FROM apps_pos_ticketh_open WHERE terminal_id = ? AND serie = ?", PosFixture.TERMINAL, "A"));
		assertEquals("2", value(db, "SELECT cantid_1 FROM apps_pos_ticketl_open WHERE codean = ?", "8400000000028"));
		assertEquals("4.5", value(db, "SELECT impnet FROM apps_pos_ticketl_open WHERE codean = ?", "8400000000028"));
		assertEquals("R12", value(db, "SELECT tax_code FROM apps_pos_ticketl_open WHERE codean = ?", "8400000000028"));

		// the family Drinks, then its article Water in the grid
		findByText(cart, "Drinks").performClick();
		idle();
		GridView grid = (GridView) cart.findViewById(R.id.pos_cart_articles_container);
		int water = -1;
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if ("WAT".equals(cart.getGarticulAdapter().getItemCode(i))) water = i;
		}
		assertTrue("Water listed under Drinks", water >= 0);
		grid.performItemClick(null, water, water);
		idle();
		assertEquals("1", value(db, "SELECT cantid_1 FROM apps_pos_ticketl_open WHERE codean = ?", "8400000000035"));
		assertEquals("S21", value(db, "SELECT tax_code FROM apps_pos_ticketl_open WHERE codean = ?", "8400000000035"));
		// an item code typed in the search field of the action bar
		cart.m_search_input.setText("ESP");
		cart.m_search_input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idle();
		assertEquals("1.2", value(db, "SELECT impnet FROM apps_pos_ticketl_open WHERE codean = ?", "8400000000011"));
		assertTrue(menuItem(cart, CartActivity.ID_MENU_TOTAL).getTitle().toString().startsWith("6,70"));

		// pause: the cart has no ticket any more, the open ticket waits in its table
		menu(cart, CartActivity.ID_MENU_TICKET_RESUME);
		assertEquals(0, cart.getTicketObject().getTicketNumber());
		assertEquals(1, count(db, "apps_pos_ticketh_open"));

		// resume: the list of open tickets, then the ticket's number button
		menu(cart, CartActivity.ID_MENU_TICKET_RESUME);
		assertNotNull(findByText(latestDialog().getWindow().getDecorView(), "1"));
		findByText(latestDialog().getWindow().getDecorView(), "1").performClick();
		idle();
		assertEquals(1, cart.getTicketObject().getTicketNumber());
		assertEquals(3, cart.getCartAdapter().getCount());

		// cancel: the ticket leaves the open tables as closed with its stock kept
		menu(cart, CartActivity.ID_MENU_TICKET_CANCEL);
		assertEquals(0, count(db, "apps_pos_ticketh_open"));
		assertEquals(0, count(db, "apps_pos_ticketl_open"));
		assertEquals("1", value(db, "SELECT estado FROM apps_pos_ticketh_close WHERE numero = 1"));
		assertEquals("10", value(db, "SELECT stock FROM apps_pos_stock WHERE codean = ?", "8400000000028"));
	}

	/** An article cell of the price overlay style, bound to a row of the family's articles, shows the article. */
	@Test
	public void priceOverlayCellShowsTheArticleOfItsRow() {
		StandardStyleCartActivity cart = open("TK");
		findByText(cart, "Drinks").performClick();
		idle();
		CartCursorAdapter articles = cart.getGarticulAdapter();
		int water = -1;
		for (int i = 0; i < articles.getCount(); i++) {
			if ("WAT".equals(articles.getItemCode(i))) water = i;
		}
		articles.getCursor().moveToPosition(water);
		CartItemView cell = new CartItemView(cart, CartItemStyle.STD_ITEM_COMPACT_PRICE_OVERLAY, 300, 300);
		cell.bind(articles);
		assertEquals("WAT", cell.getTag());
		assertNotNull(findByText(cell, "Water"));
	}
}
