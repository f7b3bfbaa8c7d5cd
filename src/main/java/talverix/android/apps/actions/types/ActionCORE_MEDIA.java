/*
 * Service-side action that plays the raw action string as a MediaPlayer data source. It prepares
 * synchronously and releases the player when playback completes.
 */
package talverix.android.apps.actions.types;

import android.app.Activity;
import android.app.Service;
import android.media.MediaPlayer;

import talverix.android.apps.R;

import java.io.IOException;

public class ActionCORE_MEDIA extends AbstractAction
	{
	@Override
	public boolean needsActivity()
		{
		return false;
		}

	@Override
	public int getIconResId()
		{
		return R.drawable.ic_stat_action_item_audio;
		}

	@Override
	public void executeInService(Service serviceContext) throws IOException
		{
		MediaPlayer mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
			@Override
			public void onCompletion(MediaPlayer mp)
				{
				mp.release();
				}
			});
		try
			{
			mPlayer.setDataSource(action);
			mPlayer.prepare();
			}
		catch(IOException | RuntimeException e)
			{
			// If setDataSource or prepare fails, the completion listener would never run, so the
			// player is released here before rethrowing.
			mPlayer.release();
			throw e;
			}
		if(!mPlayer.isPlaying())
			{
			mPlayer.start();
			}
		}

	@Override
	public void executeInActivity(Activity ctx)
		{
		}
	}
