package talverix.android.apps.modules.pos.ticket;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import talverix.android.apps.Constants;
import talverix.android.apps.R;
import talverix.android.apps.activity.user.UserAuthorizations;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.config.POSConfig;
import talverix.android.apps.hardware.CustomerDisplay;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.pos.cart.CartActivity;
import talverix.android.apps.modules.pos.cart.adapter.CartCursorAdapter;
import talverix.android.apps.modules.pos.cart.items.ColorSwatchView;
import talverix.android.apps.modules.pos.cart.sharedviews.AutoHideTextView;
import talverix.android.apps.modules.pos.cart.utils.CartTicketUtils;
import talverix.android.apps.sql.SQLBean;
import talverix.android.apps.sql.SQLEditForm;
import talverix.android.apps.util.SystemInfo;
import talverix.android.apps.widget.NumericKeyListener;
import talverix.android.font.StringUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Observable;
import java.util.TreeSet;
import java.util.UUID;
import java.util.Vector;

/**
 *
 * The ticket cart: header, lines and totals of the active ticket
 *
 */
public class TicketCart {

	CartActivity cartActivity;

	private final static int ERROR_COLOR = Color.parseColor( "#ff4040" );

	// Remember if there are any changes in ticket
	private boolean pendingChanges = false;

	/*
	 * Parts of cart layout
	 */

	private RelativeLayout headerView;
	private TextView documentTypeView;

	/*
	 * End parts of cart layout
	 */

	SQLBean headerBean;
	SQLBean documentTypeBean;
	SQLBean lineBean;

	// Line update when grouped by pack
	private SQLBean lineByPackBean;

	// Item sales rank
	private SQLBean rankBean;

	private SQLBean itemBean;
	SQLBean eanBean;
	private SQLBean itemPackBean;

	// Remember if in an update process
	private boolean updating;

	// Remember if there are any items (root or not) in the item packs table
	private boolean hasItemPacks;

	// Ticket number factory
	private SerialNumberGenerator ticketNumberSource;

	private UUID hardwareId;
	private ImageView characteristicsIcon;

	private TicketObservable changeNotifier;

	public TicketCart( final CartActivity cartActivity, SQLBean headerBean, SQLBean documentTypeBean ) throws SQLException
	{
		this.cartActivity = cartActivity;
		this.headerBean = headerBean;
		this.documentTypeBean = documentTypeBean;

		this.headerBean.setEditableColumns( headerBean.getEditablesAfter( "docori" ) );

		// Checked once at construction. Pack rows added later are not seen by this instance.
		hasItemPacks = new SQLBean( Constants.TABLE_ITEMS_PACK ).getRowCount() > 0;

		// Prepare pos_ticketl to use with:
		//  - cart adapter. Will be reset to the open ticket
		//  - line bean updates. Will be reset depending of the last action
		lineBean = new SQLBean( Constants.TABLE_TICKETL_OPEN , "numero = ? AND codean = ? AND precio = ? AND descuen = ?" );

		// Same key as lineBean plus linpack, used for lines that belong to a pack.
		lineByPackBean = new SQLBean( Constants.TABLE_TICKETL_OPEN , "numero = ? AND codean = ? AND precio = ? AND descuen = ? AND linpack = ?" );

		// cantid_1 comes first so the quantity is editable even when it precedes impnet.
		ArrayList fields = new ArrayList();
		// cantid-1 always editable
		fields.add( "cantid_1" );
		fields.addAll( lineBean.getEditablesAfter( "impnet" ) );

		lineBean.setEditableColumns( fields );

		// Item ranking select by item_code
		rankBean = new SQLBean( Constants.TABLE_POS_ITEMS_RANK , "item_code = ?" );

		// Item select by item_code
		itemBean = new SQLBean( Constants.TABLE_POS_ITEMS , "item_code = ?" );

		// Ean properties select by codean
		eanBean = new SQLBean( Constants.TABLE_POS_EANS , "codean = ?" );

		// Item pack
		itemPackBean = new SQLBean( Constants.TABLE_ITEMS_PACK , "item_code = ?" );

		// Prepare actions to set/reset net price

		final NetPriceAction netPriceAction = new NetPriceAction( this );
		final NewPriceAction newPriceAction = new NewPriceAction( this );
		final RecalculatePricesAction recalculatePricesAction = new RecalculatePricesAction( this );
		// A customer change triggers a price recalculation. Quantity and discount edits recompute
		// the net price, and a price edit runs NewPriceAction.
		headerBean.setActionAfterColumnUpdate( "codcli" , recalculatePricesAction );
		lineBean.setActionAfterColumnUpdate( "cantid_1" , netPriceAction );
		lineBean.setActionAfterColumnUpdate( "descuen" , netPriceAction );
		lineBean.setActionAfterColumnUpdate( "precio" , newPriceAction );

		// Set up ticket number factory
		ticketNumberSource = new SerialNumberGenerator( cartActivity.getAppUser(), "pos_ticketh" );

		hardwareId = SystemInfo.computeHostId( cartActivity );

		// Inflated with no parent. detachHeaderView moves it between containers.
		headerView = (RelativeLayout) this.cartActivity.getLayoutInflater().inflate( R.layout.cart_cust_view , null );

		TextView serie = (TextView) headerView.findViewById( R.id.pos_cart_ticket_tipdoc );

		TextView codcli = (TextView) headerView.findViewById( R.id.pos_cart_ticket_codcli );

		AutoHideTextView codalm = (AutoHideTextView) headerView.findViewById( R.id.pos_cart_ticket_codalm );

		AutoHideTextView docori = (AutoHideTextView) headerView.findViewById( R.id.pos_cart_ticket_docori );

		codalm.setText("");
		docori.setText("");


		headerBean.setColumnView( "codcli" , codcli );
		headerBean.setColumnView( "codalm" , codalm );
		headerBean.setColumnView( "docori" , docori );


		documentTypeView = serie;
		documentTypeView.setOnClickListener( new SelectDocumentClickListener( this ) );
		documentTypeBean.setColumnView( "nomdoc" , documentTypeView );

		if ( cartActivity.isDocumentTypeDefinedFromSurvey() )
		{
			documentTypeView.setEnabled( false );
		}

		// Show field "numero" in the action bar title

		int action_bar_title = cartActivity.getResources().getIdentifier("action_bar_title", "id", "android");

		// The platform action bar title view is reused to show the ticket number.
		final TextView tv_ticket_number = (TextView) cartActivity.findViewById( action_bar_title );

		tv_ticket_number.post( new TicketIconRunnable( this, tv_ticket_number ) );

		headerBean.setColumnView( "numero" , tv_ticket_number );

		changeNotifier = new TicketObservable();
	}



	public SQLBean getHeaderBean()
	{
		return headerBean;
	}

	public SQLBean getLineBean()
	{
		return lineBean;
	}

	public RelativeLayout detachHeaderView()
	{
		// A view can have only one parent. It is removed from the current one so the caller can
		// add it elsewhere.
		ViewGroup vg = (ViewGroup) headerView.getParent();

		if ( vg != null )
		{
			vg.removeView( headerView );
		}

		return headerView;
	}

	public void updateCharacteristicsIcon( boolean has_characteristics )
	{
		if ( characteristicsIcon != null )
		{
			characteristicsIcon.setImageResource( has_characteristics ? R.drawable.ic_icon_cart_characteristics_on : R.drawable.ic_icon_cart_characteristics_off );
		}
	}

	public boolean hasPendingChanges()
	{
		return pendingChanges;
	}

	public boolean hasItemPacks()
	{
		return hasItemPacks;
	}

	public boolean isOpenTicket()
	{
		// Compares by reference, so it depends on the header URI having been set from this same
		// constant, as setActiveTicket does.
		return headerBean.getUri() == Constants.TABLE_TICKETH_OPEN;
	}

	/**
	 * Builds the open ticket key (terminal, series, number)
	 * for use in WHERE clause of open tables
	 */
	private String[] buildTicketKey()
	{
		// The order must match the placeholders of TABLE_TICKET_NUMBER_MATCH: terminal, series,
		// number.
		return new String[]{
				POSConfig.getString( "terminal_id" ),
				getSeries(),
				String.valueOf( getTicketNumber() )
		};
	}

	/**
	 * Build a line key for use in queries and updates
	 */
	private String[] buildLineKey( String ean, double price, double discount )
	{
		// The order must match the lineBean where clause: numero, codean, precio, descuen.
		return new String[]{
				String.valueOf( getTicketNumber() ),
				ean,
				String.valueOf( price ),
				String.valueOf( discount )
		};
	}

	/**
	 * Compute the importe neto of a line
	 */
	double computeLineAmount( int quantity, double price, double discount, boolean discount_is_percent )
	{
		final RoundingMode ROUND_MODE = RoundingMode.HALF_UP;

		final BigDecimal BigHundred = new BigDecimal( "100" );

		BigDecimal bigQuantity = BigDecimal.valueOf( quantity );
		BigDecimal bigPrice = BigDecimal.valueOf( price );
		// The discount is a percentage applied as a factor of (1 + discount/100). For 3 × 2.50
		// with discount -10 that is 7.50 × 0.90 = 6.75; with discount 10 it is 8.25.
		BigDecimal bigDiscount = BigDecimal.valueOf( discount ).divide( BigHundred );

		BigDecimal amount = bigQuantity.multiply( bigPrice );

		// A zero discount skips the factor, leaving the plain quantity × price.
		if ( discount != 0 )
		{
			amount = amount.multiply( BigDecimal.ONE.add( bigDiscount  ) );
		}

		// Rounded HALF_UP to cents after the discount. For example, 1 × 0.125 gives 0.13.
		amount = amount.setScale(2, ROUND_MODE);

		// Make positive amounts negative when requested
		if ( discount_is_percent && amount.compareTo( BigDecimal.ZERO ) > 0 )
		{
			// Only positive amounts flip sign, and only when discount_is_percent is set.
			amount = amount.negate();
		}

		return amount.doubleValue();
	}

