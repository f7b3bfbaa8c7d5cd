package talverix.android.apps.modules.pos.cart;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import talverix.android.font.FontUtils;
import talverix.android.apps.DbmsProvider;
import talverix.android.apps.IntentFactory;
import talverix.android.apps.R;
import talverix.android.apps.config.POSConfig;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.pos.characteristics.CharacteristicsAdapter;
import talverix.android.apps.modules.pos.cart.adapter.CartCursorAdapter;
import talverix.android.apps.modules.pos.cart.adapter.CartPageController;
import talverix.android.apps.modules.pos.cart.item.CartItemView;
import talverix.android.apps.modules.pos.cart.item.CartItemsAdapter;
import talverix.android.apps.modules.pos.cart.item.CartPresenter;
import talverix.android.apps.modules.pos.cart.item.FamilyCursorAdapter;
import talverix.android.apps.util.DelayedTextWatcher;
import talverix.android.apps.util.SystemInfo;

/**
 * A cart using a step gallery. Supports multiple steps given by
 * POSConfig.getString( "cart_codfam_steps" )
 */
public class NespressoStyleCartActivity extends CartActivity implements AdapterView.OnItemClickListener {

	Gallery stepGallery;
	CartPresenter cartAdapter;
	CartItemsAdapter codfamAdapter;
	CartItemView productPanel;
	android.support.v4.app.ActionBarDrawerToggle drawerToggle;

	ListView drawerList;

	private DrawerLayout drawerLayout;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		// The toggle is created in onCreate; the check covers calls made before that.
		if (drawerToggle != null)
			drawerToggle.onConfigurationChanged(newConfig);

		// the drawer contents are rebuilt by the layout below
		if (drawerLayout != null) {
			// doCartViewLayout adds the content and the drawer list again on every pass, so the
			// old children must go or they would pile up.
			drawerLayout.removeAllViews();
		}
		// in the characteristics view mode the gallery is displayed again
		switch (m_view_mode) {
		// In mode 4 the characteristics gallery is shown again before the layout is rebuilt.
		case VIEW_CHARACTERISTICS:
			displayCharacteristicsGallery();
			break;
		}

		__displayCartViewLayout(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Created once per activity and reused; doCartViewLayout only repopulates it.
		drawerLayout = new DrawerLayout(this);
		drawerLayout.setDrawerShadow(new ColorDrawable(0xff00dded), Gravity.START);
		drawerToggle = new CartDrawerToggle(this, this, drawerLayout, R.drawable.ic_navigation_drawer,
				R.string.calendar_drawer_action_bar_open, R.string.calendar_drawer_action_bar_close);
		// The toggle listens to drawer open and close events.
		drawerLayout.setDrawerListener(drawerToggle);
		setContentView(drawerLayout);
	}

