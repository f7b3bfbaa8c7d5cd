package talverix.android.apps.modules.sfa.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import talverix.android.apps.Constants;
import talverix.android.apps.DbmsProvider;
import talverix.android.apps.R;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.sfa.calendar.CalendarEventItem;
import talverix.android.apps.modules.sfa.util.CalendarEventCursor;
import talverix.android.apps.util.SystemInfo;
import talverix.android.font.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Service to provide the rows of today's tasks to the collection widget.
 */
public class TaskWidgetRemoteViewsService extends RemoteViewsService {

    /**
     * Returns the factory that supplies the task rows of the widget.
     */
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return (new TaskRemoteViewsFactory(this.getApplicationContext(), intent));
    }

    /**
     * RemoteViewsFactory interface to be used by the caller of the service.
     */
    private class TaskRemoteViewsFactory implements RemoteViewsFactory {

        
        private int count;
        private List items = new ArrayList();
        
        /**
         * Creates the factory; context and intent are not used.
         */
        public TaskRemoteViewsFactory(Context context, Intent intent) {
        }
        
        @Override
        public void onCreate() {
        }

        /**
         * Called by framework whenever the factory service is destroyed.
         */
        @Override
        public void onDestroy() {
            this.items.clear();
        }

        /**
         * Returns the current count of the entries to be displayed.
         */
        @Override
        public int getCount() {
            return this.count;
         }

        /**
         * Builds the row view for the task at the given position.
         */
        @Override
        public RemoteViews getViewAt(int position) {
            // Get the current item
            final CalendarEventItem item = (CalendarEventItem) items.get(position);
            // Element to update
            final RemoteViews itemViews = new RemoteViews(TaskWidgetRemoteViewsService.this.getPackageName(),
                                                          R.layout.sfa_task_widget_item);
            /** Calendar to add hour */
            Calendar cal = Calendar.getInstance();
            /** Format with only the hour + minutes of the date */
            SimpleDateFormat sdfHour = new SimpleDateFormat("HH:mm");
            cal.setTimeInMillis( Long.parseLong(item.getValue("assign_date")) );
            /** Show just hour of the assign date */
            String sHour = sdfHour.format(cal.getTime());
            itemViews.setTextViewText(R.id.widget_time, sHour);

            // Set the right icon
            if (item.getValue("assign_type").equals("0"))
                itemViews.setImageViewResource(R.id.widget_icon, R.drawable.ic_icon_survey_type_manual);
            else
                itemViews.setImageViewResource(R.id.widget_icon, R.drawable.ic_icon_survey_type_automatic);

            // Set customer and task names
            itemViews.setTextViewText(R.id.widget_cust, item.getValue("customer_name") );
            itemViews.setTextViewText(R.id.widget_task_name, item.getValue("task_name") );
            // Set description
            itemViews.setTextViewText(R.id.widget_desc, item.getValue("assign_desc") );

            final Intent phoneIntent = new Intent();
            final Intent mapIntent   = new Intent();
            final Intent taskIntent  = new Intent();

            // Check SIM status
            boolean isSimValid = (StringUtils.nullIfBlank(SystemInfo.readSimSerial(TaskWidgetRemoteViewsService.this)) != null);

            // Add phone action only if there is a phone number and a SIM
            if (item.getValue("customer_phone1") != null && isSimValid) {
                itemViews.setImageViewResource(R.id.widget_tlfn, R.drawable.ic_communication_phone);
                phoneIntent.putExtra("talverix.android.apps.modules.sfa.widget.EXTRA_PHONE", item.getValue("customer_phone1"));
                itemViews.setOnClickFillInIntent(R.id.widget_tlfn, phoneIntent);
            }

            // Add map action only if not null (to get the coordenates)
            if (item.getValue("gps_lon") != null && item.getValue("gps_lat") != null) {
                itemViews.setImageViewResource(R.id.widget_map, R.drawable.ic_communication_location_on);
                mapIntent.putExtra("talverix.android.apps.modules.sfa.widget.EXTRA_ASSIGN_USER", item.getValue("assign_user") );
                mapIntent.putExtra("talverix.android.apps.modules.sfa.widget.EXTRA_ASSIGN_TYPE", item.getValue("assign_type") );
                mapIntent.putExtra("talverix.android.apps.modules.sfa.widget.EXTRA_ASSIGN_NUMBER", item.getValue("assign_number") );
                // Ask to show the map
                mapIntent.putExtra("talverix.android.apps.modules.sfa.widget.EXTRA_SHOW_MAP", true);
                itemViews.setOnClickFillInIntent(R.id.widget_map, mapIntent);

            }

            // Background of the time reflects the task status
            int resource = CalendarEventItem.getPlainColorRes(item.getStatusCode());
            itemViews.setInt(R.id.widget_time, "setBackgroundResource", resource);

            /** Show notes */
            itemViews.setTextViewText(R.id.widget_task_notes, item.getValue("assign_coment") );
            // Hide layout if assign_comment is null
            if (item.getValue("assign_coment")==null) {
                itemViews.setViewVisibility(R.id.widget_task_notes, View.GONE);
            }

            // Add intent to the complete widget item
            taskIntent.putExtra("talverix.android.apps.modules.sfa.widget.EXTRA_ASSIGN_USER", item.getValue("assign_user") );
            taskIntent.putExtra("talverix.android.apps.modules.sfa.widget.EXTRA_ASSIGN_TYPE", item.getValue("assign_type") );
            taskIntent.putExtra("talverix.android.apps.modules.sfa.widget.EXTRA_ASSIGN_NUMBER", item.getValue("assign_number") );

            // Fill-in intent for the whole item
            itemViews.setOnClickFillInIntent(R.id.widget_task, taskIntent);

            // Set the module label in TOP label
            Context context = TaskWidgetRemoteViewsService.this.getApplicationContext();
            RemoteViews updateViews = new RemoteViews(TaskWidgetRemoteViewsService.this.getPackageName(),
                    R.layout.sfa_task_widget_layout);
            // Add info to the TOP label
            String login = DbmsProvider.getPosUserName(context);
            if (login!=null)
                updateViews.setTextViewText(R.id.sfa_task_widget_info, "  ("+login+")");
            else
                updateViews.setTextViewText(R.id.sfa_task_widget_info, " ");
            // Set text size for the title
            updateViews.setFloat( R.id.sfa_task_widget_info, "setTextSize", context.getResources().getDimension(R.dimen.widget_title_size_dp));
            // Add title to the module
            updateViews.setTextViewText(R.id.sfa_task_widget_day, " "+DICConfig.getLabel("menu_activity_calendar") );
            // Set text size for the title
            updateViews.setFloat( R.id.sfa_task_widget_day, "setTextSize", context.getResources().getDimension(R.dimen.widget_title_size_dp));
            return (itemViews);
        }

        /**
         * Reloads the data and returns no loading view, so the default one is used.
         */
        @Override
        public RemoteViews getLoadingView() {
            onDataSetChanged();
            return null;
        }

        /**
         * Returns number of item types to be used in the collection widget.
         */
        @Override
        public int getViewTypeCount() {
            return 1;
        }

        /**
         * Returns the row ID for the indicated position.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns whether rows have stable IDs.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Called by the app widget host to inform this view that the
         * underlying data has changed.
         */
        @Override
        public void onDataSetChanged() {
            // (Re)initialize the list
            this.items.clear();
            this.count = 0;

            try {
                
                String login = DbmsProvider.getLoginCode(TaskWidgetRemoteViewsService.this);

                // Assigned tasks joined with customers and task headers
                String joins = Constants.tableOf(Constants.TABLE_SFA_TASK_ASSIGN)
                        + Constants.leftJoin(Constants.TABLE_SFA_TASK_ASSIGN, "assign_customer", Constants.TABLE_CUSTOMERS, "customer_code")
                        + Constants.leftJoin(Constants.TABLE_SFA_TASK_ASSIGN, "task_code", Constants.TABLE_SFA_TASK_ASKH, "task_code");
                // Only today's tasks of the login (or without login)
                String selection ="";
                String[] selectionArgs = null;
                if (login!=null) {
                    selection = "(date(datetime(assign_date / 1000, 'Unixepoch', 'localtime')) = date('now', 'localtime') ) "
                            +" AND "
                            +" (login_code IS NULL OR  login_code = ? )";
                    selectionArgs = new String [] { login };
                }
                else {
                    selection = "(date(datetime(assign_date / 1000, 'Unixepoch', 'localtime')) = date('now', 'localtime') ) "
                            +" AND login_code IS NULL ";
                }

                // Fetch data from database
                CalendarEventCursor curFields = new CalendarEventCursor( TaskWidgetRemoteViewsService.this.getContentResolver().query(
                    Constants.tableUri( joins ),
                    // columns projection
                    new String[] { Constants.columnName(Constants.TABLE_SFA_TASK_ASSIGN, "rowid _id"), 
                                   Constants.tableOf(Constants.TABLE_SFA_TASK_ASSIGN)+".*",
                                   Constants.columnName(Constants.TABLE_CUSTOMERS, "customer_name"),
                                   Constants.columnName(Constants.TABLE_CUSTOMERS, "customer_direcc"),
                                   Constants.columnName(Constants.TABLE_CUSTOMERS, "customer_codpos"),
                                   Constants.columnName(Constants.TABLE_CUSTOMERS, "customer_poblac"),
                                   Constants.columnName(Constants.TABLE_CUSTOMERS, "customer_phone1"),
                                   Constants.columnName(Constants.TABLE_CUSTOMERS, "gps_lon") + " _lon",
                                   Constants.columnName(Constants.TABLE_CUSTOMERS, "gps_lat") + " _lat",
                                   Constants.columnName(Constants.TABLE_SFA_TASK_ASSIGN, "assign_desc"),
                                   Constants.columnName(Constants.TABLE_SFA_TASK_ASSIGN, "assign_date"),
                                   Constants.columnName(Constants.TABLE_SFA_TASK_ASSIGN, "assign_type"),
                                   Constants.columnName(Constants.TABLE_SFA_TASK_ASSIGN, "assign_user"),
                                   Constants.columnName(Constants.TABLE_SFA_TASK_ASSIGN, "assign_number"),
                                   Constants.columnName(Constants.TABLE_SFA_TASK_ASSIGN, "assign_docori"),
                                   Constants.columnName(Constants.TABLE_SFA_TASK_ASSIGN, "assign_customer"),
                                   Constants.columnName(Constants.TABLE_SFA_TASK_ASSIGN, "assign_state"),
                                   Constants.columnName(Constants.TABLE_SFA_TASK_ASSIGN, "assign_time"),
                                   Constants.columnName(Constants.TABLE_SFA_TASK_ASSIGN, "assign_coment"),
                                   Constants.columnName(Constants.TABLE_SFA_TASK_ASKH, "task_name"),
                                   Constants.columnName(Constants.TABLE_SFA_TASK_ASKH, "task_code"),
                                   Constants.columnName(Constants.TABLE_SFA_TASK_ASKH, "task_cancel"),
                                   },
                    // Using the constraints argument and the filters
                    selection, selectionArgs, "assign_date"
                ) );

                // Point to the cursor results & fetch rows
                this.items = curFields.getItems();
                this.count = curFields.getCount();
                // Close the cursor
                curFields.close();
            }
            catch (Exception e) {
                LogUtils.error(this, "onDataSetChanged", "Error updating task list", e);
                e.printStackTrace();
            }
        }

    }    
}