	private String lookupTaxCode(String item_code)
	{
		String zone = POSConfig.getString( "tax_zone" );
		String tax_code = null;

		if ( zone != null )
		{
			// Tax validity dates are stored in milliseconds, divided by 1000 for SQLite's
			// unixepoch and compared as local dates. BETWEEN includes both end dates.
			Cursor cursor = cartActivity.getContentResolver().query(
					Constants.tableUri( Constants.tableOf( Constants.TABLE_POS_ITEMS ) +
							" JOIN " + Constants.tableOf( Constants.TABLE_POS_TAXES_OPERATIONS ) + " ON " + Constants.columnName( Constants.TABLE_POS_TAXES_OPERATIONS, "key_code" ) + "=" + Constants.columnName( Constants.TABLE_POS_ITEMS, "tax_code" ) +
							" JOIN " + Constants.tableOf( Constants.TABLE_POS_TAXES ) + " ON " + Constants.columnName( Constants.TABLE_POS_TAXES_OPERATIONS, "tax_code" ) + "=" + Constants.columnName( Constants.TABLE_POS_TAXES, "tax_code" )
					),
					new String[]{ Constants.tableOf( Constants.TABLE_POS_TAXES ) + ".tax_code" },
					"item_code = ? " +
							" AND date('now') " +
							" BETWEEN date(datetime(" + Constants.columnName( Constants.TABLE_POS_TAXES, "tax_fecini" ) +" / 1000, 'Unixepoch', 'localtime')) " +
							" AND date(datetime(" + Constants.columnName( Constants.TABLE_POS_TAXES, "tax_fecfin" ) +" / 1000, 'Unixepoch', 'localtime')) " +
							" AND " + Constants.columnName( Constants.TABLE_POS_TAXES_OPERATIONS, "tax_zone" ) + " = ? ",
					new String[]{ item_code, zone },
					null
			);

			// When several taxes match, the last row read wins. If none match, the result is null.
			while ( cursor.moveToNext() )
			{
				tax_code = cursor.getString( cursor.getColumnIndexOrThrow( "tax_code" ) );
			}

			cursor.close();
		}

		return tax_code;
	}

	public int getTicketNumber()
	{
		// 0 stands for a ticket that has no number yet.
		return headerBean.isNull( "numero" ) ? 0 : headerBean.getInt( "numero" );
	}

	public String getSeries()
	{
		String serie;

		// If we have a number use the value from table or a serie globally set
		if ( getTicketNumber() != 0 )
		{
			serie = headerBean.getString( "serie" );

			// The first series read from a numbered ticket becomes the default used once the
			// number is back to 0.
			if ( headerBean.getDefault( "serie" ) == null )
			{
				headerBean.setDefault( "serie" , serie );
			}
		}
		// If ticket number is zero use a user defined serie, or "0"
		else
		{
			// With no number, the default series set earlier is used, or "0" if there is none.
			if ( headerBean.getDefault( "serie" ) == null )
			{
				serie = "0";
			}
			else
			{
				serie = headerBean.getDefault( "serie" );
			}
		}

		return serie;
	}

	/**
	 * Set the document type
	 */
	public void setDocumentType( String tipdoc ) throws SQLException
	{
		headerBean.setString( "tipdoc", tipdoc );
		headerBean.setDefault( "tipdoc", tipdoc );
		// The document type row must be selected before setupDocumentRequirements reads its flags.
		documentTypeBean.select( new String[]{ tipdoc } , true );

		setupDocumentRequirements();

		// If we have already a ticket number update it. The ticket can be open or table recall
		if ( this.getTicketNumber() != 0 )
		{
			// Only a numbered ticket has a header row to update. Otherwise the value waits in the
			// bean and its default.
			this.headerBean.updateString( "tipdoc" , tipdoc );
		}

		// Save last tipdoc as a setting
		cartActivity.saveTipdoc( tipdoc );
	}

	public String getDocumentType()
	{
		String tipdoc;

		if ( getTicketNumber() != 0 )
		{
			tipdoc = headerBean.getString( "tipdoc" );

			// As in getSeries, a numbered ticket seeds the default for later use.
			if ( headerBean.getDefault( "tipdoc" ) == null )
			{
				headerBean.setDefault( "tipdoc" , tipdoc );
			}
		}
		// If ticket number is zero use the default document type, or the saved one
		else
		{
			tipdoc = headerBean.getDefault( "tipdoc" );

			if ( tipdoc == null )
			{
				tipdoc = cartActivity.getSavedTipdoc();
			}
		}

		return tipdoc;
	}

	public TicketObservable getChangeNotifier()
	{
		return changeNotifier;
	}

	/**
	 * Show or hide customer field and others depending on document type
	 */
	private void setupDocumentRequirements() throws SQLException
	{
		LogUtils.debug( this, "__setupTicketRequirementsOfDocument", "begin: " + headerBean );

		boolean has_customer = documentTypeBean.getInt( "flag_codcli" ) != 0;
		boolean has_warehouse = documentTypeBean.getInt( "flag_codalm" ) != 0;
		boolean has_source_doc = documentTypeBean.getInt( "flag_docori" ) != 0;

		if ( !has_customer )
		{
			// Columns the document type does not use are cleared, so no stale customer, warehouse
			// or source document remains.
			headerBean.setNull( "codcli" );
		}
		if ( !has_warehouse )
		{
			headerBean.setNull( "codalm" );
		}
		if ( !has_source_doc )
		{
			headerBean.setNull( "docori" );
		}

		headerBean.getColumnView( "codcli" ).setVisibility( has_customer ? View.VISIBLE : View.GONE );
		headerBean.getColumnView( "codalm" ).setVisibility( has_warehouse ? View.VISIBLE : View.GONE );
		headerBean.getColumnView( "docori" ).setVisibility( has_source_doc ? View.VISIBLE : View.GONE );

		// Let user set the customer if the document requires it and is not already set by survey
		headerBean.setColumnEditable( "codcli" , has_customer && !cartActivity.isFromSurvey() );
		headerBean.setColumnEditable( "codalm" , has_warehouse );
		headerBean.setColumnEditable( "docori" , has_source_doc );

		headerBean.setColumnRequired( "codcli" , has_customer );
		headerBean.setColumnRequired( "codalm" , has_warehouse );
		headerBean.setColumnRequired( "docori" , has_source_doc );

		// These line columns are never user-editable, whatever the document type.
		lineBean.setColumnEditable( "linori" , false );
		lineBean.setColumnEditable( "linpro" , false );
		lineBean.setColumnEditable( "linpack" , false );
		lineBean.setColumnEditable( "imppro" , false );
		lineBean.setColumnEditable( "tax_code" , false );

		refreshCustomerStatus();
	}


	/**
	 * Draw the status icon for the customer depending of customer status
	 */
	final void refreshCustomerStatus()
	{
		TextView codcli = headerBean.getColumnView( "codcli" );

		String customer_code = StringUtils.nullIfBlank( headerBean.getString( "codcli" ) );

		if ( customer_code != null )
		{

			// Read the customer status
			Cursor customer = cartActivity.getContentResolver().query(
					Constants.TABLE_CUSTOMERS,
					new String[]{
							"customer_status"
					},
					"customer_code = ?",
					new String[]{ headerBean.getString( "codcli" ) },
					null
			);

			// A customer code with no matching row leaves the icon unchanged. A non-zero status
			// shows the warning icon.
			if ( customer.moveToNext() )
			{
				int customer_status = customer.getInt( customer.getColumnIndexOrThrow( "customer_status" ) );

				if ( customer_status != 0 )
				{
					codcli.setCompoundDrawablesWithIntrinsicBounds(
							cartActivity.getResources().getDrawable( R.drawable.ic_ticket_codcli_warning ),
							null,
							null,
							null
					);
				}
				else
				{
					codcli.setCompoundDrawablesWithIntrinsicBounds(
							cartActivity.getResources().getDrawable( R.drawable.ic_ticket_codcli_ok ),
							null,
							null,
							null
					);
				}
			}

			customer.close();

			// A blank customer code leaves both the icon and the click listener untouched.
			codcli.setOnClickListener( new CustomerDetailClickListener( this, customer_code ) );
		}
	}

	/**
	 * Ensure that the ticket is in a good shape. This means has a document type and the
	 * required fields are filled whenever needed.
	 */
	public boolean ensureTicketHeader( boolean showing_cart, final TicketAction action ) throws SQLException
	{
		// Returns true only when the header is complete. Otherwise a dialog is shown and the
		// action is passed to ActionCommitListener to run on commit.
		boolean result;

		// Select the document type for ticket and exit if not selected
		if ( getDocumentType() == null  )
		{
			// With no document type chosen, selection is delegated to the activity and nothing
			// else is checked.
			cartActivity.selectDocumentType();

			result = false;
		}
		// Ensure that all fields are filled
		else if (
				headerBean.hasEmptyRequiredOrNonNullColumns() || ( showing_cart && headerBean.hasEditableColumns() )
		)
		{
			// A ticket with a number gets an edit form; one without gets a fill form.
			final boolean insert_or_edit = getTicketNumber() != 0;

			final SQLEditForm editForm = headerBean.getEditForm(
					cartActivity,
					insert_or_edit ? DICConfig.getLabel( "cart_edit_order" ) : DICConfig.getLabel( "cart_fill_order" ),
					insert_or_edit
			);

			editForm.setId( R.id.pos_cart_ticket_header_edit_dialog );

			if ( action != null )
			{
				editForm.addTransactionListener( new ActionCommitListener( this, action ) );
			}

			// The pending-upload check applies only to request document types that also require a
			// source document.
			if (
					documentTypeBean.getInt( "request" ) != 0
							&& headerBean.isColumnRequired( "docori" )
							)
			{
				editForm.addTransactionListener( new PendingUploadCheckListener( this, editForm ) );
			}

			// Edit the customer of an existing ticket, or create one for a new ticket
			if ( insert_or_edit )
			{
				addEditCustomerButton( editForm );
			}
			else
			{
				addNewCustomerButton( editForm );
			}

			editForm.show();

			result = false;
		}
		else
		{
			result = true;
		}

		return result;
	}

	/**
	 * Run a document type action once the ticket header is ready
	 */
	public void selectDocumentType( String tipdoc ) throws SQLException
	{
		TicketAction ticketAction = new CheckoutTicketAction( this , tipdoc );

		// The action runs now only if the header is already complete. Otherwise it waits for the
		// header form.
		if ( ensureTicketHeader( false, ticketAction ) )
		{
			ticketAction.run();
		}
	}

