/*
 * Builds, entirely in code, a scrollable table with three rows: external storage, internal data
 * storage and battery. Storage figures are read from StatFs once, when the view is created. They
 * are turned into sizes and percentages and shown beside a disk image chosen by usage. Battery
 * views are only created here. A BatteryReceiver registered in onResume and removed in onPause
 * fills them from battery broadcasts, which relies on onCreateView running before onResume.
 */
package talverix.android.activity.info;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import talverix.android.market.R;

import java.io.File;

public class SystemInfoFragment extends Fragment {
	
	/**
	 * Package-visible so that BatteryReceiver can write to them. All are created in onCreateView.
	 */
	TextView levelText;
	TextView voltageText;
	TextView temperatureText;
	TextView technologyText;
	TextView statusText;
	TextView healthText;
	
	ImageView batteryIcon;

	
	/**
	 * One receiver instance per fragment, registered on each resume and unregistered on each
	 * pause.
	 */
	private BroadcastReceiver batteryReceiver = new BatteryReceiver(this);

	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		
		
		TableLayout layout = new TableLayout(getActivity());

		LinearLayout bodyLayout = new LinearLayout(getActivity());
		bodyLayout.setOrientation(LinearLayout.VERTICAL);

		TextView mountValueText = new InfoValueView(getActivity());
		TextView totalValueText = new InfoValueView(getActivity());
		TextView usedValueText = new InfoValueView(getActivity());
		TextView availableValueText = new InfoValueView(getActivity());
		TextView statusValueText = new InfoValueView(getActivity());
		statusValueText.setTextColor(Color.GREEN);
		TextView sdcardStatusText = createTitle("External Storage");
		bodyLayout.addView(sdcardStatusText);
		bodyLayout.addView(createRow("Mount:", mountValueText));
		bodyLayout.addView(createRow("Total:", totalValueText));
		bodyLayout.addView(createRow("Used:", usedValueText));
		bodyLayout.addView(createRow("Available:", availableValueText));
		bodyLayout.addView(createRow("Status:", statusValueText));

		TableRow sdcardRow = new TableRow(getActivity());
		sdcardRow.setPadding(4, 15, 2, 2);

		LinearLayout sdcardLayoutPie = new LinearLayout(getActivity());
		sdcardLayoutPie.setOrientation(LinearLayout.VERTICAL);
		// Passing true makes the view also draw an SDCard caption near its corner.
		DiskUsageView sdcardIconPie = new DiskUsageView(getActivity(), true);
		
		sdcardLayoutPie.addView(sdcardIconPie);
		sdcardRow.addView(sdcardLayoutPie);
		sdcardRow.addView(bodyLayout);
		layout.addView(sdcardRow);

		LinearLayout bodyLayoutRam = new LinearLayout(getActivity());
		bodyLayoutRam.setOrientation(LinearLayout.VERTICAL);
		TextView ramStatusText = createTitle("Internal Storage");
		bodyLayoutRam.addView(ramStatusText);
		bodyLayoutRam.setPadding(4, 2, 2, 2);

		TextView mountValueText_ram = new InfoValueView(getActivity());
		TextView totalValueText_ram = new InfoValueView(getActivity());
		TextView usedValueText_ram = new InfoValueView(getActivity());
		TextView availableValueText_ram = new InfoValueView(getActivity());

		bodyLayoutRam.addView(createRow("Mount:", mountValueText_ram));
		bodyLayoutRam.addView(createRow("Total:", totalValueText_ram));
		bodyLayoutRam.addView(createRow("Used:", usedValueText_ram));
		bodyLayoutRam.addView(createRow("Available:", availableValueText_ram));

		TableRow ramRow = new TableRow(getActivity());
		ramRow.setPadding(4, 15, 2, 2);

		LinearLayout ramLayoutIcon = new LinearLayout(getActivity());
		ramLayoutIcon.setOrientation(LinearLayout.VERTICAL);

		DiskUsageView ramIconPie = new DiskUsageView(getActivity(), false);
		ramLayoutIcon.addView(ramIconPie);

		ramRow.addView(ramLayoutIcon);
		ramRow.addView(bodyLayoutRam);
		layout.addView(ramRow);

		// External storage is measured only when mounted. Otherwise its heading is changed to mark
		// it unmounted, and its values stay empty.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File sdcardDir = Environment.getExternalStorageDirectory();

			StatFs stat = new StatFs(sdcardDir.getPath());
			long block_size = stat.getBlockSize();
			long total_blocks = stat.getBlockCount();
			long available_blocks = stat.getAvailableBlocks();
			// Used space counts every block not available to apps, so it includes free blocks held
			// back for the system.
			long used_blocks = total_blocks - available_blocks;

