/*
 * Builds the contextual action bar shown while an entry is selected in SOAPAPPDiskToolActivity. It
 * offers Add, Delete and Info items with ids 2, 3 and 4. A click opens the activity's entry
 * dialog, or shows file info for activity.selectedPosition, and then finishes the mode. When the
 * mode is destroyed, the activity's actionMode and selectedPosition are cleared and the activity
 * becomes the list's item click listener again.
 */
package talverix.android.activity.soap;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

class ActionModeCallback implements ActionMode.Callback {

    final SOAPAPPDiskToolActivity activity;

    ActionModeCallback(SOAPAPPDiskToolActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode,android.view.Menu menu) {
        menu.add(Menu.NONE,2,Menu.NONE,"Add")
                .setIcon(android.R.drawable.ic_menu_edit);
        menu.add(Menu.NONE,3,Menu.NONE,"Delete")
                .setIcon(android.R.drawable.ic_menu_delete);
        menu.add(Menu.NONE,4,Menu.NONE,"Info")
                .setIcon(android.R.drawable.ic_menu_info_details);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode,android.view.Menu menu) {
        // Returning false tells the framework the menu was not changed, so the items added in
        // onCreateActionMode stay as they are.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode,MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case 2:
                // Item id 2, labelled Add, opens the entry dialog with code 2 and the title Rename
                // file. Each handled case finishes the mode, which triggers the reset in
                // onDestroyActionMode.
                activity.showEntryDialog(2,"Rename file",null);
                mode.finish();
                break;
            case 3:
                activity.showEntryDialog(4,"Delete file?",null);
                mode.finish();
                break;
            case 4:
                activity.showFileInfo(activity.selectedPosition);
                mode.finish();
                break;
            default:
                // Unknown ids return false, so the click is not consumed here.
                result = false;
        }
        return result;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        activity.actionMode = null;
        // The value -1 marks that no entry is selected once the mode has ended.
        activity.selectedPosition = -1;
        activity.listView.setOnItemClickListener(activity);
    }
}
