/*
 * Item click handler for the menu list. A leaf node that is an object opens that object's form.
 * Any other node opens a further menu screen for that node, carrying the database and the schema
 * codes and names along. Both paths play the same slide-left transition.
 */
package talverix.android.activity.soap;

import android.view.View;
import android.widget.AdapterView;

import talverix.android.market.R;
import talverix.android.model.helper.MenuNodeInterface;

class MenuItemClickListener implements AdapterView.OnItemClickListener {

    final SOAPAPPMenuActivity activity;

    MenuItemClickListener( SOAPAPPMenuActivity activity ) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent , View view , int position , long id) {
        MenuNodeInterface node = (MenuNodeInterface)activity.adapter.getItem(position);
        // A node with children always opens a submenu, even if it is also an object.
        if ( !node.hasChildren() && node.isObject() ) {
            // open form - object
            if ( node.getObject() != null ) {
                SOAPOBJFormActivity.start( activity.activity , activity.database , node.getObject() );
            }
            // The transition runs even when getObject returns null and no form is started.
            activity.overridePendingTransition( R.anim.push_left_in , R.anim.push_left_out );
        } else {
            // open submenu
            SOAPAPPMenuActivity.start(activity.activity,activity.database,activity.schemaCodes,activity.schemaNames, node);
            activity.overridePendingTransition( R.anim.push_left_in , R.anim.push_left_out );
        }

    }

}
