/*
 * Turns a choice in the attachment spinner into an image request: position 1 opens a picker for
 * any image content, and position 2 starts the camera. Each result comes back to the activity
 * under request code 0 or 1.
 */
package talverix.android.apps.modules.exp;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

class AttachmentSelectedListener implements AdapterView.OnItemSelectedListener {

    final AddExpenseActivity activity;

    AttachmentSelectedListener(AddExpenseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        // Position 0 and any other position start nothing, so selecting the first entry has no
        // effect.
        if (position == 1) {
            Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
            photoPickerIntent.setType("image/*");
            activity.startActivityForResult(photoPickerIntent, 0);
        } else if (position == 2) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            activity.startActivityForResult(takePictureIntent, 1);
        }
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
    }
}
