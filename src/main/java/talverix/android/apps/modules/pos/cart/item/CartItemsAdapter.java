/*
 * Lists the cart's items grouped by family, with one header row placed before each family's run of
 * rows in a cursor-backed list. Each load goes through restartLoader: onCreateLoader clears the
 * current data and builds the query in createLoader. populate then reads the column indices, has
 * SectionIndex split the rows into family sections, has rebuildSections work out where the headers
 * sit, and finally swaps in the cursor. From then on each adapter position is turned into a cursor
 * row by subtracting the headers above it, using sectionKeys, sectionOffsets and sectionStarts.
 * Item rows fill in their price, bought quantity and image through callbacks from the activity's
 * item data handler, and each callback checks the row's item code tag before writing.
 */
package talverix.android.apps.modules.pos.cart.item;

import static talverix.android.apps.Constants.columnName;
import static talverix.android.apps.Constants.innerJoin;
import static talverix.android.apps.Constants.tableOf;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.ViewAnimator;

import talverix.android.apps.Constants;
import talverix.android.apps.R;
import talverix.android.apps.config.POSConfig;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.pos.cart.CartActivity;
import talverix.android.apps.modules.pos.cart.adapter.CartCursorAdapter;
import talverix.android.apps.modules.pos.cart.items.CartItemLoader;
import talverix.android.apps.modules.pos.cart.utils.CartTicketUtils;
import talverix.android.apps.modules.pos.ticket.TicketCart;
import talverix.android.apps.util.callback.Callback2;
import talverix.android.apps.widget.AutoResizeTextView;
import talverix.android.apps.widget.EllipsizedTextView;
import talverix.android.font.FontUtils;
import talverix.android.font.ListViewUtils;

import java.text.Collator;
import java.util.ArrayList;

/**
 * Adaptador para el listado de artículos del carrito, incluye las cabeceras de familia
 */
public class CartItemsAdapter extends CartCursorAdapter implements LoaderManager.LoaderCallbacks, SectionIndexer {
	/**
	 * One id shared by every instance, so each restartLoader call replaces whatever load was
	 * running under that id in the activity's loader manager.
	 */
	public static int loaderId = ListViewUtils.generateViewId();

	private CartActivity cartActivity;
	private ViewAnimator animator;

	private String familyCode;
	private String whereFilter;

	/**
	 * Splits cursor rows into family sections; the adapter adds its header rows on top of this
	 * index.
	 */
	private SectionIndex sectionIndex;
	/**
	 * Maps a section index to the number of headers before that section's header, for example 0
	 * for the first section and 1 for the second.
	 */
	private SparseIntArray sectionOffsets;
	/**
	 * Maps a section index to the adapter position of its header, once rebuildSections has
	 * finished.
	 */
	private SparseIntArray sectionStarts;
    /**
     * Section indices in ascending order, one per header; its length is the number of header rows
     * added to the count.
     */
    private int[] sectionKeys;

	/**
	 * Cursor row of the highlighted item, or -1 for none; row binding compares it with each row's
	 * cursor position.
	 */
	private int selectedPosition = -1;
	private int requestedPosition = -1;

	private final Drawable selectedBackground;
	private final Drawable normalBackground;  

	private TicketCart ticketHandler;
	private CartItemLoader itemDataHandler;

	/**
	 * Adapter position taken from the loader arguments in onCreateLoader and applied by populate
	 * once the rows arrive; -1 means no selection.
	 */
	private int initialSelection;

	/**
	 * Column indices of the current cursor, set in populate and read by row binding and by
	 * SectionIndex.indexFamilies; being static, they are shared by all instances.
	 */
	public static int familyCodeColumn;
	public static int familyDescColumn;
	public static int itemCodeColumn;
	public static int itemDescColumn;
	public static int stockColumn;
	public static int webinfColumn;

	/**
	 * Constructor
	 */
	public CartItemsAdapter(CartActivity activity, TicketCart ticketHandler, ViewAnimator animator, String item) {
		// Creamos con un cursor nulo
		super(activity, null, true);
		
		this.cartActivity = activity;
		this.ticketHandler = ticketHandler;
		this.animator = animator;
		
		selectedBackground = CartTicketUtils.createLightGradient();
		normalBackground = CartTicketUtils.createPaleGradient();
		
		this.itemDataHandler = this.cartActivity.getItemDataHandler();
		
		// onCreateLoader and populate call setCursor on this object, so it has to exist before the
		// first load starts.
		this.sectionIndex = new SectionIndex(null);
		
		Bundle arguments = new Bundle();
		arguments.putString("codfam", item);
		arguments.putInt("selected_position", -1);
		
		// Starts loading the given family at once with no initial selection; the list stays empty
		// until populate runs.
		this.cartActivity.getLoaderManager().restartLoader(loaderId, arguments, this);
	}
	
