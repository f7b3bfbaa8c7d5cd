/*
 * Edit form for the active user that passes all its constructor arguments unchanged to SQLEditForm
 * and keeps a reference to the owning UserControlActivity. The only behaviour it changes is the
 * layout choice.
 */
package talverix.android.apps.activity.user;

import android.app.Activity;
import android.widget.TextView;

import talverix.android.apps.sql.SQLBean;
import talverix.android.apps.sql.SQLEditForm;

import java.sql.SQLException;

/**
 * Formulario de edicion para el usuario activo
 */
class UserEditForm extends SQLEditForm {

    final  UserControlActivity activity;

    UserEditForm(UserControlActivity       owner,
                 Activity                  context,
                 SQLBean                   bean,
                 String[]                  fields,
                 TextView[]                labels,
                 boolean                   photoAllowed,
                 boolean                   callFreq)  throws SQLException {

        super(context, bean, fields, labels, photoAllowed, callFreq);
        activity = owner;
    }

    /**
     * Always true, so the form is laid out vertically whatever the base class would return.
     */
    @Override
    public boolean isVerticalLayoutForced() {
        return true;
    }
}
