/*
 * Represents one cell of the month grid as a button showing a day number. The button is tinted
 * differently for today, for days outside the shown month and for normal days. A star icon drawn
 * behind the text sums up the state of that day's events. The constructor picks the day's items
 * out of the full list and groups them for the click dialog. onDraw chooses and scales the icon
 * lazily, caching bitmaps per drawable in a map that every button shares until clearCache. The
 * class also builds the new-customer form, with a customer code padded to the column size.
 */
package talverix.android.apps.modules.sfa.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Toast;

import talverix.android.apps.Constants;
import talverix.android.apps.R;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.config.POSConfig;
import talverix.android.apps.config.USRConfig;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.pos.ticket.SerialNumberGenerator;
import talverix.android.apps.modules.sfa.CalendarActivity;
import talverix.android.apps.sql.SQLBean;
import talverix.android.apps.sql.SQLEditForm;
import talverix.android.font.FontUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.WeakHashMap;

public class DayButton extends Button {
    private static Paint paint;
    private static final int outOfMonthColor = Color.parseColor("#101010");
    private static final int defaultColor = Color.parseColor("#231432");
    private static final int todayColor = Color.parseColor("#432762");
    /**
     * Shared by every DayButton and keyed by drawable id. A scaled bitmap is built once per icon
     * and reused by later buttons whatever their own size.
     */
    static WeakHashMap bitmapCache = new WeakHashMap();
    /**
     * Stays -1 until refreshIcon chooses an icon, and remains -1 for a day without events.
     */
    private int iconRes = -1;
    /**
     * Length of the displayed day text, used to shift the icon horizontally in onDraw.
     */
    private int textLength;
    /**
     * Copy of the given month with the day set to this cell's day. The click listeners read it.
     */
    Calendar date;
    /**
     * Holds only this day's items, and is null when the day has none.
     */
    private ArrayList events;

    /**
     * calendar is the month being shown and date is the month this cell belongs to; they differ
     * for padding cells. dayInMonth is the day number.
     */
    public DayButton(
            CalendarActivity context, Calendar calendar, Calendar date, int dayInMonth, ArrayList events) {
        super(context);
        Calendar today = Calendar.getInstance();
        setBackgroundResource(R.drawable.btn_light);
        // Today takes priority over out-of-month. Only year and month are taken from date, plus
        // dayInMonth, because date's own day may not be this cell's day.
        if (today.get(Calendar.YEAR) == date.get(Calendar.YEAR)
                && today.get(Calendar.MONTH) == date.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) == dayInMonth) {
            getBackground().setColorFilter(todayColor, PorterDuff.Mode.MULTIPLY);
            setTextColor(Color.WHITE);
            setTypeface(FontUtils.loadTypeface(context, "Roboto-Bold"));
        } else if (calendar.get(Calendar.MONTH) != date.get(Calendar.MONTH)) {
            getBackground().setColorFilter(outOfMonthColor, PorterDuff.Mode.MULTIPLY);
            setTextColor(Color.WHITE);
        } else
            getBackground().setColorFilter(defaultColor, PorterDuff.Mode.MULTIPLY);

        setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) getResources().getDimension(R.dimen.sfa_calendarview_buttons_fontsize));
        // %2d pads single digits with a space, so 5 becomes " 5" and textLength is 2 for every day
        // from 1 to 31.
        String dayInMonthText = String.format(Locale.US, "%2d", dayInMonth);
        setText(dayInMonthText);
        textLength = dayInMonthText.length();

        // Cloned so that setting the day leaves the caller's calendar untouched; the month loop
        // reuses that calendar for every cell.
        this.date = (Calendar) date.clone();
        this.date.set(Calendar.DAY_OF_MONTH, dayInMonth);
        // Items are grouped by EventGroup equality through indexOf. An item joins an equal
        // existing group, or otherwise starts a new group. The click listener gets the groups,
        // while events keeps the flat list for the icon.
        ArrayList groups = new ArrayList<EventGroup>();
        Iterator it = events.iterator();
        while (it.hasNext()) {
            CalendarEventItem item = (CalendarEventItem) it.next();
            if (item.isSameDay(this.date)) {
                if (this.events == null)
                    this.events = new ArrayList();
                this.events.add(item);
                EventGroup group = new EventGroup(item);
                int index = groups.indexOf(group);
                if (index != -1)
                    ((EventGroup) groups.get(index)).addItem(item);
                else
                    groups.add(group);
            }
        }
        setOnClickListener(new DayClickListener(this, context, groups));
    }

    /**
     * Opens a form for a new customer with user code, customer code and state pre-filled. The
     * new-customers table, and the main customers table when it exists, must give customer_code
     * the same column size. If they differ, a configuration dialog is shown and no form opens. SQL
     * errors from the beans or the generator propagate to the caller.
     */
    public void createCustomer(Activity context) throws SQLException {
        SerialNumberGenerator gen = new SerialNumberGenerator(this.getStoredUserCode(context),
                Constants.tableOf(Constants.TABLE_CUSTOMERS_NEW));

        SQLBean stored = null;
        if (Constants.existsTable(context.getContentResolver(), Constants.TABLE_CUSTOMERS))
            stored = new SQLBean(Constants.TABLE_CUSTOMERS);

        SQLBean tableServerNewCustomers = new SyncBean(this, Constants.TABLE_CUSTOMERS_NEW,
                stored);
        int shorterClientId = tableServerNewCustomers.getColumnSize("customer_code");
        int longerClientId = shorterClientId;
        if (stored != null)
            longerClientId = stored.getColumnSize("customer_code");

        // both tables must use the same customer code size
        if (longerClientId != shorterClientId) {
            LogUtils.showConfirmationDialog(context, "Configuration error",
                    "Customer id size not match new(" + shorterClientId + ") != all("
                            + longerClientId + ")");
        } else {
            // customer code: user code, a dash and the zero padded serial number
            StringBuilder clientCode = new StringBuilder(this.getUserCode() + "-");
            String newClientNumber = String.valueOf(gen.nextNumber("0"));

            // Example: with user code U1, a column size of 10 and serial 42, "U1-" plus "42" is 5
            // characters, so five zeros go between them to give U1-0000042. A code already at or
            // past the size gets no padding.
            while (clientCode.length() + newClientNumber.length() < longerClientId)
                clientCode.append("0");
            clientCode.append(newClientNumber);

            Toast.makeText(context, "Customer " + clientCode, Toast.LENGTH_SHORT).show();
            tableServerNewCustomers.setString("user_code", getUserCode());
            tableServerNewCustomers.setString("customer_code", clientCode.toString());
            tableServerNewCustomers.setString("customer_state", "P");
            SQLEditForm form = new SQLEditForm(context,
                    tableServerNewCustomers,
                    false);
            // These three fields were already set above, so they are hidden from the user.
            form.get("user_code").setVisible(false);
            form.get("customer_state").setVisible(false);
            form.get("customer_code").setVisible(false);
            ScrollView scrollView = new ScrollView(context);
            scrollView.addView(form);
            AlertDialog customerDialog = form.buildDialog(true);
            customerDialog.setTitle(DICConfig.getLabel("action_new_customer"));
            customerDialog.setView(scrollView);
            // Touches outside the dialog do not dismiss it, so a stray tap cannot discard the
            // form.
            customerDialog.setCanceledOnTouchOutside(false);
            customerDialog.show();

        }
    }

    /**
     * Reads the same user_code setting as getUserCode. The context argument is not used.
     */
    public String getStoredUserCode(Activity context) {
        return USRConfig.getString("user_code");
    }

    public String getTermId() {
        return POSConfig.getString("terminal_id");
    }

    public String getUserCode() {
        return USRConfig.getString("user_code");
    }

    /**
     * Draws the icon before super.onDraw so that the day number is painted over it.
     */
    @Override
    public void onDraw(Canvas canvas) {
        // Chooses an icon when none is set yet or its bitmap has left the cache. For a day without
        // events no icon is chosen and nothing is drawn.
        if (iconRes == -1 || bitmapCache.get(iconRes) == null)
            refreshIcon();
        Bitmap bitmap = (Bitmap) bitmapCache.get(iconRes);
        if (bitmap != null) {
            // Centers the icon horizontally. With the two-character day text, subtracting 2 and
            // then adding textLength cancel out, so it stays centered. Vertically it is centered
            // and then raised by half the difference between top and bottom padding.
            float x = (getWidth() - bitmap.getWidth()) / 2.0f;
            if (textLength == 1)
                x += 1;
            else
                x -= 2;

            canvas.drawBitmap(bitmap, x + textLength, getHeight() / 2.0f - bitmap.getHeight() / 2.0f
                    - Math.abs(getPaddingTop() - getPaddingBottom()) / 2.0f, paint);
        }
        super.onDraw(canvas);
    }

    // picks the star icon summarizing the state of the day's events
    private void refreshIcon() {
        // Each flag stays true only if it holds for every event, except isStartedInTime, which
        // becomes true if any event has progress above zero.
        if (events != null) {
            int iconRes;
            boolean isMissed = true;
            boolean isAssigned = true;
            boolean isPostponed = true;
            boolean isStartedInTime = false;

            Iterator it = events.iterator();
            while (it.hasNext()) {
                CalendarEventItem item = (CalendarEventItem) it.next();
                if (!item.isMissed())
                    isMissed = false;
                if (!item.isAssigned())
                    isAssigned = false;
                if (!item.isPostponed())
                    isPostponed = false;

                if (item.getProgressPercent() > 0)
                    isStartedInTime = true;
            }
            // Checked in order: all missed gives silver, all assigned blue, all postponed orange.
            // Otherwise, a day before now is yellow if anything started and red if not. A later
            // day is green if anything started and magenta if not.
            if (isMissed)
                iconRes = R.drawable.star_icon_silver;
            else if (isAssigned)
                iconRes = R.drawable.star_icon_blue;
            else if (isPostponed)
                iconRes = R.drawable.star_icon_orange;
            else if (date.before(Calendar.getInstance())) {
                if (isStartedInTime)
                    iconRes = R.drawable.star_icon_yellow;
                else
                    iconRes = R.drawable.star_icon_red;
            } else if (isStartedInTime)
                iconRes = R.drawable.star_icon_green;
            else
                iconRes = R.drawable.star_icon_magenta;
            // Scaled to 75% of the button's smaller side; for example, 80 by 60 gives 45 by 45.
            // The cache is keyed by drawable only, so the first button to decode an icon sets its
            // size for all buttons.
            int size = Math.min(getWidth(), getHeight());
            if (bitmapCache.get(iconRes) == null)
                bitmapCache.put(iconRes, Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getResources(), iconRes),
                        (int) (size * 0.75f), (int) (size * 0.75f), true));
            this.iconRes = iconRes;
        }
    }

    /**
     * Drops the cached bitmaps so that the next draw of each button decodes and scales its icon
     * again, for instance at a new size.
     */
    public static void clearCache() {
        paint = null;
        bitmapCache.clear();
    }
}