	/**
	 * Loads the current family again, but no "where" entry is put in the arguments, so
	 * onCreateLoader gets a null filter and the reload runs without the filter stored by
	 * loadFamily or setFilter.
	 */
	public void reload() {
		Bundle arguments = new Bundle();
		arguments.putString("codfam", familyCode);
		arguments.putInt("selected_position", -1);
		
		this.cartActivity.getLoaderManager().restartLoader(loaderId, arguments,this);
	}
	
	/**
	 * Selecciona la posición indicada
	 */
	public void selectPosition(int position) {
		// An empty list has no row to map, so the call is ignored. Otherwise the adapter position
		// becomes a cursor row, and the change notice makes the list rebind its rows, which
		// redraws the highlight.
		if( this.getCount() > 0 ) {
			requestedPosition = position;
			selectedPosition = toItemIndex(position);
			
			notifyDataSetChanged();			
		}
	}
	
	/**
	 * Función necesaria para la construcción de la tabla de artículos
	 * 
	 * @param family código de familia
	 * @param prefix si es cierto se buscan las familias que empiezan por el código indicado
	 * @param filter condición adicional, puede ser nula
	 */
	private CursorLoader createLoader(String family, boolean prefix, String filter) {
		CursorLoader loader = null;
		
		this.familyCode = family;
		
		// The item code is also exposed as _id, the column a cursor adapter needs for row ids. The
		// stock column sums every stock row for the item when the stock table exists, and is the
		// literal 0 otherwise.
		String[] columns = new String[] {
				columnName(Constants.TABLE_POS_ITEMS, "item_code") + " _id",
				columnName(Constants.TABLE_POS_ITEMS, "item_code"),
				columnName(Constants.TABLE_POS_ITEMS, "item_desc"),
				columnName(Constants.TABLE_POS_ITEMS, "family_code"),
				columnName(Constants.TABLE_POS_ITEMS, "item_webinf"),
				columnName(Constants.TABLE_POS_FAMILIES, "family_desc"),
				(this.itemDataHandler.hasStockTable() ? "(SELECT SUM(stock) FROM " + tableOf(Constants.TABLE_POS_STOCK) + 
						" WHERE " + columnName(Constants.TABLE_POS_STOCK, "codart") + " = " + columnName(Constants.TABLE_POS_ITEMS, "item_code") + ") stock" :
						"0 stock")
		};
		
		// The top family lists ranked items only: codes present in the ranking table, joined to it
		// and ordered by family and then by ranking, highest first. The caller's filter goes in
		// front, wrapped in parentheses and joined with AND.
		if( family.equals(FamilyCursorAdapter.topFamilyCode) ) {
			StringBuilder where = new StringBuilder();
			
			if( filter != null && filter.length() > 0  ) {
				where.append("(" + filter.trim() + ") AND "); 
			}
			
			where.append(columnName(Constants.TABLE_POS_ITEMS, "item_code"))
				.append(" IN (")
				.append(" SELECT " + columnName(Constants.TABLE_POS_ITEMS_RANK, "item_code"))
				.append(" FROM " + tableOf(Constants.TABLE_POS_ITEMS_RANK)).append(")");
			
			Uri uri = Uri.parse(Constants.JOIN_ITEMS_FAMILIES.toString() + innerJoin(Constants.TABLE_POS_ITEMS, "item_code", Constants.TABLE_POS_ITEMS_RANK, "item_code"));
			
			loader = new CursorLoader(cartActivity, uri, columns, where.toString(), null, columnName(Constants.TABLE_POS_ITEMS, "family_code")  
					+ ", " + columnName(Constants.TABLE_POS_ITEMS_RANK, "ranking") + " DESC");
		} else {
			Uri uri = Constants.JOIN_ITEMS_FAMILIES;
			
			StringBuilder where = new StringBuilder();
			
			// The extra filter is appended as AND (filter) after the family condition below; a
			// null or empty filter adds nothing.
			if( filter != null && filter.length() > 0  ) {
				where.append(" AND (" + filter.trim() + ")"); 
			}
			
			// The exact form binds the code as is. The prefix form uses GLOB with a trailing star,
			// so family "01" also matches "010" and "0123". Both forms order by family code, which
			// SectionIndex needs in order to get one contiguous run per family.
			if( !prefix ) {
				loader = new CursorLoader(cartActivity, uri, columns, columnName(Constants.TABLE_POS_FAMILIES, "family_code") + " = ?" + where.toString(), new String[] {family},
						columnName(Constants.TABLE_POS_ITEMS, "family_code"));
			} else {
				loader = new CursorLoader(cartActivity, uri, columns, columnName(Constants.TABLE_POS_FAMILIES, "family_code") + " GLOB ?" + where.toString(), new String[] {family + "*"},
						columnName(Constants.TABLE_POS_ITEMS, "family_code"));
			}
		}
        
        return loader;
	}
	
	/**
	 * The change notice makes the list rebind its rows, and each bind asks the item data handler
	 * again for the price, quantity and image.
	 */
	public void refresh() {
		notifyDataSetChanged();
	}
	
