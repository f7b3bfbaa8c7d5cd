/*
 * Builds the OLAP selector screen: a spinner of the schema's cubes, a list of measures, and an
 * expandable list of dimensions whose children are the members of each dimension's hierarchies.
 * The host activity supplies the schema, the saved cube position and the filter state, and it must
 * implement OlapSelectorListener. Both adapters keep per-row state. One value is a role or
 * selection state that switches the row, column and filter icons between their normal and off
 * versions. The other is a visibility state that shows either the label alone or the three
 * buttons. Click, scroll, touch and selection listeners receive the fragment or an adapter and
 * work through their public methods.
 */
package talverix.android.olap.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import talverix.android.activity.soap.SOAPOlapActivity;
import talverix.android.log.LogUtils2;
import talverix.android.market.R;
import talverix.android.olap.Catalog;
import talverix.android.olap.Cube;
import talverix.android.olap.Dimension;
import talverix.android.olap.Hierarchy;
import talverix.android.olap.Measure;
import talverix.android.olap.Member;
import talverix.android.olap.OlapNode;
import talverix.android.util.device.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The view fields below are assigned in onViewCreated and stay null before it. selectedCube is
 * never assigned in this class; it is only returned by getSelectedCube.
 */
public class OlapSelectorFragment extends Fragment {
    MeasureView  measureView;
    DimensionView  dimensionView;
    Catalog   schema;
    Cube      selectedCube;
    /**
     * Set in onAttach from the host activity.
     */
    OlapSelectorListener   listener;
    private Spinner       cubeSpinner;
    // set by a touch on the cube spinner, so the selection that follows counts as the user's
    boolean   cubeTouched;


