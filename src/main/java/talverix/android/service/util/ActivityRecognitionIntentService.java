/*
 * Receives activity recognition updates as intents and passes only the most probable detected
 * activity, as a type code and a confidence value, to the ActivityRecognitionTask held by the
 * application's core service. As an IntentService it handles each intent on a worker thread, one
 * at a time, so setActivity is called off the main thread.
 */
package talverix.android.service.util;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import talverix.android.mainApplication;
import talverix.android.service.ActivityRecognitionTask;

public class ActivityRecognitionIntentService extends IntentService {

	public ActivityRecognitionIntentService() {
		super("ActivityRecognitionIntentService");
	}
	
    /**
     * Called when a new activity detection update is available.
     */
	@Override
    protected void onHandleIntent(Intent intent) {
		if (ActivityRecognitionResult.hasResult(intent)) {
			ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
            DetectedActivity mostProbableActivity = result.getMostProbableActivity();
            int confidence = mostProbableActivity.getConfidence();
            int activityType = mostProbableActivity.getType();
            ActivityRecognitionTask task = ((mainApplication)getApplicationContext()).getCoreService().getActivityRecognitionTask();
            // The core service may hold no task, and the update is then dropped.
            if (task!=null) {
            	task.setActivity(activityType, confidence);
            }
		}
	}

}
