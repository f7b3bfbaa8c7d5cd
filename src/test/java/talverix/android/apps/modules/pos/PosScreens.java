package talverix.android.apps.modules.pos;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a user does on a POS screen: pick a menu entry, tap a view by its text, find the dialog
 * on top.
 */
public final class PosScreens {

	private PosScreens() {
	}

	public static void idle() {
		ShadowLooper.idleMainLooper();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** selects an options-menu entry the way the action bar does, after preparing the menu */
	public static boolean menu(Activity activity, int id) {
		shadowOf(activity).clickMenuItem(id);
		idle();
		return true;
	}

	/** the options menu as the activity prepares it now */
	public static MenuItem menuItem(Activity activity, int id) {
		android.view.Menu menu = shadowOf(activity).getOptionsMenu();
		if (menu == null) {
			activity.invalidateOptionsMenu();
			idle();
			menu = shadowOf(activity).getOptionsMenu();
		}
		activity.onPrepareOptionsMenu(menu);
		return menu.findItem(id);
	}

	public static View findByText(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findByText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static View findByText(Activity activity, String text) {
		return findByText(activity.getWindow().getDecorView(), text);
	}

	public static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}
}
