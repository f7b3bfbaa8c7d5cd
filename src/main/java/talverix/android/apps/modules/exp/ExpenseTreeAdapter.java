/*
 * Feeds an expandable list of expenses grouped by month. The group cursor given to the constructor
 * supplies one row per month, with an _id in year-and-month form and an expense_amount shown as
 * the group's total. For each group, getChildrenCursor runs a content resolver query that picks
 * the expenses dated in that month. newGroupView and newChildView build the row layouts in code
 * and keep the widgets in a ViewHolder stored as the row's tag, which bindGroupView and
 * bindChildView fill from the cursor each time a row is shown or reused. Each child row carries a
 * LockClickListener on its lock icon and an ItemClickListener on the whole row, and both read what
 * bindChildView last stored in the holder and in the icon's tags.
 */
package talverix.android.apps.modules.exp;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CursorTreeAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import talverix.android.apps.Constants;
import talverix.android.apps.R;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.util.SystemInfo;
import talverix.android.apps.widget.ExpenseDistributionFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Two-level list: each group row is a month, whose _id is a year and month string such as
 * "202603", and its children are the expenses whose date falls in that month.
 */
public class ExpenseTreeAdapter extends CursorTreeAdapter{

	/**
	 * Package-visible so the click listeners can reach the fragment, openAddExpense and a context
	 * for dialogs.
	 */
	ExpensesActivity activity;
	/**
	 * Appended after a space to every formatted amount; looked up once, in the constructor.
	 */
	private String currencySymbol;
	// Set while a lock confirmation is being handled
	boolean unlocking;
	/**
	 * Used only to compare the display width against 600 when sizing text in the two view
	 * builders.
	 */
	private WindowManager windowManager;

	/**
	 * Kept as a row's tag. The field initializers make views that the view builders replace. A
	 * group holder uses only title and total, and a child holder uses the other views;
	 * expenseNumber and unlocked are what ItemClickListener passes on.
	 */
	class ViewHolder {
		public TextView title = new TextView(activity);
		public TextView total = new TextView(activity);
		public TextView colorBadge = new TextView(activity);
		public TextView dateLabel = new TextView(activity);
		public TextView noteLabel = new TextView(activity);
		public TextView amountLabel = new TextView(activity);
		public ImageView lockIcon = new ImageView(activity);;
		public int expenseNumber = 0;
		public boolean unlocked = false;

		private ViewHolder() {
		}
	}

	public ExpenseTreeAdapter(Cursor cursor, ExpensesActivity activity) {
		super(cursor, activity);
		this.activity = activity;
		unlocking = false;
		windowManager = (WindowManager) activity
				.getSystemService(activity.WINDOW_SERVICE);
		currencySymbol = ExpenseDistributionFragment.localeCurrencySymbol("");

	}

	/**
	 * CursorTreeAdapter calls this for each group. The group's _id string is the only selection
	 * argument, so a group _id that is not in the strftime form matches no expenses and the group
	 * opens empty.
	 */
	@Override
	protected Cursor getChildrenCursor(Cursor groupCursor) {
		// expense_number is aliased to _id because CursorTreeAdapter needs an _id column.
		// expense_date is in milliseconds, so it is divided by 1000 for 'unixepoch'. '%Y%m' yields
		// the year and zero-padded month such as "202603", the form of the group _id. 'localtime'
		// takes the month in the device's time zone, as the dates shown are.
		Cursor c = activity.getContentResolver().query(
				Constants.JOIN_ITEMS_EXP_TYPE,
				new String[] {
						"expense_number _id",
						"expense_note",
						"expense_number",
						"expense_amount",
						"expense_date",
						"expense_state",
						Constants
								.columnName(Constants.TABLE_EXPENSE, "expense_code"),
						"expense_color",
						"expense_desc", },
				"strftime('%Y%m',expense_date/ 1000, 'unixepoch', 'localtime')= ? ",
				new String[] { groupCursor.getString(groupCursor
						.getColumnIndexOrThrow(("_id"))) }, null);
		return c;
	}

