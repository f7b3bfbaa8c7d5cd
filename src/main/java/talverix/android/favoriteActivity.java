/*
 * Lists the favorites saved for the current connection, each row showing a name, its codes, time
 * since last run, run count and a star rating. onCreate builds the list and its empty view in code
 * and attaches FavoritesAdapter, whose reload queries the application database for the
 * connection's favorites and total run count, then ranks the rows into ratings keyed by cursor
 * position. bindView copies the current row and its stored rating into views that newView created
 * in a fixed order. Data is reloaded on every resume, and the cursor is closed on destroy.
 */
package talverix.android;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import talverix.android.log.LogUtils2;
import talverix.android.market.R;

public class favoriteActivity extends Activity {

	private mainApplication application;
	FavoritesAdapter adapter;
	Activity activity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

    	// Set before the adapter is built because the adapter's constructor already calls reload,
    	// which reads the application; the cast fails unless it is mainApplication.
    	application = (mainApplication)getApplicationContext();
    	// Must be set before the adapter is built, since the adapter passes it to CursorAdapter as
    	// context and creates every row view with it.
    	activity = this;
    	adapter = new FavoritesAdapter();
    	
        // prepare action bar
    	ActionBar actBar = getActionBar();
    	actBar.setHomeButtonEnabled(true);
    	actBar.setDisplayUseLogoEnabled(true);
    	actBar.setDisplayShowTitleEnabled(true);
    	actBar.setDisplayShowHomeEnabled(true);
    	actBar.setDisplayHomeAsUpEnabled(true);
    	actBar.setTitle("Favorites");
    	actBar.setSubtitle(application.getConnectionInfo());
    	
    	ListView view = createListView();
    	
