package talverix.android.apps.modules.pos.items;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Picks the item image from a file. Started from the fragment, so the result arrives in
 * ItemEditFragment.onActivityResult, whose non-camera branch reads the returned URI.
 */
class FileClickListener implements
        DialogInterface.OnClickListener {
    final ImageSourceLongClickListener owner;

    FileClickListener(ImageSourceLongClickListener owner) {
        this.owner = owner;

    }

    public void onClick(DialogInterface dialog, int id) {
        Intent intention = new Intent(Intent.ACTION_GET_CONTENT);
        intention.setType("image/*");
        owner.fragment.startActivityForResult(intention, 2);
        dialog.cancel();
    }
}
