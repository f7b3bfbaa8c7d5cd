/*
 * Handles taps in the options menu list. A submenu or back entry swaps the list contents in place
 * by clearing the shared ArrayAdapter and refilling it, so moving through the tree opens no new
 * activity. Report and SQL leaves start another activity by class name and pass their action
 * argument as an extra. Any other item shows a toast with its unhandled action code.
 */
package talverix.android.apps.activity.menu;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import talverix.android.apps.DbmsProvider;
import talverix.android.apps.IntentFactory;
import talverix.android.apps.log.LogUtils;

import java.util.ArrayList;

class MenuItemClickListener implements AdapterView.OnItemClickListener {

    final OptionsMenuActivity activity;

    MenuItemClickListener(OptionsMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int pos, long id) {
        MenuItem2 menuItem = (MenuItem2) adapterView.getItemAtPosition(pos);
        // Submenus are tested first, and the refilled list starts with the submenu's back entry,
        // which was added when the submenu was constructed.
        if (menuItem.hasChildren()) {
            ArrayAdapter<MenuItem2> adapter = (ArrayAdapter<MenuItem2>) adapterView.getAdapter();
            adapter.clear();
            for (MenuItem2 item : (ArrayList<MenuItem2>) menuItem.getChildren()) {
                adapter.add(item);
            }
        } else if (menuItem.isBack()) {
            ArrayAdapter<MenuItem2> adapter = (ArrayAdapter<MenuItem2>) adapterView.getAdapter();
            adapter.clear();
            // A back entry's parent is the menu above the one being left, so its children form
            // that menu's list. For a first-level submenu this is the root, which holds both the
            // user's rows and the public rows.
            for (MenuItem2 item : (ArrayList<MenuItem2>) menuItem.getParent().getChildren()) {
                adapter.add(item);
            }
        } else if (menuItem.isReport()) {
            try {
                Intent intent = IntentFactory.createIntent((Context) activity, "talverix.android.activity.soap.SOAPOBJFormActivity");
                intent.putExtra("dbms", DbmsProvider.getDbms(activity));
                intent.putExtra("code", menuItem.getActionArgs());
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogUtils.showErrorDialog(activity, "Error starting object " + menuItem, e, false);
            }
        } else if (menuItem.isSql()) {
            try {
                Intent intent = IntentFactory.createIntent((Context) activity, "talverix.android.activity.sqlite.SQLiteQueryActivity");
                intent.putExtra("sql", menuItem.getActionArgs());
                intent.putExtra("title", menuItem.getName());
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogUtils.showErrorDialog(activity, "Error starting object " + menuItem, e, false);
            }
        } else {
            Toast.makeText(activity, "Unssuported command type " + menuItem.getActionCode(), Toast.LENGTH_LONG).show();
        }
    }
}