	/**
	 * Add an article to ticket
	 */
	public int addArticle( String item_code, boolean withStock) throws SQLException
	{
		// Stays 1 when the header is not ready and the action was deferred.
		int result = 1;

		TicketAction ticketAction = new SaveTicketAction( this, item_code, withStock);

		if ( ensureTicketHeader( false, ticketAction ) )
		{
			result = ticketAction.run();
		}

		return result;
	}

	/**
	 * Add a single ean to ticket
	 */
	public void addArticleWithQuantity(String pack_code,
	                                   String codean, int quantity ) throws SQLException
	{
		TicketAction ticketAction = new SaveLineAction( this, pack_code, codean, quantity );

		if ( ensureTicketHeader( false, ticketAction ) )
		{
			ticketAction.run();
		}
	}

	/**
	 * Automatically update packs lines
	 */
	public void updatePackLines( int seqno_root_line, String item_code, int quantity ) throws SQLException
	{
		Cursor packs = itemPackBean.getCursor(

				"item_code = ?",

				new String[]{ item_code },

				null
		);

		// seqno is pre-incremented for each inserted component, so new component lines take seqnos
		// after the root line.
		int seqno = seqno_root_line;

		while ( packs.moveToNext() )
		{
			String codean = packs.getString( packs.getColumnIndexOrThrow( "codean" ) );

			int cantid = packs.getInt( packs.getColumnIndexOrThrow( "cantid_1" ) );

			double precio = packs.getDouble( packs.getColumnIndexOrThrow( "precio" ) );

			double descuen = packs.getDouble( packs.getColumnIndexOrThrow( "descuen" ) );

			// The component line is matched by the same key as lineBean plus linpack, the seqno of
			// the root line it belongs to.
			if ( lineByPackBean.select( new String[]{
					String.valueOf( getTicketNumber() ),
					codean,
					String.valueOf( precio ),
					String.valueOf( descuen ),
					String.valueOf( seqno_root_line )
			} ) )
			{
				// Component quantity scales with the change to the root line. With a pack row of 2
				// units and a root change of -1, an existing component line of 6 becomes 4.
				cantid = lineByPackBean.getInt( "cantid_1" ) + quantity * cantid;

				if ( quantity < 0 )
				{
					// When decreasing, a component line that lands exactly on 0 is deleted. Any
					// other result is written back along with a recomputed net amount.
					if ( cantid != 0 )
					{
						// Update line quantity
						lineByPackBean.updateInt( "cantid_1" , cantid );

						// Recompute net amount
						lineByPackBean.updateDouble( "impnet", computeLineAmount( cantid, precio, descuen, false ));
					}
					else
					{
						// We have done a cascade update then remove lines
						lineByPackBean.delete();
					}
				}
				else
				{
					// Update line quantity
					lineByPackBean.updateInt( "cantid_1" , cantid );

					// Recompute net amount
					lineByPackBean.updateDouble( "impnet", computeLineAmount( cantid, precio, descuen, false ));
				}
			}
			// If we don't have any pack yet
			else if ( quantity > 0 )
			{
				insertEanLine( ++seqno, codean, cantid, precio, descuen, seqno_root_line );
			}

			// Totals are recomputed after every pack row, not once per call.
			refreshTotals( true );
		}

		packs.close();
	}


	/**
	 * Insert a pack line with an EAN key
	 */
	private void insertEanLine(
			int seqno, String ean, int quantity, double price, double discount, int pack_line
	) throws SQLException
	{

		if ( eanBean.select( new String[]{ ean } ) )
		{
			lineBean.setString( "terminal_id" , cartActivity.getTermId() );
			lineBean.setInt( "numero" , getTicketNumber() );
			lineBean.setString( "serie" , headerBean.getString( "serie" ) );
			lineBean.setInt( "seqno" , seqno );
			lineBean.setInt( "indgen" , 0 );
			lineBean.setString( "codean" , ean );
			lineBean.setInt( "cantid_1" , quantity );
			lineBean.setDouble( "precio" , price );
			lineBean.setDouble( "descuen" , discount );

			lineBean.setDouble( "linpack" , pack_line );
			lineBean.setDouble( "impnet", computeLineAmount( quantity, price, discount, false ) );
			lineBean.setString( "tax_code" , lookupTaxCode( getItemCodeForEan( ean ) ) );

			lineBean.insert();
		}
		else
		{
			LogUtils.debug( this, "ArticleLineInsertEAN", "EAN '" + ean + "' not found in " + Constants.tableOf( Constants.TABLE_POS_EANS ) );
		}
	}


	/**
	 * Insert a line with an EAN key
	 */
	public void insertEanLineOnTicket(
			int seqno, String ean, int quantity, double price, double discount
	) throws SQLException
	{

		if ( eanBean.select( new String[]{ ean } ) )
		{

			// Create a ticket number if needed
			if ( this.getTicketNumber() == 0 )
			{
				// A ticket number is created on demand. A 0 result means a header form is open,
				// and the line is dropped.
				int number = createTicketNumber();

				if ( number == 0 )
				{
					LogUtils.debug( this, "ArticleLineInsertFromAssign", "Ticket number still 0" );
					return;
				}
				else
				{
					setActiveTicket( Constants.TABLE_TICKETH_OPEN , getSeries() , number );
				}
			}

			lineBean.setString( "terminal_id" , cartActivity.getTermId() );
			lineBean.setInt( "numero" , getTicketNumber() );
			lineBean.setString( "serie" , headerBean.getString( "serie" ) );
			lineBean.setInt( "seqno" , seqno );
			lineBean.setInt( "indgen" , 0 );
			lineBean.setString( "codean" , ean );
			lineBean.setInt( "cantid_1" , quantity );
			lineBean.setDouble( "precio" , price );
			lineBean.setDouble( "descuen" , discount );
			lineBean.setDouble( "impnet", computeLineAmount( quantity, price, discount, false ) );
			lineBean.setString( "tax_code" , lookupTaxCode( getItemCodeForEan( ean ) ) );

			lineBean.insert();

			// Pack component lines follow the quantity of the root line.
			if ( hasItemPacks )
			{
				updatePackLines( seqno, getItemCodeForEan( ean ), quantity );
			}
		}
		else
		{
			LogUtils.debug( this, "ArticleLineInsertEAN", "EAN '" + ean + "' not found in " + Constants.tableOf( Constants.TABLE_POS_EANS ) );
		}
	}

	/**
	 * Scan an article and add it to ticket
	 */
	public int scanArticle( String ean, boolean with_stock ) throws SQLException
	{
		int result = 1;

		result = addArticleFromCode( ean , true , with_stock , true );

		if ( result == 0 )
		{
			// The checkout sound plays only when the line was written (result 0).
			cartActivity.playSound( R.raw.checkout );
		}

		return result;
	}

	/**
	 * Remove a line
	 */
	public void removeLine( int index ) throws SQLException
	{
		// Select line
		SQLBean line = new SQLBean( lineBean, index );

		// Item code, quantity and seqno are read before the row may be deleted.
		String item_code = getItemCodeForEan( line.getString( "codean" ) );
		int quantity = line.getInt( "cantid_1" );
		int seqno_root = line.getInt( "seqno" );

		// Delete or reduce the quantity
		if( quantity  <= 1 )
		{
			// Removal goes one unit at a time, with no regard to box size. A quantity of 1 or less
			// deletes the line.
			line.delete();
		}
		else
		{
			quantity--;

			line.updateInt( "cantid_1", quantity );
		}

		// If it's configured update packs
		if ( hasItemPacks )
		{
			// Pack components are reduced by one root unit.
			updatePackLines( seqno_root, item_code, -1 );
		}

		refreshTotals( true );
	}

	/**
	 * Remove one unit of an article (an item code, or an EAN when is_ean) from the last ticket line
	 * that holds it
	 */
	public void removeArticle( String code, boolean is_ean ) throws SQLException
	{
		Cursor line = queryArticleLines( code, is_ean );

		try
		{
			if ( line.moveToFirst() )
			{
				removeLine( line.getInt( 0 ) );
			}
		}
		finally
		{
			line.close();
		}
	}

	/**
	 * Open the quantity dialog of an article, on the EAN of its last ticket line or, when it is
	 * not on the ticket, on its first EAN
	 */
	public void editLine( String item_code ) throws SQLException
	{
		String ean = null;
		Cursor line = queryArticleLines( item_code, false );

		if ( line.moveToFirst() )
		{
			ean = line.getString( 1 );
		}
		line.close();

		if ( ean == null )
		{
			Cursor eans = cartActivity.getContentResolver().query( Constants.TABLE_POS_EANS, new String[]{ "codean" },
					"item_code = ?", new String[]{ item_code }, "codean" );

			if ( eans.moveToFirst() )
			{
				ean = eans.getString( 0 );
			}
			eans.close();
		}

		if ( ean != null )
		{
			final String line_ean = ean;

			TicketAction ticketAction = new TicketAction()
			{
				int run() throws SQLException
				{
					editLineQuantity( item_code, line_ean );

					return 2;
				}
			};

			if ( ensureTicketHeader( false, ticketAction ) )
			{
				ticketAction.run();
			}
		}
	}

	/**
	 * Rowid and codean of the current ticket's lines of an article, last line first
	 */
	private Cursor queryArticleLines( String code, boolean is_ean )
	{
		String[] key = buildTicketKey();

		return cartActivity.getContentResolver().query(
				lineBean.getUri(),
				new String[]{ "rowid", "codean" },
				Constants.TABLE_TICKET_NUMBER_MATCH + " AND codean " + ( is_ean ? "= ?"
						: "IN ( SELECT codean FROM " + Constants.tableOf( Constants.TABLE_POS_EANS ) + " WHERE item_code = ? )" ),
				new String[]{ key[ 0 ], key[ 1 ], key[ 2 ], code },
				"seqno DESC"
		);
	}

