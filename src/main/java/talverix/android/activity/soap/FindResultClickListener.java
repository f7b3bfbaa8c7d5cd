/*
 * Item click handler for the find results list that opens the clicked entry in the object form for
 * the activity's database.
 */
package talverix.android.activity.soap;

import android.view.View;
import android.widget.AdapterView;

class FindResultClickListener implements AdapterView.OnItemClickListener {
    final SOAPAPPMenuFindActivity activity;

    FindResultClickListener(SOAPAPPMenuFindActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent , View view , int position , long id) {
        // The adapter's items must be strings; any other item type fails this cast with a
        // ClassCastException.
        String object = (String)activity.adapter.getItem(position);
        SOAPOBJFormActivity.start( activity.activity , activity.dbms , object );
    }

}
