/*
 * Shows the satellites from each GPS status update as a four-column table of PRN, elevation,
 * azimuth and SNR, with a satellite count above it and an SNR colour legend below it. initViews
 * builds the count label, the list with its header row and the legend, and adds them to the
 * inherited content layout. Each status update then gives the list a fresh SatelliteAdapter, whose
 * constructor also rewrites the count label, and resizes the list to fit every row. The same
 * colorForSnr thresholds colour both the legend cells and each row's SNR text, so the two agree.
 */
package talverix.android.tracking.gps;

import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

public class SatelliteListFragment extends BaseGpsFragment {
	
	public static final String TAG = SatelliteListFragment.class.getName();
	private TextView satelliteCountView;
	private SatelliteAdapter adapter;
	private ListView listView;
	
	@Override
	protected void initViews() {
		
		satelliteCountView = new TextView(getActivity());
		satelliteCountView.setText("Satelites (0)");
		satelliteCountView.setTypeface(Typeface.create("New Times Roman", Typeface.NORMAL));
		
		listView = new ListView(getActivity());
		listView.addHeaderView(createHeaderView());
		
		// Colour legend for the SNR ranges
		LinearLayout linearLayout = new LinearLayout(getActivity());
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		// Builds ten legend cells labelled 0, 10, … 90, each with weight 0.1 so together they span
		// the row. Each cell is coloured by the threshold its label falls in; for example, the
		// cells 40 to 90 all take the top colour.
		int i=0;
		for(i=0; i<100; i += 10) {
			TextView textView = new TextView(getActivity());
			textView.setText(String.valueOf(i));
			// getTextSize reports pixels, so the shrunk size is applied in pixels too; passing it
			// in the default scaled unit would scale it a second time.
			int textSize = (int) (textView.getTextSize() * 0.8);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			textView.setBackgroundColor(Color.parseColor(colorForSnr(i)));
			textView.setTextColor(Color.BLACK);
			textView.setPadding(2, 2, 2, 2);
			textView.setGravity(Gravity.CENTER);
			LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.1f);
			linearLayout.addView(textView, layoutParams);
		}
		contentLayout.addView(satelliteCountView);
		contentLayout.addView(listView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		contentLayout.addView(linearLayout);
	}
	
	@Override
	protected void onGpsStatusChanged(GpsStatus gpsStatus) {
		// The adapter only takes its satellites when it is constructed, so each update needs a new
		// one.
		adapter = new SatelliteAdapter(gpsStatus);
		listView.setAdapter(adapter);
		// This call must follow setAdapter, because fitListToContent measures rows through
		// whatever adapter the list currently holds.
		fitListToContent(listView);
	}
	
	// Sets the list height to the summed height of all its rows and dividers
	private static void fitListToContent(ListView view) {
		
		// Once a header view has been added, the adapter the list returns wraps SatelliteAdapter
		// and counts the header as an extra row, so the header's height is included in the sum.
		ListAdapter listAdapter = view.getAdapter();
		
		if(listAdapter == null)
			return;
		
		int i=0;
		int height=0;
		
		for(i=0; i<listAdapter.getCount(); i++) {
			View itemView = listAdapter.getView(i, null, view);
			itemView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			height += itemView.getMeasuredHeight();
		}
		
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		// Dividers sit only between rows, hence count minus one; three 40-pixel rows with 1-pixel
		// dividers give 120 + 2 = 122.
		layoutParams.height = height + (view.getDividerHeight() * (listAdapter.getCount() - 1));
		view.setLayoutParams(layoutParams);
	}
	
	/**
	 * Each of the four header labels takes a quarter of the display width, matching the row widths
	 * set in getView; on a 480-pixel display every column is 120 pixels.
	 */
	public View createHeaderView() {
		
		LinearLayout satelliteListHeader = new LinearLayout(context);
		int colorGray = Color.parseColor("#c0c0c0");
		int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		
		TextView prnView = new TextView(context);
		prnView.setText("PRN");
		prnView.setPadding(1, 1, 1, 1);
		prnView.setBackgroundColor(colorGray);
		prnView.setTextColor(Color.BLACK);
		prnView.setWidth(Double.valueOf(width * 0.25).intValue());
		satelliteListHeader.addView(prnView);
		
		TextView elevationView = new TextView(context);
		elevationView.setText("Elevation");
		elevationView.setPadding(1, 1, 1, 1);
		elevationView.setBackgroundColor(colorGray);
		elevationView.setTextColor(Color.BLACK);
		elevationView.setWidth(Double.valueOf(width * 0.25).intValue());
		satelliteListHeader.addView(elevationView);
		
		TextView azimuthView = new TextView(context);
		azimuthView.setText("Azimuth");
		azimuthView.setPadding(1, 1, 1, 1);
		azimuthView.setBackgroundColor(colorGray);
		azimuthView.setTextColor(Color.BLACK);
		azimuthView.setWidth(Double.valueOf(width * 0.25).intValue());
		satelliteListHeader.addView(azimuthView);
		
		TextView snrView = new TextView(context);
		snrView.setText("SNR");
		snrView.setPadding(1, 1, 1, 1);
		snrView.setBackgroundColor(colorGray);
		snrView.setTextColor(Color.BLACK);
		snrView.setWidth(Double.valueOf(width * 0.25).intValue());
		satelliteListHeader.addView(snrView);
		
		return satelliteListHeader;
	}
	
