/*
 * Shows one result set column as an image, or as an icon for other content, and handles taps
 * through ImageClickListener. setValue reads the current row, either as a BlobRef or as raw bytes,
 * and passes them to setImageData. setImageData stores the bytes and the lower-cased content type,
 * then decodes and scales real images or shows an icon for anything else. For blobs that are not
 * yet in memory, BlobLoadTask fetches the bytes on a background thread behind a progress dialog
 * and then calls setImageData. imageData, mimeType and blobValue are shared by all of these paths
 * and by the click listener.
 */
package talverix.android.blobview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import talverix.android.font.BitmapUtils;
import talverix.android.jdbc.data.BlobRef;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.market.R;
import talverix.android.util.MimeUtils;

import java.sql.SQLException;

public class BlobImageView extends ImageView implements TypedView
{

	Activity		activity;


	/**
	 * Result set column index, read in setValue and passed to the intent starters when the view is
	 * clicked.
	 */
	int				column;

	/**
	 * Stays null until setImageData runs; together with mimeType it decides isImageLoaded and
	 * isNonImageBlob.
	 */
	private byte[]	imageData	= null;

	/**
	 * content type of the current data, in lower case
	 */
	private String	mimeType	= null;

	//Blob reference
	BlobRef			blobValue;

	/**
	 * When positive, height takes precedence over width as the scale target in setImageData.
	 */
	private int		height;
	int				width;
	/**
	 * Chooses the placeholder icon and the click action; null is treated the same as INTENT.PHOTO.
	 */
	String			intentType;
	boolean 		fromIntent;

	/**
	 * creates the image cell of a result set column
	 * 
	 * @param act
	 * @param ccolumn
	 *            column in the result set - used to query blob
	 * @param inIntent
	 * @param cllWidth
	 * @param cllHeight
	 * @param cardMode
	 * @param intentType
	 */
	public BlobImageView(final Activity act, final int ccolumn, boolean inIntent, final int cllWidth, final int cllHeight, final boolean cardMode,
			String intentType)
	{
		super(act);

		activity = act;
		column = ccolumn;
		width = cllWidth;
		height = cllHeight;

		this.intentType = intentType;
		fromIntent = inIntent;

		setPadding(2, 2, 2, 2);
		setOnClickListener(new ImageClickListener(this));
	}





	public String toString()
	{
		return "SQLTypeImageView[" + column + "] '" + mimeType + "'";
	}


	public View getView()
	{
		return this;
	}


