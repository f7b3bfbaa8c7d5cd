/*
 * Shows the signed-in user's options menu as a list the user can move through. onCreate looks up
 * the user's menu code, and MenuLoadTask then builds a MenuItem2 tree from the menus table off the
 * main thread. The user's rows and the public rows are both hung under one root. When loading
 * ends, the root's children go into a ListView whose adapter draws the entries and whose click
 * listener moves through the tree or starts actions.
 */
package talverix.android.apps.activity.menu;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import talverix.android.font.StringUtils;
import talverix.android.apps.Constants;
import talverix.android.apps.R;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.sql.SQLBean;

import java.util.ArrayList;

public class OptionsMenuActivity extends talverix.android.apps.modules.BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState , "menu_activity_options" , R.drawable.ic_button_activity_menu);
        try{
            String rootMenu = null;
            // When a login code is present, it takes precedence over the user code for finding the
            // menu.
            if ( m_login_code != null){
                SQLBean menu = new SQLBean(Constants.TABLE_SYS_USERS_LOGIN_CODES , "login_code = ?");
                menu.select(new String[]{m_login_code} , true);
                rootMenu = menu.getString("menu_code");
            }else{
                SQLBean menu = new SQLBean(Constants.TABLE_SYS_USERS , "user_code = ?");
                menu.select(new String[]{m_user_code} , true );
                rootMenu = menu.getString("menu_code");
            }

            // Without a menu code, the user is told and the activity closes instead of showing an
            // empty list.
            if ( rootMenu != null){
                new MenuLoadTask(rootMenu).execute();
            }else {
                Toast.makeText(this , "User '"+(m_login_code != null ? m_login_code : m_user_code)+"' has no  Menu" , Toast.LENGTH_LONG ).show();
                finish();
            }
        }catch (Exception e){
            LogUtils.showConfirmationDialog(this , "Error" , "Unable to init Options activity" , true);
        }
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in , R.anim.push_right_out);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The root is created with a null parent, so it has a child list but no back entry.
     */
    private MenuItem2  buildMenuTree(String code , String rootCode ,String rootName){
        MenuItem2 retval = new MenuItem2(null , rootName);
        loadMenuItems(retval , code , rootCode);
        return retval;
    }
    private void loadMenuItems( MenuItem2 parent , String menuCode , String rootCode ){
        // Rows are selected by both menu code and root value and ordered by seqno, so each query
        // returns one level of the tree in display order. For example, code X with root X gives
        // the top level of menu X.
        Cursor c = getContentResolver().query(
            Constants.TABLE_SYS_MENUS , null,
            Constants.columnName(Constants.TABLE_SYS_MENUS , "code") + " = ?" + " AND  " +
            Constants.columnName(Constants.TABLE_SYS_MENUS , "root") + " = ?",
            new String[]{menuCode , rootCode} , "seqno");

        try {
        while ( c.moveToNext() ){
            String type = StringUtils.nullIfBlank(c.getString( c.getColumnIndexOrThrow("type")));
            String name = StringUtils.nullIfBlank(c.getString( c.getColumnIndexOrThrow("name")));
            String next = StringUtils.nullIfBlank(c.getString( c.getColumnIndexOrThrow("next")));
            String args = StringUtils.nullIfBlank(c.getString( c.getColumnIndexOrThrow("args")));

            // Only the first letter of type is used. S makes an SQL leaf with action 83, R makes a
            // report leaf with action 82 and M makes a submenu; each leaf keeps args as its action
            // argument.
            switch ( type.charAt(0)) {
                case 'S':
                {
                    MenuItem2 menuItem = new MenuItem2(name);
                    menuItem.setAction(83 , args);
                    parent.addChild(menuItem);
                    break;
                }
                case 'R':
                {
                    MenuItem2 menuItem = new MenuItem2(name);
                    menuItem.setAction(82 , args);
                    parent.addChild(menuItem);
                    break;
                }
                case 'M':
                {
                    MenuItem2 menuItem = new MenuItem2(parent, name);
                    // A submenu's own rows share the menu code and use this row's next value as
                    // their root. The child is therefore filled recursively before it is attached.
                    loadMenuItems(menuItem , menuCode , next);
                    parent.addChild(menuItem);
                    break;
                }
                default: LogUtils.warn(this, "__loadMenus", "unsupported menu type '"+type+"'");
                    break;
            }
        }
        } finally {
            // Closing the cursor in finally releases it even when reading a row or the recursive
            // load throws.
            c.close();
        }
    }

    private ListView createMenuView( MenuItem2 rootMenu ){
        ArrayAdapter<MenuItem2> adapter = new MenuItemAdapter(
            this , this , R.layout.list_item  , new ArrayList<MenuItem2>(rootMenu.getChildren()));
        ListView listView = new ListView(this);
        listView.setOnItemClickListener(new MenuItemClickListener(this));

        listView.setTextFilterEnabled(true);
        listView.setAdapter(adapter);
        return listView;
    }
    /**
     * Loads the menu tree in the background and shows it when done.
     */
    class MenuLoadTask extends AsyncTask<Integer , Integer , Exception > {
        private ProgressDialog  progressDialog;
        private MenuItem2 rootMenu;
        private String menuCode;

        /**
         * The task is constructed on the main thread from onCreate, so the progress dialog is
         * showing before the background work starts.
         */
        public MenuLoadTask(String menuCode){
            this.menuCode = menuCode;
            progressDialog = new ProgressDialog(OptionsMenuActivity.this , 0);
            progressDialog.setTitle(DICConfig.getLabel("menu_activity_options"));
            progressDialog.setMessage(DICConfig.getLabel("action_loading"));
            progressDialog.show();
        }

        /**
         * Runs on the main thread through onPostExecute, so it may dismiss the dialog and replace
         * the content view.
         */
        protected void showResult( Exception e ){
            progressDialog.dismiss();
            if ( e != null ){
                LogUtils.showErrorDialog(OptionsMenuActivity.this , "Unable to start OptionsMenuActivity" , e , true);
            }else{
                setContentView(createMenuView(rootMenu));
            }
        }
        @Override
        protected Exception doInBackground(Integer... integers) {
            // Exceptions are caught and returned instead of thrown, so the failure reaches
            // onPostExecute and is reported on the main thread.
            Exception retval = null;
            try {
                rootMenu = buildMenuTree(menuCode , menuCode , "Root Menu");
                // The public entries are loaded straight under the root, so public submenus lead
                // back to it; no separate public root is shown.
                loadMenuItems(rootMenu , "public" , "public");
            }catch (Exception e){
                retval = e;
            }
            return retval;
        }

        @Override
        protected void onPostExecute(Exception e) {
            showResult(e);
        }
    }
}