	/**
	 * Add an article with its properties
	 */
	public int addArticleFromCode( String code , boolean no_structure , boolean with_stock , boolean accumulate_when_in_cart  ) throws SQLException
	{
		// Result codes: 0 means a line was written, 1 means nothing was added, and 2 means a
		// quantity dialog or variant picker was opened.
		int result = 1;

		String customer_code = headerBean.getString( "codcli" );

		// If code is not a final selected article, select it
		if ( !no_structure )
		{
			LineLoadTask loader = new LineLoadTask( customer_code , code );

			// The variant count decides the flow. None shows a message, one variant is added or
			// edited directly, and several open the picker asynchronously.
			switch ( loader.lines.size() )
			{
				case 0:
					Toast.makeText( cartActivity, "Article '" + code + "' has no price in " + Constants.tableOf( Constants.TABLE_POS_EANS ), Toast.LENGTH_SHORT ).show();
					break;

				// If it's the only option add it and continue
				case 1:
					String ean = ( (LineLoadTask.LineItem) loader.lines.get( 0 ) ).ean;

					// Add or edit line of one variant only directly

					if ( with_stock )
					{
						editLineQuantity( code , ean );

						result = 2;
					}
					// Edit lines of existing articles
					else if ( customer_code != null && getCustomerQuantity( customer_code , ean ) > 0 )
					{
						editLineQuantity( code , ean );

						result = 2;
					}
					else
					{
						result = insertArticleLine( code , ean , true , 1 , true );
					}

					break;

				default:

					// Show other colors and sizes available
					loader.executeOnExecutor( ProgressTask.THREAD_POOL_EXECUTOR, new Void[0] );

					result = 2;
			}
		}
		// The code is already an ean
		else
		{
			// ean here holds the item code looked up for the given EAN code, or the code itself
			// when the lookup finds nothing.
			String ean = getItemCodeForEan( code );

			// If the customer has a default quantity for it, edit the line
			if ( !accumulate_when_in_cart && customer_code != null && getCustomerQuantity( customer_code , code ) > 0 )
			{
				editLineQuantity( ean , code );

				result = 2;
			}
			// Insert a quantity or edit a quantity with a warning
			else
			{
				result = insertArticleLine( ean , code , true , 1 , true );
			}
		}

		return result;
	}

	/**
	 * Add a line to ticket
	 */
	int insertArticleLine( String item_code, String ean, boolean add, int sign, boolean update_view ) throws SQLException
	{
		int result;

		// Check that we have the ean in our database
		if ( eanBean.select( new String[]{ ean } ) )
		{
			// updating is true only while lines are written without refreshing the view
			// (update_view false, as in the batch save). It is cleared again before the success
			// path returns.
			setUpdating( !update_view );

			// Set the new ticket rate from details if there are any
			CartTicketUtils.loadCustomerRates( eanBean, headerBean.getString( "codcli" ) );

			// If we don't have a ticket number get one
			if ( this.getTicketNumber() == 0 )
			{
				int number = createTicketNumber();

				if ( number == 0 )
				{
					LogUtils.debug( this, "__articleLineInsertEAN", "Ticket number still 0" );

					// The line is abandoned while the header form created by createTicketNumber is
					// open.
					return 1;
				}
				else
				{
					setActiveTicket( Constants.TABLE_TICKETH_OPEN , getSeries() , number );
				}
			}

			// Quantities are counted in units, not boxes. With canmul 6, a sign or entered
			// quantity of 2 stores 12 units in cantid_1.
			int quantity = sign * getPackMultiple( ean );

			double price = this.eanBean.getDouble( "price" );
			double discount = this.eanBean.getDouble( "discount" );

			// Credit document types store a negated price. Because price is part of the line key,
			// their lines never merge with positive-price lines of the same EAN.
			if ( documentTypeBean.getInt( "abono" ) != 0 )
			{
				price = -price;
			}

			// Select if we have this in our ticket to update instead insert
			boolean update;

			int new_quantity = 0;
			int seqno = 0;
			int line = 0;

			// A line is identified by ticket number, EAN, price and discount. The same EAN at a
			// different price or discount gets its own line rather than adding to an existing one.
			if ( update = lineBean.select( buildLineKey( ean, price, discount ) ) )
			{
				seqno = lineBean.getInt( "seqno" );
				new_quantity = lineBean.getInt( "cantid_1" );
				discount = lineBean.getDouble( "descuen" );
			}

			// Update an item quantity to edit
			if ( update )
			{
				// Add the quantity to the line
				if ( add )
				{
					// add accumulates onto the existing quantity; otherwise the quantity is
					// replaced.
					lineBean.updateInt( "cantid_1", new_quantity + quantity );
				}
				// or set it
				else
				{
					lineBean.updateInt( "cantid_1", quantity );
				}

				// Check if the new quantity is 0, then remove the line
				if ( lineBean.select( buildLineKey( ean, price, discount ) ) )
				{
					// The line is re-read after the quantity write. Reaching exactly 0 removes it,
					// and the remaining lines are then renumbered.
					if ( lineBean.getInt( "cantid_1" ) == 0 )
					{
						lineBean.delete();

						Cursor linesCursor = cartActivity.getContentResolver().query(
								lineBean.getUri(),
								new String[]{ "seqno" },
								Constants.TABLE_TICKET_NUMBER_MATCH,
								buildTicketKey(),
								null
						);

						int ln = 0;

						// Fix the sequence of lines if required
						while ( linesCursor.moveToNext() )
						{
							ln++;

							int old_seqno = linesCursor.getInt( linesCursor.getColumnIndexOrThrow( "seqno" ) );

							if ( old_seqno != ln )
							{
								ContentValues lineValues = new ContentValues();

								lineValues.put( "seqno" , ln );

								lineBean.getContentResolver().update(

										Constants.TABLE_TICKETL_OPEN ,

										lineValues ,

										"numero = ? AND seqno = ?" ,

										new String[]{
												String.valueOf(getTicketNumber()),
												String.valueOf( old_seqno )
										}
								);
							}

						}
						linesCursor.close();
					}
				} // else not really found

				// Zero-based position of the updated line for selectLine: the line with seqno 3 is
				// row 2 of the cart list.
				line = seqno - 1;
			}
			// else insert new line
			else
			{
				Cursor sequence = cartActivity.getContentResolver().query(
						Constants.TABLE_TICKETL_OPEN ,
						new String[]{ "MAX(seqno)" },
						Constants.TABLE_TICKET_NUMBER_MATCH,
						buildTicketKey(),
						null
				);

				// Last seqno of the ticket
				if ( sequence.moveToNext() )
				{
					// MAX(seqno) of the current ticket. The new line takes this value plus one, so
					// this value is also the new line's zero-based position in the cart list.
					line = sequence.getInt( 0 );
				}
				sequence.close();

				lineBean.setString( "terminal_id" , cartActivity.getTermId() );
				lineBean.setInt( "numero" , getTicketNumber() );
				lineBean.setString( "serie" , headerBean.getString( "serie" ) );
				lineBean.setInt( "seqno" , line + 1 );
				lineBean.setInt( "indgen" , 0 );
				lineBean.setString( "codean" , ean );
				lineBean.setInt( "cantid_1" , quantity );
				lineBean.setDouble( "precio" , price );
				lineBean.setDouble( "descuen" , discount );
				lineBean.setDouble( "impnet", computeLineAmount( quantity, price, discount, false ) );
				lineBean.setString( "tax_code" , lookupTaxCode( item_code ) );

				// A line rejected by validateTicketLine is never inserted, and the call reports 1.
				if ( !CartTicketUtils.validateTicketLine( cartActivity, lineBean ) )
				{
					return 1;
				}

				// Missing required values open a line form instead of inserting. The insert and
				// cart refresh then depend on the form's commit through RefreshCartListener, and
				// this call reports 1.
				if ( lineBean.hasEmptyRequiredOrNonNullColumns() )
				{
					SQLEditForm editForm = lineBean.getEditForm(
							cartActivity,
							DICConfig.getLabel( "cart_fill_line" ), true
					);

					editForm.addTransactionListener( new RefreshCartListener( this, item_code ) );

					editForm.show();

					return 1;
				}

				lineBean.insert();

				seqno = line + 1;
			}

			// The sales rank is bumped for every successful insert or update, including quantity
			// decreases.
			updateRanking( item_code );

			if ( hasItemPacks )
			{
				updatePackLines( seqno, item_code, quantity );
			}

			if ( update_view )
			{
				// Update totals
				refreshTotals( true );

				// Point the cart list at the changed line
				cartActivity.getCartAdapter().setPosition( line );
			}

			clearUpdating();

			// TicketObservable always reports a change, so observers are notified without a prior
			// setChanged.
			changeNotifier.notifyObservers();


			result = 0;
		}
		else
		{
			result = 1;

			Toast.makeText( cartActivity , "Ean '" + ean + "' not found in " + Constants.tableOf( Constants.TABLE_POS_EANS ) , Toast.LENGTH_SHORT ).show();

			LogUtils.debug( this , "__articleLineInsertEAN" , "EAN '" + ean + "' not found in " + Constants.tableOf( Constants.TABLE_POS_EANS ) );
		}

		return result;
	}

	final boolean isUpdating()
	{
		return updating;
	}

	private void setUpdating( boolean update_view )
	{
		updating = update_view;
	}

	private void clearUpdating()
	{
		updating = false;
	}

	/**
	 * Build a dialog to edit the quantity of a line
	 */
	private void editLineQuantity( String item_code, String ean ) throws SQLException
	{
		final int pack_multple = getPackMultiple( ean );

		// Create an updater bean with the minimal row required
		UpdateLineBean line = new UpdateLineBean( this , lineBean , item_code , ean );

		// Fills item_desc for the dialog title. Without it, the item code is used as the title.
		itemBean.select( new String[]{ item_code } );

		String entry_name = itemBean.getString( "item_desc" );

		// If a line exists fetch the row, so editing quantity allow the user set specific quantity
		if ( !line.select( "numero = ? AND codean = ?", new String[]{ String.valueOf( getTicketNumber() ), ean } , false ) )
		{
			String customer = headerBean.getString( "codcli" );

			// A new line starts with the customer's default quantity. With no customer it starts
			// at 1, and a customer without a default starts at 0.
			line.setInt( "cantid_1", customer != null ? getCustomerQuantity( customer, ean ) : 1 );
		}

		if ( entry_name != null )
		{
			entry_name += ": " + ean;
		}
		else
		{
			entry_name = item_code;
		}


		// The stored unit quantity is divided by the box size for editing. For example, 12 units
		// with canmul 6 are shown as 2, matching the multiplication done in insertArticleLine.
		line.setInt( "cantid_1", line.getInt( "cantid_1" )/ pack_multple );

		SQLEditForm editForm = line.edit(
				cartActivity,
				entry_name,
				new String[]{ "cantid_1" }
		, false);


		editForm.setId( R.id.pos_cart_ticketl_edit_dialog );



		editForm.getDialog().show();

	}


