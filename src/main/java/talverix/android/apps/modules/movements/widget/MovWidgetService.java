/*
 * Supplies the rows of the movements widget. The factory's onDataSetChanged queries movement
 * headers joined to document types for today's movements of the current login, ordered by date,
 * and caches them as MovWidgetItem objects; getCount and getViewAt then read that cache. getViewAt
 * builds each row's views, colours the type and state, and shows the time as a relative span. It
 * also adds a progress bar from the summed sent and confirmed line quantities, and a fill-in
 * intent whose extras MovWidgetProvider turns into a MovesActivity launch.
 */
package talverix.android.apps.modules.movements.widget;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import talverix.android.apps.AppBootstrap;
import talverix.android.apps.Constants;
import talverix.android.apps.R;
import talverix.android.apps.DbmsProvider;
import talverix.android.apps.sql.SQLBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Servicio del {@link appWidget}
 */
public class MovWidgetService extends RemoteViewsService {

	@Override
	public RemoteViewsService.RemoteViewsFactory onGetViewFactory(Intent intent) {
		// a process that the widget started has not loaded the apps' SQL caches yet
		AppBootstrap.getInstance(getApplicationContext());
		return new MovWidgetService.MovWidgetFactory(getApplicationContext(),
				intent);
	}

	/**
	 * Factoria del {@link appWidget}
	 */
	private class MovWidgetFactory implements
			RemoteViewsService.RemoteViewsFactory {

		private Context context;
		/**
		 * Size of the last successful load. It is reset when a load starts and set only after the
		 * whole cursor has been read.
		 */
		private int count;
		private int textSize;
		/**
		 * Set by loadQuantities and read right after it in getViewAt, so they hold only the values
		 * of the row being built.
		 */
		private int qtySent;
		private int qtyConf;
		/**
		 * Terminal of the last row read in onDataSetChanged. Each row keeps its own terminal.
		 */
		private String terminalId;

		private int colorTypeDefault = Color.parseColor("#FFD661");
		private int colorTypeAlt = Color.parseColor("#AE70AF");
		private int colorStateDefault = Color.parseColor("#E66665");
		private int colorStateDone = Color.parseColor("#9ECEB4");

		/**
		 * Raw list of MovWidgetItem, rebuilt by onDataSetChanged and indexed by position in
		 * getViewAt.
		 */
		private List items = new ArrayList();

		/**
		 * The intent is not kept, so every factory reads the same rows whatever widget id it was
		 * created for.
		 */
		public MovWidgetFactory(Context context, Intent intent) {
			this.context = context;
		}

		@Override
		public void onCreate() {
			qtySent = 0;
			qtyConf = 0;

		}

		@Override
		public void onDestroy() {
			items.clear();

		}

		@Override
		public int getCount() {
			return count;

		}

		@Override
		public RemoteViews getViewAt(int position) {
			MovWidgetItem item = (MovWidgetItem) items.get(position);
			RemoteViews row = new RemoteViews(context.getPackageName(),
					R.layout.mov_widget_item_layout);
			// getDimension returns pixels, and dividing by scaledDensity gives the scaled-pixel
			// value that setTextSize(float) takes; for example, 24 px at a scaled density of 1.5
			// gives 16.
			textSize = Math.round(getResources().getDimension(
					R.dimen.widget_title_size_dp) / getResources().getDisplayMetrics().scaledDensity);

			String moveh_type = item.getTypeLabel();

			// Type code 1 gets the alternate colour and every other code the default one; the code
			// is parsed from a string, so a non-numeric code throws NumberFormatException.
			if (Integer.parseInt(item.getTypeCode()) == 1)
				row.setInt(R.id.moveh_type, "setTextColor", colorTypeAlt);
			else
				row.setInt(R.id.moveh_type, "setTextColor", colorTypeDefault);

			row.setTextViewText(R.id.moveh_type, moveh_type);
			row.setFloat(R.id.moveh_type, "setTextSize", textSize);

			String moveh_doc = item.getDoc();
			row.setTextViewText(R.id.moveh_doc, moveh_doc);
			row.setFloat(R.id.moveh_doc, "setTextSize", textSize);

			String moveh_origin = item.getOrigin();
			row.setTextViewText(R.id.moveh_origin, moveh_origin);
			row.setFloat(R.id.moveh_origin, "setTextSize", textSize);

			String moveh_note = item.getNote();
			row.setTextViewText(R.id.moveh_note, moveh_note);
			row.setFloat(R.id.moveh_note, "setTextSize", textSize);

			String moveh_docori = item.getDocOri();
			row.setTextViewText(R.id.moveh_docori, moveh_docori);
			row.setFloat(R.id.moveh_docori, "setTextSize", textSize);

			// 8 is View.GONE and 0 is View.VISIBLE, so a row without an origin document collapses
			// that field.
			if (item.getDocOri() == null)
				row.setViewVisibility(R.id.moveh_docori, 8);
			else
				row.setViewVisibility(R.id.moveh_docori, 0);

			String moveh_state = item.getStateLabel();

			// State code 3 is shown in the done colour, and any other state in the default colour.
			if (item.getStateCode() == 3)
				row.setInt(R.id.moveh_state, "setTextColor", colorStateDone);
			else
				row.setInt(R.id.moveh_state, "setTextColor", colorStateDefault);

			row.setTextViewText(R.id.moveh_state, moveh_state);
			row.setFloat(R.id.moveh_state, "setTextSize", textSize);

			String moveh_carrier = item.getCarrier();
			row.setTextViewText(R.id.moveh_carrier, moveh_carrier);
			row.setFloat(R.id.moveh_carrier, "setTextSize", textSize);

			// The date is stored as a string of epoch milliseconds and is shown relative to now,
			// with minute resolution and abbreviated units.
			final long time = Long.parseLong(item.getDate());
			final CharSequence moveh_time = DateUtils.getRelativeTimeSpanString(
					time, System.currentTimeMillis(),
					DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
			row.setTextViewText(R.id.moveh_time, moveh_time.toString());
			row.setFloat(R.id.moveh_time, "setTextSize", textSize);

			loadQuantities(item.terminalId, item.getTypeCode(), item.getNumber());

			// The bar's maximum is the sent quantity and its progress the confirmed quantity, so
			// 10 sent and 4 confirmed fill it to 40 percent.
			row.setProgressBar(R.id.moveh_perc, qtySent, qtyConf, false);

			row.setViewVisibility(R.id.moveh_perc, 0);
			if (qtySent == 0)
				row.setViewVisibility(R.id.moveh_perc, 4); // 4 = invisible,
															// leaves space;
															// normal case is 8
															// = gone,
															// collapses space

			Intent fillInIntent = new Intent();

			// These extras are merged into the provider's pending intent template on click; the
			// row id, type and number go out as strings and are turned into integers in
			// MovWidgetProvider.onReceive.
			fillInIntent.putExtra("talverix.android.apps.modules.movements.EXTRA_TERMINAL_ID", item.terminalId);
			fillInIntent.putExtra("talverix.android.apps.modules.movements.EXTRA_ROW_ID",
					String.valueOf(item.getRowId()));
			fillInIntent.putExtra("talverix.android.apps.modules.movements.EXTRA_TYPE", item.getTypeCode());
			fillInIntent.putExtra("talverix.android.apps.modules.movements.EXTRA_NUMBER",
					item.getNumber());
			fillInIntent.putExtra("talverix.android.apps.modules.movements.EXTRA_DESCR", item.getOrigin());
			row.setOnClickFillInIntent(R.id.widget_item_mov, fillInIntent);

			return row;

		}

		@Override
		public RemoteViews getLoadingView() {
			// Null lets the widget host show its default loading view.
			return null;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public void onDataSetChanged() {

			// When the table is missing, nothing is reloaded and the previous items and count
			// remain.
			if (Constants.existsTable(context.getContentResolver(),Constants.TABLE_MOVEH)) {

				items.clear();
				// Reset before the query, so a failed load leaves getCount at 0 rather than at a
				// size that no longer matches the list.
				count = 0;

				String where = null;
				String[] whereargs = null;

				ContentResolver resolver = context.getContentResolver();

				try {

					// moveh_date is epoch milliseconds, so it is divided by 1000 for SQLite's
					// unixepoch modifier and its UTC date compared with date('now'). With a login,
					// rows with no login or that login match; without one, only rows with no login
					// match.
					String login = DbmsProvider.getLoginCode(context);
					where = "(date(datetime(moveh_date / 1000, 'Unixepoch')) = date('now') ) ";

					if (login != null) {
						where += " AND  (login_code IS NULL OR  login_code = ? )";
						whereargs = new String[] { login };
					} else
						where += " AND login_code IS NULL ";

					SQLBean bean = new SQLBean(Constants.TABLE_MOVEH);

					// These lists are indexed directly by the stored state and type codes below,
					// so a code outside a list's range throws and the catch leaves count at 0.
					ArrayList choices_state = bean.getColumnChoices("moveh_state");
					ArrayList choices_type = bean.getColumnChoices("moveh_type");

					Cursor cur = resolver.query(
							Constants.JOIN_TIPDOC_MOVE,
							new String[] {
									Constants.columnName(Constants.TABLE_MOVEH,
											"rowid"),
									"terminal_id",
									"moveh_type",
									"moveh_tipdoc",
									"moveh_origin",
									"whs_name",
									"moveh_docori",
									"moveh_note",
									"moveh_state",
									"moveh_date",
									"moveh_number",
									"login_code",
									"nommov"}, where,
							whereargs, "moveh_date");

					try {
					while (cur.moveToNext()) {

						terminalId = cur.getString(cur
								.getColumnIndexOrThrow("terminal_id"));
						int rowID = cur.getInt(cur
								.getColumnIndexOrThrow("rowid"));
						String type = cur.getString(cur
								.getColumnIndexOrThrow("moveh_type"));
						String tipDoc = cur
								.getString(cur
										.getColumnIndexOrThrow("moveh_tipdoc"));
						String docOri = cur.getString(cur
								.getColumnIndexOrThrow("moveh_docori"));
						String origin = cur.getString(cur
								.getColumnIndexOrThrow("whs_name"));

						// When the joined warehouse name is null, the raw moveh_origin value is
						// shown instead.
						if (origin == null)
							origin = cur.getString(cur
									.getColumnIndexOrThrow("moveh_origin"));

						String note = cur.getString(cur
								.getColumnIndexOrThrow("moveh_note"));

						int state = cur.getInt(cur
								.getColumnIndexOrThrow("moveh_state"));

						String number = cur.getString(cur
								.getColumnIndexOrThrow("moveh_number"));

						String stateDescription = String.valueOf(choices_state
								.get(cur.getInt(cur
										.getColumnIndexOrThrow("moveh_state"))));

						String typeDescription = String.valueOf(choices_type
								.get(cur.getInt(cur
										.getColumnIndexOrThrow("moveh_type"))));

						String createDate = cur.getString(cur
								.getColumnIndexOrThrow("moveh_date"));

						// nommov becomes the item's doc field, the text shown in moveh_doc.
						String nomMov = cur.getString(cur
								.getColumnIndexOrThrow("nommov"));

						MovWidgetItem item = new MovWidgetItem(rowID,
								typeDescription, type, tipDoc, docOri, origin,
								note, stateDescription, state, createDate,
								number, nomMov);

						// Set after construction because the constructor takes no terminal;
						// getViewAt passes it to loadQuantities and the fill-in intent.
						item.terminalId = terminalId;
						items.add(item);

					}

					} finally {
						cur.close();
					}
					// Set only after the whole cursor is read, so an exception while reading
					// leaves count at 0.
					count = items.size();

				} catch (Exception e) {

					e.printStackTrace();
				}

			}

		}

		/**
		 * Sums the sent and confirmed quantities of the movement lines for one header, keyed by
		 * terminal, type and number, into qtySent and qtyConf; it runs once for each row built.
		 */
		private void loadQuantities(String terminalId, String moveh_type,
				String moveh_number) {

			String where = "terminal_id = ? "
					+ " AND moveh_type = ?"
					+ "\t AND moveh_number = ? ";

			Cursor qc = getContentResolver().query(
					Constants.TABLE_MOVEL,
					new String[] {
							"SUM("
									+ Constants.columnName(
											Constants.TABLE_MOVEL,
											"movel_qty") + ") "
									+ "qty_sent",
							"SUM(" + Constants.columnName(Constants.TABLE_MOVEL,"movel_qty_conf") + ") "
									+ "qty_conf" },
					where,
					new String[] { terminalId, moveh_type, moveh_number },
					null);

			// An aggregate query without GROUP BY returns one row even when no line matches, so
			// moveToFirst lands on it.
			qc.moveToFirst();
			qtySent = qc.getInt(qc
					.getColumnIndexOrThrow("qty_sent"));
			qtyConf = qc.getInt(qc
					.getColumnIndexOrThrow("qty_conf"));
			qc.close();
		}

	}

	/**
	 * Itema de datos para el {@link appWidget}
	 */
	private class MovWidgetItem {

		private int rowId;
		private String terminalId;
		private String typeLabel;
		private String typeCode;
		private String stateLabel;
		private int stateCode;
		private String date;
		private String docOri;
		private String tipDoc;
		private String number;
		private String note;
		private String carrier;
		private String origin;
		private String doc;

		/**
		 * The argument order differs from the field order: the last argument, doc, receives
		 * nommov, and terminalId and carrier are not parameters.
		 */
		public MovWidgetItem(int rowId, String typeLabel, String typeCode,
				String tipDoc, String docOri, String origin, String note, 
				String stateLabel, int stateCode, String date,
				String number, String doc) {

			this.rowId = rowId;
			this.typeLabel = typeLabel;
			this.typeCode = typeCode;
			this.tipDoc = tipDoc;
			this.docOri = docOri;
			this.origin = origin;
			this.note = note;
			this.stateLabel = stateLabel;
			this.stateCode = stateCode;
			this.date = date;
			this.number = number;
			this.doc = doc;

		}

		public int getRowId() {
			return rowId;
		}

		public String getTypeLabel() {
			return typeLabel;
		}

		public String getTypeCode() {
			return typeCode;
		}

		public String getDocOri() {
			return docOri;
		}

		public String getOrigin() {
			return origin;
		}

		public String getNote() {
			return note;
		}

		public String getStateLabel() {
			return stateLabel;
		}

		public int getStateCode() {
			return stateCode;
		}

		public String getDate() {
			return date;
		}

		public String getNumber() {
			return number;
		}

		public String getCarrier() {
			return carrier;
		}

		public String getDoc() {
			return doc;
		}

	}

}