	/**
	 * image cells do not show validation errors
	 */
	@Override
	public boolean showError(String error)
	{
		return false;
	}


	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
	}


	/**
	 * Image cells carry no text, so the font size is ignored.
	 */
	public void setTextSize(int fontSize)
	{}


	@Override
	public void setWidth(int w)
	{
		// Only stored; the new width takes effect on the next setImageData call.
		width = w;
	}


	/**
	 * sets the view from the current row of the result set
	 * 
	 * @throws SQLException
	 */
	@Override
	public void setValue(ExtendedResultSet rs) throws SQLException
	{
		if (ExtendedResultSet.isDebugLogging())
			LogUtils2.logDebug(this, "setValue", String.format("   at r=%03d c=%03d %15s=%.30s", rs.getRow(), column, rs.getMetaInfo().getColumnName(column), rs.getString(column)));

		// Cleared first so the previous row's data cannot make isImageLoaded or isNonImageBlob
		// true for this row.
		mimeType = null;
		imageData = null;

		blobValue = (BlobRef) rs.getBlob(column);

		if (ExtendedResultSet.isDebugLogging())
			LogUtils2.logDebug(this, "setValue", "Blob " + blobValue);

		// With a BlobRef, cached bytes are shown at once, and these may be null, which gives an
		// icon. A background load starts only for a single-row set with an uncached image/ blob.
		// Without one, raw bytes are shown with a content type sniffed from them. Otherwise a
		// placeholder follows intentType: null or INTENT.PHOTO gives the camera, AUDIO and CANVAS
		// get their own icons, and any other value gets the generic blob icon.
		if (blobValue != null)
		{
			//if single row load then load blob
			if (rs.isSingleRow() && !blobValue.isCached() && blobValue.getContentType() != null
					&& blobValue.getContentType().toLowerCase().startsWith("image/"))
				new BlobLoadTask(false).execute();

			//use the blob value to make view
			if (blobValue.getContentType() != null)
				setImageData(blobValue.getCachedBytes(), blobValue.getContentType());
			else
				setImageResource(R.drawable.doctype_application_blob);
		}
		else
		{
			//get content from result set
			byte[] bytes = rs.getBytes(column);

			//if found
			if (bytes != null)
				setImageData(bytes, MimeUtils.getContentType(bytes));
			else if (!"INTENT.PHOTO".equals(intentType) && intentType != null)
				if ("INTENT.AUDIO".equals(intentType))
					setImageResource(R.drawable.intent_audio_record);
				else if ("INTENT.CANVAS".equals(intentType))
					setImageResource(R.drawable.intent_canvas);
				else
					setImageResource(R.drawable.doctype_application_blob);
			else
				setImageResource(R.drawable.intent_camera);
		}


	}


	public boolean isNonImageBlob()
	{
		// True only when bytes exist and the type is known but not image/, for example
		// application/pdf; a null type gives false.
		return imageData != null && this.mimeType != null && !this.mimeType.startsWith("image/");
	}


	public boolean isImage()
	{
		return this.mimeType != null && this.mimeType.startsWith("image/");
	}


	public boolean isImageLoaded()
	{
		return this.imageData != null && isImage();
	}


	/**
	 * opens the current data in an external viewer
	 */
	final void openExternal()
	{
		((mainApplication) activity.getApplicationContext()).runViewerOfData(activity, this.mimeType, this.imageData, false);
	}


	class BlobLoadTask extends AsyncTask<String, Integer, Integer>
	{
		private boolean			reload;

		private ProgressDialog	progressDialog;


		public BlobLoadTask(boolean reload)
		{
			this.reload = reload;
			progressDialog = new ProgressDialog(activity);
		}


		@Override
		protected void onPreExecute()
		{
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// A length of zero is treated as a first load; any other length is shown as a reload
			// together with its byte count.
			if (blobValue.getLength() == 0)
			{
				progressDialog.setTitle("Loading row " + blobValue.getRow());
				progressDialog.setMessage(blobValue.getTableName() + "." + blobValue.getColumnName());
			}
			else
			{
				progressDialog.setTitle("Reloading row " + blobValue.getRow());
				progressDialog.setMessage(blobValue.getTableName() + "." + blobValue.getColumnName() + " (" + blobValue.getLength() + " byte(s))");
			}

			progressDialog.show();
		}


		@Override
		protected Integer doInBackground(String... sql)
		{
			// Runs off the UI thread; the returned count is always 0.
			return loadBlob(sql);
		}


		protected Integer loadBlob(String... sql)
		{
			blobValue.loadBytes();
			return 0;
		}


		@Override
		protected void onProgressUpdate(Integer... progress)
		{
			updateProgress(progress);
		}


		protected void updateProgress(Integer... progress)
		{}


		@Override
		protected void onPostExecute(Integer bytecount)
		{
			finishLoad(bytecount);
		}


		protected void finishLoad(Integer bytecount)
		{
			if (progressDialog.isShowing())
				progressDialog.dismiss();

			// A load error replaces the picture with the error icon instead of any bytes.
			if (blobValue.getError() != null)
				setImageResource(R.drawable.doctype_error);
			else
			{
				setImageData(blobValue.loadBytes(), blobValue.getContentType());
				//escape path - blob content will be viewed externally
				if (reload && isNonImageBlob())
					openExternal();
			}
		}
	}


	/**
	 * store content type in local field and set the image bitmap on the view
	 * from it
	 */
	private void setImageData(byte[] newImageData, String newContentType)
	{
		imageData = newImageData;

		//content types are compared in lower case
		mimeType = (newContentType != null) ? newContentType.toLowerCase() : null;

		if (isImageLoaded())
		{
			// With height 0 and width 120 the image is scaled to 120px; with height 80 and width
			// 120 it is scaled to 80px.
			int maxWidth = height > 0 ? height : width;
			if (ExtendedResultSet.isDebugLogging())
				LogUtils2.logDebug(this, "__setupImageDataLink", "Image of " + newImageData.length + " bytes will be scaled to " + maxWidth + "px, (width=" + width
						+ " height=" + height + ")");
			Bitmap originalImage = BitmapFactory.decodeByteArray(newImageData, 0, newImageData.length);
			// When decoding fails, or no positive size is known, the view falls back to the icon
			// for the content type.
			if (originalImage == null || maxWidth <= 0)
			{
				LogUtils2.logDebug(this, "__setupImageDataLink", "Decode of image of type " + newContentType + " failed");
				this.setImageResource(MimeUtils.getIconResource(newContentType));
			}
			else
				this.setImageBitmap(BitmapUtils.scaleToSize(originalImage, maxWidth));

			this.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		}
		else
		{
			if (ExtendedResultSet.isDebugLogging())
				LogUtils2.logDebug(this, "__setupImageDataLink", "Content of blob set to '" + newContentType + "' with " + (newImageData != null ? newImageData.length : -1)
						+ " bytes");
			// Covers non-image types, a null type and missing bytes, and always shows the type's
			// icon.
			this.setImageResource(MimeUtils.getIconResource(newContentType));
		}
	}
}
