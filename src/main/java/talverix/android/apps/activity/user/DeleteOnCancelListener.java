package talverix.android.apps.activity.user;

import android.content.DialogInterface;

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
                activity.getContentResolver().delete(activity.cropUri, null, null);
                activity.cropUri = null;
            }
        }

    }