	/**
	 * Libera los recursos
	 */
	public void release() {
		// Cerramos el handler de la carga de datos adicionales
		this.itemDataHandler.shutdown();
		
		// Closing the section index unregisters it and closes the cursor; changeCursor(null) then
		// detaches the adapter from the cursor.
		this.sectionIndex.close();
		
		this.changeCursor(null);
	}
	
	/**
	 * Stores the filter that getWhereFilter returns and reloads, passing the adapter position to
	 * select once the rows arrive; setFilter below does the same with no selection.
	 */
	public void loadFamily(String family, String filter, int selectedPosition) {
		this.whereFilter = filter;
		
		Bundle arguments = new Bundle();
		arguments.putString("codfam", family);
		arguments.putString("where", filter);
		arguments.putInt("selected_position", selectedPosition);
		
		cartActivity.getLoaderManager().restartLoader(loaderId, arguments,this);
	}
	
	@Override
	public void setFilter(String family, String filter) {
		this.whereFilter = filter;
		
		Bundle arguments = new Bundle();
		arguments.putString("codfam", family);
		arguments.putString("where", filter);
		arguments.putInt("selected_position", -1);
		
		cartActivity.getLoaderManager().restartLoader(loaderId, arguments,this);
	}
	
	@Override
	public String getItemCode(int position) {
		// The position here is a cursor row, not an adapter position; the cursor's own position is
		// saved and put back afterwards.
		int current = getCursor().getPosition();
		
		getCursor().moveToPosition(position);
		
		String item = getCursor().getString(getCursor().getColumnIndexOrThrow("item_code"));
		
		getCursor().moveToPosition(current);
		
		return item;
	}
	
	public String getFamilyCode() {
		return familyCode;
	}
	
	public String getWhereFilter() {
		return this.whereFilter;
	}
	
	/**
	 * Este método reconstruye las secciones contenidas en el cursor
	 * 
	 * @param numRows número de filas del cursor
	 */
	private void rebuildSections(int numRows) {
		// Reuses the arrays from the previous load after clearing them.
		if( sectionStarts != null ) {
			sectionStarts.clear();
		} else {
			sectionStarts = new SparseIntArray(numRows);
		}
		
		if( sectionOffsets != null ) {
			sectionOffsets.clear();
		} else {
			sectionOffsets = new SparseIntArray();
		}
		// Primera fila del cursor de cada sección
		if( numRows > 0 ) {
			// Walking from the last row to the first, each put overwrites the value for that row's
			// section, so every section ends up mapped to its lowest row.
			for( int i = numRows-1; i >= 0; i-- ) {
				sectionStarts.put(sectionIndex.getSectionForPosition(i), i);
			}
		}
		
        sectionKeys = new int[sectionStarts.size()];

		// SparseIntArray keeps its keys sorted, so j counts the sections before each one, which is
		// the number of headers in front of its header.
		for( int i=0, j=0; i < sectionStarts.size(); i++ ) {
			int section = sectionStarts.keyAt(i);
			sectionOffsets.put(section, j++);
			sectionKeys[i] = section;
		}
		// Desplazamos el inicio de cada sección por las cabeceras anteriores
		for( int i=0; i < sectionStarts.size(); i++ ) {
			int section = sectionStarts.keyAt(i);
			int offset = sectionStarts.get(section) + sectionOffsets.get(section);
			sectionStarts.put(section, offset);
		}
	}
		
	@Override
	public int getCount() {
		int count = 0;
		// Each section adds one header row; an empty cursor gives 0, so no header is shown without
		// items.
		if( super.getCount() != 0 ) {
			return super.getCount() + sectionKeys.length;
		}
		
		return count;
	}
	
	@Override
	public Object getItem(int position) {
		Object item = null;
		// Headers have no backing row and return null. Item rows subtract the headers up to and
		// including their own section's header: in the example above, position 5 is in section 1
		// with offset 1, giving row 5 - 1 - 1 = 3.
		switch( getItemViewType(position) ) {
		case 0:
			break;
		default:
			item = super.getItem(position - sectionOffsets.get(getSectionForPosition(position)) - 1);
			break;
		}
		
		return item;
	}
		
	@Override
	public int getPositionForSection(int section) {
		int index = 0;
		
		// A section with no header here maps to the next section that has one, or to the end of
		// the list when none follows it.
		if( sectionOffsets.indexOfKey(section) < 0 ) {
			for( index = 0; index < sectionKeys.length; index++ ) {
				if( section <= sectionKeys[index] ) {
					break;
				}
			}
			
			if( index == sectionKeys.length ) {
				index = getCount();
			} else {
				int offset = sectionIndex.getPositionForSection(sectionKeys[index]);
				index = offset+sectionOffsets.get(sectionKeys[index]);
			}
		} else {
			// The header position is the section's first cursor row, found by SectionIndex, moved
			// down by the number of headers before it.
			index = sectionIndex.getPositionForSection(section);
			index += sectionOffsets.get(section);
		}
		
		return index;
	}
	
