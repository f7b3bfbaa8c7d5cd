/*
 * Lets the user build an OLAP filter for one column and hands it back to the caller as a result
 * Intent. The launching Intent decides the mode. Mode 1 fetches the column's unique members from
 * the SOAP server in run(). Once onProcessFinished sees no error, it shows SelectModeLayout, where
 * members are picked from a list or matched by a string. Every other mode shows
 * NumericFilterLayout for top/bottom and comparison filters, prefilled from any numeric filter
 * passed in. setResultFromSelection packs member choices under result code 1, and setNumericResult
 * packs numeric filters under code 2.
 */
package talverix.android.activity.soap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import talverix.android.activity.BaseActivity;
import talverix.android.font.StringUtils;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.market.R;
import talverix.android.olap.NumericFilter;
import talverix.android.soap.SoapServerClient;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

public class SOAPOlapFilterActivity extends BaseActivity {

	private mainApplication app;
	private String dbms;
	private String schema;
	private String cube;
	private String dimension;
	private String column;
	String colName;
	/**
	 * 1 selects the member-list flow; any other value selects the numeric flow.
	 */
	private int filterMode;
	/**
	 * Member paths chosen earlier, used to pre-mark rows in the available list; may be null, which
	 * marks nothing.
	 */
	private ArrayList selectedFilters;
	/**
	 * Initial state of the exclude checkbox in the member panel.
	 */
	private boolean negate;
	/**
	 * Numeric filter passed in by the caller; when non-null, NumericFilterLayout copies its
	 * settings into the widgets.
	 */
	private NumericFilter numericFilter;
	/**
	 * Columns offered by the numeric column spinner; its selected position indexes back into this
	 * same list.
	 */
	private ArrayList dimensions;
	/**
	 * Sent to the server as a String array with the unique-members request, so it must be present
	 * in mode 1.
	 */
	private ArrayList dependentFilters;
	private String statusText;
	/**
	 * Set by run() and read only when the member panel is built, which happens after a load
	 * without error.
	 */
	private ExtendedResultSet resultSet;
	/**
	 * Pixel size of the square icon buttons, derived from 48dp.
	 */
	private int buttonSize;
	AvailableMembersAdapter availableMembers;
	SelectedMembersAdapter selectedMembers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);
		app = (mainApplication) getApplicationContext();

		// Each read assumes the Intent carries extras; a missing key yields the Bundle default
		// (null, false or 0).
		dbms = getIntent().getExtras().getString("dbms");
		schema = getIntent().getExtras().getString("schema");
		cube = getIntent().getExtras().getString("cube");
		dimension = getIntent().getExtras().getString("dimension");
		// Wraps the name in brackets, e.g. "Geo" becomes "[Geo]"; a missing name stays null.
		dimension = (dimension != null) ? "[" + dimension + "]" : null;
		column = getIntent().getExtras().getString("column");
		colName = getIntent().getExtras().getString("colname");
		selectedFilters = getIntent().getExtras().getStringArrayList("filters_selected");
		numericFilter = getIntent().getExtras().getParcelable("filter_num_selected");
		negate = getIntent().getExtras().getBoolean("filters_negate");
		filterMode = getIntent().getExtras().getInt("filter_mode");
		dimensions = getIntent().getExtras().getStringArrayList("dimensions");
		dependentFilters = getIntent().getExtras().getStringArrayList("dependent_filters");

		// Converts 48dp to pixels for the current screen, e.g. 96 px at density 2.0; the cast
		// truncates any fraction.
		buttonSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());

		// mode 1 filters on members, any other mode on numeric values
		if (filterMode == 1)
			startFilterLoad();
		else 
			setContentView(new NumericFilterLayout(SOAPOlapFilterActivity.this));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// statusText is only logged here.
		LogUtils2.logDebug(this, "onDestroy", "finalize activity: " + statusText	);
		// Drops the application reference once the activity is gone.
		app = null;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The slide-out animation is set after super.onBackPressed(), which finishes the activity.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	private void startFilterLoad(){
		// Posts a progress message before the background step begins.
		getListener().updateMessage(app.getConnectionInfo(), "Get OLAP Filters");
		startProcess();
	}

	@Override
	public void run() {

		// Stores either the member rows in resultSet or the thrown exception through setError,
		// never both.
		try {

			// Converts the dependent filter list to an array for the SOAP call; a null list throws
			// here, and the catch below records that as the error.
			resultSet = new SoapServerClient(app, getListener()).getOlapUniqueMembers(dbms, schema, cube, column, (String[]) dependentFilters.toArray(new String[dependentFilters.size()]));

		} catch (Exception e) {
			setError(e);
		} finally {
			// Called in finally, so completion is signalled even when the request fails.
			endProcess();
		}

	}

	@Override
	public void onProcessFinished() {

		// A recorded error is shown and no layout is set; otherwise the member layout is built
		// from resultSet.
		if (getError() != null)
			LogUtils2.showError(SOAPOlapFilterActivity.this, "SOAPOlapActivity", getError(), true);
		else {
			// Only mode 1 starts the load, so this check holds on every path shown here.
			if (filterMode == 1)
				setContentView(new SelectModeLayout(SOAPOlapFilterActivity.this));
		}

	}

	/**
	 * The parameter shadows the negate field, so the caller's current exclude choice is returned
	 * rather than the initial one.
	 */
	void setResultFromSelection(boolean negate) {

		Intent intent = new Intent();
		intent.putExtra(
				"column",
				column);
		intent.putExtra(
				"negate",
				negate);
		// The names are taken in the order the selected list holds them.
		intent.putStringArrayListExtra("filter",selectedMembers.getNames());
		// Result code 1 tells the caller this Intent carries member filters.
		setResult(1, intent );
		
	}
	
	/**
	 * filter must be non-null even when hasFilter is false, because its column is still read.
	 */
	private void setNumericResult(NumericFilter filter, boolean hasFilter) {
		
		Intent intent = new Intent();
		intent.putExtra(
				"nfilters",
				(hasFilter) ? filter : null);
		intent.putExtra(
				"column",
				filter.getColumn());
		setResult(2, intent );
		
	}
	/**
	 * Pairs a member path with its row index in the available-members list at the time it was
	 * selected.
	 */
	static class SelectedItem{
		
		public String name;
		public int position;
		
		public SelectedItem(String name, int position){
		
			this.name = name;
			this.position = position;
			
		}
		
	}

	

	/**
	 * Two panels share the space below a radio group: the member-list panel shows at first and the
	 * match panel starts hidden. Both take layout weight 1, so whichever is visible fills the
	 * height.
	 */
	class SelectModeLayout extends LinearLayout  {

		SOAPOlapFilterActivity activity;

		public SelectModeLayout(SOAPOlapFilterActivity activityContext) {
			super(activityContext);

			activity = activityContext;
			setOrientation(LinearLayout.VERTICAL);

			// Member list is checked by default, matching which panel starts visible.
			RadioGroup grp = new RadioGroup(activity);

			RadioButton memberButton = new RadioButton(activity);
			memberButton.setChecked(true);
			memberButton.setText("Select from a list");
			memberButton.setId(R.id.olap_member_list);

			RadioButton matchButton = new RadioButton(activity);
			matchButton.setText("Match a specific string");
			matchButton.setId(R.id.olap_match_string);

			grp.addView(memberButton);
			grp.addView(matchButton);
			addView(grp, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			final LinearLayout memberPanel = buildMemberPanel();
			final LinearLayout matchPanel = buildMatchPanel();
			matchPanel.setVisibility(LinearLayout.GONE);

			addView(memberPanel, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,0,1));
			addView(matchPanel,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,0,1));

			// The listener gets both panels so it can switch them when the radio choice changes.
			grp.setOnCheckedChangeListener(new ViewSwitchListener(this, SOAPOlapFilterActivity.this, memberPanel, matchPanel));

		}

		/**
		 * Builds the string-match panel: one "contains" row plus clear and OK icons; further rows
		 * are added into the same details container.
		 */
		private LinearLayout buildMatchPanel() {

			LinearLayout matchPanel = new LinearLayout(activity);
			matchPanel.setOrientation(LinearLayout.VERTICAL);
			LinearLayout details = new LinearLayout(activity);
			details.setPadding(10, 10, 10, 10);
			details.setOrientation(LinearLayout.VERTICAL);

			// visible=false gives the row its "more" icon and keeps the label showing.
			final ContainsFilterRow containsFilterRow = new ContainsFilterRow(activity, false, colName);	
			details.addView(containsFilterRow, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			matchPanel.addView(details, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

			LinearLayout ctrlRow = new LinearLayout(activity);
			ctrlRow.setOrientation(LinearLayout.HORIZONTAL);

			ImageView okBt = new ImageView(activity);
			ImageView clearBt = new ImageView(activity);
			okBt.setPadding(5, 3, 5, 3);
			clearBt.setPadding(5, 3, 5, 3);

			okBt.setBackgroundResource(R.drawable.ic_icon_olap_ok);
			clearBt.setBackgroundResource(R.drawable.ic_icon_olap_clear);
			// OK reads the rows inside details, so rows must be added there and not to matchPanel.
			okBt.setOnClickListener(new MatchOkClickListener(this, details));
			clearBt.setOnClickListener(new CloseResultClickListener(this));

			// The more button gets details as its target container.
			containsFilterRow.setMoreListener(new AddFilterClickListener(this,details));
			
			LinearLayout btLayout = new LinearLayout(activity);
			btLayout.setOrientation(LinearLayout.HORIZONTAL);
			btLayout.setGravity(Gravity.RIGHT);
			btLayout.addView(clearBt, buttonSize, buttonSize);
			btLayout.addView(okBt, buttonSize, buttonSize);
			// Weight 1 with width 0 lets the button group take the row's full width, and gravity
			// RIGHT pushes the icons to its end.
			ctrlRow.addView(btLayout, new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT,1));
			
			matchPanel.addView(ctrlRow, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			
			return matchPanel;
		}

		/**
		 * Builds the two-list member picker. Order matters: the available adapter must exist
		 * before the selected adapter is seeded from its marked rows. Control row: exclude
		 * checkbox on the left, clear and OK icons on the right.
		 */
		private LinearLayout buildMemberPanel() {

			LinearLayout memberPanel = new LinearLayout(activity);
			memberPanel.setOrientation(LinearLayout.VERTICAL);

			LinearLayout listsLayout = new LinearLayout(activity);
			listsLayout.setOrientation(LinearLayout.HORIZONTAL);

			LinearLayout availableMembersLayout = new LinearLayout(activity);
			availableMembersLayout.setOrientation(LinearLayout.VERTICAL);
			Button availableMembersLabel = new Button(activity);
			availableMembersLabel.setText("Available memebers");
			availableMembersLabel.setClickable(false);
			availableMembersLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			availableMembersLabel.setTextColor(Color.WHITE);
			// MULTIPLY tints the default button background dark grey so the label reads as a
			// header.
			availableMembersLabel.getBackground().setColorFilter(Color.parseColor("#303030"), PorterDuff.Mode.MULTIPLY);

			ListView availableMemebers = new ListView(activity);
			// colName is passed as the adapter's path prefix, so each row becomes colName followed
			// by ".[value]" parts.
			availableMembers = new AvailableMembersAdapter(activity,resultSet, colName, selectedFilters);
			availableMemebers.setAdapter(availableMembers);

			availableMembersLayout.addView(availableMembersLabel, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			availableMembersLayout.addView(availableMemebers, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,0,1));

			listsLayout.addView(availableMembersLayout, new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT,1));

			LinearLayout selectedMembersLayout = new LinearLayout(activity);
			selectedMembersLayout.setOrientation(LinearLayout.VERTICAL);

			Button selectedMembersLabel = new Button(activity);
			selectedMembersLabel.setClickable(false);
			selectedMembersLabel.setText("Selected memebers");
			selectedMembersLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			selectedMembersLabel.setTextColor(Color.WHITE);
			selectedMembersLabel.getBackground().setColorFilter(Color.parseColor("#303030"), PorterDuff.Mode.MULTIPLY);

			ListView selectedMemebersLv = new ListView(activity);
			selectedMembers = new SelectedMembersAdapter(activity);
			// Seeds the right-hand list with every member pre-marked from selectedFilters, in
			// available-list order.
			selectedMembers.addItems(availableMembers.getSelectedItems());
			selectedMemebersLv.setAdapter(selectedMembers);

			selectedMembersLayout.addView(selectedMembersLabel,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			selectedMembersLayout.addView(selectedMemebersLv, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,0,1));
			listsLayout.addView(selectedMembersLayout, new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT,1));

			LinearLayout ctrlPanel = new LinearLayout(activity);
			ctrlPanel.setOrientation(LinearLayout.HORIZONTAL);

			LinearLayout btPanel = new LinearLayout(activity);
			btPanel.setOrientation(LinearLayout.HORIZONTAL);
			btPanel.setGravity(Gravity.RIGHT);

			LinearLayout exclPanel = new LinearLayout(activity);
			exclPanel.setOrientation(LinearLayout.HORIZONTAL);
			exclPanel.setGravity(Gravity.LEFT);

			final CheckBox excludeCheckbox = new CheckBox(activity);
			excludeCheckbox.setVisibility(LinearLayout.VISIBLE);
			// Starts from the negate flag passed in by the caller.
			excludeCheckbox.setChecked(negate);
			excludeCheckbox.setText("Exclude currently selected items from results");
			exclPanel.addView(excludeCheckbox, LayoutParams.WRAP_CONTENT, buttonSize);

			// Reuses the label's tinted background Drawable for the control bar.
			ctrlPanel.setBackgroundDrawable(availableMembersLabel.getBackground());

			ImageView okBt = new ImageView(activity);
			ImageView clearBt = new ImageView(activity);
			okBt.setPadding(5, 3, 5, 3);
			clearBt.setPadding(5, 3, 5, 3);

			okBt.setBackgroundResource(R.drawable.ic_icon_olap_ok);
			clearBt.setBackgroundResource(R.drawable.ic_icon_olap_clear);
			// OK is handed the checkbox so it can read the exclude state when pressed.
			okBt.setOnClickListener(new ApplyFilterClickListener(this, excludeCheckbox));
			clearBt.setOnClickListener(new CancelResultClickListener(this));

			btPanel.addView(clearBt, buttonSize, buttonSize);
			btPanel.addView(okBt, buttonSize, buttonSize);

			ctrlPanel.addView(exclPanel, new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT,1));
			ctrlPanel.addView(btPanel, new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT,1));

			memberPanel.addView(listsLayout,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
			memberPanel.addView(ctrlPanel,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			
			// Long press on an available member and on a selected member is the only way shown to
			// move items between the lists.
			availableMemebers.setOnItemLongClickListener(new FilterItemLongClickListener(this));
			selectedMemebersLv.setOnItemLongClickListener(new ItemLongClickDeleteListener(this));
			
			return memberPanel;
		}

	}

	/**
	 * Keeps its own list of SelectedItem rather than the ArrayAdapter's storage (the super call
	 * passes no data), so getCount, getItem and getView all read items.
	 */
	static class SelectedMembersAdapter extends ArrayAdapter   {

		SOAPOlapFilterActivity activity;
		private ArrayList items;

		@Override
		public Object getItem(int position) {
			// Returns a SelectedItem, not a String, so callers must cast to that type.
			return getItemAt(position);
		}

		public SelectedMembersAdapter(SOAPOlapFilterActivity activityContext) {
			super(activityContext, R.layout.list_item);
			activity = activityContext;
			items = new ArrayList();
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		public SelectedItem getItemAt(int position) {
			return (SelectedItem) items.get(position);
		}
		
		public ArrayList getNames()
		{
			
			// Projects each SelectedItem to its member path, keeping list order.
			ArrayList ret =   new ArrayList(items.size());
			
			for (SelectedItem item : (ArrayList<SelectedItem>) items)
			{
			
				ret.add(item.name);
				
			}
			
			return ret;
			
		}
		
		/**
		 * position is the index in this list, not the SelectedItem's stored index in the available
		 * list.
		 */
		public void removeItem(int position){
			
			items.remove(position);
			notifyDataSetChanged();
			
		}

		public void addItem(SelectedItem item){
			
			items.add(item);
			notifyDataSetChanged();
			
		}
		
		public void addItems(ArrayList items){
		
			this.items.addAll(items);
			notifyDataSetChanged();
			
		}
		
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
	     
			// Reuses the recycled view when given one; only a new TextView gets the size and
			// padding.
			TextView textView = (TextView) view;
				
				if (textView == null){
					textView = new TextView(activity);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
					textView.setPadding(4, 4, 4, 4);
					
				}
								  
				textView.setText(((SelectedItem)items.get(position)).name);
	     
	     return textView;
			
		}
		
	}

	/**
	 * Holds member paths in items and a parallel Boolean list in selected; index i in one always
	 * matches index i in the other. The Boolean marks rows already moved to the selected list.
	 */
	static class AvailableMembersAdapter extends ArrayAdapter {

		SOAPOlapFilterActivity activity;
		private ArrayList items;
		private ArrayList selected;

		@Override
		public Object getItem(int position) {
			// Items are the member path strings, so getItem and getPosition both work with paths.
			return getName(position);
		}
		
		@Override
		public int getPosition(Object o){
			// Returns -1 for a path not in the list.
			return indexOfName((String)o);
		}

		public AvailableMembersAdapter(SOAPOlapFilterActivity activityContext,
				ExtendedResultSet rs, String dimension,  ArrayList selected){
			
			super(activityContext, R.layout.list_item);

			activity = activityContext;

			// The row count only sizes the lists; rows are then read by advancing the cursor to
			// the end.
			items = new ArrayList(rs.getRowCount());
			this.selected = new ArrayList(rs.getRowCount());
			try {

				while (rs.next()) {

					String member = buildMemberPath(rs, dimension);

					items.add(member);
					// A member is pre-marked only when its full path equals an entry in the passed
					// list; a null list marks none.
					this.selected.add((selected != null) ? selected.contains(member) : false);

				}

			} catch (SQLException e) {
				// On a read error the rows gathered so far are kept; both lists stay the same
				// length because each add is paired.
				e.printStackTrace();
			}

		}

		// Builds the member path "<dimension>.[v1].[v2]..." from the current row
		public static String buildMemberPath(ExtendedResultSet rs, String dimension) {

			// Each column of the current row becomes one bracketed level, e.g. dimension "[Geo]"
			// with row {"EU","FR"} gives "[Geo].[EU].[FR]".
			Object[] row = rs.getCurrentRow();
			StringBuilder str = new StringBuilder();

			for (int i = 0; i < row.length; i++) {

				// The prefix goes in only once, before the first level; a row with no columns
				// gives "".
				if (i == 0)
					str.append(dimension);

				str.append(".[");
				str.append(row[i]);
				str.append("]");

			}

			return str.toString();

		}

		@Override
		public int getCount() {
			return items.size();
		}

		public String getName(int position) {
			return (String) items.get(position);
		}
		
		public int indexOfName(String name){
			return items.indexOf(name);
		}

		/**
		 * Collects marked rows in list order, recording each row's index so it can be unmarked
		 * later.
		 */
		public ArrayList getSelectedItems() {

			ArrayList ret = new ArrayList();

			for (int i = 0; i < items.size(); i++) 
				if ((Boolean) selected.get(i))
					ret.add(new SelectedItem((String)items.get(i),i));
			
			return ret;
		}

		public String selectItem(int position) {

			// Marks the row and redraws; the returned name is what the caller adds to the selected
			// list.
			selected.set(position, true);
			notifyDataSetChanged();
			return getName(position);

		}
		
		public boolean isSelected(int position){
			return (Boolean) selected.get(position);
		}

		/**
		 * Unmarks the row; the row stays in the list and just loses its strike-through.
		 */
		public void deselectItem(int position) {

			selected.set(position, false);
			notifyDataSetChanged();

		}
		
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
	     
			// Every view, recycled or new, gets its strike-through reset below, so a reused view
			// never keeps another row's state.
			TextView textView = (TextView) view;
				
				if (textView == null){
					textView = new TextView(activity);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
					textView.setPadding(4, 4, 4, 4);
				}
							
				// members already selected are shown struck through
				textView.getPaint().setStrikeThruText(((Boolean)selected.get(position)));
				textView.setText(getName(position));
	     
	     return textView;
			
		}
	}

	 /**
	  * Numeric filter form with a column spinner, a "Top/Bottom N" row and a list of comparison
	  * rows, each section behind a checkbox. It serves as its own OK listener, so onClick
	  * assembles the NumericFilter and returns it.
	  */
	 class NumericFilterLayout extends LinearLayout implements View.OnClickListener  {

		Activity activity;
		private Spinner columnSpinner;
		private CheckBox comparisonCheck;
		LinearLayout comparisonSection;
		private CheckBox topCheck;
		LinearLayout topBottomRow;

		public NumericFilterLayout(Activity activityContext) {
			super(activityContext);
			activity = activityContext;
			setPadding(10, 10, 10,10);

			setOrientation(LinearLayout.VERTICAL);
			setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			LinearLayout filterOnThe = new LinearLayout(activity);
			filterOnThe.setOrientation(LinearLayout.HORIZONTAL);
			filterOnThe.setGravity(Gravity.CENTER_VERTICAL);
			TextView label = new TextView(activity);
			label.setGravity(Gravity.CENTER_VERTICAL);
			label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			label.setText("Filter on ");

			columnSpinner = new Spinner(activity);
			// The spinner lists dimensions directly, so a selected position indexes back into
			// dimensions in onClick and populate.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,	android.R.layout.simple_spinner_item, dimensions);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			columnSpinner.setAdapter(adapter);

			TextView label2 = new TextView(activity);
			label2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			label2.setGravity(Gravity.CENTER_VERTICAL);
			label2.setText(" where  value is: ");

			filterOnThe.addView(label, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			filterOnThe.addView(columnSpinner, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			filterOnThe.addView(label2, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

			addView(filterOnThe, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			LinearLayout numFilter = new LinearLayout(activity);
			numFilter.setOrientation(LinearLayout.VERTICAL);
			addView(numFilter, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

			topCheck = new CheckBox(activity);
			topCheck.setText("Select Top");
			// Reuses the radio-button ids from SelectModeLayout.
			topCheck.setId(R.id.olap_member_list);
			numFilter.addView(topCheck);

			// The top/bottom row starts hidden (GONE is set inside buildTopBottomRow).
			topBottomRow = buildTopBottomRow();
			numFilter.addView(topBottomRow, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			topCheck.setOnCheckedChangeListener(new FieldVisibilityToggleListener(this,SOAPOlapFilterActivity.this));

			comparisonCheck = new CheckBox(activity);
			comparisonCheck.setText("Greater than, less than...");
			comparisonCheck.setId(R.id.olap_match_string);
			numFilter.addView(comparisonCheck);

			comparisonSection = buildComparisonSection();
			comparisonSection.setVisibility(LinearLayout.GONE);
			// Weight 1 lets the comparison rows take the free height once shown.
			numFilter.addView(comparisonSection, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

			comparisonCheck.setOnCheckedChangeListener(new OtherVisibilityToggleListener(this,SOAPOlapFilterActivity.this));

			addView(buildButtonRow(this), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			// Runs after every widget and checkbox listener is set, since populate writes into
			// them.
			if (numericFilter != null) 
				populate();

		}

		/**
		 * Copies a saved NumericFilter into the widgets, reversing the encoding that onClick
		 * produces.
		 */
		private void populate() {

			NumericFilter filter = numericFilter;

			// A dimension not in the list yields index -1 for the spinner.
			columnSpinner.setSelection(dimensions.indexOf(filter.getDimension()));
			
			if (filter.getComparisons()!= null){
				// setChecked fires the change listener attached in the constructor, letting it
				// update the section as if the user had ticked the box.
				comparisonCheck.setChecked(true);

				// Comparisons are stored one per line as "operator|value", for example
				// ">=|10\n<|50". Line i fills child row i of the comparison section; each line past
				// the first gets a row added as the more button adds one.
				String[] comparisonFilters = filter.getComparisons().split("\n");

				for (int i = 0; i < comparisonFilters.length; i++){

					if (i >= comparisonSection.getChildCount())
						new AddChoiceClickListener(this, comparisonSection).onClick(null);
					ComparisonFilterRow cFRow = (ComparisonFilterRow) comparisonSection.getChildAt(i);
					// split takes a regex, so the bar is escaped; unescaped "|" would split
					// between every character. Each line needs a part after the bar, or parts[1]
					// is out of range.
					String[] parts = comparisonFilters[i].trim().split("\\|");
					cFRow.selectOperator(parts[0].trim());
					// The value is restored as the saved text, so decimals are kept.
					cFRow.valueEdit.setText(parts[1].trim());

				}

			}

			// A count of 0 means no top filter, which is what onClick stores when the box is
			// unchecked.
			if (filter.getTopCount()!= 0){

				topCheck.setChecked(true);

				// Child indices follow the add order in buildTopBottomRow: 0 label, 1 spinner, 2
				// value field.
				Spinner operSpinner = (Spinner) topBottomRow.getChildAt(1);
				EditText valueTxt =  (EditText) topBottomRow.getChildAt(2);

				// a negative count means "Bottom"
				if (filter.getTopCount() < 0)
					operSpinner.setSelection(1);
				else 
					operSpinner.setSelection(0);

				// Shown without sign, e.g. -5 gives "Bottom" with "5".
				valueTxt.setText(String.valueOf(Math.abs(filter.getTopCount())));

			}

		}

		private LinearLayout buildTopBottomRow() {

			LinearLayout top = new LinearLayout(activity);
			top.setVisibility(LinearLayout.GONE);
			top.setOrientation(LinearLayout.HORIZONTAL);

			TextView label = new TextView(activity);
			label.setPadding(5, 2, 15, 2);
			label.setGravity(Gravity.CENTER_VERTICAL);
			label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			// Brackets are stripped for display, e.g. "[Measures].[Sales]" shows as
			// "Measures.Sales: ".
			label.setText(colName.replace("[", "").replace("]", "") + ": ");

			Spinner operSpinner = new Spinner(activity);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, new String[] {
					"Top", "Bottom" });
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			operSpinner.setAdapter(adapter);

			EditText valueTxt = new EditText(activity);
			// Digits only, with no sign or decimal point; the direction comes from the spinner.
			valueTxt.setInputType(InputType.TYPE_CLASS_NUMBER);

			top.addView(label, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
			top.addView(operSpinner, new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT,1));
			top.addView(valueTxt, new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT,1));

			return top;

		}

		private LinearLayout buildButtonRow(final LinearLayout listLayout) {

			LinearLayout ctrlRow = new LinearLayout(activity);
			ctrlRow.setOrientation(LinearLayout.HORIZONTAL);
			ctrlRow.setGravity(Gravity.RIGHT);

			ImageView okBt = new ImageView(activity);
			ImageView clearBt = new ImageView(activity);

			okBt.setPadding(5, 3, 5, 3);
			clearBt.setPadding(5, 3, 5, 3);

			okBt.setBackgroundResource(R.drawable.ic_icon_olap_ok);
			clearBt.setBackgroundResource(R.drawable.ic_icon_olap_clear);

			// OK goes to this layout's onClick, which builds and returns the filter.
			okBt.setOnClickListener(this);
			clearBt.setOnClickListener(new DoneResultClickListener(this));

			ctrlRow.addView(clearBt, buttonSize, buttonSize);
			ctrlRow.addView(okBt, buttonSize, buttonSize);

			return ctrlRow;

		}

		private LinearLayout buildComparisonSection() {

			LinearLayout sectionlLayout = new LinearLayout(activity);
			sectionlLayout.setOrientation(LinearLayout.VERTICAL);

			// The first row gets the "more" icon; the more listener adds further rows into this
			// same section.
			final ComparisonFilterRow row = new ComparisonFilterRow(activity,false,colName);
			sectionlLayout.addView(row, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			row.setMoreListener(new AddChoiceClickListener(this, sectionlLayout));

			return sectionlLayout;

		}

		@Override
		public void onClick(View v) {

			// Reads the chosen column by spinner position from the same list the spinner shows.
			String column =  (String) dimensions.get(columnSpinner.getSelectedItemPosition());
			String comparisonStr = null;
			
			if (comparisonCheck.isChecked()){
				
				int c = comparisonSection.getChildCount();
				String[] filters = new String[c];
				boolean nullValue = false;
				
				// Builds one "symbol|value" entry per row; the first empty value stops the loop
				// and blocks the result.
				for (int i = 0; i < c; i++) {

					ComparisonFilterRow child = (ComparisonFilterRow) comparisonSection.getChildAt(i);
					String value = child.getValueText();
					
					if (value == null || value.length() == 0){
						nullValue = true;
						break;
					}
					
					filters[i] = child.getOperatorSymbol() + "|" + value;
					
				}
				
				// Shows an alert and returns without setting a result or finishing, so the user
				// can fill in the value.
				if (nullValue){
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage(colName + " value cannot be null")
							.setCancelable(false).setPositiveButton("Yes", null);
					AlertDialog alert = builder.create();
					alert.show();
					return;
				}
				
				// Joins rows with newlines, e.g. ">=|10" and "<|50" become ">=|10\n<|50", the form
				// populate splits back.
				comparisonStr = StringUtils.join(filters, "\n");
				
			}
			
			int top = 0;
			if (topCheck.isChecked()){
				
				Spinner operSpinner = (Spinner) topBottomRow.getChildAt(1);
				EditText valueTxt =  (EditText) topBottomRow.getChildAt(2);
				
				if (valueTxt.getText().toString() == null || valueTxt.getText().toString().length() == 0){
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage(colName + " value cannot be null")
							.setCancelable(false).setPositiveButton("Yes", null);
					AlertDialog alert = builder.create();
					alert.show();
					return;
				}
				
				// The sign carries the direction: "Top" with 5 gives 5, "Bottom" with 5 gives -5.
				top = Integer.parseInt(valueTxt.getText().toString())*((operSpinner.getSelectedItem().equals("Top"))? 1:-1);

			}
			
			// An unchecked section leaves comparisonStr null and top 0, the same empty markers
			// populate checks for.
			NumericFilter filter = new NumericFilter(column, colName, comparisonStr, top);
			
			// hasFilter is false when neither box is checked, so the caller receives a null filter
			// for the column.
			setNumericResult(filter, (topCheck.isChecked() || comparisonCheck.isChecked()));
			finish();
			
		}

	}
	
	 static class ContainsFilterRow extends FilterRow {

		/**
		 * Labels and values are parallel by index: position 0 means contains, position 1 means
		 * doesn't contain.
		 */
		private static final String[] OPTION_LABELS = {"Contains","Doesn't contain" };
		private static final boolean[] OPTION_VALUES = {true,false };

		public ContainsFilterRow(Activity activity ,boolean visible, String columnName) {
			super(activity,visible,columnName);
		}

		@Override
		public int getLabelVisibility() {
			return LinearLayout.VISIBLE;
		}

		@Override
		public int getInputType() {
			
			return InputType.TYPE_CLASS_TEXT;
		}

		@Override
		public String[] getOptions() {
			return OPTION_LABELS;
		}

		/**
		 * Maps the spinner position to its boolean through the parallel array.
		 */
		public boolean isContains() {
			return OPTION_VALUES[operatorSpinner.getSelectedItemPosition()];
		}

	}

	 static class ComparisonFilterRow extends FilterRow {

		/**
		 * Symbols and labels are parallel by index. The spinner shows the labels, and the symbols
		 * are what onClick stores and populate looks up.
		 */
		private static final String[] OPERATOR_SYMBOLS = { ">", "<", ">=", "<=", "=", "!=", "Between","Is Not Empty" };
		private static final String[] OPTION_LABELS = { "Greater than", "Less than", "Greater Than or Equals",	"Less Than or Equals", "Equals", "Not Equal To", "Between","Is Not Empty" };

		public ComparisonFilterRow(Activity activity, boolean visible,  String columnName) {
			super(activity,visible,columnName);
		}

		@Override
		public int getLabelVisibility() {
			return LinearLayout.VISIBLE;
		}

		@Override
		public String[] getOptions() {
			return OPTION_LABELS;
		}

		public void selectOperator(String name) {
			// A symbol not in the list gives index -1, which is passed to the spinner as is.
			int pos = Arrays.asList(OPERATOR_SYMBOLS).indexOf(name);
			operatorSpinner.setSelection(pos);
			
		}

		public void setValue(int i) {
			
			valueEdit.setText(String.valueOf(i));
			
		}

		@Override
		public int getInputType() {
			
			// Permits digits with a decimal point, matching the comment in populate that decimals
			// are kept.
			return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
		}
		
		public String getOperatorSymbol(){
			return OPERATOR_SYMBOLS[operatorSpinner.getSelectedItemPosition()];
		}

	}
	
	/**
	 * One horizontal row: label, operator spinner, value field and a square action icon, in child
	 * order 0 to 3. The constructor calls the abstract getters, so overrides must not depend on
	 * subclass instance fields; the shown ones return static constants.
	 */
	private static abstract class FilterRow extends LinearLayout {

		protected Spinner operatorSpinner;
		protected EditText valueEdit;
		protected ImageView actionButton = null;

		public FilterRow(Activity activity , boolean visible, String columnName) {

			super(activity);

			setGravity(Gravity.CENTER_VERTICAL);
			setOrientation(LinearLayout.HORIZONTAL);

			TextView label = new TextView(activity);
			// Called during construction, before any subclass constructor body has run.
			label.setVisibility(getLabelVisibility());
			
			label.setPadding(5, 2, 15, 2);
			label.setGravity(Gravity.CENTER_VERTICAL);
			label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			label.setText(columnName.replace("[", "").replace("]", "") + ": ");

			operatorSpinner = new Spinner(activity);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, getOptions());
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			operatorSpinner.setAdapter(adapter);

			valueEdit = new EditText(activity);
			valueEdit.setInputType(getInputType());

			addView(label,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
			addView(operatorSpinner, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			addView(valueEdit, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

			// Recomputed here because this static nested class cannot read the activity's
			// buttonSize.
			int buttonSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());

			actionButton = new ImageView(activity);
			// visible=true hides the label while keeping its space and shows the clear icon; false
			// shows the more icon.
			if (visible){
				label.setVisibility(INVISIBLE);
				actionButton.setBackgroundResource(R.drawable.ic_icon_olap_clear);
			}
			else
				actionButton.setBackgroundResource(R.drawable.ic_icon_olap_more);

			addView(actionButton, buttonSize, buttonSize);

			valueEdit.requestFocus();

		}

		/**
		 * Both setters assign the same button's listener, so the last one called wins.
		 */
		public void setClearListener(OnClickListener oc) {
			if (actionButton != null)
			actionButton.setOnClickListener(oc);
		}
		
		public void setMoreListener(OnClickListener oc) {
			if (actionButton != null)
			actionButton.setOnClickListener(oc);
		}

		/**
		 * Returns the raw text, which is empty when nothing was typed.
		 */
		public String getValueText() {
			
			return valueEdit.getText().toString();
			
		}

		public abstract int getLabelVisibility();
		
		public abstract int getInputType();

		public abstract String[] getOptions();
	}


}