    public static OlapSelectorFragment newInstance() {
        OlapSelectorFragment f  = new OlapSelectorFragment();

        return (f);
    }
    /**
     * Caches the views of one list row so that recycled rows skip findViewById. textView is only
     * created for the dimension rows of type 1 and 2.
     */
    private class ItemViewHolder {
        OlapImageView     rowButton;
        OlapImageView     columnButton;
        OlapImageView     filterButton;
        TextView    labelView;
        TextView    textView;
    }
    /**
     * Holds a group position and a flattened child position of the dimension list, and turns them
     * into the integer key used by the adapter's state maps.
     */
    static class PairKey {
        public int row;
        public int column;
        public PairKey(int i, int j) {
            row=i;
            column=j;
        }
        // Combines a group and a child position into a single integer key
        public static int pairIndex(int i, int j) {
            // Shifting both positions by one and computing ((i+j)^2 + i - j)/2 gives distinct keys
            // for distinct non-negative pairs that are small enough not to overflow. The numerator
            // is always even, so the division is exact. For example, (0,0) gives (1+4-1)/2 = 2,
            // (0,1) gives (1+9-2)/2 = 4, and (1,0) gives (2+9-1)/2 = 5.
            i+=1;
            j+=1;
            return (i+(i+j)*(i+j) - j) / 2;
        }
        public int pairKey() {
            return(pairIndex(row,column));
        }
    }

    

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // After the superclass saves its state, the fragment marks itself as visible to the user
        // again.
        setUserVisibleHint(true);
    }



    /**
     * Finds the views in the inflated layout and installs their adapters and scroll listeners. The
     * cast to SOAPOlapActivity throws if the host is any other activity type.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        View  layout=getView();
        SOAPOlapActivity   activity=(SOAPOlapActivity)getActivity();

        schema=activity.getSchema();
        cubeSpinner=(Spinner)layout.findViewById(R.id.cubeSpinner);
        dimensionView=(DimensionView)layout.findViewById(R.id.dimList);
        measureView=(MeasureView)layout.findViewById(R.id.measureList);
        // Both adapters start empty. Measures and dimensions arrive later through setMeasures and
        // setDimensions, which cast these adapters.
        dimensionView.setAdapter(new DimensionAdapter(new ArrayList()));
        measureView.setAdapter(new MeasureAdapter(activity,R.layout.olap_list_item,new ArrayList()));
        measureView.setOnScrollListener(new MeasureScrollListener(this));
        dimensionView.setOnScrollListener(new DimensionScrollListener(this));

        // Runs after both adapters exist, since it may change the spinner selection at once.
        populateCubes();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container there is nothing to attach to, so no view is created. Otherwise the
        // activity's isLargeScreen picks between the large and the small layout.
        if(container==null) {
            return null;
        }
        SOAPOlapActivity  activity=(SOAPOlapActivity)getActivity();
        View   view;

        if(activity.isLargeScreen()) {
            view=inflater.inflate(R.layout.olap_selector,container,false);
        }
        else {
            view=inflater.inflate(R.layout.olap_selector_small,container,false);
        }
        return view;
    }

    /**
     * If the host activity does not implement OlapSelectorListener, attaching fails with a
     * ClassCastException that names the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener=(OlapSelectorListener)activity;
        }
        catch(ClassCastException e) {
            throw new ClassCastException(activity.toString()+" must implement OnAddMeasureRowListener|OnAddMeasureColListener|OnAddLevelRowListener|OnAddLevelColListener");
        }
    }
    /**
     * Puts every measure role back to 0, and every dimension child back to state 0 with label-only
     * visibility. Measure visibility is left as it is.
     */
    public void resetSelection() {
        ((MeasureAdapter)measureView.getAdapter()).clearRoles();
        ((DimensionAdapter)dimensionView.getExpandableListAdapter()).reset();
    }
    /**
     * Non-terminal nodes are looked up among the measures by name, terminal ones among the
     * dimension members by unique name, and the match is set to state 1. An item found in neither
     * leaves everything unchanged.
     */
    public void selectItem(OlapNode item) {
        PairKey key;

        if(item.isTerminal()==false) {
            MeasureAdapter  adapter=(MeasureAdapter)measureView.getAdapter();
            int  index=adapter.findPosition(item);

            if(index!=-1) {
                adapter.setRole(index,1);
            }
        }
        else {
            DimensionAdapter  adapter=((DimensionAdapter)dimensionView.getExpandableListAdapter());
            key=adapter.findPosition(item);
            if(key!=null) {
                adapter.setItemState(key,1);
            }
        }
    }
    /**
     * Redraws both lists without changing their state. Filter icons are read from the activity on
     * each bind, so a change there only shows once rows are rebound.
     */
    public void refreshAdapters() {
        ((MeasureAdapter)measureView.getAdapter()).notifyDataSetChanged();
        ((DimensionAdapter)dimensionView.getExpandableListAdapter()).notifyDataSetChanged();
    }
    /**
     * Fills the spinner with the schema's cubes and hooks up the touch and selection listeners.
     * With no schema it shows an error dialog naming the schema and leaves the spinner without an
     * adapter.
     */
    private void populateCubes() {
        String  names[];
        if(schema==null) {
            LogUtils2.showInfoDialog(getActivity(),"Error","Schema  ["+((SOAPOlapActivity)getActivity()).getSchemaName()+"] is NULL",true);
            return;
        }
        names=new String[schema.getCubes().size()];
        for(int a=0;a<names.length;a++) {
            names[a]=((Cube)schema.getCubes().get(a)).getName();
        }

        CubeSpinnerAdapter  adapter=new  CubeSpinnerAdapter(getActivity(),android.R.layout.simple_spinner_item,schema.getCubes());

        cubeSpinner.setAdapter(adapter);
        cubeSpinner.setOnTouchListener(new OlapSelectorTouchListener(this));
        cubeSpinner.setOnItemSelectedListener(new OlapSelectorItemSelectedListener(this));
        int savedCubePosition=((SOAPOlapActivity)getActivity()).getCubePosition();

        // Only a saved position above 0 is applied, since a freshly filled spinner already shows
        // position 0.
        if(savedCubePosition>0) {
            selectCube(savedCubePosition);
        }
    }
    /**
     * Selects by spinner position with animation. When the position differs from the current one,
     * the item-selected listener installed in populateCubes is notified.
     */
    public void selectCube(int position) {
        cubeSpinner.setSelection(position,true);
    }
    public Cube getSelectedCube() {
        return(selectedCube);
    }

    /**
     * Expandable list of dimensions. Its adapter must be a DimensionAdapter, because setDimensions
     * casts it.
     */
    public static class DimensionView extends ExpandableListView {
        public DimensionView(Context context,AttributeSet attrs) {
            super(context,attrs);
            this.setFocusable(false);
            this.setGroupIndicator(context.getResources().getDrawable(R.drawable.expandablelistview_group_indicator));
        }
        /**
         * Hands the new list to the adapter, which resets all selection and visibility state, then
         * rebuilds the visible rows.
         */
        public void setDimensions(ArrayList measures) {
            
            ((DimensionAdapter)this.getExpandableListAdapter()).replaceDimensions(measures);
            this.invalidateViews();
            scrollBy(0, 0);
        }
        /**
         * Calls to expandGroup on this view do nothing and return false.
         */
        @Override
        public boolean expandGroup(int groupPosition) {
            return(false);
        }
    }
    /**
     * Flattens each dimension's hierarchies into one child list. Child positions count through the
     * members of the first hierarchy, then the second, and so on; a dimension with hierarchies of
     * 2 and 3 members has children 0 to 4. selectedPositions holds each child's selection state
     * and rowVisibility its visibility (1 shows the label only, 2 the buttons), both keyed by
     * PairKey.pairIndex.
     */
    public class DimensionAdapter extends BaseExpandableListAdapter {
        private ArrayList  dimensions;
        private HashMap  rowVisibility;
        /**
         * Fixed group row height: 48 dp converted to pixels for the current display.
         */
        private int groupHeightPx;
        private SOAPOlapActivity    activity;
        SparseIntArray selectedPositions;
        private boolean   groupFlags[];

        /**
         * selectedPositions and groupFlags are only created in replaceDimensions, so it must run
         * before reset, setItemState or any child is drawn.
         */
        public DimensionAdapter(ArrayList dims) {
            dimensions=dims;
            activity=(SOAPOlapActivity)getActivity();
            rowVisibility=new HashMap();
            groupHeightPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getActivity().getResources().getDisplayMetrics());
        }
        /**
         * Swaps in a new dimension list with fresh selection state. rowVisibility is kept, and
         * initStates overwrites its keys for the new children with 1.
         */
        public void replaceDimensions(ArrayList dims) {
            dimensions=dims;
            selectedPositions=new  SparseIntArray();
            groupFlags=new boolean[dimensions.size()];
            initStates();
            this.notifyDataSetChanged();
        }
        @Override
        public Object  getChild(int groupPosition,int childPosition) {
            // A dimension with a single hierarchy takes its children straight from the last
            // hierarchy's member list. Several hierarchies go through getLevel's flattening.
            if(!hasHierarchies(groupPosition)) {
                Dimension   dim=(Dimension)dimensions.get(groupPosition);
                Hierarchy   hier=dim.getLastHierarchy();
                return hier.getMembers().get(childPosition);
            }
            return(getLevel(groupPosition,childPosition));
        }
        /**
         * Walks the hierarchies in order, subtracting each one's size until the index falls inside
         * one. For example, with sizes 2 and 3, child 3 skips the first hierarchy (3-2=1) and
         * returns member 1 of the second. An index past all members returns null.
         */
        public Member getLevel(int groupPosition,int childPosition) {
            Member  level=null;
            Dimension   dim=(Dimension)dimensions.get(groupPosition);
            int   memberIndex=childPosition;

            for(Hierarchy hier:(ArrayList<Hierarchy>)dim.getHierarchies()) {
                if(memberIndex<hier.getMembers().size()) {
                    level=(Member)hier.getMembers().get(memberIndex);
                    break;
                }
                memberIndex-=hier.getMembers().size();
            }
            return(level);
        }
        @Override
        public long getChildId(int groupPosition,int childPosition) {
            return(childPosition);
        }

        /**
         * True only with more than one hierarchy. This decides whether getChild flattens and
         * whether child rows get hierarchy headers.
         */
        public boolean hasHierarchies(int groupPosition) {
            Dimension   dim=(Dimension)dimensions.get(groupPosition);
            return(dim.getHierarchies().size()>1);
        }
        @Override
        public int getChildrenCount(int groupPosition) {
            Dimension   dim=(Dimension)dimensions.get(groupPosition);
            int   total=0;

            for(Hierarchy hier:(ArrayList<Hierarchy>)dim.getHierarchies()) {
                total+=hier.getMembers().size();
            }
            return(total);
        }
        @Override
        public boolean areAllItemsEnabled() {
            return(true);
        }
        /**
         * Picks the row layout. Type 0 is for dimensions with one hierarchy, type 1 for the first
         * member of each hierarchy (shown under a header) and type 2 for its other members. With
         * hierarchies of 2 and 3 members, children 0 and 2 are type 1 and children 1, 3 and 4 are
         * type 2. An index past the end gives 0.
         */
        @Override
        public int getChildType(int groupPosition,int childPosition) {
            if(!hasHierarchies(groupPosition)) {
                return(0);
            }
            Dimension   dim=(Dimension)dimensions.get(groupPosition);
            int memberIndex=childPosition;

            for(Hierarchy hier:(ArrayList<Hierarchy>)dim.getHierarchies()) {
                if(memberIndex==0) {
                    return(1);
                }
                if(memberIndex==0) {
                    return(1);
                }
                if(memberIndex<hier.getMembers().size()) {
                    return(2);
                }
                memberIndex-=hier.getMembers().size();
            }
            return(0);
        }

        /**
         * Three row types make the list hand back only recycled rows of the same type, so a
         * recycled type 1 or 2 row always has its header TextView in the holder.
         */
        @Override
        public int getChildTypeCount() {
            return(3);
        }
        /**
         * A row is built only when none is recycled, and its click listeners are attached once.
         * Those listeners read positions from the views at click time, which is why every bind
         * refreshes the label tag and the buttons' setPosition values.
         */
        @Override
        public View getChildView(int groupPosition,int childPosition,boolean isLastChild,View convertView,ViewGroup parent) {
            LinearLayout   rowLayout=(LinearLayout)convertView;
            TextView   labelView;
            int   type=getChildType(groupPosition,childPosition);

            if(rowLayout==null) {
                OlapImageView  rowButton,columnButton,filterButton;
                ItemViewHolder  holder=new ItemViewHolder();

                // Type 0 uses the plain item layout directly as the row.
                if(type==0) {
                    rowLayout=(LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.olap_list_item,null);
                    labelView=(TextView)rowLayout.findViewById(R.id.textItem);
                    rowButton=(OlapImageView )rowLayout.findViewById(R.id.rowBtn);
                    columnButton=(OlapImageView )rowLayout.findViewById(R.id.colBtn);
                    filterButton=(OlapImageView )rowLayout.findViewById(R.id.filterBtn);
                    columnButton.setMaxHeight(32);
                    columnButton.setMaxWidth(32);

                }
                else {
                    LayoutInflater   inflater=getActivity().getLayoutInflater();
                    rowLayout=new LinearLayout(getActivity());
                    rowLayout.setOrientation(LinearLayout.VERTICAL);
                    TextView    hierarchyTextView=new  TextView(getActivity());
                    LinearLayout   levelRowLayout=(LinearLayout)inflater.inflate(R.layout.olap_list_item,null);

                    labelView=(TextView)levelRowLayout.findViewById(R.id.textItem);
                    rowButton=(OlapImageView )levelRowLayout.findViewById(R.id.rowBtn);
                    columnButton=(OlapImageView )levelRowLayout.findViewById(R.id.colBtn);
                    filterButton=(OlapImageView )levelRowLayout.findViewById(R.id.filterBtn);
                    holder.textView=hierarchyTextView;
                    holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                    columnButton.setMaxHeight(32);
                    columnButton.setMaxWidth(32);

                    // Type 1 stacks the hierarchy name above the item row, which is indented 20
                    // pixels on the left.
                    if(type==1) {
                        rowLayout.setOrientation(LinearLayout.VERTICAL);
                        rowLayout.addView(hierarchyTextView,LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);

                        levelRowLayout.setPadding(20,4,4,4);
                        rowLayout.addView(levelRowLayout,LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                    }
                    else {
                        // Type 2 puts the header text beside the item row, and the item row takes
                        // the remaining width through weight 1.
                        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                        rowLayout.addView(hierarchyTextView,LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                        rowLayout.addView(levelRowLayout,new LinearLayout.LayoutParams   (0,LinearLayout.LayoutParams.WRAP_CONTENT,1));
                    }
                }
                holder.labelView=labelView;
                holder.rowButton=rowButton;
                holder.columnButton=columnButton;
                holder.filterButton=filterButton;
                labelView.setOnClickListener(new  OlapSelectorTagClickListener(this));
                rowButton.setOnClickListener(new OlapChildSelectClickListener(this));
                columnButton.setOnClickListener(new OlapChildAddClickListener(this));
                filterButton.setOnClickListener(new OlapChildInfoClickListener(this));
                rowLayout.setTag(holder);
            }
            ItemViewHolder  holder=(ItemViewHolder)rowLayout.getTag();
            Member  member=(Member)this.getChild(groupPosition,childPosition);
            // SparseIntArray returns 0 for a missing key, so a child that was never given a state
            // draws as unselected.
            Integer selectedState=selectedPositions.get(PairKey.pairIndex(groupPosition,childPosition));

            // The header text is the hierarchy name, falling back to the dimension name and then
            // to the literal text null.
            if(type==1) {
                String  name=member.getHierarchy().getName();

                if(name==null) {
                    name=member.getHierarchy().getDimension().getName();
                }
                holder.textView.setText((name!=null)?name:"null");
            }
            else if(type==2) {
                // Type 2 rows blank the header text and keep it at least 20 pixels wide, so it
                // acts as an indent.
                holder.textView.setText("");
                holder.textView.setMinWidth(20);
            }
            if(member!=null) {
                // State 0 shows the normal icons and any other state the off icons. The filter
                // icon also shows whether the activity holds a filter for the member's unique
                // name.
                if(selectedState==null||selectedState==0) {
                    holder.rowButton.setBackgroundResource(R.drawable.ic_icon_olap_rows);
                    holder.columnButton.setBackgroundResource(R.drawable.ic_icon_olap_cols);
                    if(activity.hasFilter(member.getUniqueName())==false) {
                        holder.filterButton.setBackgroundResource(R.drawable.ic_icon_olap_filter);
                    }
                    else {
                        holder.filterButton.setBackgroundResource(R.drawable.ic_icon_olap_has_filter);
                    }
                }
                else {
                    holder.rowButton.setBackgroundResource(R.drawable.ic_icon_olap_rows_off);
                    holder.columnButton.setBackgroundResource(R.drawable.ic_icon_olap_cols_off);
                    if(activity.hasFilter(member.getUniqueName())==false) {
                        holder.filterButton.setBackgroundResource(R.drawable.ic_icon_olap_filter_off);
                    }
                    else {
                        holder.filterButton.setBackgroundResource(R.drawable.ic_icon_olap_has_filter_off);
                    }
                }
                holder.rowButton.setPosition(groupPosition,childPosition);
                holder.columnButton.setPosition(groupPosition,childPosition);
                holder.filterButton.setPosition(groupPosition,childPosition);
                holder.labelView.setText(member.getName());
                // The label carries the group and child positions as an Integer array under the
                // position tag.
                holder.labelView.setTag(R.id.OLAP_TAG_VIEW_POSITION,new Integer[]{ groupPosition,childPosition });
                // Visibility 1 shows only the label, and any other value only the three buttons.
                // The key must exist in rowVisibility, which initStates fills for every child.
                if((Integer)rowVisibility.get(PairKey.pairIndex(groupPosition,childPosition))==1) {
                    holder.labelView.setVisibility(View.VISIBLE);
                    holder.rowButton.setVisibility(View.GONE);
                    holder.columnButton.setVisibility(View.GONE);
                    holder.filterButton.setVisibility(View.GONE);
                }
                else {
                    holder.labelView.setVisibility(View.GONE);
                    holder.rowButton.setVisibility(View.VISIBLE);
                    holder.columnButton.setVisibility(View.VISIBLE);
                    holder.filterButton.setVisibility(View.VISIBLE);
                }
            }
            return(rowLayout);
        }
        @Override
        public Object  getGroup(int groupPosition) {
            return(dimensions.get(groupPosition));
        }
        @Override
        public int getGroupCount() {
            return(dimensions.size());
        }
        @Override
        public long getGroupId(int groupPosition) {
            return(groupPosition);
        }
        /**
         * Builds a full-width, single-line, vertically centred text view of height groupHeightPx.
         */
        public TextView createGroupTextView() {
            TextView    view=new TextView(getActivity());
            AbsListView.LayoutParams   params=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,groupHeightPx);

            view.setLayoutParams(params);
            view.setGravity(Gravity.CENTER_VERTICAL);
            view.setSingleLine();

            return(view);
        }
        @Override
        public View getGroupView(int groupPosition,boolean isExpanded,View convertView,ViewGroup parent) {
            TextView    view=(TextView)convertView;

            // Only a new group view gets the 32 dp left padding. Every bind resets the tag to the
            // group position and reapplies the fixed height.
            if(view==null) {
                int   padLeft=DeviceInfo.dpToPixels(activity.getResources().getDisplayMetrics(),32.0F);
                view=createGroupTextView();
                view.setPadding(padLeft,2,5,2);
            }
            view.setTag(groupPosition);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,groupHeightPx));
            view.setText(((Dimension)getGroup(groupPosition)).getName());
            return(view);
        }
        /**
         * Children are never selectable as list items; taps reach only the row's own label and
         * buttons.
         */
        @Override
        public boolean isChildSelectable(int groupPosition,int childPosition) {
            return(false);
        }
        @Override
        public boolean hasStableIds() {
            return(true);
        }
        /**
         * Stores the state for the child and redraws. getChildView treats every non-zero state as
         * selected.
         */
        public void setItemState(PairKey key,int state) {
            selectedPositions.put(key.pairKey(),state);
            this.notifyDataSetChanged();
        }
        /**
         * Value 2 switches the child from showing its label to showing its buttons.
         */
        public void setHidden(PairKey key) {
            rowVisibility.put(key.pairKey(),2);
            this.notifyDataSetChanged();
        }
        /**
         * Sets every child back to label-only but does not notify the list, so the caller must
         * trigger the redraw.
         */
        public void collapseAll() {
            for(int a=0;a<dimensions.size();a++) {
                Dimension   dim=(Dimension)dimensions.get(a);
                int   memberIndex=0;
                for(Hierarchy hier:(ArrayList<Hierarchy>)dim.getHierarchies()) {
                    int   size=hier.getMembers().size();
                    for(int b=0;b<size;b++) {
                        rowVisibility.put(PairKey.pairIndex(a,memberIndex+b),1);
                    }
                    memberIndex+=hier.getMembers().size();
                }
            }
        }
        /**
         * Gives every child state 0 and visibility 1 and clears groupFlags, using the same
         * flattened child numbering as getChild.
         */
        private void initStates() {
            for(int a=0;a<dimensions.size();a++) {
                Dimension   dim=(Dimension)dimensions.get(a);
                groupFlags[a]=false;
                int   memberIndex=0;
                for(Hierarchy hier:(ArrayList<Hierarchy>)dim.getHierarchies()) {
                    int   size=hier.getMembers().size();
                    for(int b=0;b<size;b++) {
                        selectedPositions.put(PairKey.pairIndex(a,memberIndex+b),0);
                        rowVisibility.put(PairKey.pairIndex(a,memberIndex+b),1);
                    }
                    memberIndex+=hier.getMembers().size();
                }
            }
        }
        /**
         * Also restores label-only visibility, because initStates rewrites rowVisibility as well.
         */
        public void reset() {
            selectedPositions.clear();
            initStates();
            this.notifyDataSetChanged();
        }
        /**
         * Searches the groups, then their hierarchies, for the first member whose unique name
         * matches, and returns its flattened position. For example, member 1 of the second
         * hierarchy after one of 2 members gives child 3. Returns null when nothing matches.
         */
        public PairKey findPosition(OlapNode item) {
            String  uname=item.getUniqueName();
            for(int a=0;a<dimensions.size();a++) {
                Dimension   dim=(Dimension)dimensions.get(a);
                int   memberIndex=0;

                for(Hierarchy hier:(ArrayList<Hierarchy>)dim.getHierarchies()) {
                    ArrayList  members=hier.getMembers();
                    int  size=members.size();
                    for(int b=0;b<size;b++) {
                        if(uname.equals(((Member)members.get(b)).getUniqueName())) {
                            return(new PairKey(a,memberIndex+b));
                        }
                    }
                    memberIndex+=size;
                }
            }
            return(null);
        }
    }

    /**
     * Button that remembers the group and child position of the row it was last bound to.
     */
    public static class OlapImageView extends ImageView {
        private int groupPosition;
        private int childPosition;
        protected boolean  highlighted=false;

        public OlapImageView(Context context,AttributeSet attrs) {
            super(context,attrs);
        }
        public void setPosition(int group,int child) {
            groupPosition=group;
            childPosition=child;
        }
        public int getChildPosition() {
            return(childPosition);
        }
        public int getGroupPosition() {
            return(groupPosition);
        }
    }

    /**
     * Spinner adapter over the schema's cube list. getItem returns the Cube itself, and each row
     * shows the cube's name.
     */
    public static class CubeSpinnerAdapter extends ArrayAdapter {
        private ArrayList cubes;
        private Context   context;

        public CubeSpinnerAdapter(Context context,int textViewResourceId,ArrayList objects) {
            super(context,textViewResourceId,objects);
            this.context=context;
            this.cubes=objects;
        }
        public Object getItem(int position) {
            return(getCube(position));
        }

        public Cube getCube(int position) {
            return((Cube)cubes.get(position));
        }
        public int getCount() {
            return(cubes.size());
        }
        @Override
        public View getDropDownView(int position,View convertView,ViewGroup parent) {
            return(createCubeView(position,convertView,parent,true));
        }
        @Override
        public View getView(int position,View convertView,ViewGroup parent) {
            return(createCubeView(position,convertView,parent,false));
        }
        public View createCubeView(int position,View convertView,ViewGroup parent,boolean isDropDownView) {
            TextView    textView;
            Cube     cube;

            // Inflates the dropdown layout or the closed-spinner layout only when no view is
            // recycled.
            if(convertView==null) {
                LayoutInflater   inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView=inflater.inflate(isDropDownView?android.R.layout.simple_spinner_dropdown_item:android.R.layout.simple_spinner_item,null);
            }
            textView=(TextView)convertView.findViewById(android.R.id.text1);
            cube=getCube(position);
            textView.setText(cube.getName());
            // Strike-through is set when the cube has a non-empty caption and cleared otherwise.
            // The clearing matters because paint flags stay on a recycled view between binds.
            if(cube.getCaption()!=null&&cube.getCaption().length()>0) {
                textView.setPaintFlags(textView.getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
            }
            else {
                textView.setPaintFlags(textView.getPaintFlags()&~Paint.STRIKE_THRU_TEXT_FLAG);
            }
            return(convertView);
        }
    }
    /**
     * List of measures. setMeasures requires a MeasureAdapter to be installed.
     */
    public static class MeasureView extends ListView {
        public MeasureView(Context context,AttributeSet attrs) {
            super(context,attrs);
            this.setFocusable(false);
        }

        public void setMeasures(ArrayList measures) {
            
            ((MeasureAdapter)this.getAdapter()).replaceMeasures(measures);
            this.invalidateViews();
            scrollBy(0, 0);
        }
    }
    /**
     * roles holds each measure's role (0 means unassigned) and visibilityStates its visibility (1
     * shows the label only, 2 the buttons). Both run parallel to the measure list and are rebuilt
     * by replaceMeasures. roles stays null until replaceMeasures runs.
     */
    public class MeasureAdapter extends ArrayAdapter {
        private ArrayList measures;
        ArrayList roles;
        private ArrayList visibilityStates;
        /**
         * Taken from the fragment's activity when the adapter is constructed.
         */
        private SOAPOlapActivity   activity=(SOAPOlapActivity)getActivity();

        public MeasureAdapter(Context context,int textViewResourceId,ArrayList objects) {
            super(context,textViewResourceId,objects);
            measures=objects;
            visibilityStates=new ArrayList();
        }
        public Object  getItem(int position) {
            return(getMeasure(position));
        }

        
        /**
         * Switches one measure to showing its buttons. Neither this nor showAllItems notifies the
         * list, so the caller must redraw.
         */
        public void hideItem(int position) {
            visibilityStates.set(position,Integer.valueOf(2));
        }
        public void showAllItems() {
            for(int a=0;a<visibilityStates.size();a++) {
                visibilityStates.set(a,Integer.valueOf(1));
            }
        }
        /**
         * visibilityStates is cleared and refilled, so every new measure starts label-only.
         */
        public void replaceMeasures(ArrayList objects) {
            measures=objects;
            roles=new ArrayList();
            visibilityStates.clear();
            for(int a=0;a<measures.size();a++) {
                roles.add(Integer.valueOf(0));
                visibilityStates.add(Integer.valueOf(1));
            }
            this.notifyDataSetChanged();
        }
        public Measure getMeasure(int i) {
            return((Measure)measures.get(i));
        }
        @Override
        public int getCount() {
            return(measures.size());
        }
        /**
         * Rows are disabled as list items, so taps only reach the label and the buttons.
         */
        @Override
        public boolean isEnabled(int position) {
            return(false);
        }
        /**
         * Listeners for the label, row and column buttons are attached once per new row and find
         * the measure through the Integer position tags refreshed on every bind. The filter
         * listener is replaced on each bind because it holds the measure itself.
         */
        @Override
        public View getView(int position,View convertView,ViewGroup parent) {
            View  rowLayout=convertView;

            if(rowLayout==null) {
                rowLayout=getActivity().getLayoutInflater().inflate(R.layout.olap_list_item,null);
                ItemViewHolder   holder=new ItemViewHolder();

                holder.labelView=(TextView)rowLayout.findViewById(R.id.textItem);
                holder.rowButton=(OlapImageView )rowLayout.findViewById(R.id.rowBtn);
                holder.columnButton=(OlapImageView )rowLayout.findViewById(R.id.colBtn);
                holder.filterButton=(OlapImageView )rowLayout.findViewById(R.id.filterBtn);
                holder.labelView.setOnClickListener(new OlapGroupToggleClickListener(this));
                holder.rowButton.setOnClickListener(new OlapGroupSelectClickListener(this));
                holder.columnButton.setOnClickListener(new OlapGroupDeselectClickListener(this));
                rowLayout.setTag(holder);
            }
            ItemViewHolder   holder=(ItemViewHolder)rowLayout.getTag();
            holder.labelView.setTag(position);
            holder.columnButton.setTag(Integer.valueOf(position));
            holder.rowButton.setTag(Integer.valueOf(position));
            Measure    measure=(Measure)measures.get(position);
            int   roleInt=(Integer)roles.get(position);
            if(measure!=null) {
                holder.labelView.setText(measure.getName());
                // Role 0 shows the normal icons and any other role the off icons. The filter icon
                // also reflects whether the activity has a filter on the measure's unique name.
                if(roleInt==0) {
                    holder.rowButton.setBackgroundResource(R.drawable.ic_icon_olap_rows);
                    holder.columnButton.setBackgroundResource(R.drawable.ic_icon_olap_cols);
                    if(activity.hasFilter(measure.getUniqueName())==false) {
                        holder.filterButton.setBackgroundResource(R.drawable.ic_icon_olap_filter);
                    }
                    else {
                        holder.filterButton.setBackgroundResource(R.drawable.ic_icon_olap_has_filter);
                    }
                }
                else {
                    holder.rowButton.setBackgroundResource(R.drawable.ic_icon_olap_rows_off);
                    holder.columnButton.setBackgroundResource(R.drawable.ic_icon_olap_cols_off);
                    if(activity.hasFilter(measure.getUniqueName())==false) {
                        holder.filterButton.setBackgroundResource(R.drawable.ic_icon_olap_filter_off);
                    }
                    else {
                        holder.filterButton.setBackgroundResource(R.drawable.ic_icon_olap_has_filter_off);
                    }
                }
                holder.filterButton.setOnClickListener(new OlapFunctionInfoClickListener(this,measure));

                // Visibility 1 shows only the label, and any other value only the three buttons.
                if(((Integer)visibilityStates.get(position)).intValue()==1) {
                    holder.labelView.setVisibility(View.VISIBLE);
                    holder.rowButton.setVisibility(View.GONE);
                    holder.columnButton.setVisibility(View.GONE);
                    holder.filterButton.setVisibility(View.GONE);
                }
                else {
                    holder.labelView.setVisibility(View.GONE);
                    holder.rowButton.setVisibility(View.VISIBLE);
                    holder.columnButton.setVisibility(View.VISIBLE);
                    holder.filterButton.setVisibility(View.VISIBLE);
                }
            }
            return(rowLayout);
        }
        /**
         * Matches by display name, not by unique name, and returns the first matching position or
         * -1.
         */
        public int findPosition(OlapNode item) {

            String  name=item.getName();

            for(int a=0;a<measures.size();a++) {
                Measure  measure=(Measure)measures.get(a);
                if(name.equals(measure.getName())) {
                    return(a);
                }
            }
            return(-1);
        }
        public void setRole(int position,int role) {
            roles.set(position,role);
            this.notifyDataSetChanged();
        }
        /**
         * Does nothing before replaceMeasures has created roles. Otherwise every role returns to 0
         * and the list redraws.
         */
        public void clearRoles() {
            if(roles!=null) {
                roles.clear();
                for(int a=0;a<measures.size();a++) {
                    roles.add(Integer.valueOf(0));
                }
                this.notifyDataSetChanged();
            }
        }
    }
    /**
     * Callbacks the host activity must implement to place a measure or a member on the rows or the
     * columns.
     */
    public interface OlapSelectorListener {
        public void addMeasureToRows(Measure measure);
        public void addMeasureToCols(Measure measure);
        public void addLevelToRows(Member level);
        public void addLevelToCols(Member level);
    }
}