	@Override
	protected View newGroupView(Context context, Cursor cursor,
			boolean isExpanded, ViewGroup parent) {
		// A display wider than 600, as SystemInfo judges it, gets group text 10 px above the
		// dimension. Narrower displays are reset to the plain dimension below.
		boolean tablet = SystemInfo.isDisplayWidthGreaterThan(windowManager,
				600);
		RelativeLayout layout;
		ViewHolder holder = new ViewHolder();

		layout = new RelativeLayout(activity);
		holder.title = new TextView(activity);
		holder.total = new TextView(activity);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		;
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// These margins and paddings are raw pixels, unlike the dp-converted values in
		// newChildView, so they look smaller on denser screens.
		rlp.setMargins(40, 10, 10, 10);
		holder.title.setLayoutParams(rlp);
		holder.title.setTextColor(Color.parseColor("#199030"));
		holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity
				.getResources().getDimension(R.dimen.expenses_size_big_dp) + 10);
		rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		holder.total.setLayoutParams(rlp);
		holder.total.setTextColor(Color.parseColor("#1ba2ce"));
		holder.total.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity
				.getResources().getDimension(R.dimen.expenses_size_big_dp) + 10);
		holder.total.setPadding(0, 0, 10, 0);
		holder.title.setPadding(10, 0, 0, 0);

		if (!tablet) {
			holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity
					.getResources().getDimension(R.dimen.expenses_size_big_dp));
			holder.total.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity
					.getResources().getDimension(R.dimen.expenses_size_big_dp));
		}
		layout.addView(holder.title);
		layout.addView(holder.total);
		// The holder travels with the view, so bindGroupView can refill a reused group row without
		// looking its children up again.
		layout.setTag(holder);

		return layout;
	}

	@Override
	protected void bindGroupView(View view, Context context, Cursor cursor,
			boolean isExpanded) {
		ViewHolder holder = (ViewHolder) view.getTag();
		String month = toMonthName(cursor.getString(cursor
				.getColumnIndexOrThrow("_id")));
		StringBuilder sb = new StringBuilder(month);
		// Month names can come back lower case in some locales, for example "marzo" in Spanish, so
		// the first letter is raised. This needs a non-empty name.
		sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
		holder.title.setText(sb);

		// %.2f uses the default locale, so 12.5 shows as "12.50" or "12,50" depending on the
		// device, followed by the currency symbol.
		holder.total.setText(String.format(
				"%.2f",
				cursor.getDouble(cursor
						.getColumnIndexOrThrow("expense_amount")))
				+ " " + currencySymbol);

	}

	@Override
	protected View newChildView(Context context, Cursor cursor,
			boolean isLastChild, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		boolean tablet = SystemInfo.isDisplayWidthGreaterThan(windowManager,
				600);
		// 20 dp and 10 dp converted to whole pixels for this screen. The colour badge below is a
		// square of three times HEIGHT_DP, that is 60 dp.
		int HEIGHT_DP = (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, activity
						.getResources().getDisplayMetrics());
		int MARGIN_DP = (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity
						.getResources().getDisplayMetrics());
		RelativeLayout layout = new RelativeLayout(activity);
		holder.colorBadge = new TextView(activity);
		// Ids are needed because the RelativeLayout rules below place the views relative to one
		// another by id.
		holder.colorBadge.setId(R.id.expense_item_color);
		holder.dateLabel = new TextView(activity);
		holder.dateLabel.setId(R.id.expense_item_date);
		holder.noteLabel = new TextView(activity);
		holder.noteLabel.setId(R.id.expense_item_note);
		holder.amountLabel = new TextView(activity);
		holder.amountLabel.setId(R.id.expense_item_amount);
		holder.lockIcon = new ImageView(activity);
		holder.lockIcon.setId(R.id.expense_item_lock);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		rlp.setMargins(MARGIN_DP, MARGIN_DP, MARGIN_DP, MARGIN_DP);
		RelativeLayout.LayoutParams rlpAmmount = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Layout: the lock sits at the right edge and the amount just left of it. The date sits
		// right of the badge, and the note sits below the date and right of the badge.
		rlpAmmount.addRule(RelativeLayout.LEFT_OF, holder.lockIcon.getId());
		rlpAmmount.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		rlpAmmount.setMargins(MARGIN_DP, MARGIN_DP, MARGIN_DP, MARGIN_DP);
		RelativeLayout.LayoutParams rlpDate = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlpDate.addRule(RelativeLayout.RIGHT_OF, holder.colorBadge.getId());
		rlpDate.setMargins(MARGIN_DP, MARGIN_DP, MARGIN_DP, MARGIN_DP);
		RelativeLayout.LayoutParams rlpText = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlpText.addRule(RelativeLayout.BELOW, holder.dateLabel.getId());
		rlpText.addRule(RelativeLayout.RIGHT_OF, holder.colorBadge.getId());
		// The bottom margin of HEIGHT_DP leaves 20 dp under the note, which sets the row's height.
		rlpText.setMargins(MARGIN_DP, 0, MARGIN_DP, HEIGHT_DP);
		RelativeLayout.LayoutParams rlpColor = new RelativeLayout.LayoutParams(
				HEIGHT_DP * 3, HEIGHT_DP * 3);
		rlpColor.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlpColor.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		rlpColor.setMargins(MARGIN_DP, 0, MARGIN_DP, MARGIN_DP);
		holder.colorBadge.setLayoutParams(rlpColor);
		holder.colorBadge.setTextColor(Color.WHITE);
		holder.colorBadge.setGravity(Gravity.CENTER);
		holder.colorBadge.setTypeface(null, Typeface.NORMAL);
		holder.colorBadge.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity
				.getResources().getDimension(R.dimen.expenses_size_dp) - 5);
		holder.dateLabel.setLayoutParams(rlpDate);
		holder.dateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity
				.getResources().getDimension(R.dimen.expenses_size_dp) - 5);
		 
		holder.noteLabel.setLayoutParams(rlpText);
		holder.noteLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity
				.getResources().getDimension(R.dimen.expenses_size_dp) - 5);
		holder.noteLabel.setTypeface(null, Typeface.BOLD);
		holder.amountLabel.setLayoutParams(rlpAmmount);
		if (tablet) {
			holder.amountLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity
					.getResources().getDimension(R.dimen.expenses_size_dp));
		} else {
			holder.amountLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					activity.getResources().getDimension(
							R.dimen.expenses_size_dp) - 5);
		}
		// CursorTreeAdapter binds every new child view right after creating it, so bindChildView
		// sets this again, including when the row is later reused.
		holder.expenseNumber = cursor.getInt(cursor
				.getColumnIndexOrThrow("expense_number"));

		holder.lockIcon.setLayoutParams(rlp);

		// The listener keeps this holder, so a confirmed lock can restyle this row straight away.
		holder.lockIcon.setOnClickListener(new LockClickListener(this, holder));

		layout.addView(holder.colorBadge);
		layout.addView(holder.dateLabel);
		layout.addView(holder.noteLabel);
		layout.addView(holder.amountLabel);
		layout.addView(holder.lockIcon);
		// ItemClickListener takes the holder from the layout's tag, so setTag must stay on the
		// layout itself.
		layout.setOnClickListener(new ItemClickListener(this));
		layout.setTag(holder);
		return layout;
	}

	@Override
	protected void bindChildView(View view, Context context, Cursor cursor,
			boolean isLastChild) {
		ViewHolder holder = (ViewHolder) view.getTag();
		String desc = cursor
				.getString(cursor
						.getColumnIndexOrThrow("expense_desc"));
		// The badge shows the first letter of the description, so expense_desc must be non-empty
		// and not null.
		holder.colorBadge.setText(desc.substring(0, 1));
		// Color.parseColor takes a string such as "#RRGGBB" and throws IllegalArgumentException on
		// text it cannot parse.
		holder.colorBadge.setBackgroundColor(Color.parseColor(cursor
				.getString(cursor
						.getColumnIndexOrThrow("expense_color"))));

		// expense_date holds epoch milliseconds, read as text and parsed. A non-numeric or null
		// value throws.
		long unixTime = Long
				.parseLong(cursor.getString(cursor
						.getColumnIndexOrThrow("expense_date")));
		// The pattern gives an abbreviated weekday, the day of the month, an abbreviated month
		// name and a four-digit year, in the default locale.
		holder.dateLabel.setText(formatDate(unixTime,"EEE, d MMM yyyy"));

		holder.noteLabel.setText(cursor.getString(cursor
				.getColumnIndexOrThrow("expense_note")));
		holder.amountLabel.setText(String.format(
				"%.2f",
				cursor.getDouble(cursor
						.getColumnIndexOrThrow("expense_amount")))
				+ " " + currencySymbol);
		holder.noteLabel.setText(cursor.getString(cursor
				.getColumnIndexOrThrow("expense_note")));
		holder.expenseNumber = cursor.getInt(cursor
				.getColumnIndexOrThrow("expense_number"));
		// State 0 means unpaid and shows an open lock with a white amount. Any other value shows
		// the closed lock with a green amount.
		if (Integer.parseInt(cursor.getString(cursor
				.getColumnIndexOrThrow("expense_state"))) == 0) {
			holder.lockIcon
					.setImageResource(talverix.android.apps.R.drawable.ic_action_not_secure);
			holder.amountLabel.setTextColor(Color.WHITE);
		} else {
			holder.lockIcon
					.setImageResource(talverix.android.apps.R.drawable.ic_action_secure);
			holder.amountLabel.setTextColor(Color.GREEN);
		}
		// The icon's tags give LockClickListener the number and state of the expense this view was
		// last bound to. The listener is created once per view, and the view can later show
		// another expense.
		holder.lockIcon
				.setTag(talverix.android.apps.R.id.tag_expense_number, cursor
						.getInt(cursor
								.getColumnIndexOrThrow("expense_number")));
		holder.lockIcon
				.setTag(talverix.android.apps.R.id.tag_expense_state, cursor
						.getInt(cursor
								.getColumnIndexOrThrow("expense_state")));
		// Only state 1 counts as unlocked for ItemClickListener, while the icon above treats any
		// nonzero state as paid.
		holder.unlocked = (cursor
				.getInt(cursor
						.getColumnIndexOrThrow("expense_state")) == 1) ? true
				: false;

	}

	/**
	 * Formats epoch milliseconds in the default time zone and locale.
	 */
	private String formatDate(long unixTime, String pattern) {
		SimpleDateFormat formatter = new SimpleDateFormat(pattern);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(unixTime);

		return formatter.format(calendar.getTime());
	}

	/**
	 * Turns "202603" into the full month name, e.g. "March" in English. On failure it shows an
	 * error dialog and returns the input.
	 */
	public String toMonthName(String month) {
		// The parsed Date carries only a year and month, which is enough for "MMMM" to print the
		// full month name in the default locale.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
		SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM");
		try {
			return monthFormat.format(sdf.parse(month));
		} catch (ParseException e) {
			LogUtils.showErrorDialog(activity,
					"Could not parse month [" + month + "]", e, false);
			return month; // Leave the unparsed month as value.
		}
	}
}
