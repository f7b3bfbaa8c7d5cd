/*
 * Adapts an ExtendedResultSet to an Android list, laying it out as a table or as a card-style form
 * whose column widths come from column metadata, measured label text and the display size. The
 * constructor reads the display flags and the metadata, runs computeWidths unless the set is in
 * parsed card mode, and registers the adapter as an observer of the result set. update()
 * recomputes widths when it is notified with data and posts a refresh to the UI thread, and
 * close() unregisters the adapter. The header view and horizontal rows read the ColumnInfo array
 * and header lists that computeWidths fills, so widths must exist before they are built. Table
 * rows are ResultRowView instances per list position, while card mode reuses one RecordView
 * showing the cursor's current row.
 */
package talverix.android.olap.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import talverix.android.activity.renders.RenderResultSetActivity;
import talverix.android.activity.soap.SOAPOlapActivity;
import talverix.android.font.BitmapUtils;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.jdbc.data.ColumnMetadata;
import talverix.android.jdbc.data.LegendEntry;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.market.R;
import talverix.android.blobview.DecimalKeyListener;
import talverix.android.blobview.TrimmedTextView;
import talverix.android.form.view.AbstractResultRowView;
import talverix.android.form.view.RecordView;
import talverix.android.form.view.ResultRowView;
import talverix.android.soap.parsers.objects.query.ChoiceItem;
import talverix.android.util.ColorUtils;
import talverix.android.util.device.DeviceInfo;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;

public class ResultSetAdapter extends BaseAdapter implements Observer {

	/**
	 * Per-column layout measures, rebuilt by every computeWidths run with one instance per
	 * metadata column, including columns that are not in view.
	 */
	class ColumnInfo {
		/**
		 * Final pixel width used for cells and headers; computeWidths adds columnSpacing to it as
		 * its last step.
		 */
		int width;
		/**
		 * Holds the capped character-count hint from computeWidths, not pixels; it is only printed
		 * by dumpColumnWidths.
		 */
		int minWidth;

		float weight;

		/**
		 * Total characters of the label lines, counted only in vertical mode, where the lines are
		 * laid out side by side.
		 */
		int charCount;

		/**
		 * Label width plus probe padding, as returned by measureLabels; for columns with a hidden
		 * header it is forced to m_max_width, and the largest value feeds m_max_label_width.
		 */
		int measuredWidth;
		/**
		 * Pixel width from the data hint, taken before combo, checkbox and calendar extras; step 1
		 * of computeWidths widens a column up to it when there is spare room.
		 */
		int preferredWidth;

		/**
		 * Share of the total used width taken by this column
		 */
		protected void applyWeight(int totalSpace) {
			// Example: a width of 100 with a total of 400 gives 0.25, so that column later gets a
			// quarter of the leftover pixels.
			weight = (float)width / totalSpace;
		}

		/**
		 * Measures the label lines with the probe's paint: in vertical mode the lines sit on one
		 * line, so their widths are summed; otherwise the widest line wins. The result includes
		 * the probe's left and right padding and is also stored in measuredWidth.
		 */
		protected int measureLabels(boolean vertical, TextView probeControl, String[] columnLabels) {
			String sample;
			int maxWidth = 0;
			for (int i = 0; i < columnLabels.length; i++) {
				sample = columnLabels[i];

				if (vertical) {
					// In vertical mode the lines are joined, so every line except the last is
					// measured with a trailing space, e.g. ["Net","Sales"] is measured as "Net "
					// plus "Sales".
					if ((i < columnLabels.length - 1) && (columnLabels.length > 1)) {
						sample += " ";
					}
				}
				int width = TrimmedTextView.measureWidth(sample, probeControl.getPaint());
				if (vertical) {
					maxWidth += width;
					charCount += sample.length();
				}
				else {
					if (width > maxWidth) {
						maxWidth = width;
					}
					if (charCount > sample.length()) {
						charCount = sample.length();
					}
				}
			}
			return (measuredWidth = probeControl.getPaddingLeft()+probeControl.getPaddingRight()+maxWidth);
		}
	}

	private static int columnWidthDp;
	private static int columnHeightDp;
	private static int cellPaddingDp;
	private static int rowPaddingDp;

	/**
	 * Extra pixels added to every column width and to header widths; it is added as-is to pixel
	 * values, with no dp conversion.
	 */
	public static int columnSpacing;

	static {
		// Sizes in dp, converted to pixels per adapter in the constructor; cellPaddingDp and
		// rowPaddingDp become the caps on the character hints in computeWidths.
		columnSpacing = 5;
		columnWidthDp = 60;
		columnHeightDp = 60;
		cellPaddingDp = 20;
		rowPaddingDp = 30;
	}

	/**
	 * Pixel forms of the static dp sizes for the activity's display density.
	 */
	private int m_column_width_px;
	private int m_column_height_px;
	private int m_padding_small_px;
	private int m_padding_large_px;

