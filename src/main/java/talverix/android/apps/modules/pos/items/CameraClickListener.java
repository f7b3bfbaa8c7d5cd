/*
 * Camera button of the image-source dialog. It starts an image-capture intent from the owner's
 * fragment with request code 1, which onActivityResult handles as camera data, and then cancels
 * the dialog.
 */
package talverix.android.apps.modules.pos.items;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

class CameraClickListener implements
        DialogInterface.OnClickListener {
    final ImageSourceLongClickListener owner;

    CameraClickListener(ImageSourceLongClickListener owner) {
        this.owner = owner;

    }

    public void onClick(DialogInterface dialog, int id) {
        Intent intention = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        owner.fragment.startActivityForResult(intention, 1);
        dialog.cancel();
    }
}
