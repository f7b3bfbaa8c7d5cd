package talverix.android.apps.modules.sfa.question;

import android.content.DialogInterface;

/**
 * Only dismisses the dialog, leaving the field and the question value unchanged.
 */
class TimePickerCancelListener2 implements DialogInterface.OnClickListener {
        final TimePickerClickListener2 parent;

        TimePickerCancelListener2(TimePickerClickListener2 parent) {
            super();
            this.parent = parent;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