	@Override
	public int getSectionForPosition(int position) {
		int i = 0;
		
		// Stops at the first header that lies after the position, then steps back one, giving the
		// last section whose header is at or before it. With headers at 0 and 4, position 3 gives
		// section 0 and position 4 gives section 1.
		for( int j = sectionKeys.length; i < j; i++ ) {
			if( position < sectionStarts.get(sectionKeys[i]) ) {
				break;
			}
		}
		
		i--;
		
		return sectionKeys[i];
	}
	
	@Override
	public Object[] getSections() {
		return sectionIndex.getSections();		
	}

	public int getSelectedPosition() {
		return this.selectedPosition;
	}

	@Override
	public int getItemViewType(int position) {
		// A position is a header exactly when it equals its own section's header position.
		return position == getPositionForSection(getSectionForPosition(position)) ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		// Headers and item rows use separate view types, so the list only passes back a recycled
		// view of the same kind in convertView.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		
		switch (getItemViewType(position)) {
		case 0: {
			if( null == convertView ) {
				v = new FamilyHeaderView(cartActivity);
			} else {
				v = convertView;
			}
			
			// The header text is the description of the family that starts this section.
			FamilySection section = (FamilySection) getSections()[getSectionForPosition(position)]; 
			
			((FamilyHeaderView)v).setText(section.familyDesc);
		}
		break;
		default:
			// Item rows are built and bound by the cursor adapter at the matching cursor row.
			v = super.getView(position - sectionOffsets.get(getSectionForPosition(position)) - 1, convertView, parent);
			break;
		}
		
		return v;
	}
	
	/**
	 * Método que convierte la posición en el adaptador a la posición en el cursor
	 * 
	 * @param position the position in the adapter
	 * @return the position in the cursor
	 */
	public int toItemIndex(int position) {
		// For item positions this gives their cursor row; a header position gives the row just
		// before it, and the first header gives -1.
		return position - sectionOffsets.get(getSectionForPosition(position)) - 1;
	}

	/**
	 * Views passed in here are ItemRowView, since newView creates only those and headers never go
	 * through the cursor adapter.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((ItemRowView)view).bind(view, cursor);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
	      return new ItemRowView(cartActivity);
	}

	private class FamilyHeaderView extends TextView {
		public FamilyHeaderView(Context context) {
			super(context);
			
			this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			
			this.setGravity(Gravity.CENTER);
			
			this.setPadding(0, 3, 0, 3);
			
			Typeface typeface = FontUtils.loadTypeface(context, "HelveticaNeueLTCom-Bd");
			
			this.setTypeface(typeface);
		}
		
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// Rebuilds the background at every new width: the header image is tiled horizontally
			// across the full width at its own height, drawn once into a bitmap, and that bitmap
			// becomes the background.
			BitmapDrawable bg = (BitmapDrawable) getResources().getDrawable(R.drawable.cart_family_header);
			int width = getWidth();
			int height = bg.getIntrinsicHeight();
			
			Rect rect = new Rect(0, 0, width, height);
			
			bg.setTileModeX(Shader.TileMode.REPEAT);
			bg.setBounds(rect);
			
			Bitmap newBitmap = Bitmap.createBitmap(
					rect.width(), rect.height(), bg.getBitmap().getConfig()
					);
			
			bg.draw(new Canvas(newBitmap));
			
			// Fondo con la imagen repetida horizontalmente
			BitmapDrawable bmpDrawable = new BitmapDrawable(getResources(), newBitmap);
			
			setBackgroundDrawable(bmpDrawable);
		}
	}

	
	private class ItemRowView extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {
		private EllipsizedTextView descriptionView;
		private TextView priceView;
		private TextView quantityButton;
		private ImageView imageView;
		
		
		/**
		 * Constructor
		 */
		public ItemRowView(Activity activity) {
			super(activity);
			
			this.setGravity(Gravity.CENTER_VERTICAL);								
			
			this.setPadding(0, 0, 8, 0);
			
			Typeface typeface = FontUtils.loadTypeface(activity, "HelveticaNeueLTCom-Hv");
			// Creamos las vistas
			descriptionView = new EllipsizedTextView(activity);
			descriptionView.setId(ListViewUtils.generateViewId());
			
			descriptionView.setTypeface(typeface);
			
			descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (descriptionView.getTextSize() * 1));
			descriptionView.setGravity(Gravity.CENTER_VERTICAL);
			descriptionView.setPadding(10,0,2,0);
			descriptionView.setTextColor(Color.BLACK);
			
			priceView = new TextView(activity);
			priceView.setId(ListViewUtils.generateViewId());
			
			priceView.setTypeface(typeface);
			priceView.setPadding(2,0,10,0);
			priceView.setTextColor(Color.GRAY);
			
			quantityButton = new AutoResizeTextView(activity);
			quantityButton.setId(ListViewUtils.generateViewId());
			
