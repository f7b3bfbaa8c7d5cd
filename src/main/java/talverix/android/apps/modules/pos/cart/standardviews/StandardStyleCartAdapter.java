package talverix.android.apps.modules.pos.cart.standardviews;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import talverix.android.apps.Constants;
import talverix.android.apps.R;
import talverix.android.apps.config.POSConfig;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.BaseActivity;
import talverix.android.apps.modules.pos.cart.CartCheckOutActivity;
import talverix.android.apps.modules.pos.cart.StandardCartActivity;
import talverix.android.apps.modules.pos.cart.adapter.CartPageController;
import talverix.android.apps.modules.pos.cart.utils.CartTicketUtils;
import talverix.android.apps.modules.pos.ticket.TicketCart;
import talverix.android.apps.activity.user.UserAuthorizations;
import talverix.android.apps.sql.SQLBean;
import talverix.android.apps.widget.AutoResizeButton;
import talverix.android.apps.widget.AutoResizeTextView;
import talverix.android.apps.widget.EllipsizedButton;
import talverix.android.apps.widget.EllipsizedTextView;
import talverix.android.font.StringUtils;

import java.sql.SQLException;
import java.util.Arrays;

/***
 * Class to manage the view and events for cart. This and other helper classes are included in this file.
 */
public class StandardStyleCartAdapter extends CursorAdapter implements CartPageController{

	// altura de fila
	private static final int ROW_MIN_HEIGHT = 32;

	/**
	 * Column order is also the child order of every row: child 0 is the delete image and column i
	 * is child i + 1, which bindView reads back with getChildAt(i + 1).
	 */
	private ColumnSpec columns[];

	LinearLayout headerRow;
	ListView listView;

	BaseActivity activity;
	private SQLBean cartBean;
	private int padding;
	/**
	 * Adapter-wide switch. Editable cells and the delete image are enabled only when it is true
	 * and the line itself also allows editing.
	 */
	private boolean editable;// this control when the cart can be edited, the linsposd can
								// override the cart value
	/***
	 * Associated cart
	 */
	static TicketCart sharedTicket;

	/**
	 * editable must be set before setupViews, because the ColumnSpec editable flags built there
	 * read it.
	 */
	public StandardStyleCartAdapter(StandardCartActivity activity, TicketCart ticket) throws SQLException{
		super(activity, null, false);
		this.editable=ticket.isOpenTicket();
		sharedTicket = ticket;
		setupViews(activity, ticket.getLineBean(), activity.getUserCode(), activity.getLoginCode());
		setupListeners(activity);
	}
	
	/**
	 * Read-only variant for checkout: no editable cells, no click listeners, and sharedTicket is
	 * left as it is.
	 */
	public StandardStyleCartAdapter(CartCheckOutActivity activity, SQLBean lineBean) throws SQLException{
		super(activity, null, false);
		editable =false;
		setupViews(activity, lineBean, null, null);
	}	

	/**
	 * Call only once; headerRow is nulled here, so a second call or a later computeColumnWidths
	 * fails. changeCursor(null) closes the current cursor.
	 */
	public void destroy(){
		activity = null;
		headerRow.removeAllViews();
		headerRow = null;
		listView = null;
		changeCursor(null);
	}

	/**
	 * ensures that the cursor associated with the listview is in the right state. to be called in the Activity.onResume()
	 */
	@Override
	public void refresh(){
		if (getCursor() != null){
			getCursor().requery();
		}
	}

	@Override
	public void clear(){
		changeCursor(null);
	}

	@Override
	public void loadItems(Activity activity, SQLBean cartBean, String[] cartItemsId){
		LogUtils.debug(this, "changeCursorToTicket", "Set to ticket " + Arrays.asList(cartItemsId));
		// Rows are limited to the given cart item ids. The URI comes from the bean stored in
		// setupViews. changeCursor closes the previous cursor.
		changeCursor(Constants.getCartItemsCursor(activity.getContentResolver(), this.cartBean.getUri(), cartItemsId));
	}
	