	/**
	 * Update the rank-of-sales table for all sold articles
	 */
	void updateRanking( String item_code ) throws SQLException
	{
		// Select ranking for this article
		if ( rankBean.select( new String[]{ item_code } ) )
		{
			rankBean.setInt( "ranking" , rankBean.getInt( "ranking" ) + 1 );

			rankBean.update();
		}
		// Or insert new ones
		else
		{
			rankBean.setString( "item_code" , item_code );
			rankBean.setInt( "ranking" , 1 );

			rankBean.insert();
		}

		// Keep only the top sales in the ranking
		if ( rankBean.getRowCount() > 10 )
		{
			// Get the other articles by ranking
			Cursor rank = rankBean.getCursor(

					"item_code != ?",

					new String[]{ item_code },

					"ranking DESC"
			);

			int ranking = 0;

			// Delete every element after the 10th
			while ( rank.moveToNext() )
			{
				// The current item is excluded from the cursor, so it always survives. At most 10
				// other items are kept, plus this one.
				if ( ++ranking > 10 )
				{
					rankBean.delete( new String[]{ rank.getString( rank.getColumnIndexOrThrow( "item_code" ) ) } );
				}
			}

			rank.close();
		}

	}

	/**
	 * A ticket action done on ensure()
	 *
	 */
	public abstract class TicketAction
	{
		/**
		 * run returns the same result codes as addArticleFromCode: 0 when written, 1 when not.
		 */
		TicketAction()
		{
		}

		/**
		 * Runs the action
		 *
		 * @throws SQLException
		 */
		abstract int run() throws SQLException;
	}

	/**
	 * Return the size of box pack or 1 if default packs is one
	 */
	private int getPackMultiple( String ean ) throws SQLException
	{
		int size = 1;

		SQLBean ean_to_read = new SQLBean( Constants.TABLE_POS_EANS , "codean = ?" );

		if ( ean_to_read.select( new String[]{ ean } , false ) )
		{
			int canmul = ean_to_read.getInt( "canmul" );

			// A canmul of 0 is treated as a box of 1.
			if ( canmul != 0 )
			{
				size = canmul;
			}
		}

		return size;
	}

	/**
	 * Obtain the item code for an ean code
	 */
	public String getItemCodeForEan( String ean ) throws SQLException
	{
		String item_code;

		SQLBean ean_to_read = new SQLBean( Constants.TABLE_POS_EANS , "codean = ?" );

		if ( ean_to_read.select( new String[]{ ean } , false ) )
		{
			item_code = ean_to_read.getString( "item_code" );
		}
		else
		{
			// Falls back to the input, so callers may pass either an EAN or an item code.
			item_code = ean;
		}

		return item_code;
	}

	/**
	 * Retrieve the default quantity for that customer and article
	 */
	private int getCustomerQuantity( String customer_code , String codean ) throws SQLException
	{
		// 0 means the customer has no default quantity for this EAN.
		int quantity = 0;

		SQLBean quantity_bean = new SQLBean(
				Constants.TABLE_CUSTOMER_QUANTITY,
				"customer_code = ? AND codean = ?"
		);

		if ( quantity_bean.select( new String[]{ customer_code, codean }, false ) )
		{
			quantity = quantity_bean.getInt( "quantity" );
		}

		return quantity;
	}

	/**
	 * Add a button to create a customer when allowed
	 */
	private void addNewCustomerButton( SQLEditForm form )
	{
		// Offered only when the customer column is editable and the user holds the authorization.
		if (
				headerBean.isColumnEditable( "codcli" )
						&& UserAuthorizations.checkAuthorized( cartActivity, cartActivity.getAppUser(), cartActivity.getLoginCode(), "cart_new_customer" )
				)
		{
			form.getDialog().setButton( DialogInterface.BUTTON_NEUTRAL, DICConfig.getLabel( "action_new_customer" ), new NewCustomerClickListener( this, form ) );
		}
	}

	/**
	 * Add a button to edit the customer when allowed
	 */
	private void addEditCustomerButton( SQLEditForm form )
	{
		if (
				headerBean.isColumnEditable( "codcli" )
						&& UserAuthorizations.checkAuthorized( cartActivity, cartActivity.getAppUser(), cartActivity.getLoginCode(), "cart_edit_customer" )
				)
		{
			form.getDialog().setButton( DialogInterface.BUTTON_NEUTRAL, DICConfig.getLabel( "action_edit_customer" ), new EditCustomerClickListener( this ) );
		}
	}

	/*
	 * Listeners
	 */

	/**
	 * A class for progress messages that have either a message or a progress
	 */
	class ProgressMessage
	{
		/**
		 * Either a message with a total, which starts a phase, or a bare progress value within the
		 * current phase.
		 */
		String message;
		int total;
		int progress;

		public ProgressMessage( String message, int total )
		{
			this.message = message;
			this.total = total;
		}

		public ProgressMessage( int progress )
		{
			this.message = null;

			this.progress = progress;
		}
	}

	/**
	 * An async task that handle progress dialogs in a standard way
	 */
	abstract class ProgressTask extends AsyncTask
	{

		private ProgressDialog progressDialog;

		public ProgressTask()
		{
		}

		@Override
		protected void onProgressUpdate( Object[] a )
		{
			handleProgress( (ProgressMessage[]) a );
		}

		protected void handleProgress( ProgressMessage... progress )
		{
			updateProgress( progress[0] );
		}

		protected void updateProgress( ProgressMessage progress )
		{
			// A message starts a new phase. It sets the maximum to total and resets progress to 0.
			if ( progress.message != null )
			{
				progressDialog.setCancelable( false );
				progressDialog.setMessage( progress.message );
				progressDialog.setMax( progress.total );
				progressDialog.setProgress( 0 );
			}
			else
			{
				progressDialog.setProgress( progress.progress );
			}
		}

		protected void showProgressDialog()
		{
			// Must be called before any progress update, since updateProgress uses this dialog.
			progressDialog = new ProgressDialog( cartActivity );
			progressDialog.setMessage( "Wait ..." );
			progressDialog.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );
			progressDialog.setIndeterminate( false );
			progressDialog.setMax( 100 );
			progressDialog.setProgress( 0 );
			progressDialog.show();
		}