			quantityButton.setTypeface(typeface);
			quantityButton.setGravity(Gravity.CENTER);
			quantityButton.setTextColor(Color.WHITE);
			quantityButton.setPadding(2,0,2,0);
			quantityButton.setBackgroundResource(R.drawable.round_border_grey);
			quantityButton.setOnClickListener(this);
			quantityButton.setOnLongClickListener(this);
			
			// Calculamos el tamaño en píxeles equivalente a 40 dp
			int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
			
			int imageSize = (int) getResources().getDimension(R.dimen.common_64dp);
			
			imageView = new ImageView(activity);
			imageView.setId(ListViewUtils.generateViewId());
			imageView.setPadding(10, 0, 2, 0);
			
			// Without an images table the row keeps the placeholder picture, since bind never asks
			// for an image in that case.
			if( itemDataHandler.hasImagesTable() ) {
				imageView.setScaleType(ScaleType.FIT_CENTER);
			} else {
				imageView.setScaleType(ScaleType.FIT_XY);
				imageView.setImageResource(R.drawable.sqlite_no_image);
			}			
			imageView.setScaleType(ScaleType.FIT_CENTER);
			
			// Image on the left at 64dp square, quantity button on the right at 40dp square, price
			// just left of the button, and the description stretched between the image and the
			// price.
			LayoutParams lp =  new LayoutParams(imageSize, imageSize);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			
			addView(imageView,lp);
			// Añadimos los nuevos parámetros
			LayoutParams lp2 = new LayoutParams(size, size);
			lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			lp2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			addView(quantityButton, lp2);
			
			LayoutParams lp3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp3.addRule(RelativeLayout.LEFT_OF, quantityButton.getId());
			lp3.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			
			addView(priceView, lp3);
			
