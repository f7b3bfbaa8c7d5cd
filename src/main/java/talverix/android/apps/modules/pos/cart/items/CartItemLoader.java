/*
 * Supplies per-item data for the cart through the activity's content resolver: price range, units
 * already on the current ticket, the single-EAN multiple quantity, color and size lists, stock,
 * and low-resolution images. The get methods query directly. The load methods run them in
 * AsyncTasks on a fixed pool of five threads, which pass results to a Callback2 on the UI thread.
 * Prices, colors, sizes and images live in LRU caches, each guarded by synchronizing on the cache
 * object. shutdown empties the caches and stops the pool, after which the load methods can no
 * longer submit tasks.
 */
package talverix.android.apps.modules.pos.cart.items;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.LruCache;

import talverix.android.apps.Constants;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.pos.cart.CartActivity;
import talverix.android.apps.modules.pos.cart.utils.CartTicketUtils;
import talverix.android.apps.modules.pos.ticket.TicketCart;
import talverix.android.apps.sql.SQLBean;
import talverix.android.apps.util.BitmapWrapper;
import talverix.android.apps.util.callback.Callback2;
import talverix.android.font.BitmapUtils;

import java.sql.SQLException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads and caches prices, purchases, multiple quantities, colors, sizes and images
 * of cart items, synchronously or on a background thread pool.
 */
public class CartItemLoader
{

	/**
	 * Set once in the constructor from whether the table exists and is non-empty, and never
	 * refreshed afterwards.
	 */
	private boolean hasColorsTable = false;
	private boolean hasSizesTable = false;

	/**
	 * Shared row object used by getPrices to pass item code and varlog to the customer rate
	 * lookup; pool threads share it, so it is used only while synchronized on it.
	 */
	private SQLBean eansBean;

	/**
	 * Holds up to 500 entries keyed by item code plus "|" plus the ticket customer code, each
	 * value a {min, max} price pair.
	 */
	private LruCache priceCache;
	private LruCache colorCache;
	private LruCache sizeCache;
	private ExecutorService executor;

	private boolean hasImagesTable;

	/**
	 * Package-visible so ImageLoadTask can store decoded images. The limit is maxMemory/8192,
	 * counted in the units BitmapWrapper.getByteSize returns; for example, a 67108864-byte heap
	 * gives a limit of 8192.
	 */
	LruCache bitmapCache;

	private TicketCart ticketObject;
	
	Activity activity;
	/**
	 * Null when the stock table does not exist; hasStockTable and getStock rely on this.
	 */
	private SQLBean stockBean;
	
	public CartItemLoader (CartActivity cartActivity) throws SQLException
	{
		this.activity = cartActivity; 

		this.priceCache = new LruCache<String,double[]>(500);
		this.colorCache = new LruCache<String,ItemColors>(500);
		this.sizeCache = new LruCache<String,ItemSizes>(500);
		this.bitmapCache = new ImageLruCache(this,(int) (Runtime.getRuntime().maxMemory() / 8192));

		this.ticketObject = cartActivity.getTicketObject();
		this.eansBean = new SQLBean(Constants.TABLE_POS_EANS);
		this.hasImagesTable = Constants.existsTableNotEmpty(cartActivity.getContentResolver(), Constants.TABLE_POS_ITEMS_IMAGES);
		this.hasColorsTable = Constants.existsTableNotEmpty(cartActivity.getContentResolver(), Constants.TABLE_POS_COLORS);
		this.hasSizesTable = Constants.existsTableNotEmpty(cartActivity.getContentResolver(), Constants.TABLE_POS_SIZES);
		
		this.executor = Executors.newFixedThreadPool(5);
		LogUtils.debug(this, "NespressoStyleGarticulCursorAdapter","LRUCache maxMemory="+Runtime.getRuntime().maxMemory()+"Kb cacheSize="+Runtime.getRuntime().maxMemory()/8+"Kb");
		// Unlike the images, colors and sizes checks, this needs only the table to exist, so an
		// empty stock table still enables stock lookups.
		if (Constants.existsTable(cartActivity.getContentResolver(), Constants.TABLE_POS_STOCK))
			this.stockBean = new SQLBean(Constants.TABLE_POS_STOCK, new String[]{"codean"});
	}
	