	@Override
	public void setPosition(final int position){
		// Posted so the selection runs after the list has processed pending layout and data
		// changes.
		listView.post(new SelectPositionTask(this, position));
	}

	/**
	 * Opens the field editor for the given cart line data. Only the first editable column is bound to the clicked view.
	 */
	public void editField(Context context, View view, SQLBean bean, FieldButtonEditorData data){
		try{
			// One slot per editable column, but only slot 0 holds the clicked view. Only the first
			// column's text is refreshed on screen by the editor.
			TextView[] views = new TextView[data.getEditableColumns().length];
			for (int i = 0; i < views.length; i++){
				views[i] = i == 0 ? (TextView) view : null;
			}
			new CartFieldEditor(this, bean, data.getRowId(), data).edit((Activity) context, data.getTitle(), data.getEditableColumns(), views, true);
		} catch (SQLException e){
			LogUtils.showErrorDialog((Activity) context, "onClick", e, false);
		}
	}

	/**
	 * Sets up all the Views with the ColumnSpec array information.
	 * 
	 * @param activity
	 *            the BaseActivity
	 * @param cartBean
	 *            the bean we will use to get the columns descriptions
	 * @param userCode
	 *            the user code
	 * @param loginCode
	 *            the login who modifies the record
	 * @throws SQLException
	 */
	private void setupViews(BaseActivity activity, final SQLBean cartBean, final String userCode, final String loginCode) throws SQLException{

		// activity must be assigned before the ColumnSpecs are created, since their constructor
		// reads the outer activity's user and login codes.
		this.activity = activity;
		this.cartBean = cartBean;

		// 1dp converted to pixels, used as cell and header padding.
		padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1F, activity.getResources().getDisplayMetrics());

		// should we show nomvar column?
		boolean showNomvarColumn = POSConfig.getBoolean("cart_show_nomvar");

		SQLBean itemsBean = new SQLBean(Constants.TABLE_POS_ITEMS);
		SQLBean eansBean = new SQLBean(Constants.TABLE_POS_EANS);
		if (showNomvarColumn){

			// Arguments are view id, header, width percent, char count, SQL type, editable and
			// permission. item_desc is the only percentage column (100), so it takes all width
			// left after the measured columns. Ids run 1..n, matching child index i + 1.
			this.columns = new ColumnSpec[] { new ColumnSpec(activity, null, 1, "#", 0, 3, 4,
					false, null),
					new ColumnSpec(activity, "item_desc", 2, itemsBean.getColumnLabel("item_desc"), 100, 0,
							1, false, null),
					new ColumnSpec(activity, "nomvar", 3, eansBean.getColumnLabel("nomvar"), 0, 3,
							1, false, null),
					new ColumnSpec(activity, "cantid_1", 4, this.cartBean.getColumnLabel("cantid_1"), 0, 4,
							4, editable && !this.cartBean.isColumnNoEntry("cantid_1"), "cart_modify_quantity"), new

					ColumnSpec(activity, "precio", 5, this.cartBean.getColumnLabel("precio"), 0, 8,
							6,editable&& !this.cartBean.isColumnNoEntry("precio"), "cart_modify_price"), new

					ColumnSpec(activity, "descuen", 6, this.cartBean.getColumnLabel("descuen"), 0, 5, 6,
							editable && !this.cartBean.isColumnNoEntry("descuen"), "cart_modify_discount"), new ColumnSpec(activity, "impnet", 7, this.cartBean
							.getColumnLabel("impnet"), 0, 5, 6, false, null) };

		} else{

			this.columns = new ColumnSpec[] { new ColumnSpec(activity, null, 1, "#", 0, 3, 4,
					false, null),
					new ColumnSpec(activity, "item_desc", 2, itemsBean.getColumnLabel("item_desc"), 100, 0,
							1, false, null),
					new ColumnSpec(activity, "cantid_1", 3, this.cartBean.getColumnLabel("cantid_1"), 0, 4,
							4, editable && !this.cartBean.isColumnNoEntry("cantid_1"), "cart_modify_quantity"), new

					ColumnSpec(activity, "precio", 4, this.cartBean.getColumnLabel("precio"), 0, 8,
							6, editable && !this.cartBean.isColumnNoEntry("precio"), "cart_modify_price"), new

					ColumnSpec(activity, "descuen", 5, this.cartBean.getColumnLabel("descuen"), 0, 5, 6,
							editable && !this.cartBean.isColumnNoEntry("descuen"), "cart_modify_discount"), new ColumnSpec(activity, "impnet", 6, this.cartBean
							.getColumnLabel("impnet"), 0, 5, 6, false, null) };
		}

