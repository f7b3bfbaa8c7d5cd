/*
 * Lazily created shared instance reached through getInstance; openDrawer only shows a long Open
 * Cash Drawer toast on the given context.
 */
package talverix.android.apps.hardware;

import android.content.Context;
import android.widget.Toast;

public class CustomerDisplay {

    private static CustomerDisplay instance = null;

    public static CustomerDisplay getInstance(){
        if(instance==null){
            instance = new CustomerDisplay();
        }
                return instance;
    }

    public void logEvent(Context context, String msg) {
    }

    public void openDrawer(Context context) {
        Toast.makeText(context, "Open Cash Drawer", Toast.LENGTH_LONG).show();
    }

}