	/**
	 * The thresholds exclude their upper bound: below 10 is red, 10 up to 20 is light orange, 20
	 * up to 40 is yellow, and 40 and above is green, so an SNR of 19.9 is light orange while 20 is
	 * yellow.
	 */
	private String colorForSnr(double snr) {
		return snr < 10 ? "#FF0000" :
			snr < 20 ? "#FFCF83" :
				snr < 40 ? "#FFFF00" : "#00FF00";
	}
	
	/**
	 * Keeps a row's four text views in the row layout's tag, so a recycled row can be refilled
	 * without searching its children.
	 */
	class RowHolder {
		TextView prnView;
		TextView elevationView;
		TextView azimuthView;
		TextView snrView;
	}
	
	public class SatelliteAdapter extends BaseAdapter {

		private ArrayList satellites = new ArrayList();

		public SatelliteAdapter(GpsStatus gpsStatus) {
			
			// getSatellites yields only an Iterable, so the satellites are copied into a list to
			// allow lookup by position.
			Iterator iter = gpsStatus.getSatellites().iterator();
			
			while(iter.hasNext())
				satellites.add(iter.next());
			
			// Building the adapter also updates the count label as a side effect, so a status with
			// no satellites shows a count of 0.
			satelliteCountView.setText("Satelites (" + satellites.size() + ")");
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public boolean isEmpty() {
			return satellites.size() == 0;
		}

		@Override
		public int getCount() {
			return satellites.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public int getItemViewType(int position) {
			return 0x01;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			LinearLayout layout = (LinearLayout) convertView;
			GpsSatellite gpsSatellite = (GpsSatellite) satellites.get(position);
			
			// A new row is built only when no recycled view is passed in; otherwise the passed
			// layout and the holder in its tag are reused.
			if(layout == null) {
				
				RowHolder rowHolder = new RowHolder();
				
				layout = new LinearLayout(context);
				int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
								
				rowHolder.prnView = new TextView(context);
				rowHolder.prnView.setPadding(1, 1, 1, 1);
				rowHolder.prnView.setWidth(Double.valueOf(width * 0.25).intValue());
				layout.addView(rowHolder.prnView);
				
				rowHolder.elevationView = new TextView(context);
				rowHolder.elevationView.setPadding(1, 1, 1, 1);
				rowHolder.elevationView.setWidth(Double.valueOf(width * 0.25).intValue());
				layout.addView(rowHolder.elevationView);
				
				rowHolder.azimuthView = new TextView(context);
				rowHolder.azimuthView.setPadding(1, 1, 1, 1);
				rowHolder.azimuthView.setWidth(Double.valueOf(width * 0.25).intValue());
				layout.addView(rowHolder.azimuthView);
				
				rowHolder.snrView = new TextView(context);
				rowHolder.snrView.setTextColor(Color.parseColor(colorForSnr(gpsSatellite.getSnr())));
				rowHolder.snrView.setPadding(1, 1, 1, 1);
				rowHolder.snrView.setWidth(Double.valueOf(width * 0.25).intValue());
				layout.addView(rowHolder.snrView);
				
				layout.setTag(rowHolder);
			}
			
			// Every field is refilled on each call, including the SNR colour, because a recycled
			// row still shows the previous satellite's values and colour.
			RowHolder rowHolder = (RowHolder) layout.getTag();
			
			rowHolder.prnView.setText(String.valueOf(gpsSatellite.getPrn()));
			rowHolder.elevationView.setText(String.valueOf(gpsSatellite.getElevation()));
			rowHolder.azimuthView.setText(String.valueOf(gpsSatellite.getAzimuth()));
			rowHolder.snrView.setText(String.valueOf(gpsSatellite.getSnr()));
			rowHolder.snrView.setTextColor(Color.parseColor(colorForSnr(gpsSatellite.getSnr())));
			
			return layout;
		}

		/**
		 * Observers are neither stored nor notified; the list shows new data only because
		 * onGpsStatusChanged sets a new adapter.
		 */
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}
	}
}
