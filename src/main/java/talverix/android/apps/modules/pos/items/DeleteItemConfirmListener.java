/*
 * Handles the confirming button of a delete dialog. It reads the item at the stored list position
 * from the fragment, deletes it through ItemSync, and restarts the fragment's loader so the list
 * reloads.
 */
package talverix.android.apps.modules.pos.items;

import android.content.DialogInterface;

import talverix.android.apps.log.LogUtils;

class DeleteItemConfirmListener implements DialogInterface.OnClickListener
{

    final PosItemsFragment fragment;
    final int position;

    DeleteItemConfirmListener(PosItemsFragment fragment, int position)
    {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        try
        {
            // delete the item, then reload the list
            ItemSync.deleteItem(fragment.getActivity(),
                    fragment.readRow(position));
            // This is skipped when the delete throws, so a failed delete leaves the list as it
            // was.
            fragment.startLoader(null);
        }
        catch (Exception e)
        {
            LogUtils.showErrorDialog(fragment.getActivity()," Could not delete item ", e, false);
        }
    }
}
