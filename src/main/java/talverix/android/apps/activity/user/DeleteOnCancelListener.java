/*
 * Dialog cancel listener that discards the temporary image referenced by the owner's cropUri,
 * deleting a file URI directly and any other URI through the content resolver.
 */
package talverix.android.apps.activity.user;

import android.content.DialogInterface;

import java.io.File;

    class DeleteOnCancelListener implements DialogInterface.OnCancelListener {
        final UserControlActivity activity;

        DeleteOnCancelListener (UserControlActivity owner) {
            activity = owner;
        }

        // Elimina el fichero temporal al cancelar
        @Override
        public void onCancel(DialogInterface dialog) {

            if (activity.cropUri != null) {
                // Borra el fichero temporal asociado
                if ("file".equals(activity.cropUri.getScheme())) {
                    new File(activity.cropUri.getPath()).delete();
                } else {
                    activity.getContentResolver().delete(activity.cropUri, null, null);
                }
                // Clearing the field afterwards keeps later steps from reusing a URI whose content
                // is gone, and a second cancel becomes a no-op.
                activity.cropUri = null;
            }
        }

    }