			LayoutParams lp4 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp4.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
			lp4.addRule(RelativeLayout.LEFT_OF, priceView.getId());
			lp4.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			
			addView(descriptionView, lp4);
		}

		public void bind(View view, Cursor cursor) {
			// Column indices come from the static fields that populate set for the current cursor.
			String codart = cursor.getString(itemCodeColumn);
			String nomart = cursor.getString(itemDescColumn);
			
			int stock = cursor.getInt(stockColumn);
			
			// Every child is tagged with the item code. The callbacks below compare it before
			// writing, so a result for an item the row no longer shows is dropped once the row has
			// been rebound.
			quantityButton.setTag(R.id.TAG_ID_CODART, codart);
			quantityButton.setTag(R.id.TAG_ID_NOMART, nomart);
			
			descriptionView.setTag(R.id.TAG_ID_CODART, codart);
			priceView.setTag(R.id.TAG_ID_CODART, codart);
			imageView.setTag(R.id.TAG_ID_CODART, codart);
			// Resaltamos la fila seleccionada
			if( selectedPosition == cursor.getPosition() ) {
				this.setBackgroundDrawable(selectedBackground);
			} else {
				this.setBackgroundDrawable(normalBackground);
			}
			// Cargamos el precio			
			itemDataHandler.loadPrices(codart, new PriceUpdater(priceView));
			// Cargamos la cantidad
			itemDataHandler.loadPurchased(codart, new QuantityUpdater(quantityButton, descriptionView, stock));
			// Actualizamos la descripción
			descriptionView.setText(nomart);
			// Si debemos cargar las imágenes, lo hacemos
			if( itemDataHandler.hasImagesTable() ) {
				itemDataHandler.loadImage(codart, new ImageUpdater(imageView));
			}
		}
		
		@Override
		public void onClick(View v) {
			removeItem(v);
		}

		@Override
		public boolean onLongClick(View v) {
			return removeItem(v);
		}
		
		private boolean removeItem(View v) {
			// A tap and a long press on the quantity button both land here. The button's item code
			// is checked for permission to modify, and only then is the line opened for editing; a
			// long press counts as handled only when editLine returns true.
			CartPresenter cartAdapter = (CartPresenter) cartActivity.getCartAdapter();
			
			String codart = (String) v.getTag(R.id.TAG_ID_CODART);
			
			if( ! cartAdapter.checkModifyAuth(codart) ) {
				return false;
			}
			
			return cartAdapter.editLine(codart);
		}
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		boolean enabled = false;
		
		// An empty adapter has no rows, so every position reports disabled.
		if( getCount() != 0 ) {
			switch( getItemViewType(position) ) {
			case 0:
				break;
			default:
				enabled = true;
			}
		}
		
		return enabled;
	}
	
	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		// The animator shows its second child while the load runs; populate switches back to the
		// first.
		animator.setDisplayedChild(1);
		
		// Old data is detached before the new query, so the list and the section index never mix
		// rows from the previous load.
		changeCursor(null);
		sectionIndex.setCursor(null);
		
		String family = args.getString("codfam");
		String filter = args.getString("where");
		initialSelection = args.getInt("selected_position");
		
		// Families other than the top family are queried here in prefix (GLOB) form.
		return createLoader(family, true, filter);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		populate(loader, (Cursor) data);
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	public void populate(Loader loader, Cursor cursor) {
		// Order matters. The column indices must be set before SectionIndex reads the family
		// columns. Sections must be built before changeCursor, because getCount reads sectionKeys
		// when the list reacts to the change. The selection comes last, because selectPosition
		// needs a non-zero count.
		if( cursor != null ) {
			try {
				familyCodeColumn = cursor.getColumnIndexOrThrow("family_code");
				familyDescColumn = cursor.getColumnIndexOrThrow("family_desc");
				itemCodeColumn = cursor.getColumnIndexOrThrow("item_code");
				itemDescColumn = cursor.getColumnIndexOrThrow("item_desc");
				stockColumn = cursor.getColumnIndexOrThrow("stock");
				webinfColumn = cursor.getColumnIndexOrThrow("item_webinf");
				// Recalculamos las secciones	
				sectionIndex.setCursor(cursor);
				
				rebuildSections(cursor.getCount());
				
				changeCursor(cursor);
				// Procesamos la selección inicial
				if( this.initialSelection != -1 ) {
					selectPosition(this.initialSelection);
				}
			} catch (Exception e) {
				// Any failure, such as a missing column, is shown in an error dialog; the animator
				// still returns to its first child below.
				LogUtils.showErrorDialog(cartActivity, "onPostExecute", e, false);
			} 
		} else {
			LogUtils.warn(this, "onPostExecute", "Null cursor received");
		}
		
		animator.setDisplayedChild(0);
	}

	@Override
	public boolean hasSelection() {
		return false;
	}
	
	@Override
	public void reset() {
		// Cargamos el listado de artículos por defecto
		this.loadFamily(FamilyCursorAdapter.topFamilyCode, null, 0);
	}
		
	/**
	 * Listener para actualizar la cantidad de un artículo
	 */
	public class QuantityUpdater extends Callback2 {
        private TextView quantityView;
        private TextView priceView;
        /**
         * Stock total of the item as read when the row was bound; it is not refreshed along with
         * the quantity.
         */
        private int stock;
        
        @Override
        public void handle(Object codart, Object quantity) {
        	updateQuantity((String)codart, (Integer) quantity); 
        }
        // Constructor
        public QuantityUpdater(TextView quantityView, TextView priceView, int stock) {
            this.quantityView = quantityView;
            this.priceView = priceView;
            this.stock = stock;
        }
        // Manejador
        public void updateQuantity(String codart, Integer quantity) {
            // Only applies while the view still carries this item's code. Zero shows an empty
            // label on the plus background at 24sp; any other quantity shows the number on the
            // quantity background at 16sp.
            if( codart.equals( quantityView.getTag(R.id.TAG_ID_CODART) ) ) {
            	if( quantity == 0 ) {
            		quantityView.setText(" ");
            		quantityView.setBackgroundResource(R.drawable.ic_button_nespresso_cart_list_plus);
            		quantityView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            	} else {            		
            		quantityView.setBackgroundResource(R.drawable.ic_button_nespresso_cart_qty_bg);
                	quantityView.setText(quantity + "");
            		quantityView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            	}
            	// Si está activo el control de stock, tachamos el texto cuando no queda stock
                if( itemDataHandler.hasStockTable() ) {
                	// Comprobamos del stock restente
                	if( stock - quantity < 1 ) {
                		// Strikes the second view's text when what remains would be below one:
                		// stock 3 with quantity 3 leaves 0 and strikes it, stock 5 with quantity 2
                		// leaves 3 and clears it. Bit masking leaves the other paint flags
                		// untouched.
                		priceView.setPaintFlags(priceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);                		
                	} else {
                		priceView.setPaintFlags(priceView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                	}
                }
            }
        }
    }
	
	/**
	 * Listener para actualizar el precio de un artículo
	 */
	public class PriceUpdater extends Callback2 {
		private TextView priceView;
		
		@Override
		public void handle(Object codart, Object price) {
			updatePrice((String) codart, (double[]) price);
		}
		// Constructor
		public PriceUpdater(View view) {
			this.priceView = (TextView) view;
		}
		// Manejador
		public void updatePrice(String codart, double[] price) {
			if( codart.equals(priceView.getTag(R.id.TAG_ID_CODART)) ) {                
                // Only the first element of the price array is shown, in Java's default double
                // text followed by the configured currency symbol, so 2.5 shows as 2.5 and 3 as
                // 3.0 before the symbol.
                priceView.setText( price[0]+ POSConfig.getString("currency_symbol"));
            }
		}
	}
	
	public class ImageUpdater extends Callback2 {
		private ImageView imageView;
		
		public ImageUpdater(View view) {
			imageView = (ImageView) view;
		}
		
		public void updateImage(String codart, Bitmap bitmap) {
            // The bitmap is set only while the view still carries this item's code.
            if( codart.equals( imageView.getTag(R.id.TAG_ID_CODART) ) ) {                
            	imageView.setImageBitmap(bitmap);
            }
		}

		@Override
		public void handle(Object codart, Object bitmap) {
			updateImage((String) codart, (Bitmap) bitmap);
		}
	}

	/**
	 * Clase privada que representa una sección de la lista de artículos
	 */
	private class FamilySection {
		public String familyCode;
		public String familyDesc;
		
		public FamilySection(String code, String desc) {
			this.familyCode = code; 
			this.familyDesc = desc;
		}
		
		@Override
		public String toString() {
			// Code and description joined by a space; a list's fast-scroll overlay, when enabled,
			// shows sections by this text.
			return this.familyCode + " " + this.familyDesc;
		}
	}
	
	/**
	 * Clase que indexa el acceso a las secciones del listado de artículos
	 */
	private class SectionIndex extends DataSetObserver implements SectionIndexer {		
		/**
		 * The same cursor that populate hands to the adapter; this index registers itself as its
		 * observer and closes it in close.
		 */
		private Cursor sectionCursor;	
		private Collator collator;
		/**
		 * One entry per run of equal family codes, in cursor order; the array index is the section
		 * number.
		 */
		private FamilySection sections[];
		private SparseIntArray sectionStartByIndex; 
		/**
		 * Maps a cursor row to its section number and is filled from row 1 on; row 0, and any row
		 * not recorded, read as section 0 through the lookup default.
		 */
		private SparseIntArray sectionIndexByPosition;
		// Cache of already search positions in case the getPositionForSection 
		// is called consecutive times with the same argument
		private SparseIntArray positionCache = new SparseIntArray(20);

		public SectionIndex(Cursor cursor) {
			collator = Collator.getInstance();
			collator.setStrength(Collator.PRIMARY);
			
			// These arrays must exist before setCursor, which indexes rows into them;
			// positionCache has already been set by its field initializer at this point.
			sectionStartByIndex = new SparseIntArray();
			sectionIndexByPosition = new SparseIntArray();
			
			setCursor(cursor);
		}

		public void close() {
			if( sectionCursor != null ) {
				sectionCursor.unregisterDataSetObserver(this);
				
				sectionCursor.close();
			}
		}

		private void setCursor(Cursor cursor) {
			// The previous cursor is unregistered and closed first. Cached search results are
			// dropped after indexing, since they belong to the previous rows.
			close();
			
			sectionCursor = cursor;
			
			if( sectionCursor != null ) {
				sectionCursor.registerDataSetObserver(this);
				
				if( sectionCursor.getCount() > 0 ) {
					indexFamilies();
				}
			}
			// Reseteamos los caches
			if( sectionStartByIndex != null ) {
				sectionStartByIndex.clear();				
			}
			if( positionCache != null ) {
				positionCache.clear();
			}
		}

		/**
		 * Relies on rows being ordered by family code, because a new section starts wherever the
		 * code differs from the previous row. Codes A, A, B, B, B give sections [A, B], starts
		 * {0:0, 1:2} and rows 1 to 4 mapped to 0, 1, 1, 1.
		 */
		public void indexFamilies() {
			// Nos situamos al principio del cursor
			sectionCursor.moveToPosition(-1);
			
			int cursorIndex = 0;
			
			ArrayList<FamilySection> sectionList = new ArrayList<FamilySection>();
			
			if( sectionCursor.moveToFirst() ) {
				String lastCode = sectionCursor.getString(familyCodeColumn);
				String desc = sectionCursor.getString(familyDescColumn);
				// Añadimos a la primera sección
				sectionList.add(new FamilySection(lastCode, desc));
				
				sectionStartByIndex.put(0, 0);
				
				LogUtils.debug(this, "__initSections", "Indexing families");
				// Indexamos
				while( sectionCursor.moveToNext() ) {
					// Incrementamos el contador de filas procesadas
					cursorIndex++;
					// Obtenemos los datos
					String actual = sectionCursor.getString(familyCodeColumn);
					desc = sectionCursor.getString(familyDescColumn);
					
					if( ! actual.equals(lastCode) ) { 
						// Añadimos a la nueva sección
						sectionList.add(new FamilySection(actual, desc));
						// Añadimos la posición/sección a la lista
						sectionStartByIndex.append(sectionList.size()-1, cursorIndex);
						
						lastCode = actual;
					}
					
					sectionIndexByPosition.append(cursorIndex, sectionList.size()-1);
				}
				
				LogUtils.debug(this, "__initSections", "Indexing families done, " + cursorIndex + " row(s) processed");
			}
			// The cursor is left before its first row again, where it was placed at the start.
			sections = sectionList.toArray(new FamilySection[sectionList.size()]);
			// Mueve el puntero del cursor a su posición inicial
			sectionCursor.moveToPosition(-1);
		}
		/**
		 * Compara dos familias en el mismo orden binario que usa la consulta
		 */
		protected int compareFamilies(String a, String b) {
			return a.compareTo(b);
		}
		/**
		 * Encuentra la primera posición del cursor correspondiente a la sección solicitada
		 */
		@Override
		public int getPositionForSection(int section) {
			// Section 0 always starts at row 0, and a missing cursor or missing sections also give
			// 0; sections past the end are treated as the last one.
			int position = 0;
			
			SparseIntArray cache = positionCache;
			// Si no hay datos, salimos directamente
			if( sectionCursor == null || sections == null || section <= 0 ) {
				return position;
			}
			// Si el indice de la seccion solicitada está fuera de rango, el último
			if( section >= sections.length ) {
				section = sections.length-1;
			}
			// Guardamos la posición del cursor para restaurarla al final
			int oldPos = sectionCursor.getPosition();
			// Obtenemos el total de filas del cursor
			int cursorSize = sectionCursor.getCount();
			// Obtenemos el código para la seccion solicitada
			String find = sections[section].familyCode;
			// Obtenemos el indice en cache de la ultima posición en que se ha encontrado la seccion solicitada
			int index = cache.get(section, Integer.MIN_VALUE);
			// La búsqueda se reduce al intervalo entre la ultima posición encontrada y el final del cursor
			int startIndex;
			
			// A cached non-negative position is the answer from an earlier search and is returned
			// as is. With no cache entry the search's upper bound is the row count; a negative
			// entry gives its negation as the bound.
			if ( Integer.MIN_VALUE == index ) {
				startIndex = cursorSize;
			} else {
				if (  index >= 0 ) {
					return index;
				}
				
				startIndex = -index;
			}			
			// Obtenemos el indice en cache del último valor buscado
			int endIndex = 0;
			
			// The previous section cannot start after this one, so its cached start, when known,
			// is the lower bound; otherwise the search starts at row 0.
			if( section > 0 ) {
				endIndex = cache.get(section-1, Integer.MIN_VALUE);
				
				if( endIndex != Integer.MIN_VALUE ) {
					endIndex = Math.abs(endIndex);
				} else {
					endIndex = 0;
				}
			}
			
			// Example: rows A, A, B, B, B and section B with nothing cached. Bounds 0 and 5 probe
			// row 2, a match, so the upper bound drops to 2 and row 1 is tried. A is smaller, so
			// the lower bound moves to 2, and with both bounds at 2 the loop ends at row 2.
			String family = null;
			// Calculamos la posición media de la búsqueda (búsqueda binaria)
			position = (startIndex + endIndex) / 2;
			
			// Binary search over rows sorted by family code, compared in plain binary order. On a
			// match the upper bound moves down to it and the search goes on until no earlier match
			// remains, so the result is the family's leftmost row. Rows with a null family code
			// are stepped over downwards.
			while (position < startIndex) {
				sectionCursor.moveToPosition(position);
				
				family = sectionCursor.getString(familyCodeColumn);
				/* Ensure we have a leftmost occurence, since bsearch does not
                guarantee that. */
				if( family != null ) {
					int diff = compareFamilies(family, find);
					
					// A smaller code moves the lower bound just past this row, stopping at the row
					// count if it runs off the end; a larger code makes this row the new upper
					// bound.
					if (diff != 0) {
						if (diff < 0) {
							position++;
							if (position >= cursorSize) {
								position = cursorSize;
								break;
							}
						} else {
							startIndex = position;
							position = endIndex;
						}
					} else {
						// When the match sits at the lower bound nothing earlier can match, so
						// this is the leftmost row.
						if (endIndex == position) {
							break;
						}
						startIndex = position;
						position = endIndex;
					}
					
					// The next probe is halfway between the lower bound, now held in endIndex, and
					// the upper bound, held in startIndex.
					int middle = (position + startIndex) / 2;
					endIndex = position;
					position = middle;
				} else {
					// A null code at row 0 ends the search there.
					if( position == 0 ) {
						break;
					}
					// Baja un registro
					position--;
				}
			}
			// No está en cache, lo poenmos
			cache.put(section, position);
			// Restauramos la posición última del cursor
			sectionCursor.moveToPosition(oldPos);
			
			return position;
		}
		/**
		 * Obtiene la sección para la posición indicada
		 */
		@Override
		public int getSectionForPosition(int position) {
			return sectionIndexByPosition.get(position);
		}
		@Override
		public Object[] getSections() {
			return sections;
		}

		@Override
		public void onChanged() {
			// Any change to the cursor's data makes the cached search positions stale, so they are
			// dropped; the sections and the row-to-section array stay until the next setCursor.
			super.onChanged();
			
			sectionStartByIndex.clear();
			
			if( positionCache != null ) {
				positionCache.clear();
			}
		}

		@Override
		public void onInvalidated() {
			super.onInvalidated();
			
			sectionStartByIndex.clear();
			
			if( positionCache != null ) {
				positionCache.clear();
			}
		}
	}

}
