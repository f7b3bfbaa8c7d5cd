/*
 * Helpers for the POS cart's ticket lifecycle: gradient backgrounds for cart views, checks on
 * headers, lines and payments before closing, invoice numbering, stock checks and adjustment,
 * customer rate lookup, and upkeep of EAN prices and old printed tickets. A ticket is a header
 * (ticketh), its lines (ticketl) and its payments (ticketc), all keyed by terminal_id, serie and
 * numero. closeTicket copies all three from the open tables to the close and print tables and then
 * deletes the open rows. Checks combine SQLBean required-column tests with optional named scripts
 * run by ScriptRunner, and most reads go through a ContentResolver with SQL fragments built from
 * Constants table names.
 */
package talverix.android.apps.modules.pos.cart.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.widget.Toast;

import talverix.android.apps.Constants;
import talverix.android.apps.MainActivityBase;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.config.POSConfig;
import talverix.android.apps.modules.pos.ticket.SerialNumberGenerator;
import talverix.android.apps.script.ScriptRunner;
import talverix.android.apps.sql.SQLBean;
import talverix.android.apps.startup.LoaderTask;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class CartTicketUtils {
        
	/**
	 * Each colors array pairs index by index with the positions array below it, giving stop
	 * offsets from 0 (top) to 1 (bottom) for a LinearGradient, so the two lengths must match.
	 */
	private static final int[] darkColors={Color.parseColor("#2f2f2f"),Color.parseColor("#3a3a3a"),Color.parseColor("#797979"),Color.parseColor("#5a5a5a"),Color.parseColor("#393939"),Color.parseColor("#1f1f1f"),Color.BLACK,Color.parseColor("#1a1a1a"),Color.parseColor("#343434")};
	private static final float[] darkPositions=new float[]{0.025f,0.05f,0.075f,0.1f,0.34f,0.48f,0.92f,0.95f,1.0f};

	private static final int[] grayColors={Color.parseColor("#747577"),Color.parseColor("#454648"),Color.parseColor("#464646"),Color.parseColor("#4d4d4d"),Color.parseColor("#515151"),Color.parseColor("#5c5c5c"),Color.parseColor("#686868"),Color.parseColor("#6e6e6e"),Color.parseColor("#717171"),Color.parseColor("#4e4e4e")};
	private static final float[] grayPositions=new float[]{0.0344f,0.689f,0.103f,0.206f,0.31f,0.55f,0.724f,0.862f,0.96f,1.0f};
	
	private static final int[] lightColors={Color.parseColor("#e3e3e3"),Color.parseColor("#dfdfdf"),Color.parseColor("#d2d2d2"),Color.parseColor("#bcbcbc"),Color.parseColor("#a4a4a4"),Color.parseColor("#9d9ea0"),Color.parseColor("#eeeff1"),Color.parseColor("#b9babc")};
	private static final float[] lightPositions=new float[]{0.0f,0.22f,0.44f,0.66f,0.88f,0.955f,0.977f,1.0f};
	
	private static final int[] paleColors={Color.parseColor("#f3f4f6"),Color.parseColor("#f3f3f3"),Color.parseColor("#f4f4f4"),Color.parseColor("#f2f2f2"),Color.parseColor("#f2f2f2"),Color.parseColor("#bcbcbc")};
	private static final float[] palePositions=new float[]{0.0f,0.66f,0.88f,0.955f,0.977f,1.0f};

	private static final int[] transparentColors={Color.parseColor("#CC000000"),Color.parseColor("#44000000"),Color.parseColor("#33000000"),Color.parseColor("#11000000"),Color.parseColor("#00000000"),Color.parseColor("#11000000"),Color.parseColor("#33000000"),Color.parseColor("#44000000"),Color.parseColor("#CC000000")};
	private static final float[] transparentPositions=new float[]{0.0f,0.1f,0.2f,0.4f,0.5f,0.6f,0.8f,0.9f,1.0f};
	
	/**
	 * The light and pale variants only choose which stop table goes to createGradient, and each
	 * call returns a new drawable.
	 */
	public static Drawable createLightGradient() {
		return createGradient(lightColors,lightPositions);
	}
	
	public static Drawable createPaleGradient() {
		return createGradient(paleColors,palePositions);
	}

	public static Drawable createGradient(int[] colors,float[] positions) {
		final PaintDrawable drawable = new PaintDrawable();
		final GradientShaderFactory factory = new GradientShaderFactory(colors,positions);

		// The rectangle gets a radius of 2 for all eight values (x and y for each of the four
		// corners), and the shader factory supplies the fill, rebuilt for the drawable's height
		// whenever its bounds change.
		drawable.setShape(new RectShape());
		drawable.setCornerRadii(new float[]{
				2, 2, 2, 2, 2, 2,2,2
		});

		drawable.setShaderFactory(factory);

		return drawable;
	}
	
	// Check scripted validation
	public static boolean canCloseTicket(Activity activity,SQLBean ticketh) {
        // Only an explicit Boolean false from the ticketh.close script blocks closing. A null or
        // non-Boolean result falls through to the payment check, unlike validateTicketHeader,
        // where a non-Boolean result fails.
        ScriptRunner scriptRunner=ScriptRunner.getInstance(activity);
        if (scriptRunner.hasScript("ticketh.close")) {
        	Object result=scriptRunner.execute(activity, ticketh, "ticketh.close", null);
        	if (result instanceof Boolean && !((boolean)result))
        		return false;        		
        }
        
		// Also validate payments
		return validatePaymentMethods(activity,ticketh);
	}
	
	/**
	 * Shows a toast and returns false when card or check payments would overpay the ticket, while
	 * cash is summed but never limited here. The total comes from the impnet sum of the open
	 * lines, and the payments from the open ticketc rows with the same terminal, serie and numero.
	 */
	public static boolean validatePaymentMethods(Activity activity,SQLBean ticketh) {
		
		// Check that card and check payments do not exceed the ticket total
		String terminal_id=ticketh.getString("terminal_id");
		String serial_id=ticketh.getString("serie");
		// numero is passed as text because selection arguments are strings.
		String number_id=String.valueOf(ticketh.getInt("numero"));
		
		// Get totals from ticketl
		String[] columns=new String[]{"ROUND(SUM(impnet),2) neto"};
		Cursor cursor=activity.getContentResolver().query(Constants.TABLE_TICKETL_OPEN,columns,"terminal_id = ? AND serie = ? AND numero = ?",new String[]{terminal_id,serial_id,number_id},null);
		double total=0;
		// With no lines the total stays 0, so any card or check amount fails the checks below.
		if (cursor.moveToNext()) {
			total=cursor.getDouble(cursor.getColumnIndexOrThrow("neto"));
		}
		cursor.close();
		
		// Get payment methods and accumulate grouping by payment type
		columns=new String[]{"SUM(pay_amount) pay_amount, pay_type"};
		// The selection text ends with a GROUP BY on pay_type, so each cursor row is one payment
		// type with its summed amount. Any type other than CASH or CARD is counted as check.
		cursor=activity.getContentResolver().query(Constants.TABLE_TICKETC_OPEN,columns,Constants.tableOf(Constants.TABLE_TICKETC_OPEN)+".terminal_id  = ? AND "+Constants.tableOf(Constants.TABLE_TICKETC_OPEN)+".serie  = ? AND "+Constants.tableOf(Constants.TABLE_TICKETC_OPEN)+".numero = ? )  GROUP BY ( pay_type",new String[]{terminal_id,serial_id,number_id},null);
		double totalPayLias=0;
		double totalPayCard=0;
		double totalPayCheck=0;
		while (cursor.moveToNext()) {
			if (cursor.getString(cursor.getColumnIndexOrThrow("pay_type")).equals("CASH"))
				totalPayLias+=cursor.getDouble(cursor.getColumnIndexOrThrow("pay_amount"));
			else if (cursor.getString(cursor.getColumnIndexOrThrow("pay_type")).equals("CARD"))
				totalPayCard+=cursor.getDouble(cursor.getColumnIndexOrThrow("pay_amount"));
			else totalPayCheck+=cursor.getDouble(cursor.getColumnIndexOrThrow("pay_amount"));
		}
		cursor.close();
		
		// Round totals to two decimals
		BigDecimal totalDecimal=BigDecimal.valueOf(total).setScale(2,RoundingMode.HALF_UP);
		BigDecimal.valueOf(totalPayLias).setScale(2,RoundingMode.HALF_UP);
		BigDecimal payCard=BigDecimal.valueOf(totalPayCard).setScale(2,RoundingMode.HALF_UP);
		BigDecimal payCheck=BigDecimal.valueOf(totalPayCheck).setScale(2,RoundingMode.HALF_UP);
		
		// Check pay does not exceed total
		boolean valid=true;
		// Card and check may each cover at most what the other leaves of the total. With a total
		// of 50.00, check 20.00 and card 40.00, 40.00 > 30.00, so card is rejected. Only the first
		// failing rule shows a toast.
		if (payCard.compareTo(BigDecimal.ZERO)>0 && payCard.compareTo(totalDecimal.subtract(payCheck))>0) {
			Toast.makeText(activity,"Payment CARD not permited", Toast.LENGTH_LONG).show();
			valid=false;
		}
		else if (payCheck.compareTo(BigDecimal.ZERO)>0 && payCheck.compareTo(totalDecimal.subtract(payCard))>0) {
			Toast.makeText(activity,"Payment CHECK not permited", Toast.LENGTH_LONG).show();
			valid=false;
		}

		return valid;
	}

	/**
	 * Missing required or non-null header fields open the header editor with the cart_fill_order
	 * label and return false without running the script. Otherwise the ticketh.validate script
	 * decides, and any non-Boolean result counts as invalid. With no script the header is valid.
	 */
	public static boolean validateTicketHeader(Activity activity,SQLBean ticketh)  throws SQLException {
		boolean valid=true;

		// Check header fields from nna columns and required
		if (ticketh.hasEmptyRequiredOrNonNullColumns()) {
			ticketh.edit(activity,DICConfig.getLabel("cart_fill_order"),true);
			valid=false;
		}
		else {
			// Now validate header using scripting
			ScriptRunner scriptRunner=ScriptRunner.getInstance(activity);
        	if (scriptRunner.hasScript("ticketh.validate")) {
        		Object result=scriptRunner.execute(activity, ticketh, "ticketh.validate", null);
        		if (result instanceof Boolean)
        			valid=(boolean)result;
        		else valid=false;
        	}
		}

		return valid;
	}

	/**
	 * The same script rule as the header applies: a ticketl.validate script must return a Boolean,
	 * anything else rejects the line, and no script means valid.
	 */
	public static boolean validateTicketLine(Activity activity,SQLBean ticketl) {
		// Now validate the line using scripting
		ScriptRunner scriptRunner=ScriptRunner.getInstance(activity);
		boolean valid=true;
		if (scriptRunner.hasScript("ticketl.validate")) {
			Object result=scriptRunner.execute(activity, ticketl, "ticketl.validate", null);
			if (result instanceof Boolean)
				valid=(boolean)result;
			else valid=false;
		}
    
		return valid;
		
	}

	/**
	 * Returns false for every ticket, whatever its content.
	 */
	public static boolean shouldPrintInvoice(SQLBean ticketh) {
		return false;
	}

	public static void setSignHash(SQLBean ticketh,String signhash) {
		ticketh.updateString("sign_hash", signhash);
	}

	/**
	 * Sets numfac only while it is still null, so a second call keeps the first number. The stored
	 * value joins terminal_id, the serfac series from posLabels and the generator's next number
	 * for that series, so terminal "T1", series "A" and number 7 give "T1A7".
	 */
	public static void assignInvoiceNumber(String deviceId,SQLBean ticketh,SQLBean posLabels)  throws SQLException {
		
		String numfac=ticketh.getString("numfac");

		String terminal_id=ticketh.getString("terminal_id");
		String serfac=posLabels.getString("serfac");

		if (ticketh != null && numfac == null) {
			SerialNumberGenerator generator=new SerialNumberGenerator(deviceId,"invoice");
			numfac=String.valueOf(generator.nextNumber(serfac));
			ticketh.updateString("numfac",terminal_id+serfac+numfac);
		}        
	}

	/**
	 * Counts closed headers whose document type (tipdoc joined to the ticket document codigo) has
	 * request_saft = 1 and no sign_hash, and returns true when the count is nonzero.
	 */
	public static boolean hasUnsignedClosedTickets(Activity activity) {
		boolean hasUnsigned=false;
		// check if there are closed tickets that are unsigned
	    String query=" LEFT JOIN "+Constants.tableOf(Constants.TABLE_POS_TICKETD)+" ON "+Constants.tableOf(Constants.TABLE_TICKETH_CLOSE)+".tipdoc="+Constants.tableOf(Constants.TABLE_POS_TICKETD)+".codigo";
	    Cursor cursor=activity.getContentResolver().query(Constants.tableUri(Constants.tableOf(Constants.TABLE_TICKETH_CLOSE)+query), new String[]{" COUNT(*) "},Constants.columnName(Constants.TABLE_POS_TICKETD, "request_saft")+" = 1 AND "+Constants.columnName(Constants.TABLE_TICKETH_CLOSE,"sign_hash")+" IS NULL ",null,null);
	    if (cursor.moveToNext()) {
	    	hasUnsigned=cursor.getInt(0) != 0;
	    }
	    cursor.close();
		
		return hasUnsigned;
	}

	/**
	 * When ticketh is null it is loaded from the open header table by the three keys. The document
	 * type's abono flag turns the stock adjustment into a return, and its stock flag enables
	 * adjustment at all. estado records keepStocks as 1 or 0.
	 */
	public static void closeTicket(SQLBean ticketh,String terminal_id,String serial_id,int number_id,boolean keepStocks) throws SQLException {
        boolean suma=false;
        boolean updateStock=false;

        if (ticketh == null) {
        	ticketh=new SQLBean(Constants.TABLE_TICKETH_OPEN,Constants.TABLE_TICKET_NUMBER_MATCH);
        	ticketh.select(new String[]{terminal_id,serial_id,String.valueOf(number_id)},true);
        }
        SQLBean ticketl=new SQLBean(Constants.TABLE_TICKETL_OPEN,Constants.TABLE_TICKET_NUMBER_MATCH);
        SQLBean ticketc=new SQLBean(Constants.TABLE_TICKETC_OPEN,Constants.TABLE_TICKET_NUMBER_MATCH);
        SQLBean posDocs=new SQLBean(Constants.TABLE_POS_TICKETD,"codigo = ?");
        if (posDocs.select(new String[]{ticketh.getString("tipdoc")},false))
        {
        	suma=posDocs.getInt("abono") != 0;
        	updateStock=posDocs.getInt("stock") != 0;
        }

        // Set close to header
        ticketh.updateLong("fecfin",System.currentTimeMillis());
        ticketh.updateInt("estado",(keepStocks)?1:0);
        
        // If no keeping stock we need to substract the used stocks
        if (!keepStocks && Constants.existsTable(ticketh.getContentResolver(),Constants.TABLE_POS_STOCK) && updateStock)
        	adjustStock(ticketl,terminal_id,serial_id,number_id,suma);
        
        // Header, lines and payments are each copied to both the close and print tables before
        // their open rows are deleted.
        ticketh.copyTo(Constants.TABLE_TICKETH_CLOSE,new String[]{terminal_id,serial_id,String.valueOf(number_id)});
        ticketh.copyTo(Constants.TABLE_TICKETH_PRINT,new String[]{terminal_id,serial_id,String.valueOf(number_id)});
        ticketh.delete();
        ticketl.copyTo(Constants.TABLE_TICKETL_CLOSE,new String[]{terminal_id,serial_id,String.valueOf(number_id)});
        ticketl.copyTo(Constants.TABLE_TICKETL_PRINT,new String[]{terminal_id,serial_id,String.valueOf(number_id)});
        ticketl.delete();
        ticketc.copyTo(Constants.TABLE_TICKETC_CLOSE,new String[]{terminal_id,serial_id,String.valueOf(number_id)});
        ticketc.copyTo(Constants.TABLE_TICKETC_PRINT,new String[]{terminal_id,serial_id,String.valueOf(number_id)});
        ticketc.delete();
	}
	
	/**
	 * Subtracts each line's cantid_1 from the stock row with the same codean, and with suma the
	 * quantity is negated so stock rises. Stock 10 with quantity 2 gives 8, or 12 with suma. Lines
	 * with nonzero linpro and codes without a stock row are left alone.
	 */
	private static void adjustStock(SQLBean ticketl,String terminal_id,String serial_id,int number_id,boolean suma) throws SQLException {

		SQLBean stock=new SQLBean(Constants.TABLE_POS_STOCK,"codean = ?");
		Cursor cr=Constants.getCartItemsCursor(ticketl.getContentResolver(),ticketl.getUri(),new String[]{terminal_id,serial_id,String.valueOf(number_id)});
		while (cr.moveToNext()) {
			String codean =cr.getString(cr.getColumnIndexOrThrow("codean"));
			int linpro=cr.getInt(cr.getColumnIndexOrThrow("linpro"));

			int cantid=cr.getInt(cr.getColumnIndexOrThrow("cantid_1"));
			if (suma)
				cantid=-cantid;

			// Update stock
			if (linpro == 0 && stock.select(new String[]{codean})) 
				stock.updateInt("stock",stock.getInt("stock")-cantid);	            	
		}
		cr.close();		
	}

	/**
	 * Looks up price and discount from the customer's rate for the line's item_code, trying first
	 * the line's varlog and then a rate with null varlog. The first match is written to the line
	 * and stops the search. Returns false and leaves the line unchanged when customer_code is null
	 * or no rate matches.
	 */
	public static boolean loadCustomerRates(SQLBean line,String customer_code) {
		boolean loaded=false;
		
		if (customer_code != null) {

			ContentResolver contentResolver=line.getContentResolver();
			String codean=line.getString("item_code");
			List<String> list=Arrays.asList(new String[]{line.getString("varlog"),null});
			Iterator<String> it=list.iterator();
			while (it.hasNext()) {
				String varlog=it.next();
			  	String query=Constants.tableOf(Constants.TABLE_ITEMS_RATES)+".price,"+Constants.tableOf(Constants.TABLE_ITEMS_RATES)+".discount";
	        	// The two tables are joined in the WHERE clause on rate_code. The varlog test
	        	// switches to IS NULL, so the argument list has two or three entries to match the
	        	// placeholders.
	        	String where=Constants.tableOf(Constants.TABLE_ITEMS_RATES)+".rate_code = "+Constants.tableOf(Constants.TABLE_CUSTOMERS)+".rate_code AND "+Constants.tableOf(Constants.TABLE_CUSTOMERS)+".customer_code = ? AND "+Constants.tableOf(Constants.TABLE_ITEMS_RATES)+".item_code = ? AND "+Constants.tableOf(Constants.TABLE_ITEMS_RATES)+".varlog"+((varlog!=null)?" = ?":" IS NULL");
	        	String[] columns=new String[]{query};
	        	Cursor cursor=contentResolver.query(Constants.tableUri(Constants.tableOf(Constants.TABLE_ITEMS_RATES)+","+Constants.tableOf(Constants.TABLE_CUSTOMERS)),columns,where,(varlog!=null)?new String[]{customer_code,codean,varlog}:new String[]{customer_code,codean},null);
	        	if (cursor.moveToNext()) {
	        		double pvp=cursor.getDouble(cursor.getColumnIndexOrThrow("price"));
	        		double discount=cursor.getDouble(cursor.getColumnIndexOrThrow("discount"));
	        		line.setDouble("price",pvp);
	        		line.setDouble("discount",discount);
	        		loaded=true;
	        		cursor.close();
	        		break;
	        	}
	        	cursor.close();
			}
		}

		return loaded;			 
	}

	/**
	 * Reads codean and cantid_1 from the cursor's current row and checks them with hasStock.
	 */
	public static boolean checkCartLine(Activity activity,Cursor cr)  throws SQLException {
		String codean=cr.getString(cr.getColumnIndexOrThrow("codean"));
		int cantid=cr.getInt(cr.getColumnIndexOrThrow("cantid_1"));
		return hasStock(activity,codean,cantid);
	}

	/**
	 * Returns true when the current line has linpack 0 and the next line has it set, meaning
	 * packed lines follow it. The cursor is moved back afterwards so the caller's position is
	 * unchanged, and on the last row nothing moves.
	 */
	public static boolean isLinePacked(Cursor cr) {
		boolean isPacked=false;
		
    	// Look ahead at the pack flag of the next line and move back
    	if (cr.getInt(cr.getColumnIndexOrThrow("linpack")) == 0 && !cr.isLast() && cr.moveToNext()) {
    		isPacked=(cr.getInt(cr.getColumnIndexOrThrow("linpack")) != 0);
    		cr.moveToPrevious();
    	}

    	return isPacked;
	}

	/**
	 * Without a stock table every item counts as in stock, and a code without a stock row counts
	 * as stock 0.
	 */
	public static boolean hasStock(Activity activity,String codean,int cantid) throws SQLException {
		boolean hasStock=true;
		
		if (Constants.existsTable(activity.getContentResolver(),Constants.TABLE_POS_STOCK))
		{
			SQLBean stock=new SQLBean(Constants.TABLE_POS_STOCK,"codean = ?");
			int stock_value;
			if (stock.select(new String[]{codean}))
				stock_value=stock.getInt("stock");
			else stock_value=0;

			// No hay articulo sin/agotado
			if (cantid == 0) {
				if (stock_value <= 0)
					hasStock=false;		 
			}
			// No hay suficiente stock
			else if ((stock_value - cantid + 1) <=0)
				hasStock=false;
		}

		return hasStock;
	}

	/**
	 * Deletes EAN price changes whose fecini day (milliseconds divided by 1000 for the Unix epoch,
	 * in local time) is today or earlier. These are the same rows updatePrices applies, so running
	 * this first would drop them unapplied.
	 */
	public static void purgeExpiredPrices(Context context) {
		
		ContentResolver contentResolver=context.getContentResolver();
		
		// Remove old EAN prices
		contentResolver.delete(Constants.TABLE_POS_EANS_PVPS, "date(datetime(fecini / 1000, 'Unixepoch', 'localtime')) <= date('now', 'localtime')",null);
	}
	
	// Update prices for EANS
	public static void updatePrices(MainActivityBase activity, LoaderTask loaderTask) throws SQLException {

		SQLBean eans=new SQLBean(Constants.TABLE_POS_EANS,new String[]{"codean"});

		// Get prices from pvps updates where applies and last one applied sorted ascending
		String pvps=Constants.tableOf(Constants.TABLE_POS_EANS_PVPS);
		Cursor cr=activity.getContentResolver().query(Uri.parse(Constants.TABLE_POS_EANS_PVPS+" JOIN "+Constants.tableOf(Constants.TABLE_POS_EANS)+" ON "+Constants.tableOf(Constants.TABLE_POS_EANS_PVPS)+".codean = "+Constants.tableOf(Constants.TABLE_POS_EANS)+".codean "), new String[]{pvps+".codean AS codean",pvps+".price AS price",pvps+".discount AS discount"},"date(datetime(fecini / 1000, 'Unixepoch', 'localtime')) <= date('now', 'localtime')", null, "fecini ASC");
		int cindex=cr.getColumnIndexOrThrow("codean");
		int pindex=cr.getColumnIndexOrThrow("price");
		int dindex=cr.getColumnIndexOrThrow("discount");
		if (cr.getCount() > 0) {
			if (loaderTask != null)
				loaderTask.publishStep("Updating prices");
			else activity.ShowEmergentDialog("Updating prices", false);
		}
		while (cr.moveToNext()) {
			eans.setString("codean",cr.getString(cindex));
			eans.select(false);
			// Changes for codes no longer in the EAN table are skipped.
			if (eans.hasRowSelected()) {
				eans.setDouble("price",cr.getDouble(pindex));
				eans.setDouble("discount",cr.getDouble(dindex));
				eans.update();				
			}
		}
		cr.close();
	}

	/**
	 * Removes printed tickets whose fecfin day is older than cart_ticket_purge days, and a value
	 * of 0 or less disables purging.
	 */
	public static void purgeOldTickets(Context context) {
		ContentResolver contentResolver=context.getContentResolver();
		
        // PURGE PRINT tikect closed older than days defined on config
        Integer days=POSConfig.getInt("cart_ticket_purge");
        if (days > 0) {
        	String terminal_id;
        	String serie;
        	int numero;
        	// The modifier is passed as the argument to date('now', ?), so 30 days gives "-30
        	// days".
        	String[] whereArgs=new String[]{"-"+days+" days"};
	        Cursor cr=contentResolver.query(Constants.TABLE_TICKETH_PRINT, new String[]{"terminal_id","serie","numero"},"date(datetime(fecfin / 1000, 'Unixepoch', 'localtime')) < date('now', ?)", whereArgs, null);
	        // Payment and line rows are deleted per header first, because the header rows are what
	        // identify them. The headers go afterwards with the same date test.
	        while (cr.moveToNext()) {
	        	terminal_id=cr.getString(cr.getColumnIndexOrThrow("terminal_id"));
	        	serie=cr.getString(cr.getColumnIndexOrThrow("serie"));
	        	numero=cr.getInt(cr.getColumnIndexOrThrow("numero"));
	    		contentResolver.delete(Constants.TABLE_TICKETC_PRINT, "terminal_id = ?  AND serie = ?  AND numero = ? ",new String[]{terminal_id,serie,String.valueOf(numero)});
	    		contentResolver.delete(Constants.TABLE_TICKETL_PRINT, "terminal_id = ?  AND serie = ?  AND numero = ? ",new String[]{terminal_id,serie,String.valueOf(numero)});
	        }
	        
	        // Remove print ticket headers
	        contentResolver.delete(Constants.TABLE_TICKETH_PRINT,"date(datetime(fecfin / 1000, 'Unixepoch', 'localtime')) < date('now', ?\t)",whereArgs);
	        cr.close();
        }
	}
}
