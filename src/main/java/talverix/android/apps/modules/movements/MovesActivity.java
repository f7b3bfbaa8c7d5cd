/*
 * Hosts the movement screens in one FrameLayout: the list fragment by default, and a
 * MovementFragment for one header once restoreExtras has its row id, terminal, type, number and
 * description. Those five values are kept in savedExtras and written into the saved state, so
 * onCreate can reselect the row and reopen the movement after recreation; resetIntent clears them
 * when the user leaves through the home button. The activity also owns the thread pool and
 * ImageLoader used by background tasks such as QuantityLoadTask, the SQLBean for the header table
 * and a cached screen size in dp, and provides a static loader that counts headers in states 1 or
 * 2.
 */
package talverix.android.apps.modules.movements;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.FrameLayout;

import talverix.android.apps.Constants;
import talverix.android.apps.DbmsProvider;
import talverix.android.apps.R;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.BaseActivity;
import talverix.android.apps.sql.SQLBean;
import talverix.android.apps.util.ImageLoader;

import java.sql.SQLException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MovesActivity extends BaseActivity {

	/**
	 * LIGHT and DIM text colors are read by MoveHeaderView, which dims the detail texts of state 3
	 * headers.
	 */
	public static final int LIGHT_TEXT_COLOR = Color.parseColor("#EEFFFFFF");
	public static final int DIM_TEXT_COLOR = Color.parseColor("#80FFFFFF");
	
	public static final int DARK_BACKGROUND_COLOR = Color.parseColor("#333333");
	
	
	/**
	 * Stays null if creating the bean fails, and the later selectRowid calls rely on it.
	 */
	private SQLBean moveHeaderBean;
	private FrameLayout contentLayout;
	private ImageLoader taskRunner;
	private ExecutorService mExecutor;
	/**
	 * Cached result of getScreenSize; null means it must be computed again.
	 */
	private PointF screenSize = null;
	/**
	 * Holds the five movement extras of the open movement; it is empty while only the list is
	 * shown.
	 */
	private Bundle savedExtras = new Bundle();

	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, "menu_activity_move", R.drawable.ic_button_activity_delivery);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		try {
			moveHeaderBean = new SQLBean(Constants.TABLE_MOVEH);
		} catch (SQLException e1) {
			LogUtils.showErrorDialog(this, "Error while creating " + Constants.TABLE_MOVEH + " bean", e1, true);
		}
		
		FragmentManager fm = getFragmentManager();
		
		// One thread more than the processor count, e.g. 5 threads on a 4-core device; the same
		// pool is given to ImageLoader and to QuantityLoadTask.
		mExecutor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() + 1);
		taskRunner = new ImageLoader(this, mExecutor);
		
		contentLayout = new FrameLayout(this);
		contentLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		// Fragment transactions target the container by this id, so it must be set before any add
		// or replace.
		contentLayout.setId(R.id.mov_main_view_id);
		setContentView(contentLayout);
		// The row id key is only present when onSaveInstanceState copied a non-empty savedExtras,
		// meaning a movement was open and must be reopened.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("talverix.android.apps.modules.movements.EXTRA_ROW_ID")) {
			try {
				moveHeaderBean.selectRowid(savedInstanceState
						.getInt("talverix.android.apps.modules.movements.EXTRA_ROW_ID"));
				restoreExtras(savedInstanceState);
			}
			catch (SQLException e) {
				LogUtils.showErrorDialog(this, "Error while selecting " + Constants.TABLE_MOVEH + " row", e, true);
			}
		}
		else {

			// An existing list fragment found by tag is reused instead of being created a second
			// time.
			MovesListFragment mListFragment = (MovesListFragment) fm
					.findFragmentByTag(MovesListFragment.TAG);

			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();

			if (mListFragment != null) {
				transaction.replace(contentLayout.getId(), mListFragment,
						MovesListFragment.TAG);
			}
			else {

				mListFragment = MovesListFragment.newInstance();
				transaction.add(contentLayout.getId(), mListFragment,
						MovesListFragment.TAG);
			}

			transaction.commit();
		
			// A launch intent carrying a terminal id opens that movement directly on top of the
			// list; it must also carry the row id extra.
			if (getIntent().hasExtra("talverix.android.apps.modules.movements.EXTRA_TERMINAL_ID")) {
				Bundle extras = getIntent().getExtras();
				int row_id = (Integer) extras.get("talverix.android.apps.modules.movements.EXTRA_ROW_ID");
				
				try {
					moveHeaderBean.selectRowid(row_id);
		        	restoreExtras(extras);
				} catch (SQLException e) {
					LogUtils.showErrorDialog(this, "Error while selecting " + Constants.TABLE_MOVEH + " row", e, true);
				}
			}
			
		}
		
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		switch (item.getItemId()) {
		case android.R.id.home:
			// Clearing the intent and extras first stops a later state save or recreation from
			// reopening the movement just left.
			resetIntent();
			super.onBackPressed();
			handled = true;
			break;
		}
		
		return handled;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Nothing is added while only the list is shown, so onCreate then takes the list branch.
		if (!savedExtras.isEmpty()) {
			outState.putAll(savedExtras);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Dropping the cache makes the next getScreenSize call measure again for the new
		// orientation.
		screenSize=null;
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Returns the display size in density independent pixels (x = width, y = height).
	 */
	public PointF getScreenSize() {
		
		if (screenSize != null) return screenSize;
		
		Display display = getWindowManager().getDefaultDisplay();

		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		
		final float density = getResources().getDisplayMetrics().density;
		
		// Pixels divided by density give dp: 1080 × 1920 px at density 3.0 gives 360 × 640 dp.
		float dpHeight = metrics.heightPixels / density;
		float dpWidth = metrics.widthPixels / density;
		
		screenSize = new PointF(dpWidth, dpHeight);

		return screenSize;
	}

	/**
	 * Copies the five movement keys into savedExtras, where a missing int key becomes 0 and a
	 * missing string null, then shows the movement fragment.
	 */
	public void restoreExtras(Bundle extras) {
		
		savedExtras.putInt("talverix.android.apps.modules.movements.EXTRA_ROW_ID",
				extras.getInt("talverix.android.apps.modules.movements.EXTRA_ROW_ID"));
		savedExtras.putString("talverix.android.apps.modules.movements.EXTRA_TERMINAL_ID",
				extras.getString("talverix.android.apps.modules.movements.EXTRA_TERMINAL_ID"));
		savedExtras.putInt("talverix.android.apps.modules.movements.EXTRA_TYPE",
				extras.getInt("talverix.android.apps.modules.movements.EXTRA_TYPE"));
		savedExtras.putInt("talverix.android.apps.modules.movements.EXTRA_NUMBER",
				extras.getInt("talverix.android.apps.modules.movements.EXTRA_NUMBER"));
		savedExtras.putString("talverix.android.apps.modules.movements.EXTRA_DESCR",
				extras.getString("talverix.android.apps.modules.movements.EXTRA_DESCR"));
		
		
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();

		MovementFragment mMovFragment = (MovementFragment) getFragmentManager()
				.findFragmentByTag(MovementFragment.TAG);
		
		// Only a newly created fragment puts the transaction on the back stack, so back returns to
		// the list; a fragment found by tag is only replaced in place.
		if (mMovFragment == null) {
			transaction.addToBackStack(null);
			
			mMovFragment = MovementFragment.newInstance(savedExtras.getInt("talverix.android.apps.modules.movements.EXTRA_ROW_ID"),
					savedExtras.getString("talverix.android.apps.modules.movements.EXTRA_TERMINAL_ID"),
					savedExtras.getInt("talverix.android.apps.modules.movements.EXTRA_TYPE"),
					savedExtras.getInt("talverix.android.apps.modules.movements.EXTRA_NUMBER"),
					savedExtras.getString("talverix.android.apps.modules.movements.EXTRA_DESCR"));
		}

		transaction.replace(contentLayout.getId(),
				mMovFragment, MovementFragment.TAG);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

		transaction.commit();

	}

	/**
	 * Counts headers in states 1 or 2: without a POS user, only rows with no login_code; with a
	 * user, rows with no login_code or with that user's code, bound as a parameter.
	 */
	public static CursorLoader createMovementsLoader(Context context) {
		
		String user = DbmsProvider.getPosUserCode(context);
		String where;
		String[] params;
		if (user == null) {
			where = "login_code IS NULL AND moveh_state IN (1,2)";
			params = null;
		} else {
			where = "( login_code IS NULL OR login_code = ? ) AND moveh_state IN (1,2)";
			params = new String[] { user };
		}
		
		return new CursorLoader(context, Constants.TABLE_MOVEH, new String[] {"COUNT(*)"},
				where, params, null);
	}

	public String getUserCode() {
		return m_user_code;
	}

	@Override
	public String getLoginCode() {
		return m_login_code;
	}

	public ImageLoader getTaskRunner() {
		return taskRunner;
	}

	@Override
	public void onDestroy() {
		// shutdownNow also interrupts tasks still running on the pool, so their results may never
		// be delivered.
		mExecutor.shutdownNow();
		super.onDestroy();
	}

	public SQLBean getMoveHeaderBean() {
		return moveHeaderBean;
	}

	public ExecutorService getExecutor() {
		return mExecutor;
	}
	
	/**
	 * Replaces the current Intent with an empty one and clears the saved movement extras.
	 */
	public void resetIntent() {
		// Removes the launch extras, so the intent check in onCreate no longer matches on
		// recreation.
		setIntent(new Intent());
		savedExtras.clear();
	}

}