		listView = new CartListView(this, activity);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setAdapter(this);
		listView.setFocusable(false);
		listView.setItemsCanFocus(false);

		this.headerRow = new LinearLayout(activity);
		this.headerRow.setGravity(Gravity.CENTER_VERTICAL);
		this.headerRow.setBackgroundColor(Color.parseColor("#212121"));
		// Minimum header height is ROW_MIN_HEIGHT (32dp) converted to pixels.
		this.headerRow.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ROW_MIN_HEIGHT, this.activity.getResources()
				.getDisplayMetrics()));// set
										// the
										// row
										// full
										// height
	}

	/***
	 * Set up the click listener, this is not the responsibility of the constructor.
	 * 
	 * @param activity
	 */
	private void setupListeners(final StandardCartActivity activity){

		// Only the cart screen gets click handlers; the checkout list stays passive.
		listView.setOnItemClickListener(new CodeanClickListener(this, activity));

		listView.setOnItemLongClickListener(new CodeanLongClickListener(this, activity));
	}

	public View getHeaderView(){
		return headerRow;
	}

	public ListView getListView(){
		return listView;
	}

	/**
	 * Computes the widths of each column and updates the header
	 * 
	 * @param totalAvailableWidth
	 *            the total available space for the columns. Sometimes is not the whole measured width since the listview has a scrollbar
	 */
	final void computeColumnWidths(int totalAvailableWidth){
		// add space for delete image
		int deleteWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32F, activity.getResources().getDisplayMetrics());

		// Used only to measure the description sample at the candidate size.
		EllipsizedTextView etv = new EllipsizedTextView(activity, 0);

		TextView tv = new TextView(activity);
		tv.setTypeface(Typeface.DEFAULT_BOLD);

		// I need some space for the padding
		tv.setPadding(padding, padding, padding, padding);

		// the header row should have the maximum font. Set to 16sp.
		etv.setTypeface(Typeface.DEFAULT_BOLD);
		etv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		// Starts from 16sp in pixels and shrinks 1px per pass.
		int newSize = (int) etv.getTextSize();
		// screen is small. Reduce size until the name fit the screen with space for other columns
		int leftSpace = 0;
		do{
			// Each pass restarts from the delete-image width, because the measured columns are
			// remeasured at the new size.
			int acumWidth = deleteWidth;
			for (int i = 0; i < columns.length; i++){
				ColumnSpec current = columns[i];
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
				// accumulate the width of the columns measured by their content
				if (current.getWidthPercent() == 0){
					current.setWidth(current.measureWidth(tv));
					acumWidth += current.getWidth();
				}
			}
			// Example: 800px available, 48px for delete, measured columns totalling 600 leaves
			// 152px. If "Description ABC" needs 160px at this size, the loop shrinks the font and
			// measures again.
			leftSpace = totalAvailableWidth - acumWidth;
			// stop once the description sample fits in the remaining space
			etv.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
			if (leftSpace >= etv.measureText("Description ABC")){
				break;
			}
			// reduce the font
			newSize--;
		} while (true);
		// compute the widths of the percentage based columns
		for (int i = 0; i < columns.length; i++){
			ColumnSpec current = columns[i];
			if (current.getWidthPercent() > 0){
				// Percentage columns share only the leftover space, never the full width.
				current.computeWidth(leftSpace);
			}
		}
		// set the header row
		LinearLayout headerLayout = headerRow;
		// clean!!. Only will be one header row
		headerLayout.removeAllViews();
		// do not use newView method, because it is the header has one more view
		headerLayout.addView(new View(activity), deleteWidth, LayoutParams.FILL_PARENT);// add space of 32dp

		headerLayout.setPadding(padding, padding, padding, padding);
		for (int i = 0; i < columns.length; i++){
			ColumnSpec current = columns[i];
			TextView header = new TextView(activity);
			header.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
			header.setTypeface(Typeface.DEFAULT_BOLD);
			header.setText(current.getHeader());
			header.setGravity(Gravity.CENTER_HORIZONTAL);
			headerLayout.addView(header, current.getWidth(), LayoutParams.WRAP_CONTENT);
		}

		// Posted so the rows refresh after the new widths are set.
		headerRow.post(new RefreshCartTask(this));
	}

	/**
	 * It is not necessary to null the mOnClickListener to all the views in each row, the same view with id 0 will be used to hold my listener for
	 * all rows
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent){
		// create a linear layout to include the button and the another fields
		LinearLayout sumaryRowView = new LinearLayout(activity);
		sumaryRowView.setGravity(Gravity.CENTER_VERTICAL);
		try{
			// Lines that fail the check are drawn struck through.
			boolean isValidStock = CartTicketUtils.checkCartLine(activity, cursor);
			// new delete image button
			ImageView deleteBtn = new ImageView(activity);
			deleteBtn.setImageResource(R.drawable.ic_cart_item_delete);
			// just an id for the mOnClickListener. Each button has the right line bean. Do not need a different id for all clickListeners
			deleteBtn.setId(0);
			// not focus
			deleteBtn.setFocusable(false);
			deleteBtn.setFocusableInTouchMode(false);
			// fill the layout with no weight. Fit the content
			sumaryRowView.addView(deleteBtn, LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
			for (int i = 0; i < columns.length; i++){
				ColumnSpec currentCol = columns[i];
				int index = i + 1;
				if (currentCol.isEditable()){
					TextView current = currentCol.createView(context, cartBean);
					sumaryRowView.addView(current, currentCol.getWidth(), LayoutParams.WRAP_CONTENT);
				} else{
					TextView current = currentCol.createView(context, cartBean);
					// Same value as the viewId given in the column spec.
					current.setId(index);
					current.setPadding(padding, 0, padding, 0);
					current.setTextColor(Color.WHITE);
					// getInputType holds a gravity (LEFT or RIGHT), not the SQL type.
					current.setGravity(Gravity.CENTER_VERTICAL | currentCol.getInputType());
					setStrikethrough(current, isValidStock);
					sumaryRowView.addView(current, currentCol.getWidth(), LayoutParams.FILL_PARENT);
				}
			}
		} catch (SQLException e){
			// i already catch the user error, then i should not have problems here
			LogUtils.showErrorDialog(activity, "CartUtils.getStock", e, false);
		}
		return sumaryRowView;
	}

	/**
	 * Sets the values in the views. All these views are associated to the same cart line
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor){
		LinearLayout sumaryRowView = (LinearLayout) view;
		sumaryRowView.invalidate();
		sumaryRowView.setGravity(Gravity.CENTER_VERTICAL);
		try{

			boolean cartEditable;
			// A shared ticket's live open state takes precedence over the flag captured at
			// construction.
			if(sharedTicket!=null){
				cartEditable = sharedTicket.isOpenTicket();
			}
			else{
				cartEditable = editable;
			}
			boolean isValidStock = CartTicketUtils.checkCartLine(activity, cursor);
			int lineId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
			// Generated lines (indgen != 0) can never be edited or deleted.
			boolean isGened = cursor.getInt(cursor.getColumnIndexOrThrow("indgen")) != 0;

			boolean inPack = false;
			// validate if the product is in pack
			boolean isPackParent = false;
			// Pack columns are read only when the ticket has item packs; otherwise both flags stay
			// false.
			if(sharedTicket!=null && sharedTicket.hasItemPacks()){
				 inPack = CartTicketUtils.isLinePacked(
						cursor);
				 isPackParent = cursor.getInt(cursor.getColumnIndexOrThrow("linpack")) != 0;
			}
			// do not allow to edit or delete if the line is gened.
			cartEditable &= !isGened;
			for (int i = 0; i < columns.length; i++){
				ColumnSpec currentColSpec = columns[i];
				int index = i + 1;
				// Widths are reapplied on every bind because computeColumnWidths may have changed
				// them after the row was created.
				View current = sumaryRowView.getChildAt(index);
				if (currentColSpec.isEditable()){
					current.setLayoutParams(new LinearLayout.LayoutParams(currentColSpec.getWidth(), LayoutParams.WRAP_CONTENT));
				} else{
					current.setLayoutParams(new LinearLayout.LayoutParams(currentColSpec.getWidth(), LayoutParams.FILL_PARENT));
				}
				current.invalidate();
				if (currentColSpec.isEditable()){
					EditableCartItemView editableLabel = (EditableCartItemView) current;
					editableLabel.bindRow(cursor, cartBean);
					// the editable cell follows the editable state of the line
					editableLabel.setEnabled(cartEditable);
				} else{
					TextView label = (TextView) current;
					setStrikethrough(label, isValidStock);
					// change background if the row is in ticket pack
					// TODO Move to constants
					if(inPack){
						label.setBackgroundColor(Color.parseColor("#66CD51FF"));
					}
					else if(isPackParent){
						label.setBackgroundColor(Color.parseColor("#5587B3FF"));
					}
					else{
						label.setBackgroundColor(Color.TRANSPARENT);
					}
					if (currentColSpec.isPlaceholder()){
						// The placeholder column shows the 1-based row position, not a stored
						// value.
						label.setText(String.valueOf(cursor.getPosition() + 1));
					} else{
						String value = SQLBean.getColumnUserValue(cartBean, currentColSpec.getColumnName(), cursor);
						label.setText(value);
					}
				}
			}
			ImageView iv = (ImageView) sumaryRowView.findViewById(0);
			// change background if the row is in ticket pack
			if(inPack){
				iv.setBackgroundColor(Color.parseColor("#66CD51FF"));
			}
			else if(isPackParent){
				iv.setBackgroundColor(Color.parseColor("#5587B3FF"));
			}
			else{
				iv.setBackgroundColor(Color.TRANSPARENT);
			}
			// if the cart or the line is not editable, delete is not allowed
			if (cartEditable && editable){
				iv.setImageResource(R.drawable.ic_cart_item_delete);
				iv.setEnabled(true);
				iv.setOnClickListener(new CartRowDeleteListener(this, lineId));
			} else{
				iv.setImageResource(R.drawable.sqlite_delete_disabled);
				iv.setEnabled(false);
			}
		} catch (Exception exception){
			// Any failure while binding shows an error dialog instead of breaking the list.
			LogUtils.showErrorDialog(activity, "building cart view", exception, true);
		}
	}

	/**
	 * set or delete the strikethrough
	 * 
	 * @param textView
	 *            the textView
	 * @param value
	 *            do not apply strike through if true, other wise apply
	 */
	private void setStrikethrough(TextView textView, boolean value){
		int paintValue;
		// if isValidStock remove the flag otherwise add
		if (value){
			// true clears the strikethrough flag; false sets it. Other paint flags are kept.
			paintValue = textView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG);
		} else{
			paintValue = textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG;
		}
		textView.setPaintFlags(paintValue);
	}

	/**
	 * Describes a displayed column in the cart sheet.
	 */
	class ColumnSpec{
		private double widthPercent;
		private int width;
		private int inputType;
		private int charCount;
		private boolean editable;
		private boolean allowed;
		private String header;
		private String columnName;
		private StringBuilder sample;
		private String permission;
		/**
		 * The correlative local id
		 */
		private int viewId;
		/**
		 * @param activity
		 * @param columnName
		 *            the column name
		 * @param viewId
		 *            The correlative local id
		 * @param header
		 *            the header
		 * @param widthPercent
		 *            the width of the column in %, or 0 to measure it from its content
		 * @param newNchar
		 *            the number of char needed to allocated this column
		 * @param inputType
		 *            the column data type, used to choose the text alignment
		 * @param editable
		 *            a flag to determine if the cell are editable
		 * @param permission
		 *            the permission descripton
		 */
		public ColumnSpec(Activity activity, String columnName, int viewId, String header, double widthPercent, int newNchar, int inputType,
				boolean editable, String permission){
			// A column is either a percentage of the leftover space or sized from a char count,
			// never both.
			if (widthPercent > 0 && newNchar > 0){
				throw new IllegalArgumentException("% of width and nchars are incompatible");
			}
			this.columnName = columnName;
			this.viewId = viewId;
			this.header = header;
			// numeric columns are right aligned
			this.inputType = SQLBean.isNumeric(inputType) ? Gravity.RIGHT : Gravity.LEFT;
			this.widthPercent = widthPercent;
			this.charCount = newNchar;
			this.editable = editable;
			// set editable
			this.allowed = editable && UserAuthorizations.checkAuthorized(activity, StandardStyleCartAdapter.this.activity.getUserCode(), StandardStyleCartAdapter.this.activity.getLoginCode(), permission);

			this.sample = new StringBuilder();
			this.permission = permission;
			for (int i = 0; i < this.charCount; i++){
				// Sample text used for measuring: digits for numeric columns, wide letters
				// otherwise. For example, precio with 8 chars measures "00000000".
				sample.append(this.inputType == Gravity.RIGHT ? "0" : "W");
			}
		}

		public boolean isPlaceholder(){
			// the placeholder is the null column
			return columnName == null;
		}

		public String getColumnName(){
			return columnName;
		}

		public String getHeader(){
			return header;
		}

		public int getInputType(){
			return this.inputType;
		}

		public boolean isEditable(){
			return this.editable;
		}

		public boolean isAllowed(){
			return this.allowed;
		}

		public int getWidth(){
			return this.width;
		}

		public double getWidthPercent(){
			return widthPercent;
		}

		public String getPermission(){
			return permission;
		}

		public void setWidth(int width){
			this.width = width;
		}

		/**
		 * Compute the width
		 * 
		 * @param totalWidth
		 *            total available widht. Should not include the icon image delete which is not part of this scheme, to do this, should add
		 *            the image space into the variable total available width and set the layout width with WRAP_CONTENT
		 */
		public void computeWidth(int totalWidth){
			// Truncates toward zero. Example: 50.5% of 301px gives 152px.
			width = (int) (totalWidth * (widthPercent / 100d));
		}

		public int measureWidth(TextView dummyTextView){
			int headerWidth = EllipsizedButton.measureText(this.header, dummyTextView.getPaint());
			int sampleWidth = EllipsizedButton.measureText(sample.toString(), dummyTextView.getPaint());
			// The column fits whichever is wider, its header or its sample, plus horizontal
			// padding.
			return (dummyTextView.getPaddingLeft() + dummyTextView.getPaddingRight() + Math.max(headerWidth, sampleWidth));
		}

		/**
		 * creates a view based on if is editable or not.
		 * 
		 * @param context
		 * @param cartBean
		 * @return a textview
		 */
		@SuppressWarnings("cast")
		public TextView createView(Context context, SQLBean cartBean){
			TextView label;
			if (isEditable()){
				// pass the value in dps
				int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6F, context.getResources().getDisplayMetrics());
				label = new EditableCartItemView(context, cartBean, this);
				label.setFocusable(false);
				label.setFocusableInTouchMode(false);
				label.setPadding(padding, padding, padding, padding);
			} else{
				label = new AutoResizeTextView(context);
				label.setPadding(padding, 0, padding, 0);
			}
			label.setId(viewId);
			return label;
		}
	}

	/**
	 * An special button that auto resize the caption. The button holds the data of pass to the field button editor
	 */
	class EditableCartItemView extends AutoResizeButton{

		/**
		 * Filled per bind and handed to the field editor when the cell is clicked.
		 */
		FieldButtonEditorData editorData = new FieldButtonEditorData();

		/**
		 * Create a new item, ready to be populated and attached to a cart row
		 * 
		 * @param context
		 * @param bean
		 * @param columnInfo
		 *            the column information. isEditable should be true otherwise, the behavior is unpredictable
		 */
		public EditableCartItemView(Context context, SQLBean bean, final ColumnSpec columnInfo){
			super(context);
			// the quantity column edits all the editable columns of the bean, the others only themselves
			String[] editableColumns = null;
			// The quantity cell opens every editable column of the bean; other cells open only
			// their own column.
			if (columnInfo.getColumnName().equals("cantid_1")){
				try{
					editableColumns = bean.getEditableColumns();
				} catch (RuntimeException ex){
					LogUtils.showErrorDialog((Activity) context, "init", ex, false);
				}
			} else{
				editableColumns = new String[] { columnInfo.getColumnName() };
			}
			editorData.setEditableColumns(editableColumns);
			setOnClickListener(new CartItemActionListener(this, StandardStyleCartAdapter.this, columnInfo , context, bean));
		}

		/**
		 * update the item with new values. Should be called in the bindView method
		 * 
		 * @param cursor
		 * @param bean
		 */
		public void bindRow(Cursor cursor, SQLBean bean){
			// i show only one editable column. The others are not allowed.
			String itemDescription = cursor.getString(cursor.getColumnIndexOrThrow("item_desc"));
			String nomvarDescription = StringUtils.trimOrEmpty(cursor.getString(cursor.getColumnIndexOrThrow("nomvar")));
			itemDescription += " " + nomvarDescription;
			int rowId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
			// The button's id becomes the line _id, replacing the column view id set in
			// createView.
			setId(rowId);
			editorData.setTitle(itemDescription);
			editorData.setRowId(rowId);
			// Shows only the first editable column's value, even when the editor covers several
			// columns.
			String value = SQLBean.getColumnUserValue(bean, editorData.getEditableColumns()[0], cursor);
			setText(value);
		}
	}

	/**
	 * parceable for FieldButtonEditor
	 */
	public static class FieldButtonEditorData implements Parcelable{

		public static final Parcelable.Creator CREATOR = new FieldButtonEditorCreator();

		@Override
		public int describeContents(){
			return 0;
		}

		// duplicate changes in local constructor
		@Override
		public void writeToParcel(Parcel dest, int flags){
			// Write order must match the Parcel constructor: string array, then title, then row
			// id.
			dest.writeStringArray(editableColumns);
			dest.writeString(this.title);
			dest.writeInt(this.rowId);
		}

		private String[] editableColumns;
		private String title;
		private int rowId;

		public FieldButtonEditorData(){
		}

		// duplicate changes in write to parcel
		public FieldButtonEditorData(Parcel source){
			// Read order must match writeToParcel exactly.
			editableColumns = source.createStringArray();
			title = source.readString();
			rowId = source.readInt();
		}

		public String[] getEditableColumns(){
			return editableColumns;
		}

		public void setEditableColumns(String[] editableColumns){
			this.editableColumns = editableColumns;
		}

		public String getTitle(){
			return title;
		}

		public void setTitle(String title){
			this.title = title;
		}

		public int getRowId(){
			return rowId;
		}

		public void setRowId(int rowId){
			this.rowId = rowId;
		}
	}
}
