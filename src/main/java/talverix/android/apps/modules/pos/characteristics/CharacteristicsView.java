/*
 * Shows a family's articles in a grid beside a scrollable list of characteristic groups. Each
 * group is drawn as a header with check boxes for multiple choice or radio buttons for single
 * choice. loadFamily queries the family's values and adds one GroupView per group to the
 * container. Each check or click sets a CharacteristicValue's selected flag and fires that
 * adapter's ChangeNotifier, whose one observer is this view. update then calls refresh, which
 * rebuilds an SQL condition from all groups' selected codes and hands it to the shared articles
 * adapter. The ScrollView must wrap the container before loadFamily runs, because loadFamily
 * reaches it through container.getParent().
 */
package talverix.android.apps.modules.pos.characteristics;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import talverix.android.apps.Constants;
import talverix.android.apps.R;
import talverix.android.apps.modules.pos.cart.CartActivity;
import talverix.android.apps.modules.pos.cart.standardviews.GridItemsView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Displays a grid of articles that can be modified by filtering them by characteristics.<br>
 * This view also displays a list of characteristics on the left side.
 * 
 */
public class CharacteristicsView extends LinearLayout implements Observer {
	
	/**
	 * Shared articles adapter supplied by the activity; package-visible so
	 * DeleteHeaderClickListener and InsertArticleListener can reach it through the owner.
	 */
	CharacteristicsAdapter adapter;
	/**
	 * Host activity, read by InsertArticleListener to add articles to the ticket.
	 */
	CartActivity activity;
	private LinearLayout container;
	private GridView gridView;
	private String familyCode;
	/**
	 * Pixel height of one check box or radio row, used both for the row views and for sizing each
	 * group's grid.
	 */
	private int rowHeight;
	/**
	 * Result of the last queryGroups call, replaced on every loadFamily.
	 */
	private ArrayList groups;

	public CharacteristicsView(CartActivity activity, 
			CharacteristicsAdapter adapter, String codfam) {
		super(activity);
		//Prepare Properties
		this.activity=activity;
		this.adapter=adapter;
		familyCode=codfam;
		// 37 dp converted to pixels for the current density; at a density of 2.0 this gives 74 px.
		rowHeight=(int)TypedValue.
				applyDimension(TypedValue.COMPLEX_UNIT_DIP, 37, 
				getResources().getDisplayMetrics());
		//Prepare Container
		setOrientation(HORIZONTAL);
		setGravity(Gravity.LEFT);
		setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		//Prepare Grid View
		gridView=new GridItemsView(this.activity);
		gridView.setId(R.id.pos_cart_characteristics_grid);
		// One column in the activity's alternate view mode, two otherwise.
		gridView.setNumColumns(this.activity.isNespressoViewMode()?1:2);
		gridView.setHorizontalSpacing(5);
		gridView.setAdapter(this.adapter);
		// Without edit rights the grid gets no long-click listener, so articles can only be
		// browsed.
		if (this.activity.isEditable())
			gridView.setOnItemLongClickListener(new InsertArticleListener(this));
		//Prepare Characteristics Container
		container=new LinearLayout(activity);
		container.setOrientation(VERTICAL);
		container.setGravity(Gravity.LEFT);
		container.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		//Add the items
		ScrollView scrollView=new ScrollView(activity);
		// The characteristics container scrolls because its groups can be taller than the screen.
		scrollView.addView(container);
		
		addView(scrollView,new LayoutParams(0,LayoutParams.MATCH_PARENT,1f));
		// The grid is as wide as two images plus 25 px, e.g. 325 px for a 150 px image width;
		// loadFamily sets these parameters again for the current orientation.
		addView(gridView,new LayoutParams(activity.getImageWidth()*2+25,LayoutParams.MATCH_PARENT ));
		
		loadFamily(familyCode);
	}
	
	@Override
	public void update(Observable observable, Object data) {
		// Invoked by each group adapter's ChangeNotifier after a selection changes.
		refresh();
	}
	
