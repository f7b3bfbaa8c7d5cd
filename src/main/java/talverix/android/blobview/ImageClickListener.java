package talverix.android.blobview;

import android.view.View;
import android.widget.Toast;

import talverix.android.activity.renders.RenderResultSetActivity;
import talverix.android.log.LogUtils2;

/**
 * Click handler of a BlobImageView. Loaded content opens externally; an unloaded blob shows its
 * error or starts a reload; an empty cell asks the activity for a new value.
 */
class ImageClickListener implements View.OnClickListener
{
	final BlobImageView	imageView;


	/**
	 * create listener for the given image view
	 */
	ImageClickListener(final BlobImageView currentView)
	{
		imageView = currentView;
	}


	/**
	 * handle the onclick action on image ; loaded content is opened
	 * externally, otherwise the blob is loaded or an intent is started
	 * 
	 * @param view
	 */
	@Override
	public void onClick(View view)
	{
		// The finally block re-enables the view even if a handler throws. Only the synchronous
		// part is covered: a started load task keeps running after re-enable.
		try
		{

			//disable the view while the click is handled
			imageView.setEnabled(false);

			//escape path - blob content will be viewed externally
			if ((imageView.isNonImageBlob()) || (imageView.isImageLoaded()))
				imageView.openExternal();
			else if (imageView.blobValue != null)
			{
				//if the object has an error displays the error in dialog
				if (imageView.blobValue.getError() != null)
					LogUtils2.showError(imageView.activity, "SQLTypeImageView", imageView.blobValue.getError(), false);
				else if (imageView.blobValue.getQueryCondition() == null)
					LogUtils2.showError(imageView.activity, "SQLTypeImageView", new Exception("No query condition specified to load blob (must have serial or pk on table)"), false);
				else
					imageView.new BlobLoadTask(true).execute();

			}
			else if (imageView.fromIntent && ("INTENT.PHOTO".equals(imageView.intentType) || imageView.intentType == null))
			{
				//call the activity handler to start an image intent to retrieve a new value
				if (imageView.activity instanceof RenderResultSetActivity)
					((RenderResultSetActivity) imageView.activity).startIntentCamera(imageView.column, (BlobImageView) view, imageView.width);
			}
			else if (imageView.fromIntent && "INTENT.CANVAS".equals(imageView.intentType))
			{
				if (imageView.activity instanceof RenderResultSetActivity)
					((RenderResultSetActivity) imageView.activity).startIntentCanvas(imageView.column, (BlobImageView) view, imageView.width);
			}
			else if (imageView.fromIntent && "INTENT.AUDIO".equals(imageView.intentType))
			{
				if (imageView.activity instanceof RenderResultSetActivity)
					((RenderResultSetActivity) imageView.activity).startIntentAudio(imageView.column);
			}
			else if (imageView.fromIntent)
				Toast.makeText(imageView.getContext().getApplicationContext(), "Unssuported image format type '" + imageView.intentType + "'",
						Toast.LENGTH_SHORT).show();
		}
		finally
		{
			//re-enable the button
			imageView.setEnabled(true);
		}
	}
}
