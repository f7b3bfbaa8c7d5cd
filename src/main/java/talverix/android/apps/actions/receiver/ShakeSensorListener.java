package talverix.android.apps.actions.receiver;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import talverix.android.apps.action.ActionsService;
import talverix.android.apps.action.TriggerEvent;
import talverix.android.apps.action.TriggerEventLoader;

/**
 * Listens to the accelerometer and starts the actions service with the matching
 * trigger event when a strong movement is detected.
 */
public class ShakeSensorListener implements SensorEventListener
	{
	/**
	 * Held so the service can be started from sensor callbacks; it outlives no longer than whoever
	 * registers this listener.
	 */
	private Context context;
	private long lastTriggerMillis = 0;
	/**
	 * Replaced on each sample by the filter's own output array, so it always aliases the filter's
	 * buffer.
	 */
	private float[] filteredValues = new float[]{0, 0, 0};
	private float[] scaledValues = new float[3];
	private LowPassFilter lowPassFilter = new LowPassFilter();

	public ShakeSensorListener(Context context)
		{
		this.context = context;
		}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
		{
		//we don't really care about this right now
		}

	/**
	 * Fires at most one trigger per 5 seconds, and only when some axis of the filtered signal
	 * exceeds 3 G.
	 */
	@Override
	public void onSensorChanged(SensorEvent event)
		{
		//get the data in G:s
		System.arraycopy(event.values, 0, scaledValues, 0, event.values.length);
		// Event values must hold at most 3 entries, or the copy above overflows the array; all
		// three axes are converted to multiples of standard gravity.
		scaledValues[0] = scaledValues[0] / SensorManager.GRAVITY_EARTH;
		scaledValues[1] = scaledValues[1] / SensorManager.GRAVITY_EARTH;
		scaledValues[2] = scaledValues[2] / SensorManager.GRAVITY_EARTH;

		//run it through the low pass filter
		filteredValues = lowPassFilter.filter(scaledValues);

		//if we have accelerometer input over 3G, indicating a movement
		if (Math.abs(filteredValues[0]) > 3
		        || Math.abs(filteredValues[1]) > 3
		        || Math.abs(filteredValues[2]) > 3)
			{
			// The timestamp is stored before the lookup, so a failed or empty lookup still starts
			// the 5 second quiet period.
			long currentTimeMillis = System.currentTimeMillis();

			// if the last trigger was more than 5 seconds ago
			if ((currentTimeMillis - lastTriggerMillis) > 5000)
				{
				lastTriggerMillis = currentTimeMillis;
				try
					{
					//look up the trigger event for the g-force values
					TriggerEvent ev = TriggerEventLoader.loadAccelEvent(context, "{" + filteredValues[0] + "," + filteredValues[1] + "," + filteredValues[2] + "}");
					System.err.println("ev = " + ev);
					if (ev != null)
						{
						Intent intent = new Intent(context, ActionsService.class);
						intent.putExtra("tasks", ev);
						context.startService(intent);
						}
					}
				catch (Exception e)
					{
					e.printStackTrace();
					}
				}
			}
		}

	/**
	 * The output is the input minus a running average, so steady gravity is removed and only
	 * sudden changes pass through.
	 */
	public class LowPassFilter
		{
		private boolean initialized = false;
		private float alpha = 0.18f;
		private float smoothing = 0.1f;
		private float sampleRate = 0.0f;
		/**
		 * Both times are nanoseconds held as floats, so their difference is coarse but only used
		 * as a rate estimate.
		 */
		private float currentTime = System.nanoTime();
		private float startTime = System.nanoTime();
		private int sampleCount = 0;
		private float[] smoothedValues = new float[3];
		private float[] outputValues = new float[3];
		private float[] inputValues = new float[3];

		public float[] filter(float[] input)
			{
			System.arraycopy(input, 0, inputValues, 0, input.length);

			if (!initialized)
				{
				currentTime = System.nanoTime();
				// sampleRate is really seconds per sample: 50 samples in 1 s gives 0.02, and
				// smoothing = 0.02 / (0.18 + 0.02) = 0.1.
				float differenceInSeconds = (currentTime - startTime) / 1000000000.0f;
				sampleRate = 1.0f / (sampleCount / differenceInSeconds);
				smoothing = sampleRate / (alpha + sampleRate);
				}

			// count and initialize with a sane sense of how many events per second on this phone
			sampleCount += 1;

			// start after a nice warmup, to give the rate time to catch up
			if (sampleCount > 5)
				{
				// Output stays all zero for the first 5 samples, so no trigger can fire during the
				// warmup.
				smoothedValues[0] += smoothing * (inputValues[0] - smoothedValues[0]);
				smoothedValues[1] += smoothing * (inputValues[1] - smoothedValues[1]);
				smoothedValues[2] += smoothing * (inputValues[2] - smoothedValues[2]);
				outputValues[0] = inputValues[0] - smoothedValues[0];
				outputValues[1] = inputValues[1] - smoothedValues[1];
				outputValues[2] = inputValues[2] - smoothedValues[2];
				}
			return outputValues;
			}
		}
	}
