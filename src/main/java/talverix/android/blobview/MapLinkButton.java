/*
 * A button that shows a geometry column as an underlined link. setValue reads the row's geometry,
 * keeps the result set and row for later, and enables the button only when a geometry exists.
 * MapLinkClickListener uses mapPoint, row and resultSet to route to a single point or to show the
 * whole geometry on a map.
 */
package talverix.android.blobview;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.google.android.maps.GeoPoint;

import talverix.android.geometry.Geometry;
import talverix.android.geometry.Point2;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.log.LogUtils2;
import talverix.android.market.R;

import java.sql.SQLException;

public class MapLinkButton extends Button implements TypedView {

	Activity activity;
	private Geometry dataValue;
	int columnIndex;
	GeoPoint mapPoint;
	int row;
	ExtendedResultSet resultSet;

	public MapLinkButton(Activity context, int columnType) {
		super(context);
		activity = context;
		// The columnType argument is stored as the column index, and setValue and the click
		// listener read it as that.
		columnIndex = columnType;
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER_VERTICAL);
		setTypeface(Typeface.DEFAULT);
		setBackgroundResource(R.drawable.round_border_link);
		setOnClickListener(new MapLinkClickListener(this));
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public boolean showError(String error) {
		super.setError(error);
		return true;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
	}

	public void setTextSize(int dp) {
		super.setTextSize(dp);
	}

	@Override
	public void setWidth(int pixels) {
	}

	@Override
	public void setValue(final ExtendedResultSet data) throws SQLException {
		if (ExtendedResultSet.isDebugLogging()) {
			LogUtils2.logDebug(this, "setValue",
					String.format("at r=%03d c=%03d %15s=%.30s", data.getRow(), columnIndex, data.getMetaInfo().getColumnName(columnIndex), data.getString(columnIndex)));
		}
		resultSet = data;
		// Kept so the click listener can call absolute(row) and return to this row before reading
		// the geometry again.
		row = data.getRow();
		String text;
		dataValue = data.getColumnInfo(columnIndex);
		// Cleared on each load, so a point from an earlier row never carries over to a row without
		// one.
		mapPoint = null;
		if (dataValue != null) {
			// geometry type 1 is a single point
			if (dataValue.getType() == Geometry.TYPE_POINT) {
				mapPoint = ((Point2) dataValue).getPoint();
				text = getContext().getString(R.string.map_go_to);
			} else {
				text = getContext().getString(R.string.map);
			}
			setEnabled(true);
		} else {
			// With no geometry, the button is disabled and shows the raw column text, or nothing
			// when that text is null.
			text = data.getString(columnIndex);
			if (text == null) {
				text = "";
			}
			setEnabled(false);
		}
		SpannableString content = new SpannableString(text);
		// The underline covers the whole text. An empty string gives a zero-length span.
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		setText(content);
	}
}
