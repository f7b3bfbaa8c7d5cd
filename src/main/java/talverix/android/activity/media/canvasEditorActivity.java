/*
 * Lets the user draw freehand strokes over an image loaded from the path in the "filename" extra,
 * and writes the result back to that same file as a PNG. A DrawingView paints the bitmap, the
 * finished paths and the stroke in progress with one shared paint. That paint's width and colour
 * come from the activity fields, which the paint dialog changes. The options menu clears the
 * canvas or opens that dialog. The back key saves only if something was drawn or cleared, then
 * leaves with a slide transition.
 */
package talverix.android.activity.media;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import talverix.android.market.R;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class canvasEditorActivity extends Activity {
	private String filePath;
	private Bitmap originalBitmap;
	DrawingView drawingView;
	private int backgroundColor = Color.WHITE;
	int strokeWidth = 3;
	int strokeColor = Color.BLACK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching intent must carry extras with a "filename" string. The same path is read
		// here and overwritten by saveDrawing, and an undecodable file leaves originalBitmap null
		// and the canvas blank.
		filePath = getIntent().getExtras().getString("filename");
		originalBitmap = BitmapFactory.decodeFile(filePath);
		drawingView = new DrawingView(this);
		LinearLayout contentView = new LinearLayout(this);
		contentView.setPadding(30, 30, 30, 30);
		contentView.addView(drawingView);
		this.setContentView(contentView);

		this.setTitle("Draw");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = true;
		// Saving runs before onBackPressed so that setResult is in place before the activity
		// finishes. Returning false then reports the key as not consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (drawingView.isDrawn()) {
				saveDrawing();
			}
			onBackPressed();
			res = false;
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	class DrawingView extends View implements View.OnTouchListener {

		/**
		 * A raw list of finished Path objects, which onDraw casts back to Path.
		 */
		private List paths = new ArrayList();
		private Path currentPath;
		private Paint paint;
		/**
		 * Set on any touch-down or clear, and checked on back to decide whether to save.
		 */
		private boolean hasDrawn;

		public DrawingView(Context context) {
			super(context);
			setFocusable(true);
			setFocusableInTouchMode(true);
			this.setOnTouchListener(this);
			this.setBackgroundColor(backgroundColor);

			paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setAntiAlias(true);
		}

		public boolean isDrawn() {
			return hasDrawn;
		}

		public void clearCanvas() {
			// Clearing counts as a change, so back writes the blank canvas over the file. Dropping
			// originalBitmap removes the image for the rest of this activity.
			hasDrawn = true;
			paths.clear();
			currentPath = null;
			originalBitmap = null;
			invalidate();
		}

		@Override
		public void onDraw(Canvas canvas) {
			// Width and colour are applied at every draw, so a change in the dialog restyles all
			// strokes, past ones included.
			paint.setStrokeWidth(strokeWidth);
			paint.setColor(strokeColor);

			if (originalBitmap != null) {
				// The image is drawn unscaled at its own pixel size from the top-left corner.
				canvas.drawBitmap(originalBitmap, 0, 0, paint);
			}

			for (Iterator i = paths.iterator(); i.hasNext();) {
				Path p = (Path) i.next();
				canvas.drawPath(p, paint);
			}

			if (currentPath != null) {
				canvas.drawPath(currentPath, paint);
			}
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				currentPath = new Path();
				currentPath.moveTo(event.getX(), event.getY());
				currentPath.lineTo(event.getX(), event.getY());
				hasDrawn = true;

			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// MOVE and UP extend currentPath, which only a preceding DOWN creates.
				currentPath.lineTo(event.getX(), event.getY());

			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				currentPath.lineTo(event.getX(), event.getY());
				paths.add(currentPath);
			}
			invalidate();
			return true;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 2 and 3 must match the cases in onOptionsItemSelected.
		menu.add(0, 2, 0, R.string.menu_canvaseditor_clear);
		menu.add(0, 3, 0, R.string.menu_canvaseditor_paint);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case 2:
			drawingView.clearCanvas();
			break;
		case 3:
			showPaintDialog();
			break;
		}
		return false;
	}

	private void saveDrawing() {
		Bitmap b;

		// The drawing cache holds the view as shown at the view's size, including the background
		// colour, the image and all strokes.
		drawingView.buildDrawingCache();
		b = Bitmap.createBitmap(drawingView.getDrawingCache());

		ByteArrayOutputStream outByteArray = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument has no effect. The whole image is encoded in
		// memory before the file is opened.
		b.compress(Bitmap.CompressFormat.PNG, 100, outByteArray);

		FileOutputStream outstream = null;
		try {
			outstream = new FileOutputStream(filePath);
			outstream.write(outByteArray.toByteArray());
			outstream.flush();
			outstream.close();

			Intent res = new Intent();
			res.putExtra("filename", filePath);
			// The result is set only after the write succeeds. A failure shows a toast and leaves
			// any earlier result unchanged.
			setResult(RESULT_OK, res);
		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(this, "Could not save the drawing", Toast.LENGTH_LONG).show();
		} finally {
			// The finally block closes the stream again, which covers a write that throws before
			// the close above.
			b.recycle();
			if (outstream != null) {
				try {
					outstream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void showPaintDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dlg = builder.create();
		dlg.setTitle(R.string.menu_canvaseditor_paint);

		LinearLayout contentLayout = new LinearLayout(this);
		contentLayout.setOrientation(LinearLayout.VERTICAL);

		TextView txt = new TextView(this);
		txt.setText("Stroke width");
		txt.setPadding(2, 2, 2, 2);
		contentLayout.addView(txt);

		SeekBar bar = new SeekBar(this);
		bar.setPadding(2, 2, 2, 2);
		// The bar spans 0 to 30 and starts at the current stroke width. Its listener is given this
		// activity.
		bar.setMax(30);
		bar.setProgress(strokeWidth);
		bar.setOnSeekBarChangeListener(new StrokeWidthListener(this));

		contentLayout.addView(bar);

		LinearLayout strokeColorLayout = new LinearLayout(this);
		txt = new TextView(this);
		txt.setText("Stroke color");
		txt.setPadding(5, 5, 5, 5);
		strokeColorLayout.addView(txt);

		txt = new TextView(this);
		txt.setPadding(2, 2, 2, 2);
		txt.setBackgroundColor(strokeColor);
		// The swatch shows the current stroke colour. Its listener is given this activity as the
		// first and last arguments, with the swatch view between them.
		txt.setOnClickListener(new ColorPickerClickListener(this, txt, this));
		strokeColorLayout.addView(txt, 50, 20);

		contentLayout.addView(strokeColorLayout);
		dlg.setView(contentLayout);
		dlg.show();
	}

}
