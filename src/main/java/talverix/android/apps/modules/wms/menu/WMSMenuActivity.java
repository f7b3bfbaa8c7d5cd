/*
 * Loads the warehouse menu assigned to the current login and shows it as a list. onCreate reads
 * the menu code from the login-code table when a login code is present, otherwise from the user
 * table, then starts MenuLoadTask on the thread pool. The task shows a progress dialog, builds the
 * MenuItem2 tree from the menu definition table in the background, recursing into submenus, and
 * then on the UI thread either shows the error or sets a list of the root's children as the
 * content.
 */
package talverix.android.apps.modules.wms.menu;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import talverix.android.apps.Constants;
import talverix.android.apps.R;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.BaseActivity;
import talverix.android.apps.sql.SQLBean;
import talverix.android.font.StringUtils;

import java.util.ArrayList;

public class WMSMenuActivity extends BaseActivity {

	class MenuLoadTask extends AsyncTask {

		/**
		 * Written on the background thread and read only in onPostExecute, which AsyncTask runs
		 * after doInBackground finishes.
		 */
		private MenuItem2 rootMenu;

		private String menuSpec;
		private ProgressDialog progressDialog;

		// runs in background thread
		@Override
		protected Object doInBackground(Object[] args) {
			// The Exception, or null on success, becomes the argument of onPostExecute.
			return buildMenuTree((Integer[]) args);
		}

		// dismiss progress dialog and show task result
		@Override
		protected void onPostExecute(Object obj) {
			showResult((Exception) obj);
		}

		public MenuLoadTask(String menuSpec) {
			this.menuSpec = menuSpec;

			// The constructor runs on the caller's thread, here onCreate, so the dialog is up
			// before the task starts.
			this.progressDialog = new ProgressDialog(WMSMenuActivity.this, 0);
			this.progressDialog.setTitle("Warehouse Management");
			this.progressDialog.setMessage("Loading ...");
			this.progressDialog.show();
		}

		protected void showResult(Exception error) {
			this.progressDialog.dismiss();

			// handle exception ?
			if (error != null) {
				LogUtils.showErrorDialog(WMSMenuActivity.this, "Unable to start WarehouseMenuActivity", error, true);

			} else {
				setContentView(createListView(this.rootMenu));
			}
		}

		protected Exception buildMenuTree(Integer... values) {
			Exception result;

			try {
				// The login menu code serves as both codigo and root at the top level; submenus
				// are then queried with their own codigo and next values.
				this.rootMenu = buildMenu(this.menuSpec, this.menuSpec, "Root Menu");
				result = null;
			} catch (Exception e) {
				result = e;
			}

			return result;
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, "menu_activity_warehouse", R.drawable.ic_button_activity_warehouse);

		try {
			SQLBean usersRecord;
			String  login_menu;

			// A login code takes precedence over the user code when finding the menu.
			if (m_login_code != null) {
				usersRecord = new SQLBean(Constants.TABLE_SYS_USERS_LOGIN_CODES, "login_code = ?");
				usersRecord.select(new String[] {m_login_code}, true);
				login_menu = usersRecord.getString("wms_menu");
			} else {
				usersRecord = new SQLBean(Constants.TABLE_SYS_USERS, "user_code = ?");
				usersRecord.select(new String[] {m_user_code}, true);
				login_menu = usersRecord.getString("wms_menu");
			}

			// user has menu configured ?
			if (login_menu != null) {
				MenuLoadTask menuBuilder = new MenuLoadTask(login_menu);
				// The thread pool executor keeps this task from queueing behind other AsyncTasks
				// on the default serial executor.
				menuBuilder.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);
			} else {
				// With no menu, the activity closes right after the toast.
				Toast.makeText(this, "User "+"'"+this.m_user_code+"' has no WMS menu", Toast.LENGTH_LONG).show();
				finish();
			}

		} catch (Exception e) {
			LogUtils.showErrorDialog(this, "Unable to init warehouse activity", e, true);
		}

	}

	private MenuItem2 buildMenu(String menu_cod, String root, String menuName) {
		MenuItem2 rootMenu = new MenuItem2(null, menuName);
		loadMenuItems(rootMenu, menu_cod, root);
		return rootMenu;
	}

	/**
	 * Rows come back ordered by 'orden', and the first character of each row's type chooses the
	 * item kind.
	 */
	private void loadMenuItems(MenuItem2 menu, String menu_cod, String root) {
		// select menu options
		Cursor cursor = getContentResolver().query(
				Constants.TABLE_WMS_MNUDEF,
				null,
				"codigo = ? AND root = ?",
				new String[] {menu_cod, root},
				"orden");

		try {
		while (cursor.moveToNext()) {
			// If type comes back null, charAt below throws; the exception ends the whole build and
			// is shown through showResult.
			String mnutip = StringUtils.nullIfBlank(cursor.getString(cursor.getColumnIndexOrThrow("type")));
			String mnudes = StringUtils.nullIfBlank(cursor.getString(cursor.getColumnIndexOrThrow("mnudes")));
			String codigo = StringUtils.nullIfBlank(cursor.getString(cursor.getColumnIndexOrThrow("codigo")));
			String next   = StringUtils.nullIfBlank(cursor.getString(cursor.getColumnIndexOrThrow("next")));
			String exec   = StringUtils.nullIfBlank(cursor.getString(cursor.getColumnIndexOrThrow("comand")));

			switch (mnutip.charAt(0)) {
				case 'C': {
					MenuItem2 menuChild = new MenuItem2(mnudes);
					menuChild.setCommand('C', exec);
					menu.addChild(menuChild);
					break;
				}

				case 'F': {
					MenuItem2 menuChild = new MenuItem2(mnudes);
					menuChild.setCommand('F', exec);
					menu.addChild(menuChild);
					break;
				}

				case 'M': {
					// Built with the current menu as parent and filled before being added, so its
					// back entry returns here.
					MenuItem2 menuChild = new MenuItem2(menu, mnudes);
					loadMenuItems(menuChild, codigo, next);
					menu.addChild(menuChild);
					break;
				}

				case 'P': {
					MenuItem2 menuChild = new MenuItem2(mnudes);
					menuChild.setCommand('P', exec);
					menu.addChild(menuChild);
					break;
				}

				case 'R': {
					MenuItem2 menuChild = new MenuItem2(mnudes);
					menuChild.setCommand('R', exec);
					menu.addChild(menuChild);
					break;
				}

				default: {
					// Unknown types are logged and skipped, and the remaining rows still load.
					LogUtils.warn(this, "__loadMenus", "unsupported menu type '"+mnutip+"'");
				}
			}
		}
		} finally {
			// Closes the cursor even when a row throws, including in nested submenu queries.
			cursor.close();
		}
	}

	private ListView createListView(MenuItem2 menu) {
		// create list adapter
		ArrayList<MenuItem2> list = new ArrayList<MenuItem2>(menu.getChildren());

		MenuAdapter adapter = new MenuAdapter(
				this,
				this,
				R.layout.list_item,
				list);

		ListView listView = new ListView(this);
		listView.setOnItemClickListener(new MenuItemClickListener(this));
		listView.setTextFilterEnabled(true);
		listView.setAdapter(adapter);

		return listView;
	}

}
