package talverix.android.apps.modules.sfa.question;

import android.content.DialogInterface;

/**
 * Only dismisses the dialog, leaving the field and the question value unchanged.
 */
class DatePickerCancelListener2 implements DialogInterface.OnClickListener {
        final DatePickerClickListener2 parent;

        DatePickerCancelListener2(DatePickerClickListener2 parent) {
            super();
            this.parent = parent;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
