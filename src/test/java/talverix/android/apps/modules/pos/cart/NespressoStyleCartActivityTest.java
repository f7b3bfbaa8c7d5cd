/*
 * Robolectric tests of the family-style cart on fixture 2, run with the RealAbsSpinner shadow and
 * a 400 dp wide screen. One test picks a family in the step gallery and lets the first quantity
 * press fetch the document type from the type list. It then sets a quantity through the dialog and
 * reads the ticket line and the article ranking. The other test opens the render of a drawer tab.
 */
package talverix.android.apps.modules.pos.cart;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import talverix.android.apps.modules.pos.PosFixture;
import talverix.android.jdbc.sqlite.DatabaseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static talverix.android.apps.modules.pos.PosFixture.value;
import static talverix.android.apps.modules.pos.PosScreens.findByText;
import static talverix.android.apps.modules.pos.PosScreens.idle;
import static talverix.android.apps.modules.pos.PosScreens.latestDialog;

/**
 * Sell, family style (cart_viewmode 2): a family picked in the step gallery lists its
 * articles; the quantity button of an article asks the quantity and writes the ticket line.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealAbsSpinner.class, qualifiers = "w400dp-h1200dp")
public class NespressoStyleCartActivityTest {

	/**
	 * Depth-first search returning the first view of the given type in pre-order under root, root
	 * included, or null when none matches.
	 */
	private static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) return type.cast(root);
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void picksAFamilyAndSetsTheQuantityOfAnArticle() throws Exception {
		DatabaseManager db = PosFixture.setUp(2);
		// the dashboard's intent: no tipdoc
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NespressoStyleCartActivity.class);
		NespressoStyleCartActivity cart = Robolectric.buildActivity(NespressoStyleCartActivity.class, intent).setup().get();
		idle();

		// a tap on the family Drinks of the step gallery selects it
		Gallery steps = find(cart.getWindow().getDecorView(), CartBackgroundGallery.class);
		// The click is followed by setSelection(1), after which the cart reports family 01.
		steps.performItemClick(steps.getChildAt(1), 1, steps.getItemIdAtPosition(1));
		steps.setSelection(1);
		idle();
		assertEquals("01", cart.getCodfam());

		View latte = findByText(cart, "Latte");
		assertNotNull("Latte listed under Drinks", latte);
		// the row's quantity button opens the document type list first; TK is picked, then the button again
		((ViewGroup) latte.getParent()).getChildAt(1).performClick();
		ShadowActivity.IntentForResult choose = shadowOf(cart).getNextStartedActivityForResult();
		TipDocListActivity types = Robolectric.buildActivity(TipDocListActivity.class, choose.intent).setup().get();
		idle();
		// The type list's first row is TK, and its result is passed back to the cart by hand, as
		// the platform would deliver it.
		types.getListView().performItemClick(null, 0, types.getListView().getAdapter().getItemId(0));
		shadowOf(cart).receiveResult(choose.intent, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
		idle();
		assertEquals("TK", cart.getTicketObject().getDocumentType());
		((ViewGroup) findByText(cart, "Latte").getParent()).getChildAt(1).performClick();
		idle();
		AlertDialog quantity = (AlertDialog) latestDialog();
		// The quantity dialog's first EditText gets 3, and its positive button writes the ticket
		// line.
		find(quantity.getWindow().getDecorView(), EditText.class).setText("3");
		quantity.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals("3", value(db, "SELECT cantid_1 FROM apps_pos_ticketl_open WHERE codean = ?", "8400000000028"));
		// 6.75 is three units at 2.25 each.
		assertEquals("6.75", value(db, "SELECT impnet FROM apps_pos_ticketl_open WHERE codean = ?", "8400000000028"));
		// The sale also counts once in the ranking of item LAT.
		assertEquals("1", value(db, "SELECT ranking FROM apps_pos_items_rank WHERE item_code = 'LAT'"));
	}

	@Test
	public void drawerItemOnANarrowScreenOpensItsRender() throws Exception {
		DatabaseManager db = PosFixture.setUp(2);
		// A single tab, T1, at order 1, so the drawer's position 0 is that tab.
		PosFixture.insert(db, "apps_pos_items_tabs", "tab_code", "T1", "tab_name", "Offers", "tab_order", 1);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NespressoStyleCartActivity.class);
		NespressoStyleCartActivity cart = Robolectric.buildActivity(NespressoStyleCartActivity.class, intent).setup().get();
		idle();

		// 400 dp wide: no product panel; a tap on the drawer's tab opens its render
		cart.drawerList.performItemClick(cart.drawerList.getAdapter().getView(0, null, cart.drawerList), 0, 0);
		Intent render = shadowOf(cart).getNextStartedActivity();
		assertEquals("T1", render.getStringExtra("code"));
	}
}
