/*
 * Plays short sound resources on the music stream. The constructor saves the current music volume
 * and raises it when it is below half of the maximum. playSound replaces the player with a new one
 * for each sound. release restores the saved volume and drops the player, after which playSound
 * only logs.
 */
package talverix.android.apps.hardware.sound;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import talverix.android.apps.log.LogUtils;

public class Beeper {


    private Activity activity;
    private MediaPlayer mediaPlayer;
    private int savedVolume;

    public Beeper(Activity activity) {
        this.activity = activity;
        try {
            AudioManager audios = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
            if(audios!=null){
                // The constructor never prepares this player. playSound releases it before
                // creating its own, so here it only makes mediaPlayer non-null and enables
                // playback.
                mediaPlayer = new MediaPlayer();
                savedVolume = audios.getStreamVolume(AudioManager.STREAM_MUSIC);
                // Example: with a maximum of 15 and a saved volume of 5, 5 < 7 (integer 15 / 2),
                // so the volume is set to (int)(15 * 0.7) = 10.
                if (savedVolume < audios.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2) {
                    audios.setStreamVolume(AudioManager.STREAM_MUSIC,
                            (int) (audios.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.7), 0);
                }
            }else{
                LogUtils.warn(this, "init", "AUDIO_SERVICE returns null");
            }
        } catch (Exception e) {
            LogUtils.error(this, "init", "Unable to start media player", e);
        }
    }

    public void playSound(int resourceId) {
        if (mediaPlayer != null) {
            LogUtils.debug(this, "playSound", "Playing sound resource " + resourceId);
            mediaPlayer.release();
            mediaPlayer = MediaPlayer.create(activity, resourceId);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setLooping(false);
            mediaPlayer.start();
        } else {
            LogUtils.debug(this, "playSound", "No media player activated");
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            LogUtils.debug(this, "onDestroy", "releasing media player " + mediaPlayer);
            AudioManager audios = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            // The saved volume is written back even if the constructor did not change it.
            audios.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

}
