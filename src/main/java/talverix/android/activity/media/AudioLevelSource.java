package talverix.android.activity.media;

/**
 * What a VUMeter reads while it draws: the current input amplitude and the recording state.
 */
public interface AudioLevelSource {

	/** The largest amplitude since the last call, 0..32767 */
	int getAmplitude();

	/** 1 while recording; the meter stops redrawing in any other state */
	int getState();
}
