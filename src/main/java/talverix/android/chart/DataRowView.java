/*
 * Builds a vertical card that shows one record as stacked rows, one for each column named in the
 * header at position + 1. Each row pairs an optional label, either text or an icon decoded from
 * the column's raw bytes, with a value view that the listener supplies and that reads from the
 * cursor. The constructor resolves the labels once; rebuild recreates every row from the cursor's
 * current data and may be called again.
 */
package talverix.android.chart;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import talverix.android.jdbc.data.ColumnMetadata;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.market.R;
import talverix.android.blobview.TrimmedTextView;
import talverix.android.blobview.TypedView;
import talverix.android.form.view.AbstractResultRowView;
import talverix.android.util.ColorUtils;

import java.sql.SQLException;
import java.util.ArrayList;

public class DataRowView extends LinearLayout {
 private ExtendedResultSet dataCursor;
 /**
  * Raw list of String column names; row order follows it.
  */
 private ArrayList columnNames;

 private Activity activity;
 private AbstractResultRowView listener;
 private int columnWidth;
 /**
  * Labels indexed in step with columnNames.
  */
 private String[] columnLabels;

 public DataRowView(Activity activity, int left, int right, ExtendedResultSet cursor, int position, int columnWidth, AbstractResultRowView listener) throws SQLException {
  super(activity);
  this.activity = activity;
  this.dataCursor = cursor;
  this.columnWidth = columnWidth;
  this.listener = listener;
  this.columnNames = this.dataCursor.getMetaInfo().getHeader(position + 1).getColumns();
  int numOfColumns = columnNames.size();
  this.columnLabels = new String[numOfColumns];
  for (int i = 0; i < columnNames.size(); i++) {
   // Each name is mapped to a cursor column index with findColumn before its label is looked up.
   this.columnLabels[i] = dataCursor.getMetaInfo().getColumnLabel(this.dataCursor.findColumn((String) columnNames.get(i)));
  }
  rebuild();
 }

 public void rebuild() throws SQLException {
  
  // Clearing first means repeated rebuilds do not stack rows.
  removeAllViews();
  this.setOrientation(LinearLayout.VERTICAL);
  this.setBackgroundResource(R.drawable.border_round_header_datalist);
  this.setPadding(8, 8, 8, 8);
  ColumnMetadata meta = this.dataCursor.getMetaInfo();
  for (int i = 0; i < this.columnLabels.length; i++) {
   LinearLayout row = new LinearLayout(activity);
   row.setGravity(Gravity.CENTER_VERTICAL);
   // Rows alternate between two preset backgrounds by index.
   if (i % 2 == 0) {
    row.setBackgroundColor(ColorUtils.presetColor02);
   } else {
    row.setBackgroundColor(ColorUtils.presetColor03);
   }
   int columnIndex = this.dataCursor.findColumn((String) this.columnNames.get(i));
   // The label cell is skipped when labels are hidden for the whole set or for this column,
   // leaving the value alone in the row.
   if (!meta.isLabelsHidden() && !this.dataCursor.getMetaInfo().isLabelHidden(columnIndex)) {
    byte[] iconData = this.dataCursor.getMetaInfo().getRawBytes(columnIndex);
    // Raw bytes for the column replace the text label with an image.
    if (iconData == null) {
     TrimmedTextView tv = new TrimmedTextView(activity, this.columnWidth, this.dataCursor.isCardMode());
     tv.setPadding(2, 2, 2, 2);
     tv.setText(this.columnLabels[i]);
     tv.setTextColor(ColorUtils.presetColor19);
     tv.setBackgroundColor(ColorUtils.presetColor01);
     row.addView(tv, this.columnWidth, LinearLayout.LayoutParams.MATCH_PARENT);
    } else {
     ImageView icon = new ImageView(activity);
     icon.setImageBitmap(BitmapFactory.decodeByteArray(iconData, 0, iconData.length));
     icon.setPadding(5, 5, 5, 5);
     row.addView(icon, this.columnWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
    }
   }
   // The listener's view must be a TypedView or the cast throws ClassCastException; setValue reads
   // the cursor's current row.
   View view1 = listener.getColumnView(columnIndex, false).getView();
   ((TypedView) view1).setValue(this.dataCursor);
   // Image values stay centered at their natural size; other views stretch to fill the row.
   if (view1 instanceof ImageView) {
    row.setGravity(Gravity.CENTER);
    row.addView(view1, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
   } else {
    row.addView(view1, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
   }
   addView(row, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
  }
 }
}