			mountValueText.setText(sdcardDir.toString());
			// Multiplies block counts by block size to get bytes. For example, 1,000,000 blocks of
			// 4096 bytes give 4,096,000,000 bytes, shown as 3.81 GB.
			totalValueText.setText(formatSize(total_blocks * block_size));
			// The percentage of blocks used. For example, 750 of 1000 blocks gives 75.00, which
			// diskIconFor maps to the 40 image.
			double used = (((double) used_blocks / (double) total_blocks) * 100);
			usedValueText.setText(formatSize(used_blocks * block_size) + " ("
					+ String.format("%5.2f", used) + " %)");

			double available = (((double) available_blocks / (double) total_blocks) * 100);
			availableValueText.setText(formatSize(block_size
					* available_blocks)
					+ " ("
					+ String.format("%5.2f", available) + "%)");
			int imgResourceDrawable = diskIconFor(used);
			sdcardIconPie.setImageResource(imgResourceDrawable);
			// %5.2f pads to at least five characters, so values below 10 get a leading space; for
			// example, 7.5 becomes " 7.50".
			String strUsed = String.format("%5.2f", used);
			sdcardIconPie.setLabel(strUsed + "%");
		} else {
			sdcardStatusText
					.setText("External Storage" + "(UNMOUNTED)");
		}

		// The data directory is measured with no mount check.
		File dataDir = Environment.getDataDirectory();
		StatFs statRAM = new StatFs(dataDir.getPath());
		long block_size = statRAM.getBlockSize();
		long available_blocks = statRAM.getAvailableBlocks();
		long total_blocks = statRAM.getBlockCount();

		long used_blocks = total_blocks - available_blocks;
		mountValueText_ram.setText(dataDir.toString());
		totalValueText_ram.setText(formatSize(total_blocks * block_size));
		double used = (((double) used_blocks / (double) total_blocks) * 100);
		usedValueText_ram.setText(formatSize(used_blocks * block_size) + " ("
				+ String.format("%5.2f", used) + " %)");
		double available = (((double) available_blocks / (double) total_blocks) * 100);
		availableValueText_ram.setText(formatSize(block_size * available_blocks) + " ("
				+ String.format("%5.2f", available) + "%)");

		int imgResourceId = diskIconFor(used);
		ramIconPie.setImageResource(imgResourceId);
		ramIconPie.setLabel(String.format("%5.2f", used) + "%");

		
		LinearLayout dataBatteryColumn = new LinearLayout(getActivity());

		// The icon and these value views stay empty until the first battery broadcast reaches
		// BatteryReceiver.
		batteryIcon = new ImageView(getActivity());

		levelText = new InfoValueView(getActivity());
		voltageText = new InfoValueView(getActivity());
		temperatureText = new InfoValueView(getActivity());
		technologyText = new InfoValueView(getActivity());
		statusText = new InfoValueView(getActivity());
		healthText = new InfoValueView(getActivity());

		LinearLayout batteryLayout = new LinearLayout(getActivity());
		batteryLayout.setOrientation(LinearLayout.VERTICAL);
		batteryLayout.addView(createTitle("Battery status"));

		batteryLayout.addView(createRow("Health:", healthText));
		batteryLayout.addView(createRow("Voltage:", voltageText));
		batteryLayout.addView(createRow("Temperature:", temperatureText));
		batteryLayout.addView(createRow("Technology:", technologyText));
		batteryLayout.addView(createRow("Status:", statusText));
		batteryLayout.addView(createRow("Level:", levelText));

		dataBatteryColumn.addView(batteryLayout);

		TableRow rowBattery = new TableRow(getActivity());
		rowBattery.setPadding(4, 15, 2, 2);
		
		rowBattery.addView(batteryIcon);
		rowBattery.addView(dataBatteryColumn);
		layout.addView(rowBattery);
		
		
		ScrollView scrollView = new ScrollView(getActivity());
		scrollView.addView(layout);
		
		return scrollView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// ACTION_BATTERY_CHANGED is sticky, so registering delivers the current state at once and
		// the fields fill without waiting for a change.
		getActivity().registerReceiver(batteryReceiver,
				new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// An IllegalArgumentException here means the receiver was not registered. It is
			// printed and the pause continues.
			getActivity().unregisterReceiver(batteryReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

		
	private LinearLayout createRow(String strLabel, TextView textValue) {
		LinearLayout dataLayout = new LinearLayout(getActivity());
		TextView labelStatusText = new InfoValueView(getActivity());
		labelStatusText.setTextColor(Color.WHITE);
		labelStatusText.setText(strLabel);
		// The label column is a quarter of the display width, for example 270 px on a 1080 px
		// screen, so values line up across sections.
		int widthPixels = (int) (getActivity().getWindowManager().getDefaultDisplay().getWidth()*0.25);
		dataLayout.addView(labelStatusText, widthPixels, LayoutParams.MATCH_PARENT);
		dataLayout.addView(textValue);
		return dataLayout;
	}
	
	
	
	/**
	 * Picks the disk image by percent used: one image for 80 and up, one for 40 up to 80, and one
	 * for below 40. For example, 39.99 gets the 20 image.
	 */
	private int diskIconFor(double used) {
		int res = R.drawable.sysinfo_disk_20_ocupped;
		if (used>=80.0) {
			res = R.drawable.sysinfo_disk_80_ocupped;
		} else if (used>=40.0) {
			res = R.drawable.sysinfo_disk_40_ocupped;
		} else {
			res = R.drawable.sysinfo_disk_20_ocupped;
		}
		return res;
	}
	
	
	/**
	 * An ImageView that also draws a text label centred over its image, plus an optional SDCard
	 * caption.
	 */
	class DiskUsageView extends ImageView {
		
		
		/**
		 * Empty until setLabel is called, so no label is visible before then.
		 */
		private String label = "";
		/**
		 * Text size in pixels for the paint. It is also the offset that lifts the SDCard caption
		 * off the bottom edge.
		 */
		private int textSize = 15;
		private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private boolean showSdCard;
		/**
		 * Reused by every draw and cleared before each measurement.
		 */
		private Rect bounds;
		
		public DiskUsageView(Context context, boolean showSdCard) {
			super(context);
			paint.setColor(Color.BLACK);
			paint.setTextSize(textSize);
			this.showSdCard = showSdCard;
			bounds = new Rect();
		}
		
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			bounds.setEmpty();
			// get the 'middle' of the canvas
			paint.getTextBounds(label, 0, label.length(), bounds);
			// Text bounds are measured from the start of the baseline, with the top negative, so
			// subtracting their centre from the view centre centres the text. For example, a 100
			// by 100 view with a bounds centre of (20, -5) draws at (30, 55).
			float width = getWidth()/2-bounds.centerX();
			int height = getHeight()/2-bounds.centerY();
			canvas.drawText(label, width, height, paint);
			if (showSdCard) {
				paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
				paint.getTextBounds("SDCard", 0, "SDCard".length(), bounds);
				// Anchors the caption toward the bottom-right corner, offset by its measured
				// width, its bounds and textSize.
				width = getWidth()-bounds.centerX()-measureText("SDCard", paint);
				height = getHeight()-bounds.centerY()-textSize;
				canvas.drawText("SDCard", width, height, paint);
			}
		}
		
		
		/**
		 * Sums the per-character widths reported by the paint, giving the text width in pixels.
		 */
		private float measureText(String text, Paint paint) {
			float []arrWidths = new float[text.length()];
			paint.getTextWidths(text, arrWidths);
			float widthInPixels=0.0f;
			for (int idx=0; idx<arrWidths.length; idx++)
				widthInPixels+=arrWidths[idx];
			return  widthInPixels;
		}
		
		/**
		 * Stores the text for the next onDraw.
		 */
		public void setLabel(String label) {
			this.label = label;
			this.drawableStateChanged();;
		}
		
	}
	
	
	private TextView createTitle(String strLabel) {
		TextView textLabel = new TextView(getActivity());
		// Sizes the heading from a dimension resource in pixels and underlines the whole text.
		textLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,  getResources().getDimensionPixelSize(talverix.android.apps.R.dimen.text_size_16));
		SpannableString content = new SpannableString(strLabel);
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		textLabel.setText(content);
		return textLabel;
	}

	/**
	 * Sizes below 1024 MB show in MB and larger ones in GB, both with two decimals. For example,
	 * 536,870,912 bytes give 512.00 MB and 2,147,483,648 give 2.00 GB.
	 */
	private String formatSize(double valueInBytes) {
		double megas = (valueInBytes / (1024 * 1024));
		boolean showMega = megas < 1024d;
		String resultSize = "";
		if (showMega)
			resultSize = String.format("%5.2f MB", megas);
		else 
			resultSize = String.format("%5.2f GB", (valueInBytes / (1024 * 1024 * 1024)));
		return resultSize;
	}

	
	/**
	 * A TextView with the shared smaller text size, used for both labels and values.
	 */
	private class InfoValueView extends TextView {
		
		public InfoValueView(Context context) {
			super(context);
			setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(talverix.android.apps.R.dimen.text_size_14));
		}
		
	}




}