	public void loadFamily(String familyCode){
		// In portrait the characteristics and the grid stack vertically and split the height by
		// equal weight; in landscape the characteristics take the width left beside a fixed-width
		// grid.
		boolean vertical=activity.getSysUtils().isPortrait();
		this.setOrientation(vertical?VERTICAL:HORIZONTAL);
		if (vertical){
			((ScrollView)container.getParent()).setLayoutParams(
					new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT,
							1f
							));
			gridView.setLayoutParams(
					new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT,
							1f
							));
		}else{
			((ScrollView)container.getParent()).setLayoutParams(
					new LayoutParams(
							0,LayoutParams.MATCH_PARENT,
							1f
							));
			gridView.setLayoutParams(new LayoutParams(
					activity.getImageWidth()*2+25,
							LayoutParams.MATCH_PARENT 
							));
		}
		
		this.familyCode=familyCode;
		// An empty code list makes queryGroups mark every value as enabled.
		groups=queryGroups("");
		// Old group views are dropped, so a second call does not stack the groups of two families.
		container.removeAllViews();
		for(CharacteristicGroup g:(ArrayList<CharacteristicGroup>)groups){
			// Choice type 1 gives a check box group and 2 a radio group; any other type adds no
			// view, so that group neither shows nor filters.
			switch(Integer.valueOf(g.getChoiceType())){
				case 1:container.addView(
						new CheckBoxGroupView(
								activity,
								g,
								this));break;
				case 2:container.addView(
						new RadioGroupView(
								activity, 
								g, 
								this));break;
			}
		}
	}
	public GridView getGridView(){
		return gridView;
	}
	/**
	 * {@link Observable} used to notify changes in a {@link RadioGroupView} or
	 * {@link CheckBoxGroupView} which are supposed to filter the Article list.
	 * 
	 *
	 */
	class ChangeNotifier extends Observable{
		private ChangeNotifier(){
			
		}
		/**
		 * Simple notification of a change event. The {@link CharacteristicsView} used as an observer
		 * for the {@link ChangeNotifier} updates the {@link GridView} containing the Articles, hence
		 * calling the refresh method is enough for handling a filtering change event. 
		 */
		public void notifyChanged(){
			// Observable delivers notifyObservers only after setChanged, so without this line no
			// filter change would reach the view.
			setChanged();
			notifyObservers();
		}
	}
	/**
	 * Notify changes in a set of {@link CheckBox}, implemented as a wrapper object for a
	 * set of {@link CharacteristicValue}.
	 * 
	 *
	 */
	class CheckBoxAdapter  extends ArrayAdapter{
		ChangeNotifier notifier;
		
		public CheckBoxAdapter(Context context, int textViewResourceId,
				List objects, Observer o) {
			super(context, textViewResourceId, objects);
			notifier=new ChangeNotifier();
			notifier.addObserver(o);
		}

		@Override
		public View getView(int position, View convertView,ViewGroup parent) {
			CheckBox b;
			// A recycled CheckBox is reused as it is; only new ones get the fixed row height.
			if(convertView==null){
				b=new CheckBox(activity);
				b.setLayoutParams(new AbsListView.LayoutParams(
						LayoutParams.WRAP_CONTENT,rowHeight));
			}else{
				b=(CheckBox)convertView;
			}
			b.setChecked(
					((CharacteristicValue)getItem(position))
					.isSelected());
			b.setText(((CharacteristicValue)getItem(position))
					.getDescription());

			// A fresh listener on every bind keeps the stored position matched to the row that the
			// recycled view now shows.
			b.setOnCheckedChangeListener(
					new CheckBoxCheckedListener(this, position));
			return b;
		}
		/**
		 * Deselect all characteristics in the current group
		 */
		public void deselectAll(){
			// Clears every selection flag, redraws the boxes unchecked and sends a single
			// notification rather than one per box.
			for(int x=0;x<getCount();x++)
				((CharacteristicValue)getItem(x)).setSelected(false);
			notifyDataSetChanged();
			notifier.notifyChanged();
		}
		
	}
	/**
	 * This is the wrapper object for a characteristic header
	 * and its values, allowing multiple choice({@link CheckBox}),
	 * @see CharacteristicGroup
	 * @see RadioGroupView
	 */
	private class CheckBoxGroupView extends GroupView{
		private CheckBoxAdapter checkBoxAdapter;

		public CheckBoxGroupView(Context activity, CharacteristicGroup group,
				Observer obs) {
			super(activity, group,obs);
			LinearLayout box;
			GridView gridView;
			int gridHeight;
			box=createHeader(group.getHeadDesc());
			gridView=new GridView(activity);
			checkBoxAdapter=new CheckBoxAdapter(
					activity,
					android.R.layout.simple_list_item_1,
					group.getValues(),
					obs);
			gridView.setNumColumns(columns);
			gridView.setAdapter(checkBoxAdapter);
			// The option grid gets a height that fits every row: ceil(count / columns) rows plus
			// 10 px. For example, 7 values in 3 columns give 3 rows, so 3*rowHeight+10.
			gridHeight=(int)Math.ceil(
					((float)checkBoxAdapter.getCount()  /(float) columns ))
					*rowHeight+10;
			addView(box,new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT)); 
			addView(gridView,new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,gridHeight));
		}
		@Override
		public void reset() {
			checkBoxAdapter.deselectAll();
		}
		@Override
		public ArrayList getSelectedCodes() {
			ArrayList codes=new ArrayList();
			CharacteristicValue val;
			for(int i=0;i<checkBoxAdapter.getCount();i++){
				val=((CharacteristicValue)checkBoxAdapter.getItem(i));
				if (val.isSelected())
					codes.add(val.getCode());
			}
			return codes;
		}
		
	}
	/**
	 * Notify changes in a set of {@link RadioButton}, implemented as a wrapper object for a
	 * set of {@link CharacteristicValue}.
	 * 
	 *
	 */
	class RadioAdapter extends ArrayAdapter{
		ChangeNotifier notifier;
		/**
		 * Value currently chosen in this group, or null; selectedView is the RadioButton showing
		 * it, and RadioClickListener keeps the two in step.
		 */
		CharacteristicValue selected;
		CompoundButton selectedView;
		
		public RadioAdapter(Context context, int textViewResourceId,
				List objects, Observer o) {
			super(context, textViewResourceId, objects);
			notifier=new ChangeNotifier();
			notifier.addObserver(o);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RadioButton b=(RadioButton)convertView;
			if (b==null){
				b=new RadioButton(activity);
				b.setLayoutParams(new AbsListView.LayoutParams(
						LayoutParams.WRAP_CONTENT,rowHeight));
			}
			b.setText(((CharacteristicValue)
					getItem(position)).getDescription());
			// On rebind, the button whose code matches the current selection is checked again and
			// that value's flag is set again.
			if (selected!=null &&
				selected.getCode().equals(
					((CharacteristicValue)getItem(position)).getCode())){
				b.setChecked(true);
				((CharacteristicValue)getItem(position)).setSelected(true);
			}
			b.setOnClickListener(new RadioClickListener(this, position));
			return b;
		}
		
		public void clearSelection(){
			// Unchecks the current choice if there is one; the notification fires even when
			// nothing was selected.
			if (selected!=null){
				selected.setSelected(false);
				selectedView.setChecked(false);
				selected=null;
			}
			notifier.notifyChanged();
		}
		
	}
	/**
	 * This is the wrapper object for a characteristic header
	 * and its values, allowing single choice(radiobutton),
	 * @see CharacteristicGroup
	 * @see CheckBoxGroupView
	 */
	private class RadioGroupView extends GroupView{
		private CharacteristicGroup group2;
		private RadioAdapter adapter;

		public RadioGroupView(Context activity, CharacteristicGroup group,
				Observer obs) {
			super(activity, group,obs);
			this.group2=group;
			LinearLayout box;
			GridView gridView;
			int gridHeight;
			box=createHeader(group2.getHeadDesc());
			gridView=new GridView(activity);
			adapter=new RadioAdapter(
					activity,
					android.R.layout.simple_list_item_1,
					group2.getValues(),
					obs);
			gridView.setNumColumns(columns);
			gridView.setAdapter(adapter);
			gridHeight=(int)Math.ceil(
					((float)adapter.getCount()/(float)columns ))
					*rowHeight+10;
			addView(box,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT)); 
			addView(gridView,new LayoutParams(LayoutParams.MATCH_PARENT,gridHeight));
		}
		@Override
		public void reset() {
			adapter.clearSelection();
			// Clears the flag on every value, including any that getView set while rebinding.
			for(int i=0;i<adapter.getCount();i++)
				((CharacteristicValue)adapter.getItem(i)).setSelected(false);
		}
		@Override
		public ArrayList getSelectedCodes() {
			ArrayList codes=new ArrayList();
			CharacteristicValue val;
			for(int i=0;i<adapter.getCount();i++){
				val=((CharacteristicValue)adapter.getItem(i));
				if (val.isSelected())
					codes.add(val.getCode());
			}
			return codes;
		}
	}
	
	/**
	 * Return a single {@link String} that joins the conditions
	 * of all the groups with AND.
	 */
	private String buildFilter(){
		StringBuilder sb=new StringBuilder();
		StringBuilder s;
		GroupView v;
		int k=container.getChildCount();
		for (int i=0;i<k;i++){
			// Every child of the container is a GroupView added by loadFamily, so the cast holds.
			v=(GroupView)container.getChildAt(i);
			s=v.buildCondition();
			if (s!=null){
				// Group conditions are joined with AND, so an article must satisfy every group
				// that has a selection. Groups with no selection return null and are skipped,
				// which gives an empty filter when nothing is selected.
				if (sb.length()>0)sb.append(" AND ");
				sb.append(s);
			}
		}
		return sb.toString();
	}
	/**
	 * Superclass for CharacteristicHeaders or options.<br>
	 * Each {@link GroupView} refers to the encapsulating {@link CharacteristicsView}
	 * in order to invoke events like refresh upon a change in CheckBox/Button status.
	 * 
	 * Additionally, GroupView encapsulates reusable code like {@link GroupView#buildCondition()}
	 * which is used by concrete group views.
	 * 
	 * 
	 */
	abstract class GroupView extends LinearLayout{
		protected CharacteristicGroup group;
		/**
		 * Column count of each group's option grid, also used in the height calculation.
		 */
		protected int columns=3;
		public GroupView(Context activity,CharacteristicGroup group,Observer obs){
			super(activity);
			this.group=group;
			this.setOrientation(VERTICAL);
		}
		/**
		 * Returns the {@link CharacteristicsView} this group belongs to.
		 */
		CharacteristicsView getOwner(){
			return CharacteristicsView.this;
		}
		/**
		 * Returns a {@link LinearLayout} that acts as the characteristic{@link GroupView} header.
		 * This Layout contains a {@link TextView} and a {@link ImageView}.
		 */
		public LinearLayout createHeader(String headerText) {
			LinearLayout headbox;
			ImageView delete;
			int padding;
			TextView label;
			// 2 dp in pixels; the label gets twice this on its left side.
			padding=(int)TypedValue.
					applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
							getContext().getResources().getDisplayMetrics());
			headbox=new LinearLayout(activity);
			headbox.setGravity(Gravity.CENTER_VERTICAL);
			headbox.setOrientation(HORIZONTAL);
			headbox.setBackgroundColor(Color.parseColor("#303030"));
			label=new TextView(activity);
			label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			label.setText(headerText);
			label.setPadding(padding*2, padding, padding, padding);
			delete=new ImageView(activity);
			delete.setImageResource(R.drawable.ic_cart_item_delete);
			// The delete icon clears this group's selection through reset.
			delete.setOnClickListener(new DeleteHeaderClickListener(this));
			headbox.addView(label,new LayoutParams(0,LayoutParams.WRAP_CONTENT,1f));
			headbox.addView(delete,new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			return headbox;
		}
		public abstract void reset();
		public abstract ArrayList getSelectedCodes();
		/**
		 * Returns one EXISTS clause per selected code of this {@link GroupView}, joined with AND.
		 * 
		 * @return a condition used inside WHERE clauses, or null when nothing is selected.
		 */
		public StringBuilder buildCondition(){
			ArrayList codes;
			StringBuilder sb;
			codes=getSelectedCodes();
			sb=new StringBuilder();
			// Each selected code adds one EXISTS test on the item-attributes table, matched by
			// item code. The tests are joined with AND, so within a group an article must carry
			// every chosen code.
			if (codes.size()>0){
				for (String c:(ArrayList<String>)codes){
					if (sb.length()>0)sb.append(" AND ");
					sb.append(" EXISTS (");
					sb.append(" SELECT ").append(Constants.columnName(Constants.TABLE_POS_ITEMS_ATTRS, "item_code"));
					sb.append(" FROM ").append(Constants.tableOf(Constants.TABLE_POS_ITEMS_ATTRS));
					sb.append(" WHERE ").append(Constants.columnName(Constants.TABLE_POS_ITEMS, "item_code")).append("=").append(Constants.columnName(Constants.TABLE_POS_ITEMS_ATTRS, "item_code"));
					sb.append(" AND ").append(Constants.columnName(Constants.TABLE_POS_ITEMS_ATTRS, "attr_code")).append('=');
					// The code is wrapped in double quotes with embedded quotes doubled, so a"b
					// becomes "a""b".
					sb.append("\""+c.replace("\"", "\"\"")+"\"");
					sb.append(')');
				}
			}else{
				// Null, not an empty builder, tells buildFilter to skip this group.
				sb=null;
			}
			return sb;
		}
	}
	
	private ArrayList queryGroups(String codes){
		ArrayList g;
		Cursor c;
		CharacteristicGroup gg = null;
		String groupId = null;
		String groupType;
		int columnGroupId;
		int columnGroupDesc;
		int columnGroupType;
		int columnCharId;
		int columnCharValue;
		int columnEnabled;
		String enabledQuery;

		// With article codes given, the enabled column is an EXISTS test against those codes; an
		// empty list yields the constant 1, so every value counts as enabled.
		if (codes.length()>0)
			enabledQuery=
			"EXISTS (SELECT car_enable.codart FROM pos_garticul_caract_v car_enable\tWHERE car_enable.cartype = pos_garticul_caract_v.cartype\t\t\tAND car_enable.carcode = pos_garticul_caract_v.carcode\t\t\tAND car_enable.carcode = pos_garticul_caract_v.carcode\t\t\tAND car_enable.codart IN ("
			+ codes + ")\t\t\t\t\t) enabled";
		else
			enabledQuery="1" + " enabled";
		// Joins items with their attributes on item code and keeps items whose family code starts
		// with familyCode, e.g. 01 matches 0101 through LIKE '01%'. Rows are sorted by head code
		// and then by attr_order, the first and sixth projected columns.
		c=activity.getContentResolver().query(
				Constants.tableUri(Constants.tableOf(Constants.TABLE_POS_ITEMS) + ","
				+Constants.tableOf(Constants.TABLE_POS_ITEMS_ATTRS)),
				new String[]{
					"attr_head_code",
					"attr_choice_type",
					"attr_head_desc",
					"attr_code",
					"attr_desc",
					"attr_order",
					enabledQuery,
				},
				Constants.columnName(Constants.TABLE_POS_ITEMS, "item_code") + "="
				+ Constants.columnName(Constants.TABLE_POS_ITEMS_ATTRS, "item_code") + " AND\n"
				+ Constants.columnName(Constants.TABLE_POS_ITEMS, "family_code") + "  LIKE ?  "
				,new String[]{
						familyCode+"%"
				}, "1,6 "
		);
		columnGroupId=c.getColumnIndexOrThrow("attr_head_code");
		columnGroupDesc=c.getColumnIndexOrThrow("attr_head_desc");
		columnGroupType=c.getColumnIndexOrThrow("attr_choice_type");
		columnCharId=c.getColumnIndexOrThrow("attr_code");
		columnCharValue=c.getColumnIndexOrThrow("attr_desc");
		columnEnabled=c.getColumnIndexOrThrow("enabled");
		g=new ArrayList();
		
		// Rows arrive sorted by head code, so a new CharacteristicGroup starts whenever the head
		// code differs from the previous row's.
		while(c.moveToNext()){
			groupType=c.getString(columnGroupId);
			if (!groupType.equals(groupId)){
				gg=new CharacteristicGroup(
						c.getString(columnGroupId),
						c.getString(columnGroupDesc),
						c.getInt(columnGroupType));
				g.add(gg);
			}
			// The join yields one row per article per value, so containsCode drops repeats and
			// each value appears once in its group.
			if (gg!=null && !gg.containsCode(c.getString(columnCharId))){
				gg.addValue(
						new CharacteristicValue(
								groupType,
								c.getString(columnCharId),
								c.getString(columnCharValue),
								c.getInt(columnEnabled)
						)
				);
			}
			groupId=groupType; 
		}
		// The cursor is closed here only after every row has been read.
		c.close();
		return g;
	}
	/**
	 * Pushes the current filter to the shared adapter and redraws the article grid; called from
	 * update and from DeleteHeaderClickListener.
	 */
	final void refresh() {
		adapter.setFilter(familyCode, buildFilter());
		adapter.notifyDataSetChanged();
		gridView.invalidateViews();
	}
}
