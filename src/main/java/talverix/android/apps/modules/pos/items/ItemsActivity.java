/*
 * Shows one of two item-editing screens in a container built in code. The families fragment is
 * used when the launching intent carries a "Family" extra, otherwise the items fragment. The
 * activity also keeps a filter string that other code can set and read.
 */
package talverix.android.apps.modules.pos.items;

import android.os.Bundle;
import android.widget.FrameLayout;

import talverix.android.apps.R;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.modules.BaseActivity;

public class ItemsActivity extends BaseActivity
{
    private String filterText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, DICConfig.getLabel("demo_menu_activity_add_items"),R.drawable.ic_button_activity_cart);
        filterText = null;
        FrameLayout fl = new FrameLayout(this);
        // Both fragment transactions find their container by this id.
        fl.setId(R.id.items_edit_main);
        setContentView(fl);
               
       // Only the extra's presence is checked, not its value.
       if(getIntent().hasExtra("Family"))
       {    
           getActionBar().setTitle(DICConfig.getLabel("demo_menu_activity_add_families"));
           FamiliesFragment familyFragment = new FamiliesFragment();
           getFragmentManager().beginTransaction().replace(R.id.items_edit_main,familyFragment,FamiliesFragment.TAG).commit();
       }
       else
       {
           PosItemsFragment posItemsFragment = PosItemsFragment.newInstance();
           getFragmentManager().beginTransaction().replace(R.id.items_edit_main,posItemsFragment,PosItemsFragment.TAG).commit();
       }
    }
       
    public void setFilterText(String filter)
    {
        this.filterText = filter;
    }
    
    public String getFilterText()
    {
        return filterText;
    }
}
