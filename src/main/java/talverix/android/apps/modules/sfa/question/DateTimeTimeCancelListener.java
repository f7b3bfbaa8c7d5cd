/*
 * Cancel button for a time picker: it only dismisses the dialog and leaves the text fields and the
 * question value as they were.
 */
package talverix.android.apps.modules.sfa.question;

import android.content.DialogInterface;

class DateTimeTimeCancelListener implements DialogInterface.OnClickListener {
        final DateTimeTimeClickListener parent;

        DateTimeTimeCancelListener(DateTimeTimeClickListener parent) {
            super();
            this.parent = parent;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
