/*
 * Shows one QR code per string passed in the launching intent's "text" extra, in a swipeable
 * gallery above OK and Cancel buttons. onCreate builds the layout, sizes the codes from the
 * screen's shorter side, encodes each string through QRCodeEncoder and feeds the bitmaps to
 * GalleryAdapter. The inner adapter reads the activity's imageSize, so that field must be set
 * before the adapter is attached to the gallery. Button clicks go to OkClickListener and
 * CancelClickListener, which finish this activity.
 */
package talverix.android.apps.barcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import talverix.android.apps.config.DICConfig;
import talverix.android.apps.log.LogUtils;

import java.util.ArrayList;

public class QRCodeActivity extends Activity {
	// proportions of the shorter screen side used for encoding and for display
	private static float encodeScale = 0.8f;
	private static float galleryScale = 0.7f;
	/**
	 * Square side of each gallery image, set once in onCreate and read by GalleryAdapter.getView
	 * for every new item view.
	 */
	private int imageSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching intent must carry extras; a missing "text" array only fails inside the try
		// below, where it reaches the error dialog.
		Bundle extras = getIntent().getExtras();
		String[] values = extras.getStringArray("text");

		Gallery gallery = new Gallery(this);
		gallery.setUnselectedAlpha(0.3f);
		gallery.setSpacing(45);

		Button l_btn_ok;
		Button l_btn_cancel;

		l_btn_ok = new Button(this);
		l_btn_cancel = new Button(this);

		l_btn_ok.setText(DICConfig.getLabel("action_ok"));
		l_btn_cancel.setText(DICConfig.getLabel("action_cancel"));

		l_btn_ok.setOnClickListener(new OkClickListener(this, this));
		l_btn_cancel.setOnClickListener(new CancelClickListener(this, this));

		LinearLayout l_buttons_l = new LinearLayout(this);
		l_buttons_l.setOrientation(LinearLayout.HORIZONTAL);
		l_buttons_l.addView(l_btn_ok, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f));
		l_buttons_l.addView(l_btn_cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f));
		LinearLayout l_container_l = new LinearLayout(this);
		l_container_l.setOrientation(LinearLayout.VERTICAL);
		// Height 0 with weight 1 lets the gallery take all vertical space left after the buttons.
		l_container_l.addView(gallery, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0, 1f));
		l_container_l.addView(l_buttons_l, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 0f));

		setContentView(l_container_l);

		int screenLen = shortSide();
		int encodeLen = (int) (screenLen * encodeScale);
		// Example: a 480x800 screen gives screenLen 480, encodeLen 384 and imageSize 336, so the
		// bitmap is scaled down to fit the view.
		this.imageSize = (int) (screenLen * galleryScale);

		GalleryAdapter adapter = new GalleryAdapter(this);

		// One try wraps the whole loop, so an encoding failure stops at that string; codes already
		// added stay in the adapter and are still shown.
		try {
			for (int idx = 0; idx < values.length; idx++) {
				String v = values[idx];

				Intent intent = new Intent();
				intent.setAction("com.google.zxing.client.android.ENCODE");
				intent.putExtra("ENCODE_TYPE", "TEXT_TYPE");
				intent.putExtra("ENCODE_DATA", v);
				QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(intent, encodeLen);
				Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
				adapter.addBitmap(bitmap);
			}
		} catch (Exception e) {
			LogUtils.showErrorDialog(this, "onCreate", e, true);
		}

		// Attached after imageSize and all bitmaps are ready, so the first getView calls see both.
		gallery.setAdapter(adapter);
	}

	private int shortSide() {
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

		int width = display.getWidth();
		int height = display.getHeight();
		return width < height ? width : height;
	}

	/**
	 * Holds the encoded bitmaps in insertion order; item ids are simply positions.
	 */
	class GalleryAdapter extends BaseAdapter {

		private Context context;
		private ArrayList bitmaps;

		public GalleryAdapter(Context c) {
			this.bitmaps = new ArrayList();
			this.context = c;
		}

		public void addBitmap(Bitmap bitmap) {
			bitmaps.add(bitmap);
		}

		@Override
		public int getCount() {
			return bitmaps.size();
		}

		@Override
		public Object getItem(int position) {
			return bitmaps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout container = (LinearLayout) convertView;
			// Child views are built only when there is no recycled view; a recycled one is reused
			// as is.
			if (container == null) {
				TextView label = new TextView(this.context);
				label.setText("QR code #" + (position + 1) + "/" + this.getCount());
				label.setGravity(Gravity.CENTER);
				label.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));

				ImageView imageView = new ImageView(this.context);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				Gallery.LayoutParams layoutParams = new Gallery.LayoutParams(imageSize, imageSize);
				imageView.setLayoutParams(layoutParams);

				container = new LinearLayout(this.context);
				container.setOrientation(LinearLayout.VERTICAL);
				container.addView(label);
				container.addView(imageView);
			}
			// Text and bitmap are reset on every call because a recycled container may still show
			// another position. Example: position 1 of 5 reads "QR code #2/5".
			TextView label = (TextView) container.getChildAt(0);
			ImageView imageView = (ImageView) container.getChildAt(1);
			label.setText("QR code #" + (position + 1) + "/" + this.getCount());
			imageView.setImageBitmap((Bitmap) this.getItem(position));
			return container;
		}
	}
}