	public void shutdown() {
		this.bitmapCache.evictAll();
		this.colorCache.evictAll();
		this.priceCache.evictAll();
		this.sizeCache.evictAll();
		// Tasks already queued still run after shutdown, so an ImageLoadTask that finishes later
		// can put a bitmap into the emptied cache.
		executor.shutdown();
	}
	
	public void loadPrices (String itemCode, Callback2 callback) {
		
		// The item code goes to the task constructor for the callback and as the execute parameter
		// that compute reads.
		new PriceLoadTask(this,callback, itemCode).executeOnExecutor(executor, new String[]{itemCode});
	}

	public void loadPurchased (String itemCode, Callback2 callback) {
		
		new PurchasedLoadTask(this,callback, itemCode).executeOnExecutor(executor, new String[]{itemCode});
	}
	
	/**
	 * Async call to load multiple quantity info from db
	 * @param itemCode
	 * @param callback
	 */
	public void loadMultipleQuantity(final String itemCode, final Callback2 callback) {
		new MultipleQuantityTask(this, callback,itemCode).executeOnExecutor(executor, new String[]{itemCode});
	}
	
	
	/**
	 * 
	 * Async call to load item's image from db, or from the cache when present
	 * 
	 * @param itemCode
	 * @param callback
	 */
	public void loadImage(final String itemCode, final Callback2 callback) {
        
		BitmapWrapper  btmp=null;
		// Synchronized because ImageLoadTask writes the cache from pool threads. A hit calls the
		// callback at once on the caller's thread, while a miss delivers later through
		// onPostExecute; two calls for the same uncached item each start a task.
		synchronized (bitmapCache) {
		 btmp = (BitmapWrapper)bitmapCache.get(itemCode);
		}  
		if(btmp == null) {	
			new ImageLoadTask(this, callback,itemCode).executeOnExecutor(executor, new String[]{itemCode});
			
		} else {
			callback.handle(itemCode, btmp.getBitmap());
			}

	}


	
	public boolean hasColorsTable() {
		return hasColorsTable;
	}
	
	public boolean hasSizesTable() {
		return hasSizesTable;
	}
	
	public boolean hasImagesTable() {
		return hasImagesTable;
	}

	public boolean hasStockTable() {
		return this.stockBean != null;
	}
	
	public int getStock(String itemCode) {
		// Without a stock table, every item reports a stock of 1.
		return stockBean !=null? stockBean.selectInt("SUM(stock)", "codart = ?", new String[]{itemCode}): 1;
	}
	 