		protected void dismissProgressDialog()
		{
			if ( progressDialog != null && progressDialog.isShowing() )
			{
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * An editbox for quantity input
	 */
	class QuantityEditText extends EditText
	{
		/**
		 * Four characters at most, so entered quantities stay below 10000.
		 */
		private int maxLength = 4;

		public QuantityEditText( Context ctx )
		{
			super( ctx );

			setSingleLine();
			setKeyListener( NumericKeyListener.getInstance( true , false , ',' ) );
			setGravity( Gravity.RIGHT | Gravity.CENTER_VERTICAL );
			this.setFilters( new InputFilter[]{
					new InputFilter.LengthFilter( maxLength )
			} );
			this.setSelectAllOnFocus( true );
			this.setMinimumWidth( (int) cartActivity.getResources().getDimension( R.dimen.pos_cart_vl_edit_quantity_min_width ) );
		}

		public void setQuantity( int quantity )
		{
			this.setText( String.valueOf( quantity ) );
		}

		public int getQuantity()
		{
			// Blank text reads as 0, and a 0 quantity deletes the line on save.
			return ( getText().toString().trim().length() > 0 ) ? Integer.parseInt( getText().toString() ) : 0;
		}
	}

	/**
	 * Load the lines for a given item. Build also the widget to set a quantity
	 */
	class LineLoadTask extends ProgressTask
	{
		/**
		 * Holds a line item
		 *
		 */
		class LineItem
		{
			String ean;
			String variantCode;
			String variantName;
			String colorCode;
			String colorHex;
			String colorDesc;
			SizeOption size;
			double price;
			double discount;
			int stock;

			/**
			 * Build the lineup from a cursor read
			 *
			 * @param cursor
			 */
			public LineItem( Cursor cursor )
			{
				ean = cursor.getString( cursor.getColumnIndexOrThrow( "codean" ) );
				variantCode = cursor.getString( cursor.getColumnIndexOrThrow( "varlog" ) );

				variantName = cursor.getString( cursor.getColumnIndexOrThrow( "nomvar" ) );

				colorCode = cursor.getString( cursor.getColumnIndexOrThrow( "color_code" ) );

				colorHex = cursor.getString( cursor.getColumnIndexOrThrow( "color_hex" ) );

				colorDesc = cursor.getString( cursor.getColumnIndexOrThrow( "color_desc" ) );

				size = new SizeOption(
						cursor.getString( cursor.getColumnIndexOrThrow( "size_code" ) ),
						cursor.getString( cursor.getColumnIndexOrThrow( "size_desc" ) )
				);

				price = cursor.getDouble( cursor.getColumnIndexOrThrow( "price" ) );
				discount	= cursor.getDouble( cursor.getColumnIndexOrThrow( "discount" ) );

				stock = cursor.getInt( cursor.getColumnIndexOrThrow( "stock" ) );

				// If no color desc is set use color code as desc
				if ( colorDesc == null )
				{
					// The color code stands in when there is no description, so rows still have a
					// label.
					colorDesc = colorCode;
				}
			}

			@Override
			public String toString()
			{
				StringBuilder b = new StringBuilder();

				b.append( "EAN " );
				b.append( ean );
				b.append( " varlog: " );
				b.append( variantCode );
				b.append( " color_code:" );
				b.append( colorCode );
				b.append( " color_hex:" );
				b.append( colorHex );
				b.append( " color_desc:" );
				b.append( colorDesc );
				b.append( " item_size: " );
				b.append( size );

				return b.toString();
			}
		}

		/**
		 * Sizes compare, hash and match by sizeCode only. Ordering is plain string order, so "10"
		 * sorts before "9".
		 */
		class SizeOption implements Comparable
		{
			String sizeCode;
			String sizeDesc;

			@Override
			public int compareTo( Object o1 )
			{
				return compareBySize( (SizeOption) o1 );
			}

			SizeOption( String sizeCode, String sizeDesc )
			{
				this.sizeCode = sizeCode;
				this.sizeDesc = sizeDesc;
			}

			/**
			 * Whether the option has no size code
			 *
			 * @return boolean
			 */
			public boolean isNoSize()
			{
				// A null size code means the variant has no size.
				return sizeCode == null;
			}

			@Override
			public String toString()
			{
				return sizeDesc;
			}

			@Override
			public boolean equals( Object o1 )
			{
				return sizeCode.equals( ( (SizeOption) o1 ).sizeCode );
			}

			@Override
			public int hashCode()
			{
				return sizeCode.hashCode();
			}

			public int compareBySize( SizeOption o1 )
			{
				return sizeCode.compareTo( o1.sizeCode );
			}
		}


		/**
		 * lines, quantityViews and lineBeans are index-aligned. Entry i of each describes the same
		 * EAN, and SaveTicketTask relies on this pairing.
		 */
		private ArrayList lines;

		ArrayList lineBeans;
		ArrayList quantityViews;

		final TicketCart outer = TicketCart.this;

		private String customerCode;

		String itemCode;

		private Vector colorCodes;

		private ArrayList sizes;

		private boolean hasStock;

		/**
		 * Runs on the calling thread. The variant query happens here, so the caller can branch on
		 * lines.size() before the task is executed.
		 */
		public LineLoadTask( String customerCode, String itemCode )
		{
			this.lines = new ArrayList();
			this.lineBeans = new ArrayList();
			this.quantityViews = new ArrayList();
			this.colorCodes = new Vector();
			this.sizes = new ArrayList();
			this.customerCode = customerCode;
			this.itemCode = itemCode;

			// Load sizes and colors
			if ( hasStock = Constants.existsTable( cartActivity.getContentResolver() , Constants.TABLE_POS_STOCK ) )
			{
				Cursor cursor = cartActivity.getContentResolver().query(
						Constants.tableUri(
								Constants.tableOf( Constants.TABLE_POS_EANS ) +
										" LEFT JOIN " + Constants.tableOf( Constants.TABLE_POS_STOCK ) + " ON " + Constants.tableOf( Constants.TABLE_POS_EANS ) +".codean = " + Constants.tableOf( Constants.TABLE_POS_STOCK ) + ".codean" +
										" LEFT JOIN " + Constants.tableOf( Constants.TABLE_POS_COLORS ) + " ON " + Constants.tableOf( Constants.TABLE_POS_EANS ) +".color_code=" + Constants.tableOf( Constants.TABLE_POS_COLORS ) + ".color_code" +
										" LEFT JOIN " + Constants.tableOf( Constants.TABLE_POS_SIZES ) + " ON " + Constants.tableOf( Constants.TABLE_POS_EANS ) +".size_code=" + Constants.tableOf( Constants.TABLE_POS_SIZES )+ ".size_code"
						),
						new String[]{
								Constants.tableOf( Constants.TABLE_POS_EANS )+ ".*",
								Constants.tableOf( Constants.TABLE_POS_STOCK )+ ".stock",
								Constants.tableOf( Constants.TABLE_POS_COLORS )+ ".*",
								Constants.tableOf( Constants.TABLE_POS_SIZES )+ ".*"
						},
						Constants.columnName( Constants.TABLE_POS_EANS, "item_code" ) + " = ?",
						new String[]{ itemCode } ,
						"color_code,size_code"
				);

				while ( cursor.moveToNext() )
				{
					LineItem li = new LineItem( cursor );

					lines.add( li );

					this.quantityViews.add( new QuantityEditText( cartActivity ) );
				}

				cursor.close();

			}
			// Load lines without stock info
			else
			{
				// Without a stock table, a constant 0 stock column is selected so that LineItem
				// can read "stock" in both layouts.
				Cursor cursor = cartActivity.getContentResolver().query(
						Constants.tableUri(
								Constants.tableOf( Constants.TABLE_POS_EANS ) +
										" LEFT JOIN " + Constants.tableOf( Constants.TABLE_POS_COLORS ) + " ON " + Constants.tableOf( Constants.TABLE_POS_EANS ) +".color_code=" + Constants.tableOf( Constants.TABLE_POS_COLORS ) + ".color_code" +
										" LEFT JOIN " + Constants.tableOf( Constants.TABLE_POS_SIZES ) + " ON " + Constants.tableOf( Constants.TABLE_POS_EANS ) +".size_code=" + Constants.tableOf( Constants.TABLE_POS_SIZES )+ ".size_code"
						),
						new String[]{
								Constants.tableOf( Constants.TABLE_POS_EANS )+ ".*",
								"0 stock",
								Constants.tableOf( Constants.TABLE_POS_COLORS )+ ".*",
								Constants.tableOf( Constants.TABLE_POS_SIZES )+ ".*"
						},
						Constants.columnName( Constants.TABLE_POS_EANS, "item_code" ) + " = ?",
						new String[]{ itemCode } ,
						"color_code,size_code"
				);

				while ( cursor.moveToNext() )
				{
					LineItem li = new LineItem( cursor );

					lines.add( li );

					this.quantityViews.add( new QuantityEditText( cartActivity ) );
				}

				cursor.close();
			}

			// The progress dialog is only needed when the variant picker will be shown, which is
			// the case with more than one line.
			if ( this.lines.size() > 1 )
			{
				showProgressDialog();
			}
		}

		@Override
		protected Object doInBackground( Object[] params )
		{
			return loadLines( (Void[]) params );
		}

		protected Exception loadLines( Void... params )
		{
			publishProgress( new ProgressMessage[]{ new ProgressMessage( "Loading" , this.lines.size() ) } );

			Exception exception = null;

			try
			{
				// Fill sizes if any
				for ( LineItem line: (Iterable<LineItem>) this.lines )
				{
					// Skip nosizes and repeated sizes
					if ( !line.size.isNoSize() && !this.sizes.contains( line.size ) )
					{
						// Lines without a size code are left out of the column list. This also
						// keeps null codes out of the sort below.
						this.sizes.add( line.size );
					}

					/*
					 * Then fill colors
					 */
					if ( line.colorCode != null && !this.colorCodes.contains( line.colorCode ) )
					{
						this.colorCodes.add( line.colorCode );
					}
				}

				// Sort the sizes set
				Collections.sort( this.sizes );

				// If there are colors, sort in placing colors together
				for ( int c = 0; c < this.colorCodes.size() - 1; c++ )
				{
					String color = (String) this.colorCodes.get( c );

					if ( !color.equals( (String) this.colorCodes.get( c + 1 ) ) )
					{
						int matched = this.colorCodes.indexOf( color, c + 1 );

						if ( matched > c )
						{
							this.colorCodes.add( c + 1, this.colorCodes.remove( matched ) );
							this.lines.add( c + 1, this.lines.remove( matched ) );
						}
					}
				}

				// Read the eans already in the ticket
				Cursor cursor = cartActivity.getContentResolver().query(
						Constants.TABLE_TICKETL_OPEN,
						new String[]{
								"codean"
						},
						Constants.TABLE_TICKET_NUMBER_MATCH,
						buildTicketKey()
						,
						null
				);

				// EANs already in the ticket are collected once. The per-variant select below then
				// runs only for those.
				TreeSet eans_in_ticket = new TreeSet();

				while ( cursor.moveToNext() )
				{
					eans_in_ticket.add( cursor.getString( 0 ) );
				}

				cursor.close();

				for ( int i = 0; i < lines.size(); i++ )
				{
					publishProgress( new ProgressMessage[]{ new ProgressMessage( i ) } );

					// Get a cloned updater
					LineItem line = (LineItem) this.lines.get( i );

					QuantityEditText quantityView = (QuantityEditText) this.quantityViews.get( i );

					SQLBean lineBean = new SQLBean( TicketCart.this.lineBean );

					boolean fetched;
					int quantity = 0;

					quantityView.setQuantity( quantity );

					String ean = line.ean;

					// Read if we have a line
					if (
							eans_in_ticket.contains( ean )
									&& ( fetched = lineBean.select( buildLineKey( ean, line.price, line.discount ) ) )
							)
					{
						// An existing line pre-fills its quantity box. Otherwise the customer's
						// default quantity may be used further down.
						quantity = lineBean.getInt( "cantid_1" );

						quantityView.setText( String.valueOf( quantity / getPackMultiple( ean ) ) );
					}
					else
					{
						fetched = false;
					}

					lineBean.setString( "codean", ean );

					String description = line.variantCode;

					String variant_name = StringUtils.nullIfBlank( line.variantName );

					if ( variant_name != null )
					{
						description = variant_name;
					}

					// The stock count appears in the label only when a stock table exists.
					String stock_text = hasStock ? String.valueOf( line.stock ) + " u" : "";

					lineBean.setColumnLabel(
							"cantid_1" ,
							description
							+ " (" + SQLBean.getNumberFormat().format( line.price )
							+ POSConfig.getString( "currency_symbol" ) + ")"
							+ " "
							+ stock_text
					);

					// The customer default pre-fills only EANs that have no line in the ticket.
					if ( !fetched && customerCode != null )
					{
						int default_quantity = getCustomerQuantity( customerCode , ean );

						if ( default_quantity > 0 )
						{
							quantityView.setText( String.valueOf( default_quantity ) );
						}
					}

					lineBeans.add( lineBean );

					// Mark quantities without enough stock
					if ( hasStock )
					{

						// Quantities are shown in the error color when there is no stock or when
						// the line already asks for more than the stock.
						if (
								line.stock == 0
										|| line.stock - quantity < 0
								)
						{
							quantityView.setTextColor( ERROR_COLOR );
						}
					}
				}

				// Select item description from pos_items
				itemBean.select( new String[]{ itemCode } );
			}
			catch ( Exception e )
			{
				// Exceptions are returned to onPostExecute rather than thrown, so they are
				// reported on the UI thread.
				exception = e;
			}

			return exception;
		}


		@Override
		protected void onPostExecute( Object result )
		{
			onLinesLoaded( (Exception) result );
		}

		protected void onLinesLoaded( Exception exception )
		{
			// The dialog is dismissed whether loading failed or not.
			dismissProgressDialog();

			if ( exception != null )
			{
				LogUtils.showErrorDialog( cartActivity, "onPostExecute", exception, false );
			}
			else
			{
				try
				{
					buildDialog();
				}
				catch ( Exception e )
				{
					LogUtils.showErrorDialog( cartActivity, "onPostExecute", e, false );
				}
			}
		}

		/**
		 * Build a popup show that will allow to choose a variant, sizes and quantities
		 */
		private void buildDialog()
		{
			final int margin = 5;

			String item_desc = itemBean.getString( "item_desc" );

			// Show other colors and sizes available
			updateProgress( new ProgressMessage( "Building form" , this.lines.size() ) );

			// Set up the table to host colors as rows and sizes as columns
			TableLayout table = new TableLayout( cartActivity );
			table.setId( R.id.pos_cart_vl_edit_dialog );
			table.setPadding( (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, margin, cartActivity.getResources().getDisplayMetrics() ), (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, margin, cartActivity.getResources().getDisplayMetrics() ), (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, margin, cartActivity.getResources().getDisplayMetrics() ), (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP,
					margin,
					cartActivity.getResources().getDisplayMetrics()
			) );

			// Add a first row of sizes header
			if ( sizes.size() > 0 )
			{
				TableRow titleRow = new TableRow( cartActivity );

				TextView headerView = new TextView( cartActivity );

				headerView.setText( "" );

				titleRow.addView( headerView );

				// Add the size row
				for ( SizeOption size: (Iterable<SizeOption>) sizes )
				{
					TextView sizeView = new TextView( cartActivity );
					sizeView.setGravity( Gravity.CENTER );

					sizeView.setText( size.sizeDesc );

					titleRow.addView( sizeView );
				}

				table.addView( titleRow , TableLayout.LayoutParams.MATCH_PARENT , TableLayout.LayoutParams.WRAP_CONTENT );
			}

			final int min_quantity_width = (int) cartActivity.getResources().getDimension( R.dimen.pos_cart_vl_edit_quantity_min_width );
			TableRow row = null;
			EditText quantityView;
			String current_color = null;
			boolean show_colors = POSConfig.getBoolean( "show_color_desc" );

			// Build quantity holders
			for ( int i = 0; i < this.lines.size(); i++ )
			{
				updateProgress( new ProgressMessage( i ) );

				// Retrieve item line
				LineItem item = (LineItem) this.lines.get( i );

				// Also the text box for quantities
				quantityView = (EditText) this.quantityViews.get( i );

				String color = item.colorDesc;
				SizeOption size = item.size;

				// A line with no color and no size gets a row of its own holding only the quantity
				// box. It keeps the current color, so the next colored line still compares against
				// it.
				if ( color == null && size == null )
				{
					// Quantity only view
					row = new TableRow( cartActivity );
					row.setPadding( (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, margin, cartActivity.getResources().getDisplayMetrics() ), (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, margin, cartActivity.getResources().getDisplayMetrics() ), (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, margin, cartActivity.getResources().getDisplayMetrics() ), (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP,
							margin,
							cartActivity.getResources().getDisplayMetrics()
					) );

					table.addView( row );

					// If there is a quantity box add to the cell otherwise no
					row.addView( quantityView );

					// Keep the current color
					color = current_color;
				}
				else
				{
					// Means a color has changed or is the first row
					if ( row == null || ( color != null && !color.equals( current_color ) ) )
					{
						// Add a table row
						row = new TableRow( cartActivity );
						row.setPadding( (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, margin, cartActivity.getResources().getDisplayMetrics() ), (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, margin, cartActivity.getResources().getDisplayMetrics() ), (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, margin, cartActivity.getResources().getDisplayMetrics() ), (int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP,
								margin,
								cartActivity.getResources().getDisplayMetrics()
						) );
						row.setGravity( Gravity.CENTER_VERTICAL );

						// A new row starts whenever the color description changes. Lines arrive
						// ordered by color_code, size_code, so each color forms one row.
						table.addView( row );

						// Add the first cell with color layout
						if ( item.colorHex != null )
						{
							ColorSwatchView colorView = new ColorSwatchView( cartActivity, item.colorHex, show_colors ? item.colorDesc : null , false );

							colorView.setMinimumWidth( min_quantity_width );

							row.addView( colorView );
						}
						else
						{
							row.addView( new TextView( cartActivity ) );
						}
					}

					// Add to the row a cell with
					int position = size.isNoSize() ? -1 : sizes.indexOf( size );

					// Insert the cell when not the right position
					while ( row.getChildCount() - 1 < position )
					{
						// Add an empty space
						Space emptySpace = new Space( cartActivity );

						emptySpace.setEnabled( false );

						// Cell 0 of a row holds the color swatch, and cell k+1 holds size k. Empty
						// Spaces pad the row up to the item's size column. For example, with sizes
						// S, M, L, an L item in a fresh row gets two Spaces first. A size not in
						// the list (index -1) is simply appended.
						row.addView( emptySpace );
					}

					// Then add the cell
					row.addView( quantityView , min_quantity_width , ViewGroup.LayoutParams.WRAP_CONTENT );
				}

				current_color = color;
			}

			// Now display the cart form
			AlertDialog.Builder alert = new AlertDialog.Builder( cartActivity );

			alert.setMessage( item_desc != null ? item_desc : itemCode );
			alert.setCancelable( false );
			alert.setPositiveButton( DICConfig.getLabel( "action_ok" ), new ConfirmClickListener( this ) );
			alert.setNegativeButton( DICConfig.getLabel( "action_cancel" ), new CancelClickListener( this ) );

			// Add a vertical view to scroll
			ScrollView vScrollView = new ScrollView( cartActivity );

			// Use horizontal scrolling if there are more sizes
			if ( sizes.size() > 0 )
			{
				// The horizontal scroll is needed only when there are size columns.
				HorizontalScrollView scrollView = new HorizontalScrollView( cartActivity );
				scrollView.addView( table, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
				vScrollView.addView( scrollView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
			}
			else
			{
				vScrollView.addView( table , ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT );
			}

			alert.setView( vScrollView );

			alert.show();
		}

	}

	class SaveTicketTask extends ProgressTask
	{

		private String customerCode;
		private ArrayList beans;
		private ArrayList quantityViews;

		public SaveTicketTask( String customerCode, ArrayList beans, ArrayList quantityViews )
		{
			this.customerCode = customerCode;
			this.beans = beans;
			this.quantityViews = quantityViews;

			showProgressDialog();
		}

		@Override
		protected Object doInBackground( Object[] params )
		{
			return saveLines( (Void[]) params );
		}

		protected Exception saveLines( Void... params )
		{
			Exception exception = null;

			try
			{
				// Lines whose box holds 0 are deleted here. Non-zero lines are written after the
				// task finishes, in onSaveFinished.
				publishProgress( new ProgressMessage[]{ new ProgressMessage( "Saving ticket", this.beans.size() ) } );

				for ( int i = 0; i < this.beans.size(); i++ )
				{
					publishProgress( new ProgressMessage[]{ new ProgressMessage( i ) } );

					SQLBean bean = (SQLBean) this.beans.get( i );

					QuantityEditText quantityView = (QuantityEditText) this.quantityViews.get( i );

					// Remove lines set to a zero quantity
					if ( quantityView.getQuantity() == 0 )
					{
						bean.delete();
					}
				}
			}
			catch ( Exception e )
			{
				exception = e;
			}

			return exception;
		}


		@Override
		protected void onPostExecute( Object result )
		{
			onSaveFinished( (Exception) result );
		}

		protected void onSaveFinished( Exception exception )
		{
			dismissProgressDialog();

			if ( exception != null )
			{
				LogUtils.showErrorDialog( cartActivity, "onPostExecute", exception, false );
			}
			else
			{
				try
				{
					for ( int i = 0; i < this.beans.size(); i++ )
					{
						SQLBean bean = (SQLBean) this.beans.get( i );

						int quantity = ( (QuantityEditText) this.quantityViews.get( i ) ).getQuantity();

						// add is false, so the entered quantity replaces the line's quantity
						// instead of adding to it. update_view is false, so totals are refreshed
						// once after the loop.
						if ( quantity != 0 )
						{
							insertArticleLine(
									customerCode ,
									bean.getString( "codean" ),
									false,
									quantity ,
									false
							);
						}
					}

					// Update totals
					refreshTotals( true );
				}
				catch ( Exception e )
				{
					LogUtils.showErrorDialog( cartActivity, "onPostExecute", e, false );
				}
			}
		}
	}

	/**
	 * Pause current ticket and recall the open tickets if any
	 */
	public void pauseTicket() throws SQLException
	{
		LogUtils.debug( this , "ticketPause" , "Ticket " + getTicketNumber() + " paused" );

		// Only update if the page has a ticket number
		if ( getTicketNumber() != 0 )
		{
			// The header is cleared before getSeries, so with number 0 the series falls back to
			// the header default or "0".
			headerBean.clear();
			headerBean.clearSelection();

			documentTypeView.setText( "" );

			setActiveTicket( Constants.TABLE_TICKETH_OPEN , getSeries() , 0 );

			// true keeps the stored open tickets paused: the list is only consulted, not shown.
			showOpenTicketsIfAny( true );
		}
		else
		{
			showOpenTicketsIfAny( false );
		}
	}

	/**
	 * Recall the print tickets
	 */
	public void recallTicket()
	{
		LogUtils.debug( this , "ticketRecall" , "Ticket " + getTicketNumber() + " paused" );

		try
		{
			// Print tickets open read-only, because setActiveTicket puts print tables in
			// non-editable mode.
			new TicketListLayout(
					cartActivity,
					this,
					Constants.TABLE_TICKETH_PRINT , Constants.TABLE_TICKETL_PRINT
			).show( cartActivity );
		}
		catch ( Exception e1 )
		{
			LogUtils.showErrorDialog( cartActivity , "ticketRecall" , e1 , true );
		}
	}

	/**
	 * Close the current ticket and clear the cart
	 */
	public void saveTicket( boolean has_source_doc ) throws SQLException
	{
		// The ticket is closed under the current series and number, and the cart is cleared
		// afterwards.
		CartTicketUtils.closeTicket( headerBean , cartActivity.getTermId() , getSeries() , getTicketNumber() , has_source_doc );

		// Clear header bean
		clearCart();
	}

	/**
	 * Clear the header and show a 0 total
	 */
	public void clearCart()
	{
		this.headerBean.clear();

		this.headerBean.clearSelection();

		showTotal( 0 );

		// Reset entries without need to query (empty cursor)
		cartActivity.getCartAdapter().clear();

		if ( cartActivity.getGarticulAdapter() != null )
		{
			cartActivity.getGarticulAdapter().changeCursor( null );
		}

	}

	/**
	 * Empty the request tables and copy the open ticket to them
	 */
	public void copyOpenToRequest() throws SQLException
	{
		// The request tables are emptied completely, so they hold at most the one ticket copied
		// here.
		new SQLBean( Constants.TABLE_TICKETH_REQUEST ).delete();
		new SQLBean( Constants.TABLE_TICKETL_REQUEST ).delete();

		// Copy backups (a matching row)
		new SQLBean(
				Constants.TABLE_TICKETH_OPEN ,
				Constants.TABLE_TICKET_NUMBER_MATCH
		).copyTo(
				Constants.TABLE_TICKETH_REQUEST ,
				buildTicketKey()
		);

		new SQLBean(
				Constants.TABLE_TICKETL_OPEN ,
				Constants.TABLE_TICKET_NUMBER_MATCH
		).copyTo(
				Constants.TABLE_TICKETL_REQUEST ,
				buildTicketKey()
		);
	}

	/**
	 * Restore the requested tickets to open tables and empty request tables
	 */
	public String resumeRequestedTicket() throws SQLException
	{
		SQLBean open_table;


		// The open rows of this ticket are deleted before the backups are copied back, so no
		// duplicate rows of the same key remain.
		new SQLBean(
				Constants.TABLE_TICKETH_OPEN ,
				Constants.TABLE_TICKET_NUMBER_MATCH
		).delete( buildTicketKey() );

		new SQLBean(
				Constants.TABLE_TICKETL_OPEN ,
				Constants.TABLE_TICKET_NUMBER_MATCH
		).delete( buildTicketKey() );

		// Restore backups
		open_table = new SQLBean(
				Constants.TABLE_TICKETH_REQUEST ,
				Constants.TABLE_TICKET_NUMBER_MATCH
		);

		// The request table is emptied right after its rows are copied back.
		open_table.copyTo(
				Constants.TABLE_TICKETH_OPEN , buildTicketKey()
		);

		// Empty request table
		open_table.delete();

		open_table = new SQLBean(
				Constants.TABLE_TICKETL_REQUEST ,
				Constants.TABLE_TICKET_NUMBER_MATCH
		);

		open_table.copyTo(
				Constants.TABLE_TICKETL_OPEN , buildTicketKey()
		);
		open_table.delete();

		// Update totals
		refreshTotals( true );

		// Then select destination row for getting comments
		headerBean.select( buildTicketKey(), true );

		// The header is re-selected after the copy, so the comment comes from the restored row.
		return headerBean.getString( "coment" );
	}

	public void setActiveTicket( Uri tableUri, String serie , int number ) throws SQLException
	{
		// Any URI other than the open header puts both beans on the print tables and makes the
		// cart read-only.
		if (
				tableUri == Constants.TABLE_TICKETH_OPEN
				)
		{
			headerBean.setUri( Constants.TABLE_TICKETH_OPEN );
			lineBean.setUri( Constants.TABLE_TICKETL_OPEN );

			headerBean.setEditable( true );
			lineBean.setEditable( true );
			cartActivity.setEditable( true );
		}
		else
		{
			headerBean.setUri( Constants.TABLE_TICKETH_PRINT );
			lineBean.setUri( Constants.TABLE_TICKETL_PRINT );

			headerBean.setEditable( false );
			lineBean.setEditable( false );
			cartActivity.setEditable( false );
		}

		LogUtils.debug( this, "setActiveTicket", "ticket set to " + number + "serie:" + serie );

		// serie and numero are set before the select, because buildTicketKey and getSeries read
		// them from the header.
		headerBean.setString( "serie", serie );
		headerBean.setInt( "numero", number );

		headerBean.getColumnView( "numero" ).setEnabled( number != 0 );

		// Load the ticket header when it has a number
		if ( number != 0 )
		{
			// Refresh "fecini" for open tickets
			if ( headerBean.select( buildTicketKey(), false ) )
			{
				// Activating an open ticket resets its fecini to the current time.
				if ( tableUri == Constants.TABLE_TICKETH_OPEN )
				{
					headerBean.updateLong( "fecini" , System.currentTimeMillis() );
				}
			}

			// Ensure ticket document selection
			documentTypeBean.select(
					new String[]{ headerBean.getString( "tipdoc" ) },
					true
			);

			// The document type row is selected before setupDocumentRequirements, which reads its
			// flags.
			setupDocumentRequirements();
		}
		else
		{
			// A null numero makes getTicketNumber return 0, meaning no ticket.
			headerBean.setString( "numero", null );

		}

		// The cart adapter can still be missing early in setup. Totals are refreshed regardless.
		if ( cartActivity.getCartAdapter() != null )
		{
			// And change the cursor
			cartActivity.getCartAdapter().loadItems(
					cartActivity,
					lineBean,
					new String[]{
							POSConfig.getString( "terminal_id" ),
							getSeries(),
							String.valueOf( getTicketNumber() )
					}
			);

			if ( cartActivity.getGarticulAdapter() != null && cartActivity.getViewMode() == CartActivity.VIEW_CART )
			{
				cartActivity.getGarticulAdapter().reset();
			}
		}
		else
		{
			LogUtils.debug( this, "setActiveTicket", "CartCursor is not already set (CompactStyle init?)" );
		}

		// This must refresh line properties always
		refreshTotals( false );
	}

	/**
	 * @return 0 on error or number creation is canceled or the new ticket number if success
	 */
	public int createTicketNumber() throws SQLException
	{
		// Returns 0 when the header still has empty required columns. In that case a form is shown
		// and no number is taken from the generator.
		int number = 0;

		// The series comes from the selected document type, not from the header default.
		String serie = documentTypeBean.getString( "serie" );

		headerBean.setString( "hardware_id" , hardwareId.toString() );
		headerBean.setString( "terminal_id" , cartActivity.getTermId() );
		headerBean.setString( "login_code" , cartActivity.getLoginCode() );
		headerBean.setString( "serie" , serie );
		headerBean.setInt( "estado" , 0 );
		headerBean.setString( "tipdoc" , headerBean.getDefault( "tipdoc" ) );
		headerBean.setLong( "fecini" , System.currentTimeMillis() );

		if ( headerBean.hasEmptyRequiredOrNonNullColumns() )
		{
			SQLEditForm editForm = headerBean.getEditForm(
					cartActivity,
					DICConfig.getLabel( "cart_new_order" ),
					false
			);

			addNewCustomerButton( editForm );

			editForm.show();
		}
		else
		{
			// A number is drawn only when the header is complete, and the header row is inserted
			// with it at once.
			number = this.ticketNumberSource.nextNumber( serie );

			headerBean.setInt( "numero", number );

			headerBean.insert();
		}

		return number;
	}

	/**
	 * Check that we have tickets open and, unless pausing, show them to the user
	 *
	 * @return true when the open tickets are shown
	 */
	public boolean showOpenTicketsIfAny( boolean pause_open_tickets )
	{
		// With no open tickets, the cart is reset to an unnumbered ticket.
		boolean show_cart = false;

		try
		{
			TicketListLayout openTicketLayout = new TicketListLayout( cartActivity, this, Constants.TABLE_TICKETH_OPEN, Constants.TABLE_TICKETL_OPEN );

			int size = openTicketLayout.getSize();

			// Dispatch open tickets if we don't want to pause stored open tickets
			if ( size > 0 )
			{
				// Returns true only when the open ticket list is actually shown.
				if ( !pause_open_tickets )
				{
					openTicketLayout.show( cartActivity );

					show_cart = true;
				}
			}
			// If no open tickets just clear selected values and zero number
			else
			{
				// Change display to avoid sending existent records to open
				setActiveTicket( Constants.TABLE_TICKETH_OPEN, getSeries(), 0 );
			}
		}
		catch ( Exception e1 )
		{
			LogUtils.showErrorDialog( cartActivity, "showTicketsOpenIfAny", e1, true );

			show_cart = false;
		}


		return show_cart;
	}

	/**
	 * Calculate ticket total and whether it has lines
	 *
	 */
	public void refreshTotals( boolean update_cart_listviews )
	{
		double total = 0;
		boolean has_lines = false;

		// SUM(cantid_1) counts units, not rows. Lines of +2 and -2 sum to 0, and the ticket is
		// then flagged as having no lines.
		Cursor totals = cartActivity.getContentResolver().query(
				lineBean.getUri(),
				new String[]{
						"SUM(impnet) total, SUM(cantid_1) items"
				},
				Constants.TABLE_TICKET_NUMBER_MATCH,
				buildTicketKey(),
				null
		);

		if ( totals.moveToNext() )
		{
			total = totals.getDouble( totals.getColumnIndexOrThrow( "total" ) );

			// Whether the ticket has any items
			has_lines = totals.getInt( totals.getColumnIndexOrThrow( "items" ) ) != 0;
		}

		totals.close();

		// Stored as the text "true" or "false".
		headerBean.setAttribute( "HAS_LINES", String.valueOf( has_lines ) );

		// Show total
		showTotal( total );

		if ( update_cart_listviews )
		{
			if ( cartActivity.getCartAdapter() != null )
			{
				cartActivity.getCartAdapter().refresh();
			}

			CartCursorAdapter garticulAdapter = cartActivity.getGarticulAdapter();

			if ( garticulAdapter != null )
			{
				garticulAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Show the total price
	 *
	 */
	private void showTotal( double total )
	{
		String total_text = SQLBean.getNumberFormat().format( total , 2 , 2 );

		total_text += POSConfig.getString( "currency_symbol" );

		cartActivity.setTotalCartView( total_text );

		// The same total text is sent to the customer display.
		CustomerDisplay.getInstance().logEvent( cartActivity , total_text );
	}

	/**
	 * Observable that always reports a change, notified when the ticket is updated
	 */
	public class TicketObservable extends Observable
	{

		/**
		 * @see java.util.Observable#hasChanged()
		 */
		@Override
		public boolean hasChanged()
		{
			// java.util.Observable notifies only when hasChanged is true. Always returning true
			// makes every notifyObservers call reach the observers without setChanged.
			return true;
		}
	}
}
