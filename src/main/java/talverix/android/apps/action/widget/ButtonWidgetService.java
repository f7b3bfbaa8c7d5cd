/*
 * Supplies the rows of the buttons widget's collection. Each bind gets a ButtonViewsFactory that
 * rebuilds its in-memory list of ButtonData from the widget buttons table in onDataSetChanged.
 * That method runs whenever the provider or its observer notifies a data change, and getCount and
 * getViewAt then serve views from the list. Each row shows a label and either the stored icon or a
 * tinted default icon, and carries fill-in extras that the provider reads when the button is
 * tapped.
 */
package talverix.android.apps.action.widget;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import talverix.android.apps.Constants;
import talverix.android.apps.R;
import talverix.android.apps.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * RemoteViewsService controlling the data being shown in the buttons widget
 */
public class ButtonWidgetService extends RemoteViewsService {
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		// The intent from the provider carries the widget id, but the factory ignores it, so every
		// widget shows the same rows.
		return new ButtonViewsFactory(this.getApplicationContext(), intent);
	}

	/**
	 * Holds one row of the buttons table as read in onDataSetChanged.
	 */
	public class ButtonData {
		// data members
		private String    userCode;
		private int       seqNo;
		private String    label;
		private String    fgColor;
		private String    bgColor;
		private byte[]    icon;
		private String    actionCode;

		public ButtonData(String userCode, int seqNo, String label, String fgColor, String bgColor, byte[] icon, String actionCode) {
			this.userCode = userCode;
			this.seqNo = seqNo;
			this.label = label;
			this.fgColor = fgColor;
			this.bgColor = bgColor;
			this.icon = icon;
			this.actionCode = actionCode;
		}

		public int getSeqNo() {
			return seqNo;
		}

		public String getLabel() {
			return label;
		}

		public String getBgColor() {
			return bgColor;
		}

		public byte[] getIcon() {
			return icon;
		}

		public String getActionCode() {
			return actionCode;
		}
	}

	private class ButtonViewsFactory implements RemoteViewsFactory {
		// Members
		private int count;
		private Context context;
		// Data
		private List buttons = new ArrayList();

		public ButtonViewsFactory(Context context, Intent intent) {
			this.context = context;
		}

		public void onCreate() {
			// Data is loaded in onDataSetChanged().
		}

		public void onDestroy() {
			buttons.clear();
		}

		/**
		 * The count is set to the list size after each load, including a load cut short by an
		 * error.
		 */
		public int getCount() {
			return count;
		}

		/*
		 * Builds the RemoteViews for the button at the given position of the data set.
		 */
		public RemoteViews getViewAt(int position) {
			// Positions run from 0 to count - 1 and index the list, which is filled in
			// button_seqno order, so a position is also the display order.
			ButtonData buttondata = (ButtonData) buttons.get(position);
			RemoteViews rv = new RemoteViews(context.getPackageName(),R.layout.actions_widget_item_button);

			// setup label
			rv.setTextViewText(R.id.widget_label, buttondata.getLabel());
			rv.setInt(R.id.widget_label, "setTextColor", Color.BLACK);

			if (buttondata.getIcon()!=null){
				byte[] rawimage = buttondata.getIcon();
				// If the bytes cannot be decoded as an image, decodeByteArray returns null.
				Bitmap bOut = BitmapFactory.decodeByteArray(rawimage, 0, rawimage.length);
				rv.setImageViewBitmap(R.id.widget_icon, bOut);	
			}
			else{
				rv.setImageViewResource(R.id.widget_icon, R.drawable.ic_action_widget_button);
				// Tint the default icon with the button background color
				int bgColor= Color.parseColor(buttondata.getBgColor());
				int tintColor= Color.argb(200, Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor));
				rv.setInt(R.id.widget_icon, "setColorFilter", tintColor);
			}

			// Setup the fillInIntent, which is merged into the pending intent template on click
			Intent fillInIntent = new Intent();
			fillInIntent.putExtra("talverix.android.apps.action.widget.EXTRA_ACTION", buttondata.getActionCode());
			fillInIntent.putExtra("talverix.android.apps.action.widget.EXTRA_SEQNO", buttondata.getSeqNo());
			// Only the icon is clickable; its extras are merged into the provider's pending intent
			// template and read back in ButtonWidgetProvider.onReceive.
			rv.setOnClickFillInIntent(R.id.widget_icon, fillInIntent);

			return rv;
		}

		/*
		 * Use the default loading view.
		 */
		public RemoteViews getLoadingView() {
			return null;
		}

		public int getViewTypeCount() {
			// Every row uses the same item layout, so one view type is enough.
			return 1;
		}

		public long getItemId(int position) {
			return position;
		}

		public boolean hasStableIds() {
			// Ids are positions, so they stay stable only while the row order does not change
			// between loads.
			return true;
		}

		/*
		 * Called when the data set changes.
		 * 
		 * Query the widget buttons table every time.
		 */
		public void onDataSetChanged() {
			//Show buttons
			if(Constants.existsTable(context.getContentResolver(), Constants.TABLE_SYS_WIDGET_BUTTONS)){
				// Clearing first keeps a reload from duplicating rows; when the table is missing,
				// this branch is skipped and the previous rows and count remain.
				buttons.clear();
				ContentResolver contentResolver = context.getContentResolver();
				Cursor cursor = null;
				try {
					// With no selection, every row is loaded, sorted by button_seqno.
					cursor = contentResolver.query(
							Constants.TABLE_SYS_WIDGET_BUTTONS,
							new String[] { 
									"user_code", 
									"button_seqno",
									"button_label",
									"button_fgcolor",
									"button_bgcolor",
									"button_icon",
									"action_code"
							},
							null, null, 
							"button_seqno"
					);
					while (cursor.moveToNext()) {
						String clientCode = cursor.getString(cursor.getColumnIndexOrThrow("user_code"));
						int seqno = cursor.getInt(cursor.getColumnIndexOrThrow("button_seqno"));
						String label = cursor.getString(cursor.getColumnIndexOrThrow("button_label"));
						String fgcolor = cursor.getString(cursor.getColumnIndexOrThrow("button_fgcolor"));
						String bgcolor = cursor.getString(cursor.getColumnIndexOrThrow("button_bgcolor"));
						// A null blob leaves the icon null, which selects the tinted default icon
						// in getViewAt.
						byte[] icon = cursor.getBlob(cursor.getColumnIndexOrThrow("button_icon"))!=null ? cursor.getBlob(cursor.getColumnIndexOrThrow("button_icon")) : null;
						String actionCode = cursor.getString(cursor.getColumnIndexOrThrow("action_code"));

						// Loading into memory: Load the ButtonData object with the button data.
						ButtonData button = new ButtonData(clientCode, seqno, label, fgcolor, bgcolor, icon, actionCode);
						buttons.add(button);
					}
					count = buttons.size();
				} 
				catch (Exception e) {
					// On failure, count matches the rows loaded before the error.
					count = buttons.size();
					LogUtils.error(this, "onDataSetChanged", "Error getting buttons data", e);
					e.printStackTrace();
				}
				finally {
					if (cursor != null) {
						// The cursor is closed on both the normal path and the error path.
						cursor.close();// close the cursor
					}
				}
			}
		}
	}
}
