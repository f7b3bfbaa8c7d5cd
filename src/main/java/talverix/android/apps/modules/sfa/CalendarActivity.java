/*
 * Runs the sales-force calendar screen, a ViewPager whose adapter showView swaps among day, week,
 * month and year pagers. The view is picked from a left drawer and remembered in shared
 * preferences, along with the day-view mode, the expanded-groups mode and the calendar widget's
 * visibility. Page fragments call back in to register their lists, group states and barcode field,
 * and onActivityResult uses those references to refresh after an edit or to fill in a scanned
 * code. The options menu is rebuilt from viewType each time it is invalidated. A handler refreshes
 * the day view every five minutes between onResume and onPause, and static helpers insert an
 * assignment from an action URI and count due assignments.
 */
package talverix.android.apps.modules.sfa;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Toast;

import com.obsatro.navapp.NavAppClient;

import talverix.android.apps.Constants;
import talverix.android.apps.DbmsProvider;
import talverix.android.apps.R;
import talverix.android.apps.actions.types.AbstractAction;
import talverix.android.apps.activity.user.UserAuthorizations;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.config.USRConfig;
import talverix.android.apps.hardware.scanner.BarcodeEditText;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.BaseActivity;
import talverix.android.apps.modules.pos.ticket.SerialNumberGenerator;
import talverix.android.apps.modules.sfa.calendar.CalendarEventAdapter;
import talverix.android.apps.modules.sfa.calendar.CalendarEventItem;
import talverix.android.apps.modules.sfa.calendar.CalendarListView;
import talverix.android.apps.modules.sfa.calendar.CalendarView;
import talverix.android.apps.modules.sfa.calendar.DayButton;
import talverix.android.apps.modules.sfa.calendarviews.BaseCalendarFragment;
import talverix.android.apps.modules.sfa.calendarviews.StarLegendDialog;
import talverix.android.apps.modules.sfa.pager.CalendarPagerAdapter;
import talverix.android.apps.modules.sfa.pager.DayPagerAdapter;
import talverix.android.apps.modules.sfa.pager.MonthPagerAdapter;
import talverix.android.apps.modules.sfa.pager.ShortPagerAdapter;
import talverix.android.apps.modules.sfa.pager.WeekPagerAdapter;
import talverix.android.apps.sql.SQLBean;
import talverix.android.apps.util.SystemInfo;
import talverix.android.font.BitmapUtils;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