	/**
	 * Captures the result set and its display flags, decides whether the footer input row is
	 * shown, converts the dp sizes to pixels, computes column widths, moves the cursor to the
	 * first row if needed and registers the adapter as an observer. SQLException from the result
	 * set propagates to the caller.
	 */
	public ResultSetAdapter(mainApplication a, Activity c, ExtendedResultSet rs,
							boolean full_width,
							boolean header_mode,
							boolean large_text,
							boolean read_only)
	throws SQLException {
		m_headerWidth = new ArrayList<Integer>();
		m_headerText = new ArrayList<String>();
		m_columnLabels = new ArrayList<String[]>();

		// Large text switches the result set to view mode 1 before anything is measured, so
		// computeWidths sees that mode.
		if (large_text) {
			rs.setViewMode(1);
		}

		m_mainApplication = a;
		m_Activity = c;
		m_resultSet = rs;
		m_metaData = rs.getMetaInfo();
		m_full_width = full_width;

		m_header_mode = header_mode;

		m_large_text = large_text;
		m_read_only = read_only;

		m_vertical = rs.isCardMode();
		// Editing is allowed only when the application recognises the set as an SQLite result;
		// canEdit() exposes this flag.
		m_editable = m_mainApplication.isSqliteResult(rs);

		// These four flags decide m_show_footer: the footer input row appears only without
		// headers, range styles or liquid age, with caching on and with fewer than 10000 rows.
		boolean head_resset = m_resultSet.getMetaInfo().hasHeaders();
		boolean bar_status  = m_resultSet.getMetaInfo().hasRangeStyles();
		boolean liquid_age  = (m_resultSet.getParser() != null) ? m_resultSet.getParser().isLiquidAge() : false;
		boolean use_cached  = m_resultSet.isUseCache();

		// Show Footer?

		m_show_footer = (!head_resset && !bar_status && !liquid_age && use_cached && (m_resultSet.getRowCount() < 10000));

		// applyDimension scales dp by the display density, e.g. 60 dp at a density of 2.0 becomes
		// 120 px; the cast truncates any fraction.
		m_column_width_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ResultSetAdapter.columnWidthDp, c.getResources().getDisplayMetrics());
		m_column_height_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ResultSetAdapter.columnHeightDp, c.getResources().getDisplayMetrics());

		m_padding_small_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ResultSetAdapter.cellPaddingDp, c.getResources().getDisplayMetrics());
		m_padding_large_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ResultSetAdapter.rowPaddingDp, c.getResources().getDisplayMetrics());

		// In parsed card mode no widths are computed here, so m_columnInfos stays null and
		// getMaxLabelWidth throws until a later computation runs.
		if (!m_resultSet.isParsedCardMode()) {
			computeWidths("ResultSetAdapter.init()");
		}

		if (m_resultSet.getRowCount() == 0) {
			if (m_resultSet.canInsert(m_mainApplication.getPolicy().hasRole("sqlite"))) {
			}
		}
		else {
			// When there are rows and the cursor sits before the first one, it is advanced so that
			// card mode, which reads getRow(), starts on row 1.
			if (m_resultSet.isBeforeFirst()) {
				m_resultSet.next();
			}
		}
		// Registered last, once the widths exist, so update() never runs against a half-built
		// adapter; close() must be called to remove this registration.
		rs.addObserver(this);
	}

	public ResultSetAdapter(mainApplication a, Activity c, ExtendedResultSet rs) throws SQLException {
		this(a, c, rs, false, false, false, false);
	}

	/**
	 * Stops update() callbacks from the result set; the adapter keeps its computed state.
	 */
	public void close() {
		m_resultSet.deleteObserver(this);
		LogUtils2.logDebug(this, "close", "Closed ResultSetAdapter");
	}

	/**
	 * Called by the result set; a non-null data argument means the columns changed, so widths are
	 * recomputed on the calling thread before the refresh is posted to the UI thread through
	 * runOnUiThread.
	 */
	@Override
	public void update(Observable observable, Object data) {
		LogUtils2.logDebug(this, "update", "observable=" + observable +
				           " recomputeWidths=" + (data != null) );
		if (data != null) {
			recomputeWidths("update observer");
		}
		m_Activity.runOnUiThread(new DataSetChangeNotifier(this));
	}

	public int getDisplayWidth() {
		return m_display_width;
	}

	/**
	 * Bumps the result set's update counter and recomputes widths; any failure is reported through
	 * LogUtils2.showError instead of being thrown, and parsed card mode is skipped as in the
	 * constructor.
	 */
	public void recomputeWidths(String origin) {
		if (!m_resultSet.isParsedCardMode()) {
			LogUtils2.logDebug(this, "recomputeWidthsAndGroups", "cause=" + origin);
			try {
				m_resultSet.incrementUpdateCounter();
				computeWidths(origin);
			} catch (Exception e) {
				LogUtils2.showError(m_Activity, "recomputeWidthsAndGroups", e, true);
			}
		}
	}

	public void applyTextSize(TextView tv) {
		// Also applied to the measuring controls in computeWidths, so measured widths match the 20
		// sp text that is actually drawn.
		if (m_large_text) tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
	}

	// ========================================================================
	//   STANDARD BaseAdapter METHODS
	// ========================================================================

	public boolean isEmpty() {
		// Always false, so the list never falls back to an empty view, even with zero rows.
		return false;
	}

	public int getCount() {
		// Table mode shows one list item per result row, while card mode always reports a single
		// item because one RecordView displays the current row.
		int row_count = 1; // At least one row with cells in editmode
		if (m_resultSet.isCardMode()) {
			if (m_resultSet.getRowCount() > 0) {
			}
		}
		else {
			row_count = m_resultSet.getRowCount();
		}
		return row_count;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Rows whose result-set entry (1-based, hence position + 1) carries an exception use view
		// type 1, all others type 0; this must match the count of 2 below.
		return (m_resultSet.getException(position + 1) != null) ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		// If going to use more view handlers later, change the return value
		// here and if needed the getItemViewType method.
		return 2;
	}

	// End of standard BaseAdapter methods ====================================

	/////////////////////////////////////////////////////////////
	/*                 HEADER RENDERING METHODS               */
	///////////////////////////////////////////////////////////


	public View buildHeaderView() {
		// Builds the column header: an optional row of grouped captions, one row per label line,
		// and optionally the footer input row. Widths come from m_headerWidth and m_columnInfos,
		// so computeWidths must have run.
		LinearLayout layout = new LinearLayout(m_Activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		if (!m_header_mode) layout.setBackgroundResource(R.drawable.border_round_adapter_header_img);

		// With time series, or in vertical mode, only the empty background layout is returned.
		boolean has_time_series = m_resultSet.hasTimeSeries();
		if (!has_time_series) {
			if (m_vertical) {
				layout.setBackgroundResource(R.drawable.single_row_barstatus_background);
			}
			else {
				TrimmedTextView tv;
				String[] labels;

				// Grouped header captions
				if (m_headerWidth.size() > 0) {
					// m_headerWidth is non-empty only when computeWidths found at least one group
					// header with a non-empty label.
					LinearLayout row = new LinearLayout(m_Activity);
					row.setOrientation(LinearLayout.HORIZONTAL);
					layout.addView(row);

					// When rows can be updated, an empty icon takes the delete column's place so
					// captions line up with the delete icons in the data rows.
					if (m_resultSet.canUpdate(m_mainApplication.getPolicy().hasRole("sqlite"))) {
						ImageView iv = new ImageView(m_Activity);
						iv.setImageResource(R.drawable.ic_list_resultset_delete_empty);
						row.addView(iv, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
					}

					// Each entry spans one or more merged columns; its width already includes
					// columnSpacing for each spanned column.
					for (int i = 0; i < m_headerWidth.size(); i++) {
						int int_color;

						tv = new TrimmedTextView(m_Activity, m_headerWidth.get(i));
						tv.setTypeface(Typeface.DEFAULT_BOLD);
						tv.setTextColor(Color.WHITE);
						tv.setText(m_headerText.get(i));
						tv.setGravity(Gravity.CENTER);
						applyTextSize(tv);
						// In header mode the caption colour comes from metadata background i + 1;
						// a result of white is taken as unparsable, so the cell turns red and a
						// warning is logged.
						if (m_header_mode) {
							if (m_metaData.getBackground(i + 1) != null) {
								int_color = ColorUtils.parseColorOrWhite(m_metaData.getBackground(i + 1));
								if (int_color == Color.WHITE) {
									int_color = Color.RED;
									LogUtils2.logWarning(this, "getHeader", "Invalid color on column index " +
										(i + 1) + " = '" +
										m_metaData.getBackground(i + 1) + "'");
								}
								tv.setBackgroundColor(int_color);
							}
						}
						else if (i > 0) {
							// Outside header mode, every caption except the first gets the header
							// background drawable.
							tv.setBackgroundResource(R.drawable.header_background);
						}
						row.addView(tv, m_headerWidth.get(i), LinearLayout.LayoutParams.WRAP_CONTENT);
					}
				}

				// m_groupIndex is the largest number of label lines of any column, so one header
				// row is built per line and shorter labels get blanks.
				for (int i = 0; i < m_groupIndex; i++) {
					LinearLayout row = new LinearLayout(m_Activity);
					row.setOrientation(LinearLayout.HORIZONTAL);
					layout.addView(row);

					if (m_resultSet.canUpdate(m_mainApplication.getPolicy().hasRole("sqlite"))) {
						// Only the first label row shows the delete title icon; later rows get the
						// empty icon to keep alignment.
						if (i == 0) {
							ImageView iv = new ImageView(m_Activity);
							iv.setImageResource(R.drawable.ic_list_resultset_delete_title);
							row.addView(iv, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
						}
						else {
							ImageView iv = new ImageView(m_Activity);
							iv.setImageResource(R.drawable.ic_list_resultset_delete_empty);
							row.addView(iv, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
						}
					}

					// Sorting is offered only when the metadata reports no groups; has_groups is
					// true exactly in that case.
					String[] columnSortNames = m_resultSet.getSortColumns();
					// Special case for not sortable due to group report
					boolean has_groups = (m_resultSet.getMetaInfo().hasGroups()) ? false : true;
					if (!has_groups) LogUtils2.logWarning(this, "getHeader", "Sort disabled on group reports");

					// Tracks how many columns still belong to the current visible header span;
					// is_first picks which captions get the header background. Example: a header
					// starting at column 2 with span 3 marks column 2 as first and columns 3 and 4
					// as continuations.
					int span_remaining = -1; // Make first iteration loop be the 'lead column'

					for (int j = 0; j < m_metaData.getColumnCount(); j++) {
						if (m_resultSet.isColumnEditable(j + 1)) {
							boolean is_first = true;
							if (m_metaData.isHeaderVisible(j + 1)) {
								span_remaining = m_metaData.getHeaderStart(j + 1) - 1;
							} else if (span_remaining > 0) {
								is_first = false;
								span_remaining--;
							}
							// Column 0 never gets the header background.
							if (j == 0) is_first = false;

							labels = m_columnLabels.get(j);
							// Columns with fewer label lines than this row show an empty caption.
							String label = (i < labels.length) ? labels[i] : "";
							int width = m_columnInfos[j].width;
							// Sort icon and capabilities
							boolean icon_set = false;
							boolean isSortDesc = false;
							// Only the two rendering activity types get sort icons; when this
							// column is among the sort columns, its caption shrinks by 20 px to
							// make room for the 20x20 icon added after it.
							if (has_groups && (m_Activity instanceof RenderResultSetActivity || m_Activity instanceof SOAPOlapActivity)) {
								if (columnSortNames != null) {
									if (Arrays.asList(columnSortNames).indexOf(m_metaData.getColumnName(j + 1)) != -1)
										icon_set = true;
									else
										icon_set = false;
									if (icon_set) {
										isSortDesc = m_resultSet.isSortDescending(m_metaData.getColumnName(j + 1));
										width -= 20;
									}
								}
							}
							tv = new TrimmedTextView(m_Activity, width);
							tv.setTypeface(Typeface.DEFAULT_BOLD);
							tv.setTextColor(Color.WHITE);
							tv.setText(label);
							tv.setGravity(Gravity.CENTER);
							applyTextSize(tv);
							if (m_header_mode) {
								if (m_metaData.getBackground(j + 1) != null) {
									int int_color = ColorUtils.parseColorOrWhite(m_metaData.getBackground(j + 1));
									if (int_color == Color.WHITE) {
										int_color = Color.RED;
										LogUtils2.logWarning(this, "getHeader", "Invalid color on column index " +
											(j + 1) + " = '" +
											m_metaData.getBackground(j + 1) + "'");
									}
									tv.setBackgroundColor(int_color);
								}
							}
							else if (is_first) {
								tv.setBackgroundResource(R.drawable.header_background);
							}
							row.addView(tv, width, LinearLayout.LayoutParams.WRAP_CONTENT);
							// Read-only adapters get no sort listeners or icons; the caption is
							// clickable only when sorting is allowed, and the icon shares the same
							// listener.
							if (!m_read_only && (m_Activity instanceof RenderResultSetActivity || m_Activity instanceof SOAPOlapActivity)) {
								SortClickListener listener = new SortClickListener(this, j);
								if (has_groups) tv.setOnClickListener(listener);
								if (icon_set) {
									ImageView hi = new ImageView(m_Activity);
									hi.setOnClickListener(listener);
									hi.setPadding(2, 1, 2, 1);
									// The arrow image is set only on the first label row; other
									// rows add a blank 20x20 view so the columns stay aligned.
									if (i == 0)
										hi.setImageResource(isSortDesc ? R.drawable.resultset_sort_desc : R.drawable.resultset_sort_asc);
									row.addView(hi, 20, 20);
								}
							}
						}
					}
				}
				// Adds a horizontal input row (type 2) under the captions.
				if (m_show_footer) {
					layout.addView(createRow(2));
				}
			}
		}
		return layout;
	}

	// ========================================================================
	// GENERATE CELLS WHETHER IN VERTICAL OR HORIZONTAL MODE
	// ========================================================================


	public View createRow(int type) {
		View v;
		// Type 1 builds the vertical form; any other value builds one horizontal row of input
		// cells.
		if (type == 1) {
			v = createVerticalRow();
		}
		else {
			v = createHorizontalRow();
		}
		// The new row takes focus so the first cell is ready for input.
		v.setFocusable(true);
		v.setFocusableInTouchMode(true);
		v.requestFocus();
		return v;
	}

	/**
	 * Builds a scrollable form with one line per visible column: a bold title and an input cell,
	 * prefilled with the column caption when one is set.
	 */
	private final View createVerticalRow() {
		ScrollView sv = new ScrollView(m_Activity);

		LinearLayout master = new LinearLayout(m_Activity);
		master.setOrientation(LinearLayout.VERTICAL);
		sv.addView(master, LinearLayout.LayoutParams.FILL_PARENT,
						   LinearLayout.LayoutParams.FILL_PARENT);

		for (int column = 0; column < m_metaData.getColumnCount(); column++) {
			if (!m_resultSet.isColumnEditable(column + 1)) continue;

			LinearLayout row = new LinearLayout(m_Activity);

			int columnIndex = column + 1;

			// Title for the cell
			TrimmedTextView tvHeader = new TrimmedTextView(m_Activity);
			tvHeader.setTypeface(Typeface.DEFAULT_BOLD);
			tvHeader.setTextColor(Color.WHITE);
			tvHeader.setText(m_metaData.getColumnLabel(columnIndex));
			tvHeader.setGravity(Gravity.CENTER);

			EditText cell = null;
			cell = new EditText(m_Activity);
			configureEditText(cell, columnIndex, false);

			// Fill with caption value if set
			String value = m_metaData.getCaption(columnIndex);
			if (value != null) cell.setText(value);

			// Both views have zero width and equal weight, so the title and the input each take
			// half of the line.
			float halfWeight = 0.5f;
			LinearLayout.LayoutParams lpTitle = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.MATCH_PARENT, halfWeight);
			LinearLayout.LayoutParams lpValue = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.MATCH_PARENT, halfWeight);
			row.addView(tvHeader, lpTitle);
			row.addView(cell, lpValue);

			master.addView(row);
		}
		return sv;
	}

	/**
	 * Builds one row of input cells sized from m_columnInfos, so it depends on a prior
	 * computeWidths run; hidden columns are skipped.
	 */
	public final View createHorizontalRow() {
		LinearLayout layout = new LinearLayout(m_Activity);
		layout.setOrientation(LinearLayout.HORIZONTAL);

		// The placeholder icon keeps the cells aligned with the delete column when rows can be
		// updated.
		if (m_resultSet.canUpdate(m_mainApplication.getPolicy().hasRole("sqlite"))) {
			ImageView iv = new ImageView(m_Activity);
			iv.setImageResource(R.drawable.ic_list_resultset_delete_empty);
			layout.addView(iv, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		}

		for (int column = 0; column < m_metaData.getColumnCount(); column++) {
			if (!m_resultSet.isColumnEditable(column + 1)) continue;

			int columnIndex = column + 1;
			int width = m_columnInfos[column].width;
			EditText cell = null;
			cell = new EditText(m_Activity);
			configureEditText(cell, columnIndex, true);
			String value = m_metaData.getCaption(columnIndex);
			if (value != null) {
				cell.setText(value);
			}
			layout.addView(cell, width, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		return layout;
	}

	/**
	 * Numeric columns get a single line, right-aligned decimal input using the result set's
	 * decimal separator; an attribute case of 2 forces capital letters. The text watcher receives
	 * forceFilters, which is true for horizontal rows and false in the vertical form.
	 */
	private final void configureEditText(EditText cell, int columnIndex, boolean forceFilters) {
		if (m_metaData.isNumeric(columnIndex)) {
			cell.setSingleLine();
			cell.setKeyListener(DecimalKeyListener.getInstance(true, false, m_resultSet.getDecimalSeparator2()));
			cell.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		}
		cell.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI); // No full-screen extract UI
		if (m_metaData.getAttrCase(columnIndex) == 2) {
			cell.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		}
		cell.addTextChangedListener(new CellTextWatcher(this, columnIndex, forceFilters));
	}

	// ========================================================================

	public View getView(int position, View convertView, ViewGroup parent) {

		// Card mode shows the result set's current row, not the list position, in one shared
		// RecordView; table mode binds a ResultRowView to the position. A recycled view that is
		// not an AbstractResultRowView is returned unchanged.
		View c = convertView;
		try {
			// Check to minimize or suppress entirely extra loggings
			if (ExtendedResultSet.isDebugLogging()) {
				LogUtils2.logDebug(this, "getView", "position=" + position + " row=" +
							m_resultSet.getRow() + " vertical=" +
							m_vertical + " convertView=" + convertView);
			}

			if (m_vertical) {
				// getRow() is 1-based, while the row views take 0-based rows.
				int row = m_resultSet.getRow() - 1;
				if (convertView == null) {
					// Only one RecordView is ever made; later calls rebind it to the current row.
					if (m_recordView == null) {
						m_recordView = new RecordView(m_Activity, this, row);
					}
					else {
						m_recordView.showRow(row);
					}
					c = m_recordView;
				}	else {
					if (convertView instanceof AbstractResultRowView) {
						c = convertView;
						((AbstractResultRowView)c).showRow(row);
					}
				}
			}
			else {
				// A fresh ResultRowView is built only when there is nothing to recycle.
				if (convertView == null) {
					c = new ResultRowView(m_Activity, this, position);
				}	else {
					if (convertView instanceof AbstractResultRowView) {
						c = convertView;
						((AbstractResultRowView)c).showRow(position);
					}
				}
			}
		}
		catch (Exception E1) {
			// Any failure is printed and turned into a TextView showing the exception, so one bad
			// row does not break the list.
			E1.printStackTrace();
			TextView t = new TextView(m_Activity);
			t.setText("E1:" + E1.toString());
			c = t;
		}
		return c;
	}

	/////////////////////////////////////////////////////////////
	/*            Simpler wrappers not adding layers          */
	///////////////////////////////////////////////////////////


	public ExtendedResultSet getResultSet() {
		return m_resultSet;
	}

	/**
	 * Moves the shared cursor to row + 1 as a side effect, so callers relying on the current row
	 * must reposition it afterwards.
	 */
	public String getStringValue(int row, String column) throws SQLException {
		m_resultSet.absolute(row + 1);
		return m_resultSet.getString(column);
	}

	public boolean isHeaderMode() {
		return m_header_mode;
	}

	public boolean isShowFooter() {
		return m_show_footer;
	}

	public boolean canEdit() {
		return m_editable;
	}

	/**
	 * Returns m_hint_group, which computeWidths sets to 0 whenever a binary column is in view.
	 */
	public int getGroupIndex() {
		return m_hint_group;
	}

	/**
	 * Index is 0-based into m_columnInfos and includes the trailing columnSpacing.
	 */
	public int getColumnWidth(int index) {
		return m_columnInfos[index].width;
	}

	public int getMaxWidth() {
		return m_max_width;
	}

	/**
	 * Throws until computeWidths has built m_columnInfos, which never happens in parsed card mode.
	 */
	public int getMaxLabelWidth() {
		if (m_columnInfos == null) {
			throw new IllegalStateException("computeWidthsAndGroups has not been called yet, m_max_label_width=" +
			m_max_label_width);
		}
		return m_max_label_width;
	}

	public boolean isColumnLinked(int index) {
		// Use index 1 to N (Not zero based)
		if (m_large_text) return false;
		// Linked means the result set reports a positive column override; large text mode never
		// links columns.
		return (m_resultSet.hasColumnOverride(index) > 0) ? true : false;
	}

	public int getVisibleColumnCount() {
		return m_visible_columns;
	}

	/** The width computation must be done every time the adapter content
	 *  changes, so the data retrieved can be accessed for calculations.
	 * @throws SQLException If the data was not available
	 */
	private void computeWidths(String origin) throws SQLException {
		// These widgets are never shown; their paint and padding measure label text, read-only
		// data, editable data and button padding respectively.
		Button bControl = new Button(m_Activity); // Just for measuring
		TrimmedTextView labelCell = new TrimmedTextView(m_Activity);
		labelCell.setTypeface(Typeface.DEFAULT_BOLD);
		applyTextSize(labelCell);
		TrimmedTextView probeControl = new TrimmedTextView(m_Activity);
		probeControl.setTypeface(Typeface.DEFAULT);
		applyTextSize(probeControl);
		EditText eControl = new EditText(m_Activity);
		applyTextSize(eControl);

		int cols = m_metaData.getColumnCount();
		// Landscape devices cap the table at half the display width instead of 80 percent.
		boolean rotated = (DeviceInfo.isLandscape(m_Activity.getWindowManager()));
		Drawable calendarImage = m_Activity.getResources().getDrawable(R.drawable.ic_list_edit_calendar);

		// Widths are based on the display, while the content view width, once it has been laid
		// out, bounds the spare room shared out later.
		m_display_width = m_Activity.getWindowManager().getDefaultDisplay().getWidth();
		m_content_width = m_Activity.getWindow().getDecorView().findViewById(android.R.id.content).getWidth();

		// m_content_width can be 0 before the content view is laid out
		if (m_content_width == 0) m_content_width = m_display_width;

		double d_width = m_display_width;
		// Example: a 1080 px display in portrait without full width gives 864; later, wider
		// visible columns raise it.
		m_max_width = (int) ((m_full_width ? 1.0 : (rotated ? 0.5 : 0.8)) * d_width);
		// Header lists are rebuilt from scratch on every run; m_groupIndex is only raised here,
		// never lowered.
		m_headerWidth.clear();
		m_headerText.clear();
		m_columnLabels.clear();
		LogUtils2.logDebug(this, "__computeWidthsAndGroups", "cause=" + origin +
				                    " rs=" + m_resultSet.getMetaInfo().getColumnCount() + " cols(s) x" +
				                    m_resultSet.getRowCount() + " row(s)" +
				                    " d_width=" + m_display_width + " c_width=" + m_content_width + " rotated=" + rotated);

		int hint_width;

		boolean first_padding = true;

		// Multi-line labels are capped at half the display width, e.g. 540 px on a 1080 px
		// display.
		int max_label_width = (int)(0.5 * ((double)m_Activity.getWindowManager().getDefaultDisplay().getWidth()));

		// -----------------------------------------
		// Initialize field as invisible by default
		// -----------------------------------------
		m_visible_columns = 0;
		m_columnInfos = new ColumnInfo[cols];

		// -----------------------------------------
		//  1. Initialization and/or update counts
		// -----------------------------------------
		for (int i = 0; i < cols; i++) {
			m_columnInfos[i] = new ColumnInfo();
			// Columns not in view still get a ColumnInfo and a null label entry, keeping every
			// list indexed by column; their width is a plain sample measure and they never count
			// toward visible columns.
			if (!m_resultSet.isColumnEditable(i + 1)) {
				m_columnLabels.add(null);
				hint_width = m_metaData.computeWidth(i + 1);
				m_columnInfos[i].width = TrimmedTextView.measureSample(hint_width, m_metaData.isNumeric(i + 1),
						m_metaData.getScale(i + 1),
						probeControl.getPaint());
			}
			else {
				m_visible_columns++;
				// ------------------------------------------------------------
				//  Check if column has image content,  changes default width
				// ------------------------------------------------------------
				if (m_metaData.isBinary(i + 1)) {
					// A computed width of -2 means no usable metadata for the BLOB
					int improved_col_width = -1;
					// A computed width of -2 selects the fixed 24 dp; otherwise the blob icon
					// width is used, falling back to 64 dp when the icon reports 0.
					if (m_metaData.computeWidth(i + 1) != -2) {
						improved_col_width =
								BitmapUtils.getResourceWidth(m_Activity.getResources(), R.drawable.doctype_application_blob);
						hint_width = (improved_col_width == 0) ?
								(int) m_Activity.getResources().getDimension(R.dimen.common_64dp)
								: improved_col_width;
					}
					else {
						hint_width = (int) m_Activity.getResources().getDimension(talverix.android.apps.R.dimen.common_24dp);
					}
					// Any binary column in view sets the group index reported by getGroupIndex to
					// 0.
					m_hint_group = 0;
				}
				else if (m_metaData.hasNativeType(i + 1)) {
					// Native-type columns use a fixed 32 dp hint.
					hint_width = (int) m_Activity.getResources().getDimension(talverix.android.apps.R.dimen.common_32dp);
				}
				else {
					boolean is_grp = (m_metaData.getGroupList(i + 1) != null);

					// --------------------------------------------
					//  2. Compute data informed widths
					// --------------------------------------------
					int hint_chars;
					// Writable columns outside a choice group use the metadata display width; the
					// others use the computed data width.
					if ( m_resultSet.isColumnWritable(i + 1) && !is_grp ) {
						hint_chars = m_metaData.getDisplayWidth(i + 1);
					} else {
						hint_chars = m_metaData.computeWidth(i + 1);
					}

					/*
					 * First column is capped by the small padding,
					 * the others by the large one
					 */
					if (first_padding) {
						// Example: hints of 40 and 45 become 20 and 30 at density 1.0, because the
						// first such column is capped by m_padding_small_px and the rest by
						// m_padding_large_px.
						first_padding = false;
						if (hint_chars > m_padding_small_px) hint_chars = m_padding_small_px;
					} else {
						if (hint_chars > m_padding_large_px) hint_chars = m_padding_large_px;
					}

					// Extra text adds one character of room.
					if (m_metaData.getExtraText(i + 1) != null) {
						hint_chars++;
					}

					// Editable cells are measured with the EditText paint plus its padding, and
					// get 32 dp more when the column references another.
					if (m_resultSet.isColumnWritable(i + 1)) {
						hint_width = TrimmedTextView.measureSample(hint_chars, m_metaData.isNumeric(i + 1),
								m_metaData.getScale(i + 1),
								eControl.getPaint());
						hint_width += eControl.getPaddingLeft() + eControl.getPaddingRight();
						// Add 32 dp if link detected to add trailings
						if (m_metaData.getColumnRef(i + 1) != null) {
							hint_width += (int) m_Activity.getResources().getDimension(talverix.android.apps.R.dimen.common_32dp);
						}
					} else {
						// Labels cells
						hint_width = TrimmedTextView.measureSample(hint_chars, m_metaData.isNumeric(i + 1),
								m_metaData.getScale(i + 1),
								probeControl.getPaint());
						// Read-only cells get 10 percent slack, e.g. 200 px becomes 220.
						hint_width = (int) (hint_width + (hint_width * 0.1));
					}
					// minWidth keeps the character hint and preferredWidth the pixel hint before
					// the choice and date extras below.
					m_columnInfos[i].minWidth = hint_chars;
					m_columnInfos[i].preferredWidth = hint_width;

					//
					// Special case, get width for radio under listings
					//
					if (is_grp) {
						// The first choice item decides the widget: combos, and radios outside
						// vertical mode, add m_column_width_px, while checkboxes replace the hint
						// with m_column_height_px.
						ChoiceItem ci = (ChoiceItem) m_metaData.getGroupList(i + 1).get(0);
						if (ci.isCombo() || (ci.isRadio() && !m_vertical)) {
							hint_width += m_column_width_px;
						} else if (ci.isCheckbox()) {
							hint_width = m_column_height_px;
						}
					}
					else {
						// Date, time and timestamp columns leave room for the calendar icon.
						switch (m_metaData.getColumnType(i + 1)) {
							case Types.DATE:
							case Types.TIME:
							case Types.TIMESTAMP:
								hint_width += calendarImage.getIntrinsicWidth();
								break;
						}
					}
				}

				String[] newHeaderText = getColumnLabels(i);
				m_columnLabels.add(newHeaderText);
				// Tracks the most label lines of any column, which sets the number of header rows.
				if (newHeaderText.length > m_groupIndex) m_groupIndex = newHeaderText.length;
				int int_content_width = m_columnInfos[i].measureLabels(m_vertical, labelCell, newHeaderText);
				// Choose the greatest of the two widths
				if (m_vertical) {
					m_columnInfos[i].width = hint_width;
				}
				else {
					// In table mode a column is as wide as the larger of its label and its data
					// hint; vertical mode uses the data hint only.
					m_columnInfos[i].width = (int_content_width > hint_width) ? int_content_width : hint_width;
				}
				// Flag columns table header painted over button padding
				if (isColumnLinked(i + 1) || m_metaData.hasNativeType(i + 1)) {
					// Linked and native-type columns are drawn as buttons, so the button padding
					// is added.
					m_columnInfos[i].width += (bControl.getPaddingLeft() + bControl.getPaddingRight());
				}
				// Columns with blob content, or with a range-style legend entry that has an image,
				// get 32 dp for the picture.
				boolean has_picto = m_resultSet.hasColumnBlob(i + 1);
				if (!has_picto) {
					LegendEntry rs_styles[] = m_resultSet.getMetaInfo().getRangeStyles(i + 1);
					if (rs_styles != null) {
						for (LegendEntry le : rs_styles) {
							if (le.getImage() != null) {
								has_picto = true;
								break;
							}
						}
					}
				}
				if (has_picto) {
					m_columnInfos[i].width += (int) m_Activity.getResources().getDimension(talverix.android.apps.R.dimen.common_32dp);
				}
				// Columns whose header is hidden take the max width
				if (m_metaData.hasHeaderTags() &&
						m_metaData.shouldHideHeader(i + 1, m_vertical)) {

					// Columns with a hidden header, other than those whose header text is
					// "datalist", take the whole m_max_width; any other column wider than
					// m_max_width raises it.
					if (!"datalist".equals(m_metaData.getHeaderText(i + 1))) {
						m_columnInfos[i].width = m_max_width;
						m_columnInfos[i].measuredWidth = m_max_width;
					}
				}
				else if (m_columnInfos[i].width > m_max_width) m_max_width = m_columnInfos[i].width;
			}
		}
		// Only columns in view count toward the used width; the leftover against the content width
		// is shared out below only when positive.
		int used_width = computeTotalWidth();
		int remaining = m_content_width - used_width;

		if (m_mainApplication.isDebugBuild()) {
			LogUtils2.logDebug(this, "__computeWidthsAndGroups", "used=" + used_width + " remaining=" + remaining);
		}
		if (remaining > 0) {
			//
			// FIRST STEP: Fill up all truncated fields so we see as much contents of each one as possible
			//
			if (m_mainApplication.isDebugBuild()) {
				LogUtils2.logDebug(this, "__computeWidthsAndGroups", "step 1 (fill truncated) used=" + used_width + " remaining=" + remaining);
			}

			// Step 1 runs only for result sets that are not built, giving each truncated column
			// its preferred width while room remains; the last column widened can push remaining
			// below zero, which skips step 2.
			if (!m_resultSet.isBuilt()) {
				for (int col = 0; ((col < cols) && (remaining > 0)); col++) {
					if (!m_resultSet.isColumnEditable(col + 1)) continue;
					if (m_columnInfos[col].width < m_columnInfos[col].preferredWidth) {
						int int_extra_fill = (m_columnInfos[col].preferredWidth - m_columnInfos[col].width);
						m_columnInfos[col].width += int_extra_fill;
						remaining -= int_extra_fill;
					}
				}
			}
			//
			// SECOND STEP: Share the rest proportionally to the column weights
			//
			int total_used = computeTotalWidth();

			for (int col = 0; col < cols; col++) {
				// Weights are computed for all columns from the total width of columns in view
				// after step 1.
				m_columnInfos[col].applyWeight(total_used);
			}

			if (m_mainApplication.isDebugBuild()) {
				LogUtils2.logDebug(this, "__computeWidthsAndGroups", "step 2 (fill proportional) used=" + total_used + " remaining=" + remaining);
			}

			// Example for step 2: a column with weight 0.25 and 80 px remaining gains 20 px; the
			// int cast drops fractions, so a few pixels may remain unused. It runs only for
			// unbuilt sets in view index 1.
			if (!m_resultSet.isBuilt() && (m_resultSet.getViewIndex() == 1) && (remaining > 0)) {
				for (int col = 0; col < cols; col++) {
					if (!m_resultSet.isColumnEditable(col + 1)) continue;
					int extra_fill = (int) (m_columnInfos[col].weight * remaining);
					m_columnInfos[col].width += extra_fill;
				}
			}

			// With exactly two columns and no full width, m_max_width follows the second column's
			// width.
			if (cols == 2 && !m_full_width) {
				m_max_width = m_columnInfos[1].width;
			}
		}

		// Create Headers for SA group aggregation
		int descriptionCol = 0;
		// Builds the grouped header captions, one entry per visible header span or per single
		// column; widths are taken before the final columnSpacing step, so columnSpacing is added
		// here.
		for (int cel = 0; cel < cols; cel++) {

			if (!m_resultSet.isColumnEditable(cel + 1)) continue;

			if (m_metaData.getHeader(cel + 1) != null && m_metaData.isHeaderVisible(cel+1)) {

				// getHeaderStart gives the number of columns the header spans.
				int merge = m_metaData.getHeaderStart(cel + 1);
				int hw = 0;
				int tmp_cellwidth = cel;
				String desc = m_metaData.getHeader(cel + 1).getLabel();
				if (desc == null) { desc = ""; }
				if (m_mainApplication.isDebugBuild()) {
					LogUtils2.logDebug(this, "__computeWidthsAndGroups", "Header label '" + desc +
							"' ncols=" + merge + " first_width=" + m_columnInfos[cel].width);
				}
				// Example: a span of 3 over widths 100, 80 and 60 with spacing 5 gives 255; hidden
				// columns still use up the span but add no width.
				while (merge-- > 0) {
					// Columns not in view add no width
					if (!m_resultSet.isColumnEditable(tmp_cellwidth + 1)) {
						tmp_cellwidth ++;
						continue;
					}
					if (m_mainApplication.isDebugBuild()) {
						LogUtils2.logDebug(this, "__computeWidthsAndGroups", "Header column '" +
								m_metaData.getColumnName(tmp_cellwidth + 1) + "'");
					}
					hw += m_columnInfos[tmp_cellwidth].width + columnSpacing;
					tmp_cellwidth ++;
				}
				if (desc.length() > 0) descriptionCol++;
				// A span made only of hidden columns falls back to the lead column's width.
				m_headerWidth.add((hw > 0) ? hw : m_columnInfos[cel].width);
				m_headerText.add(desc);
				// Moves the outer loop past the merged columns.
				cel = tmp_cellwidth - 1;
			}	else {
				m_headerWidth.add(m_columnInfos[cel].width + columnSpacing);
				m_headerText.add("");
			}
		}
		// Without any non-empty header label, both lists are emptied so buildHeaderView skips the
		// grouped row.
		if (descriptionCol == 0) {
			m_headerWidth.clear();
			m_headerText.clear();
		}
		if (m_mainApplication.isDebugBuild()) {
			LogUtils2.logDebug(this, "__computeWidthsAndGroups", "Headers set to " + m_headerWidth + " " + m_headerText);
			for (int rti = 0; rti < m_columnLabels.size(); rti++) {
				String[] rtr = m_columnLabels.get(rti);
				LogUtils2.logDebug(this, "__computeWidthsAndGroups", "Label[" + rti + "] " +
						((rtr != null) ? Arrays.asList(rtr) : "<null>"));
			}
		}

		//
		// Step 3: when column labels are multiline, assign the label max_label_width
		//
		m_max_label_width = 0;
		// Step 3: the widest measured label, capped at half the display width, becomes
		// m_max_label_width.
		for (int col = 0; col < m_columnInfos.length; col++) {
			if (m_columnInfos[col].measuredWidth > m_max_label_width)
				m_max_label_width = m_columnInfos[col].measuredWidth;

		}
		if (m_max_label_width > max_label_width) {
			m_max_label_width = max_label_width;
		}

		// columnSpacing is added to every width last, after headers and totals, so getColumnWidth
		// includes it.
		for (int col = 0; col < m_columnInfos.length; col++) {
			m_columnInfos[col].width += columnSpacing;
		}

		if (m_mainApplication.isDebugBuild()) {
			dumpColumnWidths();
		}

	}

	/**
	 * Sums the widths of the columns in view, adding 48 dp plus 4 px for the delete column in
	 * vertical mode when rows can be updated.
	 */
	private int computeTotalWidth() {
		int total_width = 0;
		if (m_resultSet.canUpdate(m_mainApplication.getPolicy().hasRole("sqlite")) && m_vertical) {
			total_width += (int) (m_Activity.getResources().getDimension(talverix.android.apps.R.dimen.common_48dp) + 4.0F);
		}
		for (int i = 0; i < m_columnInfos.length; i++) {
			if (m_resultSet.isColumnEditable(i + 1)) total_width += m_columnInfos[i].width;
		}
		return total_width;
	}


	/**
	 * Returns the label lines for 0-based column index, using the column name when the label is
	 * null or empty.
	 */
	private String[] getColumnLabels(int index) throws SQLException {
		String[] result;
		String label = m_metaData.getColumnLabel(index + 1);
		String name = m_metaData.getColumnName(index + 1);
		if (label == null || label.length() == 0) {
			label = name;
		}

		// With a hidden header, list headers split the column label; in vertical form mode the
		// single longest label among the header's columns is used, and otherwise the header's own
		// label is split.
		if (m_metaData.shouldHideHeader(index + 1, m_vertical)) {
			if (m_metaData.isListHeader(index + 1, m_vertical)) {
				result = splitLines(label);
			} else {
				// FORM for editable fields
				if (m_vertical) {
					// Use the longest label among the header's columns
					ArrayList cols = m_metaData.getHeader(index + 1).getColumns();
					// Starts empty, so the first non-empty label found replaces it.
					String longest = "";
					String candidate;
					int fieldIndex;
					for (int col = 0; col < cols.size(); col++) {
						fieldIndex = m_resultSet.findColumn((String) cols.get(col));
						candidate = m_metaData.getColumnLabel(fieldIndex);
						if (candidate.length() > longest.length()) {
							longest = candidate;
						}
					}
					result = new String[] {
							longest
					};
				}
				else {
					result = splitLines(m_metaData.getHeader(index + 1).getLabel());
				}
			}
		}
		else {
			result = splitLines(label);
		}
		return result;
	}

	/////////////////////////////////////////////////////////////
	/*                    Debugging methods                   */
	///////////////////////////////////////////////////////////


	public void dumpColumnWidths() throws SQLException {
		// Prints one aligned line per column with its metadata and computed widths, plus running
		// totals of width and weight; it runs only in debug builds from computeWidths.
		LogUtils2.logDebug(this, "__computeWidthsAndGroups", String.format("%3s %20s %12s %7s %7s %7s %7s %7s %7s %7s %7s %7s %7s",
				"#c", "columnName", "typeName", "displ_s", "input_s", "c_name ", "c_data ", "w_name ", "w_real ", "w_used ", "   %   ", " acum_t", " acum_% "));
		String aw = "";
		int w_acum = 0;
		float f_acum = 0;
		for (int col = 0; col < m_columnInfos.length; col++) {
			if (!(m_resultSet.isColumnEditable(col + 1))) {
				LogUtils2.logDebug(this, "__dump", String.format("%3s %20s <NOT IN VIEW>", col, m_metaData.getColumnName(col + 1)));
			}
			else {
				w_acum += m_columnInfos[col].width;
				f_acum += m_columnInfos[col].weight;

				aw = String.format("%3d %20s %12s %7d %7s %7d %7d %7d %7d %7d %1.5f %7d %1.5f",
						col,
						m_metaData.getColumnName(col + 1),
						m_metaData.getColumnTypeName(col + 1),
						m_metaData.computeWidth(col + 1),
						m_metaData.getDisplayWidth(col + 1),
						m_columnInfos[col].charCount,
						m_columnInfos[col].minWidth,
						m_columnInfos[col].measuredWidth,
						m_columnInfos[col].preferredWidth,
						m_columnInfos[col].width,
						m_columnInfos[col].weight,
						w_acum,
						f_acum);
				LogUtils2.logDebug(this, "__dump", aw);
			}
		}
	}


	// Splits on newlines and br-like tags
	private String[] splitLines(String input) {
		// A null input yields one empty line, so every column has at least one label row.
		if (input == null) return new String[] { "" };
		// Newlines become br tags, then the text splits on any br tag in any case, e.g.
		// "Total<BR>Sales\nQ1" gives ["Total","Sales","Q1"]; trailing empty pieces are dropped by
		// String.split.
		return input.replace("\n", "<br/>").split("(?i)<br.*?>");
	}

	Activity m_Activity;

	ExtendedResultSet m_resultSet;

	private ColumnMetadata m_metaData;

	/**
	 * Parallel to m_headerText: pixel width and caption of each grouped header entry, both empty
	 * when no header has a label.
	 */
	private ArrayList<Integer> m_headerWidth;

	private ArrayList<String> m_headerText;

	/**
	 * One entry per metadata column: its label lines, or null for columns not in view.
	 */
	private ArrayList<String[]> m_columnLabels;

	/**
	 * Largest number of label lines seen, which is also the number of header caption rows.
	 */
	private int m_groupIndex;

	private int m_hint_group;

	private boolean m_large_text;
	private boolean m_header_mode;
	private boolean m_read_only;
	private boolean m_full_width;

	private boolean m_vertical;

	/**
	 * True only for SQLite results; public, so other classes can read or change it directly.
	 */
	public boolean m_editable;

	private boolean m_show_footer;

	/**
	 * Built by computeWidths with one entry per metadata column; null until the first computation.
	 */
	private ColumnInfo m_columnInfos[];
	private mainApplication m_mainApplication;

	/**
	 * Width cap for hidden-header columns, starting as a share of the display width and raised by
	 * wider columns.
	 */
	private int m_max_width;
	private int m_content_width;
	private int m_display_width;

	/**
	 * Widest measured label, capped at half the display width; read through getMaxLabelWidth.
	 */
	private int m_max_label_width;

	private int m_visible_columns;

	/**
	 * Single row view reused for every card-mode call of getView.
	 */
	private RecordView m_recordView;

}