    	view.setOnItemClickListener(new FavoriteItemClickListener(this));
    	view.setAdapter(adapter);
	}
	
	@Override
    protected void onResume() {
		super.onResume();
		// reload adapter data
		if (adapter != null) {
			// Refreshes data on each return to the screen; on first start this follows right after
			// the constructor's own reload, so the query runs twice.
			adapter.reload();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// clean up
		if (adapter != null) {
		    // The cursor is closed here because the adapter is dropped without being handed a null
		    // cursor.
		    if (adapter.getCursor() != null)
		        adapter.getCursor().close();
		    adapter = null;
		}
	}

	@Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the push-right pair replaces the default closing animation.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	boolean retCode = false;
        
    	if(item.getItemId() == android.R.id.home) {
        	// back action
        	onBackPressed();
        	retCode = true;
        }
    	
    	return retCode;
	}
	
	/**
	 * Sets the content view as a side effect and returns the list inside it. Because the list
	 * registers the image and label with setEmptyView, they show whenever the adapter has no rows,
	 * including after a failed reload that left a null cursor.
	 */
	private ListView createListView(){
		LinearLayout.LayoutParams fillParent = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams wrapParent = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		FrameLayout root = new FrameLayout(activity);
		ListView list = new ListView(activity);
		list.setId(android.R.id.list);
		LinearLayout empty = new LinearLayout(activity);
		empty.setId(android.R.id.empty);
		empty.setOrientation(LinearLayout.VERTICAL);
		empty.setGravity(Gravity.CENTER_VERTICAL);
		TextView emptyLabel = new TextView(activity);
		emptyLabel.setPadding(5, 15, 5, 5);
		emptyLabel.setText(R.string.menu_favorites_empty_list);
		emptyLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		emptyLabel.setGravity(Gravity.CENTER_HORIZONTAL);
		ImageView emptyImage = new ImageView(activity);
		emptyImage.setImageResource(R.drawable.ic_empty_list_favorites);
		empty.addView(emptyImage, wrapParent);
		empty.addView(emptyLabel, wrapParent);
		root.addView(list, fillParent);
		root.addView(empty, fillParent);
		// 8 dp converted to pixels for the screen density, e.g. 16 px at density 2.0.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
		root.setPadding(pad, pad, pad, pad);
		setContentView(root, fillParent);
		list.setEmptyView(empty);
		return list;
	}
	
	/**
	 * Holds the two codes of a row; getItem returns these instead of the positioned cursor that
	 * CursorAdapter gives by default.
	 */
	class FavoriteEntry{
		
		public String dbmsCode;
		public String jrepCode;
		
		public FavoriteEntry(String dbmsCode, String jrepCode) {
		    this.dbmsCode = dbmsCode;
		    this.jrepCode = jrepCode;
		}
	}
	
	class FavoritesAdapter extends CursorAdapter {
		
	    /**
	     * Ratings by cursor position, rebuilt by every reload and looked up by bindView.
	     */
	    private SparseIntArray ratings = new SparseIntArray();
	    private int count;

		public FavoritesAdapter() {
			// Starts with no cursor and no auto-requery; reload supplies the first cursor.
			super(activity, null, false);
			reload();
		}
		
		@Override
        public Object getItem( int index ) {
	        return getEntry(index);
        }
		
		@SuppressWarnings("deprecation")
		public void reload() {
			// Cleared first so ratings for positions beyond a shorter new result don't linger.
			ratings.clear();
			try {
			    // Favorites are stored under the connection id (SOAPOBJViewActivity).
			    String connectionId = application.getConnection().getId();
			    // The field count holds the total for this connection and is shown as the
			    // denominator in bindView.
			    count = application.getDatabase().getExecCount(connectionId);
                Cursor newCursor = application.getDatabase().getFavorites(connectionId);
                // The local count shadows the field, so the field keeps the total set above while
                // this local tracks the previous row's exec_count.
                int i = 0, rating = 5, count = 0;
                 
                // rows come ordered by execution count; each new count lowers the rating by one
                while (newCursor.moveToNext()) {
                    // Example: exec_count values 9, 9, 7, 4, 4 give ratings 5, 5, 4, 3, 3, because
                    // the rating is lowered before it is stored; the first row keeps 5 and the
                    // rating never goes below 0.
                    i = newCursor.getInt(newCursor.getColumnIndexOrThrow("exec_count"));
                    
                    if (newCursor.getPosition() > 0 && count != i && rating > 0)
                        rating--;
                       // Runs for every row despite its indentation; the if covers only the
                       // decrement.
                       count = i;
                    ratings.put(newCursor.getPosition(), rating);
                }

				// changeCursor swaps in the new cursor and closes the old one, and the list
				// redraws.
				changeCursor(newCursor);
			}
			catch (Exception ex) {
				// Any exception from getConnection or the database leaves no cursor, so the list
				// shows its empty view.
				changeCursor(null);
			}
		}
		
		public FavoriteEntry getEntry(int position){
			Cursor cursor = getCursor();
			// Moves the adapter's own cursor, the same one bindView reads; the position must be a
			// valid row.
			cursor.moveToPosition(position);
			
			String dbmsCode = cursor.getString(cursor.getColumnIndexOrThrow("dbms_code"));
			String jrepCode = cursor.getString(cursor.getColumnIndexOrThrow("jrep_code"));
			
			return new FavoriteEntry(dbmsCode, jrepCode);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
		    // 2 dp in pixels, e.g. 3 px at density 1.5.
		    int pad2dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
			// bindView finds these views by index: heading at 0, code line at 1, and a row at 2
			// holding the last-run text at 0 and the rating bar at 1.
			TextView heading = new TextView(activity);
			heading.setPadding(pad2dp, pad2dp, pad2dp, pad2dp);
			heading.setTypeface(Typeface.DEFAULT_BOLD);
			heading.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

			TextView jrepCode = new TextView(activity);
			jrepCode.setPadding(pad2dp, pad2dp, pad2dp, pad2dp);
            jrepCode.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            
            TextView lastExecuted = new TextView(activity);
            lastExecuted.setPadding(pad2dp, pad2dp, pad2dp, pad2dp);
            lastExecuted.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			
            RatingBar rating = new RatingBar(activity, null, android.R.attr.ratingBarStyleSmall);
            rating.setPadding(pad2dp, pad2dp, pad2dp, pad2dp);
			
            LinearLayout ratingLayout = new LinearLayout(activity);
            ratingLayout.setGravity(Gravity.RIGHT);
            ratingLayout.setOrientation(LinearLayout.HORIZONTAL);
            ratingLayout.addView(lastExecuted);
            ratingLayout.addView(rating);
			
			LinearLayout layout = new LinearLayout(activity);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.addView(heading);
			layout.addView(jrepCode);
			layout.addView(ratingLayout);
			
			return layout;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			String dbmsCode = cursor.getString(cursor.getColumnIndexOrThrow("dbms_code"));
			String jrepCode = cursor.getString(cursor.getColumnIndexOrThrow("jrep_code"));
			String jrepName = cursor.getString(cursor.getColumnIndexOrThrow("jrep_name"));
			long lastDate = cursor.getLong(cursor.getColumnIndexOrThrow("last_date"));
			int execCount = cursor.getInt(cursor.getColumnIndexOrThrow("exec_count"));
			
			// Stays -1 when the position has no entry in ratings, which indexOfKey checks before
			// get.
			int rating = -1;
			// These casts follow the child order built in newView; reordering children there
			// breaks them.
			TextView heading = (TextView) ((LinearLayout)view).getChildAt(0);
			TextView jrepCodeDisplay = (TextView) ((LinearLayout)view).getChildAt(1);
			TextView lastExecuted = (TextView) ((LinearLayout)((LinearLayout)view).getChildAt(2)).getChildAt(0);
            RatingBar rate = (RatingBar) ((LinearLayout)((LinearLayout)view).getChildAt(2)).getChildAt(1);
			
			heading.setText(jrepName);
			jrepCodeDisplay.setText(jrepCode + " (" + dbmsCode + ")");
			// Elapsed time since the last run, then this row's count over the connection total,
			// e.g. "(3 / 20)" for a favorite run 3 times out of 20.
			lastExecuted.setText(LogUtils2.formatDuration(System.currentTimeMillis()-lastDate) + " (" + execCount + " / " + count +")");
			
			if (ratings.indexOfKey(cursor.getPosition()) > -1)
			    rating = ratings.get(cursor.getPosition());
			
			// A max and star count of 5 give one progress step per star, so a rating of 3 fills
			// three stars.
			rate.setMax(5);
			rate.setNumStars(5);
			rate.setRating(rating);
		}
	}
}