	/**
	 * The layout is built at runtime, no XML layout file is used
	 */
	@Override
	protected void doCartViewLayout(boolean refresh) {

		// attach the drawer layout again if it was detached
		if (drawerLayout.getParent() == null) {
			setContentView(drawerLayout);
		}

		// content layout
		LinearLayout contentLayout = new LinearLayout(this);
		contentLayout.setOrientation(LinearLayout.HORIZONTAL);

		// A new presenter is built on every layout pass, bound to the current ticket.
		cartAdapter = new CartPresenter(this, getTicketObject());
		if (codfamAdapter != null) {
			// The previous family cursor is closed before the layout is rebuilt, so each pass
			// starts with no family adapter.
			codfamAdapter.getCursor().close();
			codfamAdapter = null;
		}

		// creates an horizontal container for the search filter and the
		// contents page
		// contents page is inside a viewAnimator which allows us displaying a
		// nice loading screen
		LinearLayout outerListLayout = new LinearLayout(this);
		outerListLayout.setBackgroundColor(Color.BLACK);
		outerListLayout.setOrientation(LinearLayout.HORIZONTAL);
		EditText table_filter = new EditText(this);
		// The search runs 200 ms after the last keystroke, not on every character.
		table_filter.addTextChangedListener(new DelayedTextWatcher(table_filter, 200L, null, new CartSearchWatcher(this)));

		ListView family_articles = new ListView(this);
		family_articles.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		family_articles.setFastScrollEnabled(true);
		family_articles.setScrollingCacheEnabled(false);
		family_articles.setAnimationCacheEnabled(false);

		// creates a layout to display in case loading the information takes too
		// long
		LinearLayout loadingLayout = SystemInfo.createLoadingLayout(this);
		loadingLayout.setVisibility(View.GONE);
		ViewAnimator va = new ViewAnimator(this);
		va.setInAnimation(this, android.R.anim.fade_in);
		va.setOutAnimation(this, android.R.anim.fade_out);
		// The list is child 0 of the animator, so it is the view shown first.
		va.addView(family_articles, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		va.addView(loadingLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// vertical layout to host the filter box and codfam list
		LinearLayout contentsPage = new LinearLayout(this);
		contentsPage.setOrientation(LinearLayout.VERTICAL);
		// The page takes focus before its descendants, so the filter box does not grab the initial
		// focus.
		contentsPage.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		contentsPage.setFocusableInTouchMode(true);
		contentsPage.setPadding(0, 0, 5, 0);
		contentsPage.addView(table_filter);
		contentsPage.addView(va, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

		// instantiate the step gallery
		stepGallery = new CartBackgroundGallery(this, this);
		stepGallery.setPadding(2, 5, 2, 2);
		stepGallery.setSpacing(15);
		stepGallery.setAnimationDuration(500);
		// The gallery starts with no recorded click: position -1, not clicked.
		stepGallery.setTag(R.id.TAG_CLICK_POSITION, Integer.valueOf(-1));
		stepGallery.setTag(R.id.TAG_IS_CLICKED, Boolean.valueOf(false));
		// Selection callbacks fire only when a fling settles, not for every step passed during it.
		stepGallery.setCallbackDuringFling(false);
		stepGallery.setOnItemClickListener(new StepGalleryClickListener(this));

		// depending on the screen resolution, the layout can display an
		// additional panel for the article information on the right
		if (SystemInfo.isDisplayWidthGreaterThan(getWindowManager(), 512)) {
			productPanel = new CartItemView(this, family_articles);

			// the product panel handles clicks on the article list
			family_articles.setOnItemClickListener(productPanel);

			// this defines both panels weights
			outerListLayout.addView(contentsPage, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, productPanel.getGarticulGartfamiListViewPercent()));
			outerListLayout.addView(productPanel, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.f - productPanel.getGarticulGartfamiListViewPercent()));
		} else {
			outerListLayout.addView(contentsPage, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}

		stepGallery.setOnItemSelectedListener(new CartItemSelectionListener(this, va, family_articles));
		// The gallery is exactly one family icon tall.
		stepGallery.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, FamilyCursorAdapter.iconSize));

		// the content layout now stacks the list area over the gallery
		contentLayout.setOrientation(LinearLayout.VERTICAL);

		// the list area takes the remaining height
		contentLayout.addView(outerListLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		// adds the step gallery to the last row of the layout
		contentLayout.addView(stepGallery, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// The step codes come from configuration and drive the gallery's family items.
		String steps = POSConfig.getString("cart_codfam_steps");
		FamilyCursorAdapter codfamItemsAdapter = new FamilyCursorAdapter(getApplicationContext(), steps);
		stepGallery.setAdapter(codfamItemsAdapter);
		stepGallery.setSelection(0);

		// content layout bound to the ticket object
		CartContentLayout clayout = new CartContentLayout(this, m_tobject);
		// A zero height with weight 1 lets the content fill the container.
		clayout.addView(contentLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		// adds the content on top of the drawerlayout
		drawerLayout.addView(clayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// the drawer is added on the start side
		drawerList = new ListView(this);
		drawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		drawerList.setDividerHeight(0);
		// Black at roughly 80% opacity (alpha 0xCC).
		drawerList.setBackgroundColor(Color.parseColor("#CC000000"));
		drawerList.setOnItemClickListener(this);

		// The drawer is 240 dp wide, converted to pixels; the START gravity is what makes this
		// child a drawer.
		drawerLayout.addView(drawerList, new DrawerLayout.LayoutParams(SystemInfo.dpToPx(240.0F), DrawerLayout.LayoutParams.MATCH_PARENT,
				Gravity.START));

		// now creating a task for loading the fam objects asynchronously
		CartLoaderTask tableLoad = new CartLoaderTask(this);
		// Families load off the UI thread, so the list may be empty until the task finishes.
		tableLoad.execute();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {

		super.onPostCreate(savedInstanceState);

		if (drawerToggle != null)
			drawerToggle.syncState();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// try to see if the drawer took over the menu item
		boolean result = drawerToggle.onOptionsItemSelected(item);
		if (result) {
			return true;
		} else {
			// let cart implementation handle the item
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Returns the current selected cod_fam
	 */
	@Override
	public String getCodfam() {
		return codfamAdapter.getFamilyCode();
	}

	/**
	 * Returns the minimum image width
	 */
	@Override
	public int getImageWidth() {
		return MIN_IMAGE_WIDTH_PX;
	}

	@Override
	public CartPageController getCartAdapter() {
		return cartAdapter;
	}

	@Override
	public CartCursorAdapter getGarticulAdapter() {
		// The same family adapter serves as both the article and the characteristics adapter. It
		// is null after __closeCursors.
		return codfamAdapter;
	}

	@Override
	public CharacteristicsAdapter getCharacteristicsAdapter() {
		return codfamAdapter;
	}

	@Override
	public void setEditable(boolean editable) {
	}

	@Override
	protected void __closeCursors() {
		// close adapters

		if (codfamAdapter != null) {
			// Released and nulled, so the getters return null until the next layout.
			codfamAdapter.release();
			codfamAdapter = null;
		}

		if (cartAdapter != null)
			cartAdapter = null;

		super.__closeCursors();
	}

	/**
	 * Clears the family selection
	 */
	@Override
	protected void __clearFamilySelection() {

		LogUtils.debug(this, "__clearFamilySelection", "Clearing selections");

		if (codfamAdapter != null)
			codfamAdapter.refresh();

		// clear gallery selection so cod fam list is cleared as well
		stepGallery.setSelection(0);
	}

	/**
	 * The rows must provide tab_code and tab_name. The adapter starts without a cursor and without
	 * auto-requery.
	 */
	class TabCursorAdapter extends CursorAdapter {

		public TabCursorAdapter(Context context) {
			super(context, null, false);
		}

		/** Creates each item of the list */
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {

			// each item will be a text view displaying the full information
			TextView item = new TextView(context);
			item.setPadding(5, 15, 5, 5);
			item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			item.setTextColor(Color.rgb(225, 225, 225));
			item.setTypeface(FontUtils.loadTypeface(NespressoStyleCartActivity.this, "HelveticaNeueLTCom-Bd"));
			return item;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			// A missing column throws IllegalArgumentException.
			String id = cursor.getString(cursor.getColumnIndexOrThrow("tab_code"));
			String name = cursor.getString(cursor.getColumnIndexOrThrow("tab_name"));

			TextView item = (TextView) view;
			item.setText(name);
			// The tab code is kept in the tag; onItemClick reads it back as the render code.
			item.setTag(id);
		}
	}

	/**
	 * Callback if a drawer item has been selected, opens the render activity
	 * for the selected code
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {

		// the cod_art variable of the product panel is passed to the render
		Intent renderIntent = IntentFactory.createIntent((Context) this, "talverix.android.activity.renders.RenderResultSetActivityOfSQLOBJ");
		renderIntent.putExtra("isFromPos", true);
		renderIntent.putExtra("dbms", DbmsProvider.getDbms(this));
		// The clicked view's tag must be a String.
		renderIntent.putExtra("code", (String) view.getTag());
		// Passed as "_VAR_CODART=<code>", for example "_VAR_CODART=A100".
		if (productPanel != null)
			renderIntent.putExtra("vars", "_VAR_CODART=" + productPanel.getCodart());

		LogUtils.debug(this, "onItemClick", "Starting intent talverix.android.activity.renders.RenderResultSetActivityOfSQLOBJ with extras = " + renderIntent.getExtras());

		drawerLayout.closeDrawer(Gravity.LEFT);

		startActivity(renderIntent);
	}
}