// calendario
public class CalendarActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    /**
     * Holds the activity through a WeakReference, so a delayed message waiting in the queue does
     * not keep a destroyed activity in memory.
     */
    private static class RefreshHandler extends Handler {
        private final WeakReference activityRef;

        public RefreshHandler(CalendarActivity act) {
            super();
            activityRef = new WeakReference(act);
        }

        @Override
        public void handleMessage(Message msg) {
            final CalendarActivity calendar = (CalendarActivity)activityRef.get();
            // The timer only re-arms itself while the day view (type 1) is showing. Once another
            // view is chosen, the next message ends the chain until onResume starts it again.
            if (calendar.getViewType() == 1) {
                // refresco periodico de la vista de dia
                LogUtils.debug(this, "run", "DayView timer refresh");
                calendar.refreshCurrentView();

                // dejo activo el timer (repetitivo)
                final Message nextMsg = new Message();
                // Uses the same what value (1) that onPause removes, so pausing cancels whichever
                // message is pending, whether it was posted by onResume or by this handler.
                nextMsg.what = 1;
                sendMessageDelayed(nextMsg, 300000L);
            }
        }
    }

    /**
     * Stores the lists and the selected group position that onActivityResult later refreshes after
     * an edit returns. Exactly one of the two lists is expected to be non-null there.
     */
    public void setListViews(ListView _listView, CalendarListView _expandableList, int _selectedPosition) {
        listView = _listView;
        expandableList = _expandableList;
        selectedPosition = _selectedPosition;
    }

    private ViewPager pager;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private android.support.v4.app.ActionBarDrawerToggle drawerToggle;
    /**
     * Current view id: 1 day, 2 week, 3 month, 4 year. It is set only by showView and drives menu
     * visibility, the today jump and the refresh timer.
     */
    private int viewType;
    private Calendar today;
    /**
     * Pager index of today in the day pager. The other three index fields below do the same for
     * the week, month and year pagers, and each is computed once in onCreate.
     */
    private int dayPageIndex;
    private int weekPageIndex;
    private int monthPageIndex;
    private int yearPageIndex;
    /**
     * Copy of the persisted day-view mode. setDayViewMode keeps this copy and the preference in
     * step.
     */
    private boolean dayViewMode;
    // para dayviewmode solamente
    private ListView listView;
    // para weekviews, monthviews, yearviews
    private CalendarListView expandableList;
    /**
     * Group position recorded by setListViews; onActivityResult refreshes that group of the
     * expandable list.
     */
    private int selectedPosition;
    /**
     * Maps a group position to whether the user expanded it. createExpandableList reads it, and
     * showView clears it because positions from one view do not apply to another.
     */
    private SparseBooleanArray expandedGroups;
    /**
     * Set by setBarcodeField. It must be registered before a scan result (request code 2) comes
     * back, because that result is written into this field.
     */
    private BarcodeEditText barcodeField;
    private boolean expandedMode = false;
    /**
     * Maps drawer row positions 0 to 4 to view ids 1 to 5, where 5 means jump to today rather than
     * switch views.
     */
    private ArrayList viewTypes = new ArrayList();

    /**
     * Either View.VISIBLE or View.GONE. It is loaded from preferences in onCreate and toggled by
     * menu item 7.
     */
    private int calendarVisibility = View.VISIBLE;

    private RefreshHandler refreshHandler;
    /**
     * Navigation client kept across taps so the previous one can be closed before a new trip is
     * planned and again in onDestroy.
     */
    private NavAppClient navClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState, "menu_activity_calendar", R.drawable.ic_button_activity_calendar );
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // On displays no wider than 720 the orientation is locked to portrait; wider displays may
        // rotate.
        if (!SystemInfo.isDisplayWidthGreaterThan(wm, 720) && !SystemInfo.isDisplayWidthGreaterThan(wm, 720) )
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // valores de las entradas del menu izquierdo: dia, semana, mes, anio, hoy
        this.viewTypes.add(Integer.valueOf(1));
        this.viewTypes.add(Integer.valueOf(2));
        this.viewTypes.add(Integer.valueOf(3));
        this.viewTypes.add(Integer.valueOf(4));
        this.viewTypes.add(Integer.valueOf(5));

        today = Calendar.getInstance();
        // Today's page index sits past a fixed offset, so the pager can move back before the
        // current period. For example, on day 40 of the year the day pager opens at page 405; in
        // week 10 the week pager opens at 62; in March (Calendar.MONTH is 0-based, so 2) the month
        // pager opens at 14.
        this.dayPageIndex = 365 + today.get(Calendar.DAY_OF_YEAR);
        this.weekPageIndex = 52 + today.get(Calendar.WEEK_OF_YEAR);
        this.monthPageIndex = 12 + today.get(Calendar.MONTH);
        this.yearPageIndex = 1;
        this.dayViewMode = isDayViewMode();
        this.expandedMode = isExpandedMode();
        this.calendarVisibility = this.getCalendarVisibility();
        // Created here but only armed in onResume, which runs after onCreate.
        refreshHandler = new RefreshHandler(this);

        setContentView(R.layout.sfa_calendar_layout);
        this.pager = ((ViewPager) findViewById(R.id.pager));
        this.drawerLayout = ((DrawerLayout) findViewById(R.id.drawer_layout));
        this.drawerList = ((ListView) findViewById(R.id.left_drawer));

        ArrayList list = new ArrayList();
        list.add(DICConfig.getLabel("menu_calendar_day"));
        list.add(DICConfig.getLabel("menu_calendar_week"));
        list.add(DICConfig.getLabel("menu_calendar_month"));
        list.add(DICConfig.getLabel("menu_calendar_year"));
        list.add(DICConfig.getLabel("menu_calendar_today"));
        ArrayAdapter adapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_dropdown_item, list);
        this.drawerList.setAdapter(adapter);
        this.drawerList.setOnItemClickListener(this);

        // The toggle links the drawer to the action bar icon. onPostCreate and
        // onConfigurationChanged forward to it so the icon state matches the drawer.
        this.drawerToggle = new CalendarDrawerToggle(this, this,
                this.drawerLayout, R.drawable.ic_navigation_drawer,
                R.string.calendar_drawer_action_bar_open,
                R.string.calendar_drawer_action_bar_close);
        this.drawerLayout.setDrawerListener(this.drawerToggle);
        this.drawerLayout.setDrawerShadow(R.drawable.sfa_calendar_drawer_bg, Gravity.START);

        this.drawerLayout.setScrimColor(Color.parseColor("#33000000"));

        this.pager.setOnPageChangeListener(new CalendarPageChangeListener(this));

        // Must exist before showView runs below, because showView clears it.
        this.expandedGroups = new SparseBooleanArray();

        try {
            // Opens the last view saved from the drawer, or the month view (3) when none was
            // saved. A failure is shown as an error dialog instead of crashing onCreate.
            showView(getPreferredViewId(this));
        }
        catch (Exception e)
        {
            LogUtils.showErrorDialog(this, "Error creating calendar view", e, true);
        }

    }

    @Override
    protected void onDestroy() {
        // Releases the navigation client and detaches both list adapters so their views are not
        // kept after the activity is gone, then clears the day button cache.
        super.onDestroy();

        if (navClient != null)
            navClient.close();
        if (listView != null) {
            listView.setAdapter(null);
            listView = null;
        }
        if (expandableList != null) {
            expandableList.setAdapter((ExpandableListAdapter) null);
            expandableList = null;
        }
        DayButton.clearCache();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Refresh the day-view every five minutes while the activity is becoming active
        final Message m = new Message();
        m.what = 1;
        // Posts the first refresh five minutes ahead on every resume. The handler decides on
        // arrival whether the day view is current, so posting in other views does no harm.
        refreshHandler.sendMessageDelayed(m, 300000L);

    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Stop the refresh timer of the day-view while the activity isn't active
        refreshHandler.removeMessages(1);
    }

    
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
    }

    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer indicator after state restore, once the layout is in place.
        this.drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        try {
            LogUtils.debug(
                    this,
                    "onActivityResult",
                    "requestCode=" + requestCode + " OK=" + (resultCode == RESULT_OK));

            switch (requestCode) {
            // Request codes 1 (edit) and 2 (scan) must match the codes
            // used when the activity was started.
            case 1:
                // refresco en la edicion, solo para la visibilidad (tachado)
                if (resultCode == RESULT_OK) {
                    if (this.expandableList != null) {
                        // Grouped views redraw only the group that was being edited. The plain day
                        // list instead drops hidden (struck-out) events from its adapter and
                        // invalidates the list.
                        this.expandableList.refreshGroup(this.selectedPosition);
                    } else {
                        talverix.android.apps.modules.sfa.pager.CalendarEventAdapter calendarAdapter = (talverix.android.apps.modules.sfa.pager.CalendarEventAdapter) this.listView
                                .getAdapter();
                        calendarAdapter.removeHiddenEvents();
                        this.listView.invalidate();
                    }
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    // The scan result is trimmed before use; a null result is passed to the field
                    // as is.
                    String code = intent.getStringExtra("SCAN_RESULT");
                    if (code != null)
                        code = code.trim();
                    this.barcodeField.setText(code);
                }
                break;

            default:
                LogUtils.warn(this, "onActivityResult", "unssupported return code " + requestCode);
             }
        }
        catch (Exception e) {
            LogUtils.showErrorDialog(this, "onActivityResult", e, false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // mostrar/ocultar calendario
        menu.add(Menu.NONE, 7, Menu.NONE, null )
        .setIcon(R.drawable.ic_menu_calendar_day )
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        
        // estrellas de la vista de dia
        menu.add(Menu.NONE, 9, Menu.NONE, DICConfig.getLabel("menu_calendar_day"))
            .setIcon(R.drawable.star_icon_red )
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // modo de la vista de dia (agrupado / lista)
        menu.add(Menu.NONE, 8, Menu.NONE, null )
            .setIcon(R.drawable.ic_icon_sfa_dayview_grouped )
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // mapa
        menu.add(Menu.NONE, 10, Menu.NONE, null )
            .setIcon(R.drawable.ic_menu_sfa_map )
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // expandir / colapsar grupos
        menu.add(Menu.NONE, 11, Menu.NONE, null )
            .setIcon(R.drawable.ic_button_calendar_expand_groups )
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // leyenda de estrellas
        menu.add(Menu.NONE, 12, Menu.NONE, null )
            .setIcon(R.drawable.ic_menu_sfa_info)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // nueva visita
        menu.add(Menu.NONE, 6, Menu.NONE, DICConfig.getLabel("menu_calendar_new"))
            .setIcon(android.R.drawable.ic_menu_add);
        // Items are only added here. onPrepareOptionsMenu decides which are visible and sets the
        // dynamic icons each time the menu is invalidated.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean dayViewMode = isDayViewMode();
        MenuItem showCalendar = menu.findItem(7);
        MenuItem dayViewStars = menu.findItem(9);
        MenuItem dayViewModeItem = menu.findItem(8);
        MenuItem expandCollapse = menu.findItem(11);
        // In the day view the star item's icon shows the number of events on the current page,
        // drawn in white on the small star bitmap and bounded to 48 by 48. For example, 7 events
        // give a star labelled 7.
        if (this.viewType == 1) {

            final CalendarView calendarView = this.getCurrentPageView();
            final Resources res = getResources();
            BitmapDrawable bd = null;
            final Bitmap starIcon = BitmapFactory.decodeResource(res,
                    R.drawable.star_icon_red_small);
            if ((starIcon != null) && (calendarView != null)
                    && (calendarView.getEvents() != null)) {
                Bitmap bmpStarTxt = BitmapUtils.drawTextOnBitmap(starIcon, String
                        .valueOf(calendarView.getEvents().size()), 8, Color.WHITE,
                        (float) (1.0 / 3.0));
                bd = new BitmapDrawable(res, bmpStarTxt);
                bd.setBounds(0, 0, 48, 48);
            }
            // When the bitmap or the page's event list is missing, bd stays null and the item is
            // left without an icon.
            dayViewStars.setIcon(bd);
        }
             
        showCalendar.setIcon(R.drawable.ic_menu_sfa_calendar );
        // The day view has no calendar widget toggle; the day-mode, star and map items appear only
        // in the day view.
        showCalendar.setVisible( (this.viewType != 1) );

        dayViewModeItem.setIcon(dayViewMode ? R.drawable.ic_icon_sfa_dayview_grouped
                : R.drawable.ic_icon_sfa_dayview_list);
        dayViewModeItem.setVisible((this.viewType == 1)); // mostrar solo en DayView

        dayViewStars.setVisible((this.viewType == 1)); // mostrar solo en DayView

        MenuItem showMap = menu.findItem(10);
        showMap.setVisible((this.viewType == 1)); // mostrar solo en DayView

        expandCollapse.setVisible((this.viewType != 1)); // mostrar solo en WeekView, MonthView, YearView
        expandCollapse.setIcon(this.expandedMode ? R.drawable.ic_menu_sfa_collapse
                : R.drawable.ic_menu_sfa_expand);

        // New visit is offered only in the day view and only to users holding the
        // survey_new_assign authorization.
        menu.findItem(6).setVisible((this.viewType == 1) && UserAuthorizations.checkAuthorized(this, m_user_code, m_login_code, "survey_new_assign") );

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns true ,
        // then it has handled the app icon touch event
        if (this.drawerToggle.onOptionsItemSelected(item)) {
            // A tap on the drawer icon is consumed by the toggle, so it never reaches the switch
            // below.
            return true;
        }

        try {
            // Fetched once for all items. Items 10, 11 and 12 rely on the current page having a
            // calendar view.
            final CalendarView calendarView = this.getCurrentPageView();
            int id = item.getItemId();

            switch (id) {
            case 6: // nueva visita
                this.openNewAssignment(Calendar.getInstance(),false);
                break;

            case 7: // mostrar/ocultar calendario
                // Flips between VISIBLE and GONE, saves the new value, then applies it to every
                // cached page fragment still reachable through its weak reference. Pages created
                // later read the saved value themselves.
                this.calendarVisibility =  ( this.calendarVisibility == View.VISIBLE ? View.GONE : View.VISIBLE );
                this.saveCalendarVisibility(this);
                SparseArray<WeakReference<BaseCalendarFragment>> fragments =  ((CalendarPagerAdapter) this.pager.getAdapter()).getFragmentCache();
                for ( int i = 0; i < fragments.size(); ++i )
                {
                    WeakReference<BaseCalendarFragment> theFragment = fragments.get(fragments.keyAt(i) );
                    if( theFragment.get() != null )
                    {
                        CalendarView theCalendarUI = theFragment.get().getCalendarView();
                        if( theCalendarUI != null ) 
                        {
                            View  viewCalendar = theCalendarUI.getCalendarWidget();
                            if( viewCalendar != null )
                                viewCalendar.setVisibility( this.calendarVisibility);
                        }
                    }
                }
                break;
            
            case 8: // modo de la vista de dia
                // Saves the flipped mode, then makes the current page reload its data so the new
                // layout (grouped or list) takes effect.
                setDayViewMode(!this.dayViewMode);
                this.getCurrentPage().reloadData();
                break;
            case 11: // expandir / colapsar grupos
                
                // saveExpandedMode updates this.expandedMode before the branch below reads it, so
                // the loop applies the new mode. The cast to ExpandableListView holds because this
                // item is only visible outside the day view.
                this.saveExpandedMode(this,!this.expandedMode);
                
                ExpandableListView expandableView = (ExpandableListView) calendarView
                        .getListView();

                int count = expandableView.getExpandableListAdapter()
                        .getGroupCount();
                if ( this.expandedMode ) {
                    for (int i = 0; i < count; i++) {
                        expandableView.expandGroup(i);
                    }

                } else {
                    for (int i = 0; i < count; i++) {
                        expandableView.collapseGroup(i);
                    }
                }
                // Re-runs onPrepareOptionsMenu so the icon switches between expand and collapse.
                invalidateOptionsMenu();

                break;

            case 10: // mapa
                SystemInfo sysInfo = new SystemInfo(this);
                // Prefers the built-in maps screen, which receives all events of the page.
                // Otherwise, if the navigation shared library is present, it plans a trip to the
                // first pending event. With neither, only a toast is shown.
                if (sysInfo.hasMapsInstalled())
                {
                    Intent intent = new Intent(this, MapTasksActivity.class);
                    intent.putParcelableArrayListExtra("tasks", calendarView.getEvents());                    
                    intent.putExtra("title", getTitle());
                    startActivity(intent);                    
                }
                else if (SystemInfo.hasSharedLibrary(this, "tomtom.platform", 1))
                {
                    // navegar al primer evento pendiente
                    List<CalendarEventItem> events = calendarView.getEvents();
                    for (CalendarEventItem event : events)
                    {
                        final String longitude = event.getValue("gps_lon");
                        final String latitude = event.getValue("gps_lat");
                        
                        // Only the first event whose assign_state is pending gets a trip. The
                        // break below stops the loop once it is handed over, and events with no
                        // pending state produce no trip.
                        if (Integer.parseInt(event.getValue("assign_state")) == Constants.ASSIGN_STATE_PENDING)
                        {
                            // The client of an earlier tap is closed before a new one is opened.
                            if (navClient != null)
                                navClient.close();
                            navClient = NavAppClient.Factory.make(this, new NavReadyCallback(this));
                            TripPlanCallback callback = new TripPlanCallback(this);
                            // The coordinates are parsed from the event's gps_lat and gps_lon
                            // strings. A missing or non-numeric value throws, and the catch below
                            // reports it.
                            navClient.getTripManager().planTrip(navClient.makeRouteable(Double.parseDouble(latitude),
                                    Double.parseDouble(longitude)), callback);

                            // After planning the trip, the home screen is brought to the front so
                            // the navigation app can take over.
                            final Intent intent = new Intent("android.intent.action.MAIN");
                            intent.addCategory("android.intent.category.HOME");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            break;
                        }
                    }
                }
                else
                    Toast.makeText(this, DICConfig.getLabel("no_maps_installed"),
                            Toast.LENGTH_LONG).show();
                
                break;
            case 12: // leyenda de estrellas de los eventos
                showEventsDialog(calendarView.getEvents());
                break;
            }

        } catch (Exception e) {
            LogUtils.showErrorDialog(this, "handling option " + item.getItemId(),
                    e, false);
        }

        // Every handled item ends here, and any exception from an item is shown as an error dialog
        // instead of propagating.
        return false;
    }

    // clicks del menu izquierdo
    @Override
    public void onItemClick(AdapterView parent, View view, int position,
            long id) {
        // The drawer row is mapped through viewTypes. Today (5) only moves the current pager back
        // to its today index and keeps the view; any other id is saved as the preferred view and
        // shown.
        int val = ((Integer) this.viewTypes.get(position)).intValue();
        if (val == 5 ) { //TASK_LIST_VIEW_TODAY
            switch (viewType) {
            case 1: // TASK_LIST_VIEW_DAY
                this.pager.setCurrentItem(dayPageIndex);
                break;

            case 2: // TASK_LIST_VIEW_WEEK
                this.pager.setCurrentItem(weekPageIndex);
                break;
                
            case 3: // TASK_LIST_VIEW_MONTH
                this.pager.setCurrentItem(monthPageIndex);
                break;

            case 4: // TASK_LIST_VIEW_YEAR
                this.pager.setCurrentItem(yearPageIndex);
                break;
            }
        } else {
            savePreferredViewId(this, val);
            showView(val);
        }

        // In both cases the menu is rebuilt for the new state and the drawer is closed.
        this.invalidateOptionsMenu();
        ((ArrayAdapter) drawerList.getAdapter()).notifyDataSetChanged();
        this.drawerLayout.closeDrawer(Gravity.LEFT);
    }

    public int getPreferredViewId(Context ctxt) {
        // All calendar preferences except calendar visibility live in the sfa-preferred-view file;
        // this key falls back to 3, the month view.
        return ctxt.getSharedPreferences("sfa-preferred-view", Context.MODE_PRIVATE).getInt(
                "sfa-preferred-view-id", 3);
    }

    public void savePreferredViewId(Context ctxt, int viewId) {
        SharedPreferences.Editor preferencesEditor = ctxt.getSharedPreferences("sfa-preferred-view",
                        Context.MODE_PRIVATE).edit();
        preferencesEditor.putInt("sfa-preferred-view-id", viewId);
        // commit writes synchronously, so the choice is already stored if the activity is
        // recreated right after.
        preferencesEditor.commit();
    }

    /**
     * Reads the stored day-view mode, defaulting to false. onPrepareOptionsMenu reads it fresh
     * instead of using the field.
     */
    public boolean isDayViewMode() {
        return getSharedPreferences("sfa-preferred-view", Context.MODE_PRIVATE).getBoolean(
                "sfa-preferred-dayview-mode", false);
    }

    public void setDayViewMode(boolean dayViewMode) {
        this.dayViewMode = dayViewMode;
        SharedPreferences.Editor preferencesEditor = getSharedPreferences(
                "sfa-preferred-view", Context.MODE_PRIVATE).edit();
        preferencesEditor.putBoolean("sfa-preferred-dayview-mode",
                this.dayViewMode);
        preferencesEditor.commit();
    }

    public boolean isExpandedMode() {
        return getSharedPreferences("sfa-preferred-view", Context.MODE_PRIVATE).getBoolean(
                "sfa-preferred-expanded-mode",     false);
    }

    /**
     * Updates the field first, because menu item 11 and onPrepareOptionsMenu read the field right
     * after this call.
     */
    public void saveExpandedMode( Context ctxt, boolean _expandedMode ) {
        this.expandedMode = _expandedMode;
        SharedPreferences.Editor preferencesEditor = ctxt.getSharedPreferences(
                "sfa-preferred-view", Context.MODE_PRIVATE).edit();
        preferencesEditor.putBoolean("sfa-preferred-expanded-mode", this.expandedMode );            
        preferencesEditor.commit();
    }
    

    // grabar visibilidad del calendario
    public void saveCalendarVisibility( Context ctxt) {
        // Calendar visibility is kept in its own preferences file and key, separate from the other
        // calendar settings.
        SharedPreferences.Editor preferencesEditor = ctxt.getSharedPreferences(            "pos.preferred-calendar-visibility", Context.MODE_PRIVATE).edit();
        preferencesEditor.putInt("pos.preferred-calendar-visibility", this.calendarVisibility );            
        preferencesEditor.commit();
    }
    
    public int getCalendarVisibility() {
        // Defaults to View.VISIBLE when nothing has been saved yet.
        return getSharedPreferences("pos.preferred-calendar-visibility", Context.MODE_PRIVATE).getInt("pos.preferred-calendar-visibility",     View.VISIBLE);
    }

    public int getDayPageIndex() {
        return this.dayPageIndex;
    }

    public int getWeekPageIndex() {
        return this.weekPageIndex;
    }

    public int getMonthPageIndex() {
        return this.monthPageIndex;
    }

    public int getYearPageIndex() {
        return this.yearPageIndex;
    }

   public String getUserCode2() {
        return m_user_code;
   }

   @Override
   public String getLoginCode() {
       return m_login_code;
   }

   public int getViewType() {
        return this.viewType;
    }

    public void refreshCurrentView() {
        // Notifying the adapter lets the pager rebuild its pages. This is the periodic day-view
        // refresh.
        pager.getAdapter().notifyDataSetChanged();
    }

    public void openNewAssignment(Calendar calendar, boolean visit) {
        // Convenience overload with no preset customer.
        openNewAssignment(calendar, visit, null );
    }
    
    public void openNewAssignment(Calendar calendar, boolean visit, String customer ) {
        SQLBean task = null;
        // When visit is true, the editor shows only the customer column. Otherwise the bean is
        // prefilled with the user, the next serial number, the login code, type 0, pending state,
        // the timestamps and the creator, and those system columns are hidden from the editor.
        try {
            task = new TaskAssignBean(this, Constants.TABLE_SFA_TASK_ASSIGN, visit, calendar );
            if (visit) {
                task.edit(
                        this,
                        DICConfig.getLabel("survey_action_new_visit"),
                        new String[] { "assign_customer", },
                        false);
            } else {
                String pos_user_code = DbmsProvider.getPosUserCode(this);
                if (customer != null )
                {
                    task.setString("assign_customer", customer );
                }
                task.setString("assign_user", this.m_user_code);
                SerialNumberGenerator sng = new SerialNumberGenerator(
                        this.m_user_code, Constants
                                .tableOf(Constants.TABLE_SFA_TASK_ASSIGN));
                // Calling nextNumber uses up a serial number for this user and table even if the
                // user then cancels the editor.
                task.setInt("assign_number",
                        sng.nextNumber(String.valueOf(0)) );
                task.setString("login_code", pos_user_code);
                task.setInt("assign_type", 0);
                task.setInt("assign_state", Constants.ASSIGN_STATE_PENDING);
                task.setLong("assign_date",
                        System.currentTimeMillis());
                task.setTimestamp("date_to_sync", new Timestamp(
                        System.currentTimeMillis()));
                task.setString("user_created", this.m_user_code);
                task.setTimestamp("date_created", new Timestamp(
                        System.currentTimeMillis()));

                // The before-insert action runs when the edited row is about to be saved.
                task.setActionBeforeInsert(new AssignBeforeInsertAction(this));
                
                // filtrar los tipos de tarea (task_type = 0)
                task.addColumnQryCond("task_code", "task_type = 0");
                
                task.edit(
                        this,
                        DICConfig.getLabel("survey_action_new_event"),
                        task.getColumnsExcluding(new String[] { "assign_user",
                                "assign_number", "login_code", "assign_type",
                                "assign_state", "gps_lon", "gps_lat",
                                "assign_tabori", "assign_docori",
                                "assign_ch_reason", "assign_progress",
                                "date_to_sync", "date_of_sync",
                                "date_of_delete", "user_created",
                                "date_created" }),
                        true);
            }

        } catch (Exception e) {
            // A failure while building or opening the editor is reported as an error dialog and no
            // row is created.
            LogUtils.showErrorDialog(this, "editing new event", e, false);
        }
    }

    private void showView(int viewId) {
        // Group states are cleared and all pager views removed before the new adapter is set, so
        // no page or expanded group from the previous view carries over. Each view id opens at its
        // own today index.
        this.viewType = viewId;
        this.expandedGroups.clear();
        this.pager.removeAllViews();
        switch (viewType) {
        case 1: // TASK_LIST_VIEW_DAY
            this.pager.setAdapter(new DayPagerAdapter(getFragmentManager(),
                    this));
            this.pager.setCurrentItem(this.dayPageIndex);
            break;
            
        case 2: // TASK_LIST_VIEW_WEEK
            this.pager.setAdapter(new WeekPagerAdapter(getFragmentManager(),
                    this));
            this.pager.setCurrentItem(this.weekPageIndex);
            break;
        case 3: // TASK_LIST_VIEW_MONTH
            this.pager.setAdapter(new MonthPagerAdapter(getFragmentManager(),
                    this));
            this.pager.setCurrentItem(this.monthPageIndex);
            break;
        case 4: // TASK_LIST_VIEW_YEAR
            this.pager.setAdapter(new ShortPagerAdapter(getFragmentManager(),
                    this));
            this.pager.setCurrentItem(this.yearPageIndex);
            break;
        }
        // The title comes from the current page's own calendar, falling back to the present moment
        // when the page has none yet.
        BaseCalendarFragment page = this.getCurrentPage();
        if (page != null) {
            Calendar calendar = page.getCalendar();
            if (calendar == null)
                calendar = Calendar.getInstance();
            setTitle(page.formatTitle(calendar));
        }
    }

    /**
     * Assumes a current page exists; callers use the returned view without a null check on the
     * page.
     */
    private CalendarView getCurrentPageView() {
        return getCurrentPage().getCalendarView();
    }

    final BaseCalendarFragment getCurrentPage() {
        return getPageAt(pager.getCurrentItem());
    }

    private BaseCalendarFragment getPageAt(int position) {
        // Asks the adapter for the fragment at this position through instantiateItem rather than
        // through the pager's child views.
        return (BaseCalendarFragment) pager.getAdapter().instantiateItem(pager,   position);
    }

    public static Intent buildAssignIntentFromAction(Context cx, AbstractAction action)
	        throws SQLException {
	    // The action URI carries the task code as its first path segment and the customer code as
	    // its second, with assign_desc and assign_time as query parameters. For example, a path
	    // /T1/C9 with assign_time=30 gives task T1, customer C9 and time 30.
	    final Uri uri = action.getActionUri();
	    final List<String> pathSegments = uri.getPathSegments();
	    final String task_code = pathSegments.get(0);
	    final String customer_code = pathSegments.get(1);
	
	    final String assign_desc = uri.getQueryParameter( "assign_desc" );
	    // Integer.valueOf throws NumberFormatException when assign_time is missing or not a
	    // number, and the assignment is then not created.
	    final int assign_time = Integer.valueOf( uri.getQueryParameter("assign_time") );
	
	    String userCode = USRConfig.getString("user_code");
	    SerialNumberGenerator sng = new SerialNumberGenerator( userCode, Constants.tableOf(Constants.TABLE_SFA_TASK_ASSIGN) );
	    // Consumes the next serial number for the configured user and the assignment table, the
	    // same way openNewAssignment does.
	    int number = sng.nextNumber(String.valueOf(0));
	
	    ContentValues event = new ContentValues();
	    event.put("assign_user", userCode);
	    event.put("assign_type", 0);
	    event.put("assign_number", number);
	    event.put("assign_desc", assign_desc);
	    event.put("assign_customer", customer_code);
	    event.put("task_code", task_code);
	    event.put("assign_date", System.currentTimeMillis());
	    event.put("date_to_sync", System.currentTimeMillis());
	    event.put("assign_time", assign_time);
	    event.put("assign_state", Constants.ASSIGN_STATE_PENDING);
	    event.put("assign_notify", -1);
	
	    event.put("assign_time", assign_time);
	    event.put("date_created", System.currentTimeMillis() );
	    String posUserCode = DbmsProvider.getPosUserCode(cx );
	    // login_code is set only when a POS user is signed in; otherwise the column is left out of
	    // the insert.
	    if (posUserCode != null) {
	        event.put("login_code", posUserCode);
	    }
	    Uri createdEventUri = cx.getContentResolver().insert(
	            Constants.TABLE_SFA_TASK_ASSIGN, event);
	    // The new row's id is taken from the URI returned by the insert, and SurveyActivity builds
	    // the intent that opens that assignment.
	    long assign_code = ContentUris.parseId(createdEventUri);
	    return SurveyActivity.getAssignIntent(cx, assign_code);
	}

    public static CursorLoader createUnassignedCountLoader(Context cx) {
        final Calendar currCal = Calendar.getInstance();
        final Calendar currTodayEndCal = Calendar.getInstance();
        currCal.set(Calendar.HOUR_OF_DAY, 0);
        currCal.set(Calendar.MINUTE, 0);
        currCal.set(Calendar.SECOND, 0);
        currCal.set(Calendar.MILLISECOND, 0);
        // Sets the end of today to 23:59:59.999 local time; fecha is that instant in milliseconds,
        // so rows dated any time today or earlier match the assign_date filter.
        currTodayEndCal.set(Calendar.HOUR_OF_DAY, 23);
        currTodayEndCal.set(Calendar.MINUTE, 59);
        currTodayEndCal.set(Calendar.SECOND, 59);
        currTodayEndCal.set(Calendar.MILLISECOND, 999);
        final long fecha = currTodayEndCal.getTimeInMillis();

        String selection;
        String[] selectionArgs;

        String loginCode = DbmsProvider.getPosUserCode(cx);

        // Without a POS login only rows with no login_code are counted. With one, rows with no
        // login_code or with that login are counted. Both cases also require assign_state 1.
        if (loginCode == null) {
            selection = "assign_date < ? AND assign_state = ? " + " AND login_code IS NULL";
            selectionArgs = new String[] { String.valueOf(fecha),
                    String.valueOf(1) };
        } else {
            selection = " ( assign_date < ? AND assign_state = ? )"
                    + " AND (login_code IS NULL "
                    + " OR  login_code = ? ) ";
            selectionArgs = new String[] { String.valueOf(fecha),
                    String.valueOf(1), loginCode };
        }

        // The projection returns a single COUNT(*) column, so the loader's cursor holds one row
        // with the number.
        return new CursorLoader(cx, Constants.TABLE_SFA_TASK_ASSIGN,
                                new String[] { "COUNT(*)" }, selection,
                                selectionArgs, null);
    }

    public CalendarListView createExpandableList(ArrayList events, AlertDialog progressDialog, boolean assigned) {
        // Builds the grouped list for week, month and year pages and wires the child-click and
        // long-click listeners to the same adapter.
        final CalendarEventAdapter calendarAdapter = new CalendarEventAdapter(this, this.viewType, events );
        CalendarListView list = new CalendarListView(this);
        list.setOnChildClickListener( new ChildClickListener(this, calendarAdapter,list) );
        list.setOnItemLongClickListener(new ItemLongClickListener(this, calendarAdapter) );
        list.setAdapter(calendarAdapter);

        boolean expandedMode = isExpandedMode();
        
        // In expanded mode every group opens. Otherwise each group opens only if expandedGroups
        // recorded it as expanded, so the user's choices survive a page rebuild within the same
        // view.
        for (int i = 0, count = calendarAdapter.getGroupCount(); i < count; i++) {
            if ( expandedMode || (this.expandedGroups != null && this.expandedGroups.get(i))) {
                list.expandGroup(i);
            } else
                list.collapseGroup(i);
        }
        
        // Stored so that onActivityResult can refresh the edited group; the most recently built
        // list replaces the previous one.
        this.expandableList = list;
        return list;
    }

    public void setGroupCollapsed(int groupPosition) {
        // Called as groups collapse and expand, so createExpandableList can restore each group's
        // state.
        this.expandedGroups.put(groupPosition, false);
    }

    public void setGroupExpanded(int groupPosition) {
        this.expandedGroups.put(groupPosition, true);
    }

    public void setBarcodeField(BarcodeEditText barcodeField) {
        this.barcodeField = barcodeField;
    }

    public void showEventsDialog(ArrayList events) {
        // Any dialog already shown under the dialog tag is removed in the same transaction, and
        // the transaction goes on the back stack so Back closes the legend.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Remove any currently showing dialog
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null)
            ft.remove(prev);
        ft.addToBackStack(null);

        StarLegendDialog dialog = StarLegendDialog.newInstance(events);

        // Shows the star legend for the events passed in; menu item 12 passes the current page's
        // events.
        dialog.show(ft, "dialog");
    }

}
