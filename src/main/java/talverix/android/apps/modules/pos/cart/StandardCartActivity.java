package talverix.android.apps.modules.pos.cart;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import talverix.android.apps.R;
import talverix.android.apps.config.POSConfig;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.pos.cart.standardviews.CartArticleAdapter;
import talverix.android.apps.modules.pos.cart.standardviews.CartFragment;
import talverix.android.apps.modules.pos.cart.standardviews.FamilyCursorAdapter;
import talverix.android.apps.modules.pos.cart.standardviews.GalleryItemsView;
import talverix.android.apps.modules.pos.cart.standardviews.GridItemsView;
import talverix.android.apps.modules.pos.cart.standardviews.StandardStyleCartAdapter;
import talverix.android.apps.modules.pos.cart.standardviews.StandardStyleCartFragment;
import talverix.android.apps.modules.pos.characteristics.CharacteristicsAdapter;

/**
 * The regular cart: the ticket lines with a barcode input (CartFragment), the family browser
 * (StandardStyleCartFragment) and a grid of the articles of the selected family, built at runtime.
 * In barcode mode (cart_viewmode 1) only the ticket lines are shown. A tap on an article adds it to
 * the ticket; a long press opens the articles one by one in a gallery of full item views.
 */
public abstract class StandardCartActivity extends CartActivity
		implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private static final String TAG_CART = "CartFragment";
	private static final String TAG_FAMILIES = "FamilyListFragment";

	private StandardStyleCartAdapter cartAdapter;
	private CartArticleAdapter articleAdapter;
	private FamilyCursorAdapter familyAdapter;
	private EditText barcodeInput;

	/** whether the cart adapter was built for an open ticket (editable cells) */
	private boolean cartEditable;

	/** article shown first when the gallery opens */
	private int galleryPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The layout builds its fragments again once the ticket is loaded, so none is kept from a
		// saved state: their containers do not exist yet.
		detachFragments();
		__removeCartFragments();
	}

	/**
	 * The layout is built at runtime, no XML layout file is used
	 */
	@Override
	protected void doCartViewLayout(boolean initial) {

		__removeCartFragments();

		if (articleAdapter == null)
			articleAdapter = new CartArticleAdapter(this, m_tobject);

		CartContentLayout content = new CartContentLayout(this, m_tobject);

		switch (m_view_mode) {
		case VIEW_GARTICUL_GALLERY_VERTICAL:
		case VIEW_GARTICUL_GALLERY_HORIZONTAL:
		case VIEW_GARTICUL_GALLERY_SINGLE:
			GalleryItemsView gallery = new GalleryItemsView((StandardStyleCartActivity) this, galleryPosition);
			content.addView(gallery, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
			setContentView(content);
			break;

		default:
			FrameLayout cartContainer = new FrameLayout(this);
			cartContainer.setId(R.id.pos_cart_adapter_container);

			if (isBarcodeMode()) {
				content.addView(cartContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
			} else {
				if (familyAdapter == null)
					familyAdapter = new FamilyCursorAdapter(this, articleAdapter, POSConfig.getString("cart_codfam_steps"));

				FrameLayout familyContainer = new FrameLayout(this);
				familyContainer.setId(R.id.pos_cart_gartfami_container);

				GridItemsView articles = new GridItemsView(this);
				articles.setId(R.id.pos_cart_articles_container);
				articles.setNumColumns(GridView.AUTO_FIT);
				articles.setColumnWidth(getImageWidth());
				articles.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
				articles.setAdapter(articleAdapter);
				articles.setOnItemClickListener(this);
				articles.setOnItemLongClickListener(this);

				// families on the left of the articles, below the ticket in portrait and on its
				// right in landscape
				LinearLayout catalog = new LinearLayout(this);
				catalog.setOrientation(LinearLayout.HORIZONTAL);
				catalog.addView(familyContainer, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0.3f));
				catalog.addView(articles, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0.7f));

				LinearLayout body = new LinearLayout(this);
				if (__isRotated()) {
					body.setOrientation(LinearLayout.HORIZONTAL);
					body.addView(cartContainer, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0.45f));
					body.addView(catalog, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0.55f));
				} else {
					body.setOrientation(LinearLayout.VERTICAL);
					body.addView(cartContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.45f));
					body.addView(catalog, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.55f));
				}
				content.addView(body, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
			}
			setContentView(content);

			__attachCart();
			if (!isBarcodeMode()) {
				getFragmentManager().beginTransaction()
						.replace(R.id.pos_cart_gartfami_container, StandardStyleCartFragment.newInstance(), TAG_FAMILIES)
						.commit();
			}
			// The tours look the containers' views up right after the layout.
			getFragmentManager().executePendingTransactions();
			break;
		}
	}

	/**
	 * Builds the cart adapter for the current ticket and shows it in a new CartFragment, with a new
	 * barcode input.
	 */
	private void __attachCart() {

		if (cartAdapter != null) {
			cartAdapter.destroy();
			cartAdapter = null;
		}
		try {
			cartAdapter = new StandardStyleCartAdapter(this, m_tobject);
			cartEditable = m_tobject.isOpenTicket();
		} catch (Exception e) {
			LogUtils.showErrorDialog(this, "building cart view", e, true);
			return;
		}

		barcodeInput = new EditText(this);
		barcodeInput.setId(R.id.pos_cart_barcode_input);
		barcodeInput.setSingleLine(true);
		// a scanner acting as a keyboard ends each code with Enter
		__addAcceptENTERKeyListener(barcodeInput, true);

		getFragmentManager().beginTransaction()
				.replace(R.id.pos_cart_adapter_container, CartFragment.newInstance(false), TAG_CART)
				.commit();
	}

	private void __removeCartFragments() {

		FragmentManager manager = getFragmentManager();
		for (String tag : new String[] { TAG_CART, TAG_FAMILIES }) {
			Fragment fragment = manager.findFragmentByTag(tag);
			if (fragment != null)
				manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
		}
		manager.executePendingTransactions();
	}

	/**
	 * Opens one article in the gallery of full item views
	 */
	public void showArticleGallery(String itemCode) {

		articleAdapter.setArticleOfCode(itemCode);
		galleryPosition = 0;
		setViewMode(VIEW_GARTICUL_GALLERY_SINGLE);
		__displayCartViewLayout(false);
	}

	/**
	 * A tap on an article of the grid adds it to the ticket
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {

		if (!isEditable())
			return;
		try {
			m_tobject.addArticle(articleAdapter.getItemCode(position), false);
			articleAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			LogUtils.showErrorDialog(this, "handling insert of article", e, false);
		}
	}

	/**
	 * A long press on an article of the grid opens the gallery on it
	 */
	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {

		galleryPosition = position;
		setViewMode(VIEW_GARTICUL_GALLERY_HORIZONTAL);
		__displayCartViewLayout(false);
		return true;
	}

	@Override
	public StandardStyleCartAdapter getCartAdapter() {
		return cartAdapter;
	}

	@Override
	public CartArticleAdapter getGarticulAdapter() {
		return articleAdapter;
	}

	public FamilyCursorAdapter getGartfamiAdapter() {
		return familyAdapter;
	}

	@Override
	public CharacteristicsAdapter getCharacteristicsAdapter() {
		return articleAdapter;
	}

	public EditText getBarcodeInputView() {
		return barcodeInput;
	}

	/**
	 * Opening a family that has subfamilies also lists the articles of all of them
	 */
	public boolean showArticlesMatchOnFamilyMatch() {
		return true;
	}

	/**
	 * Returns the currently open family code, empty at the root
	 */
	@Override
	public String getCodfam() {
		return familyAdapter != null ? familyAdapter.getCurrentFamilyCode() : "";
	}

	@Override
	public int getImageWidth() {
		return MIN_IMAGE_WIDTH_PX;
	}

	/**
	 * The cells of the cart lines are built editable or not, so the cart is built again when the
	 * ticket changes between open and closed.
	 */
	@Override
	public void setEditable(boolean editable) {

		if (cartAdapter != null && editable != cartEditable && findViewById(R.id.pos_cart_adapter_container) != null) {
			__attachCart();
			getFragmentManager().executePendingTransactions();
		}
	}

	/**
	 * Back to the family root and to the default article list
	 */
	@Override
	protected void __clearFamilySelection() {

		if (familyAdapter != null)
			familyAdapter.reset();
		if (articleAdapter != null && m_tobject != null)
			articleAdapter.reset();
	}

	@Override
	protected void __closeCursors() {

		if (familyAdapter != null) {
			familyAdapter.release();
			familyAdapter = null;
		}
		if (articleAdapter != null) {
			articleAdapter.releaseResources();
			articleAdapter = null;
		}
		if (cartAdapter != null) {
			cartAdapter.destroy();
			cartAdapter = null;
		}
		super.__closeCursors();
	}
}
