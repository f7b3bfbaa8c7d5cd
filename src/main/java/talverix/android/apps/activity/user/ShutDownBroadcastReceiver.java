/*
 * On each broadcast it receives, writes null to the pos_user_code and pos_user_name preferences
 * through DbmsProvider, clearing the stored current user.
 */
package talverix.android.apps.activity.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import talverix.android.apps.DbmsProvider;

public class ShutDownBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // clear user global variables.
        DbmsProvider.putPref(context, "pos_user_code", null);
        DbmsProvider.putPref(context, "pos_user_name", null);
    }
}