	public int getPurchased(String itemCode)
	{
		Uri lineas=this.ticketObject.getLineBean().getUri();
		// Joins ticket lines to EANs on codean and sums cantid_1 over lines of this item on the
		// current ticket number; for example, lines of 2 and 3 units for two EANs of one item give
		// 5.
		Cursor linestickets = activity.getContentResolver().query(Constants.tableUri(Constants.tableOf(lineas) + "," + Constants.tableOf(Constants.TABLE_POS_EANS)),
				new String[] { "SUM(cantid_1)" },
				Constants.columnName(lineas, "codean") + " = "+Constants.columnName(Constants.TABLE_POS_EANS, "codean")
									+ " AND\n"+Constants.columnName(Constants.TABLE_POS_EANS, "item_code") + " = ? AND "+Constants.columnName(lineas, "numero") + " = ?", 
				new String[] { itemCode,String.valueOf(this.ticketObject.getTicketNumber()) }, null);
		int nPurchases = 0;
		if (linestickets.moveToNext()) {
				nPurchases = linestickets.getInt(0);
		}
		linestickets.close();
		return nPurchases;
	
	}

	
	public Object[] getMultipleQuantity(String itemCode)
	{

		String codean = null;
		// Returns {canmul, codean} with both set only when the item has exactly one EAN; with none
		// or several EANs the multiple is 1 and codean is null, so EANs with canmul 6 and 12 give
		// {1, null}.
		Cursor multiple = activity.getContentResolver().query(Constants.TABLE_POS_EANS,new String [] {"codean","canmul"},"item_code = ?", 
				new String[] { itemCode },null);

		int multiplevalue = 1;

		if (multiple.moveToNext())
		{
			String firstCodean = multiple.getString(multiple.getColumnIndexOrThrow("codean"));
			multiplevalue = multiple.getInt(multiple.getColumnIndexOrThrow("canmul"));
			if (multiple.moveToNext()) {
				LogUtils.debug(this,"getMultipleQuantityCodart", "Article code '"+itemCode+"' has multiple VL ("+multiple.getCount()+") in "+Constants.tableOf(Constants.TABLE_POS_EANS));
				multiplevalue = 1;
			} else {
				codean = firstCodean;
			}
		} else { LogUtils.debug(this,"getMultipleQuantityCodart", "Article code '"+itemCode+"' not found in "+Constants.tableOf(Constants.TABLE_POS_EANS)); }
		
		multiple.close();
		return new Object[] { multiplevalue, codean };
	
	}

public double[] getPrices(String itemCode)
	{
		double[] prices;
		// The key reads the header's codcli at call time, so a customer change on the ticket gets
		// fresh entries; with no customer the key ends in "null".
		String cacheKey = itemCode + "|" + this.ticketObject.getHeaderBean().getString("codcli");
		synchronized (priceCache) {
			prices = (double[])priceCache.get(cacheKey);
		}
		if (prices == null) {
			double priceMin = 0d;
			double  priceMax = 0d;
			String varlogMin = null;
			String varlogMax = null;
			
			// An aggregate without GROUP BY returns one row, giving the item's lowest and highest
			// EAN price and varlog.
			Cursor cursor = activity.getContentResolver().query(Constants.TABLE_POS_EANS, new String[] { "MIN(price), MAX(price), MIN(varlog), MAX(varlog) " }, "item_code = ?", 
					new String[] { itemCode }, null);
			if (cursor.moveToNext()) {
				priceMin = cursor.getDouble(0);
				priceMax = cursor.getDouble(1);
				varlogMin = cursor.getString(2);
				varlogMax = cursor.getString(3);
			} else { varlogMax = null; varlogMin = null; }
			
			cursor.close();
			
			// Customer rates apply only when all EANs of the item share one varlog
			if (varlogMin != null && varlogMax != null) {
				
				String idcustomer = this.ticketObject.getHeaderBean().getString("codcli");
				if (idcustomer != null && varlogMin.equals(varlogMax))
				{
					// Locked because setting item code and varlog, loading rates, and reading the
					// price must not interleave with another pool thread's lookup. When rates
					// load, min and max both become the single customer price.
					synchronized (eansBean) {
					eansBean.setString("item_code",itemCode );
					eansBean.setString("varlog", varlogMin);
					
					if (CartTicketUtils.loadCustomerRates(eansBean,idcustomer))
					{
						priceMin = eansBean.getDouble("price");
						priceMax = eansBean.getDouble("price");
					}
					}
					
				} 
			} 
			
			// The cache key combines the item code and the ticket's customer, so prices computed
			// for one customer are not returned for another.
			prices = new double[] { priceMin, priceMax };
			// Two threads missing the same key can both query; the later put wins.
			synchronized (priceCache) {
				priceCache.put(cacheKey, prices);
			}
		}
		
		return prices;
	}

	
	public ItemColors getColors(String itemCode)
	{
		// The whole lookup runs inside the lock, unlike prices and sizes, so concurrent color
		// requests wait on each other and an uncached item is queried once.
		synchronized (colorCache) {
			ItemColors  colores = (ItemColors)colorCache.get(itemCode);

			if(colores == null) {

				// The LEFT JOIN keeps EANs without a color row; their null color_code is skipped
				// below. DISTINCT merges EANs sharing a color, and rows are ordered by color code.
				Cursor coloreseans = activity.getContentResolver().query(
					Constants.tableUri(
										Constants.tableOf(Constants.TABLE_POS_EANS) + " LEFT JOIN " + Constants.tableOf(Constants.TABLE_POS_COLORS) + " ON " 
										+ Constants.tableOf(Constants.TABLE_POS_EANS) + ".color_code=" + Constants.tableOf(Constants.TABLE_POS_COLORS) + ".color_code"),
					new String[] {"DISTINCT "
									+Constants.columnName(Constants.TABLE_POS_COLORS, "color_code")+","
									+Constants.columnName(Constants.TABLE_POS_COLORS, "color_hex")+","
									+Constants.columnName(Constants.TABLE_POS_COLORS, "color_desc")},
															"item_code = ?",
					new String[] {itemCode}, Constants.columnName(Constants.TABLE_POS_COLORS, "color_code"));

				// An empty result is cached too, so items without colors are not queried again.
				colores  =  new ItemColors(itemCode);
		
				while (coloreseans.moveToNext())
				{
		 
					String colcode = coloreseans.getString(0);
				
					String colhexa = coloreseans.getString(1);
	 
					String coldesc = coloreseans.getString(2);

					if (colcode != null)
					{	
						colores.add(colcode,colhexa,coldesc);
					}
					
				}
				coloreseans.close();
				colorCache.put(itemCode, colores);
			} 
			
			
			return colores;
		}

	}

	
	public ItemSizes getSizes(String itemCode)
	{
		ItemSizes sizes;
		synchronized (sizeCache) {
			sizes = (ItemSizes) sizeCache.get(itemCode);
		}
		if (sizes == null) {

			// Same join pattern as colors, but ordered by size description text rather than code,
			// and the lock covers only the cache read and put.
			Cursor sizeseans = activity.getContentResolver().query(
				Constants.tableUri(
									Constants.tableOf(Constants.TABLE_POS_EANS) + " LEFT JOIN " + Constants.tableOf(Constants.TABLE_POS_SIZES) + " ON " 
									+ Constants.tableOf(Constants.TABLE_POS_EANS) + ".size_code=" + Constants.tableOf(Constants.TABLE_POS_SIZES) + ".size_code"),
				new String[] {"DISTINCT "
								+Constants.columnName(Constants.TABLE_POS_SIZES, "size_code") +","
								+Constants.columnName(Constants.TABLE_POS_SIZES, "size_desc")},
														"item_code = ?",
				new String[] {itemCode}, Constants.columnName(Constants.TABLE_POS_SIZES, "size_desc"));

			sizes = new ItemSizes(itemCode);

			while (sizeseans.moveToNext())
			{
				String sizecode = sizeseans.getString(0);
			
				String sizedesc = sizeseans.getString(1);
 
				
				if (sizecode != null)
				{	sizes.add(sizecode,sizedesc);
				}
					
			}
			synchronized (sizeCache) {
				sizeCache.put(itemCode, sizes);
			}
			sizeseans.close();
		} 
		
	
		return sizes;
	}
	
	
	/**
	 * Get an small version of image for item code
	 * @param itemCode
	 * @return Bitmap if exists, null when not
	 */
	public Bitmap getImage(String itemCode)
	{
		Bitmap bmp;
		// Only the first matching row is decoded, and null is returned when the item has no image
		// row.
		Cursor imagecursor = activity.getContentResolver().query(Constants.TABLE_POS_ITEMS_IMAGES,
				new String[]{"item_lowres"}, Constants.columnName(Constants.TABLE_POS_ITEMS_IMAGES, "item_code") + " = ?",
				new String[]{itemCode},
				null);

		if (imagecursor.moveToNext())
		{
			bmp = BitmapUtils.decodeByteArray(imagecursor.getBlob(0));
		} else {
			bmp = null;
		}
		imagecursor.close();
		return bmp;
	}

}
