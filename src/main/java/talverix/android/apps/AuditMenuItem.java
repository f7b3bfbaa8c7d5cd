/*
 * Menu option whose availability check shows a warning dialog and always answers false.
 */
package talverix.android.apps;

import android.content.Intent;

import talverix.android.apps.config.DICConfig;

/**
 * Audit option that only shows a demo warning
 */
class AuditMenuItem extends MainActivityBase.MenuOption {
    final AppsMainActivity activity;

    AuditMenuItem(AppsMainActivity activity, String code, int viewId, String label, int drawableId, int imageUpdateResourceId, Intent intent) {
        // The qualified super call is needed because MenuOption is an inner class of
        // MainActivityBase and needs an enclosing instance.
        activity.super(code, viewId, label, drawableId, imageUpdateResourceId, intent);
        this.activity = activity;
    }

    @Override
    public boolean isAvailable() {
        WarnDialogFragment.showWarning(activity, DICConfig.getLabel("demo_main_audit_disabled_msg"));
        return false;
    }
}
