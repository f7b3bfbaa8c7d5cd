/*
 * Handles a long press on the item image. It builds and shows an alert with Cancel, Camera and
 * File buttons, all labelled through DICConfig. Each button's listener gets this object and
 * reaches the fragment through its fragment field. A camera capture returns its result to
 * ItemEditFragment.onActivityResult.
 */
package talverix.android.apps.modules.pos.items;

import android.app.AlertDialog;
import android.view.View;

import talverix.android.apps.config.DICConfig;

class ImageSourceLongClickListener implements
    View.OnLongClickListener {
    final ItemEditFragment fragment;

    ImageSourceLongClickListener(ItemEditFragment fragment) {
        this.fragment = fragment;

    }

    @Override
    public boolean onLongClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity);
        builder.setMessage(DICConfig.getLabel("demo_label_select_image_message"));
        builder.setCancelable(true);
        builder.setPositiveButton(DICConfig.getLabel("action_cancel"), new CancelClickListener(this));
        builder.setNeutralButton(DICConfig.getLabel("demo_label_option_camera"), new CameraClickListener(this));
        builder.setNegativeButton(DICConfig.getLabel("demo_label_option_file"), new FileClickListener(this));
        AlertDialog alert = builder.create();
        alert.show();
        // Returning false leaves the long press unconsumed, even though the dialog is already
        // showing.
        return false;
    }

}
