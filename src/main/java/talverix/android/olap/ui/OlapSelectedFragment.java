/*
 * Shows the OLAP items chosen for rows and columns as two lists, each backed by an OlapItemAdapter
 * over a list that the hosting SOAPOlapActivity provides. The host must implement
 * OnDeleteOlapObjectListener, and it hears about each item removed through a row's delete button.
 * Each row is collapsed (name only) or expanded (delete, move, filter, aggregate and sort
 * buttons). A per-position state list beside the items decides which form is drawn. The host
 * drives the rest through public calls that add items, read items or unique names, apply sort
 * orders, swap the two lists, clear them or redraw them. These calls need the views set up in
 * onViewCreated.
 */
package talverix.android.olap.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import talverix.android.activity.soap.SOAPOlapActivity;
import talverix.android.market.R;
import talverix.android.olap.OlapNode;

import java.util.ArrayList;
import java.util.HashMap;

public class OlapSelectedFragment extends Fragment
  {
    // states of a row in the item adapter
    static final int VIEW_COLLAPSED = 1;
    static final int VIEW_EXPANDED = 2;

    /**
     * Set in onViewCreated; the row and column methods below dereference them, so they work only
     * once the view exists.
     */
    EditableView rowsView;
    EditableView columnsView;

    /**
     * List view class named in the layout, so the layout's olapRows and olapCols can be cast to
     * it; it expects an OlapItemAdapter.
     */
    public static class EditableView  extends ListView
      {
        public EditableView(Context context, AttributeSet attrs)
          {
            super(context, attrs);
          }

        /**
         * Duplicates, judged by equals, are skipped by the adapter, so calling this twice with the
         * same node adds one row.
         */
        public void addItem(OlapNode item)
          {
            ((OlapItemAdapter) getAdapter()).addItem(item);
            // force refresh
            invalidateViews();
          }

      }

// Container Activity must implement this interface
    public interface OnDeleteOlapObjectListener
      {
        /**
         * Receives the node after it has been removed from its list and reset.
         */
        public void onOlapObjectDeleted(talverix.android.olap.OlapNode item);
      }

    @Override
    public void onSaveInstanceState(Bundle outState)
      {
        super.onSaveInstanceState(outState);
        // Runs after the saved state is written and marks the fragment as visible to the user.
        setUserVisibleHint(true);
      }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
      {
        // getView returns the view inflated in onCreateView, so it holds the two list views.
        View frag = getView();
        rowsView = (EditableView) frag.findViewById(R.id.olapRows);
        columnsView = (EditableView) frag.findViewById(R.id.olapCols);
        // The host must be a SOAPOlapActivity, or this cast throws ClassCastException.
        SOAPOlapActivity a = (SOAPOlapActivity)getActivity();
        ArrayList rows = a.getRows();
        ArrayList cols = a.getColumns();
        // A null list from the host becomes a fresh empty list; otherwise the adapter edits the
        // host's list in place.
        rowsView.setAdapter(new OlapItemAdapter(getActivity(), R.layout.olap_list_used, rows == null?new ArrayList():rows));
        columnsView.setAdapter(new OlapItemAdapter(getActivity(), R.layout.olap_list_used, cols == null?new ArrayList():cols));

        // Each list gets its own scroll listener, built with a reference to this fragment.
        rowsView.setOnScrollListener(new RowsScrollListener(this));
        columnsView.setOnScrollListener(new ColumnsScrollListener(this));
      }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
      {
        // Inflate the layout for this fragment
        return container == null ? null : inflater.inflate(R.layout.olap_selected, container, false);
      }

    /**
     * The host activity as a delete listener, set in onAttach and called from removeItem.
     */
    OnDeleteOlapObjectListener l;

    /**
     * Fails fast when the host does not implement the listener, rethrowing with a message that
     * names the activity.
     */
    @Override
    public void onAttach(Activity activity)
      {
        super.onAttach(activity);
        try
          {
            l = (OnDeleteOlapObjectListener) activity;
          }
        catch (ClassCastException e)
          {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement OnDeleteOlapObjectListener");
          }
      }

    public static OlapSelectedFragment newInstance()
      {
        return new OlapSelectedFragment();
      }

    public void addToRows(OlapNode item)
      {
        rowsView.addItem(item);
      }

    public void addToColumns(OlapNode item)
      {
        columnsView.addItem(item);
      }

    /**
     * Returns the adapter's own list, so changing it changes the rows shown.
     */
    public ArrayList getRowItems()
      {
        return ((OlapItemAdapter) rowsView.getAdapter()).getItems();
      }

    public ArrayList getColumnItems()
      {
        return ((OlapItemAdapter) columnsView.getAdapter()).getItems();
      }

    /**
     * Collects unique names in display order, for example "[Region.Area].[North]" followed by
     * "[Measures].[Sales]".
     */
    public ArrayList getRowNames()
      {
        ArrayList rnames = new ArrayList();
        ArrayList items = ((OlapItemAdapter) rowsView.getAdapter()).getItems();
        for (Object item : items)
          rnames.add(((OlapNode) item).getUniqueName());
        return rnames;
      }

    /**
     * The map is keyed by unique name with Integer sort orders, and both lists read the same map.
     */
    public void applyFlags(HashMap flags)
      {
        ((OlapItemAdapter) columnsView.getAdapter()).applyAggregates(flags);
        ((OlapItemAdapter) rowsView.getAdapter()).applyAggregates(flags);
      }

    public ArrayList getColumnNames()
      {
        ArrayList items = ((OlapItemAdapter) columnsView.getAdapter()).getItems();
        ArrayList cnames = new ArrayList();
        if (items != null)
          for (Object item : items)
            cnames.add(((OlapNode) item).getUniqueName());
        return cnames;
      }

    /**
     * Swaps the adapters, so each list of items and its expanded states move across together;
     * afterwards getRowItems returns what had been the column items.
     */
    public void swapRowsAndColumns()
      {
        OlapItemAdapter a = ((OlapItemAdapter) columnsView.getAdapter());
        columnsView.setAdapter(rowsView.getAdapter());
        rowsView.setAdapter(a);
      }

    /**
     * Each node is reset before both lists are emptied, so removed nodes don't keep used marks,
     * flags or sort orders.
     */
    public void clearSelection()
      {
        ((OlapItemAdapter) columnsView.getAdapter()).clearItems();
        ((OlapItemAdapter) rowsView.getAdapter()).clearItems();
      }

    /**
     * Redraws both lists after node state changes, such as filter, used or sort, that the adapters
     * cannot detect themselves.
     */
    public void refreshViews()
      {
        ((OlapItemAdapter) rowsView.getAdapter()).notifyDataSetChanged();
        ((OlapItemAdapter) columnsView.getAdapter()).notifyDataSetChanged();
      }

    /**
     * Caches a row's child views so getView looks them up once per inflated row rather than on
     * every bind.
     */
    private class ViewHolder
      {
        public TextView nameView;
        public ImageView deleteButton;
        public ImageView upButton;
        public ImageView downButton;
        public ImageView filterButton;
        public ImageView sigmaButton;
        public ImageView sortButton;
      }

    /**
     * Adapter over one list of OlapNode items. viewStates holds one entry per position,
     * VIEW_COLLAPSED or VIEW_EXPANDED, and getView uses it to choose how the row is drawn.
     */
    class OlapItemAdapter extends ArrayAdapter
      {

        ArrayList items;
        /**
         * Host activity, used in getView to check whether an item has a filter.
         */
        SOAPOlapActivity SOAPOlap;

        public OlapItemAdapter(Context context, int simpleListItem, ArrayList items)
          {
            super(context, simpleListItem, items);
            this.items = items;
            SOAPOlap = (SOAPOlapActivity) getActivity();
            // One collapsed entry per starting item, so the entries line up with items by
            // position.
            viewStates = new ArrayList<Integer>();
            for (int p = 0; p < items.size(); p++)
              viewStates.add(VIEW_COLLAPSED);
          }

        /**
         * resetViewStates collapses every state entry but does not shrink the state list.
         */
        public void clearItems()
          {
            for (Object item : items)
              ((OlapNode) item).reset();
            items.clear();
            resetViewStates();
            notifyDataSetChanged();
          }

        public ArrayList getItems()
          {
            return items;
          }

        private ArrayList viewStates;

        public void resetViewStates()
          {
            for (int i = 0; i < viewStates.size(); i++)
              viewStates.set(i, VIEW_COLLAPSED);
          }

        /**
         * Only marks the state; the row changes once the list is redrawn, for example through
         * notifyDataSetChanged.
         */
        public void setExpanded(int position)
          {
            viewStates.set(position, VIEW_EXPANDED);
          }

        /**
         * Despite the method name, this sets only sort orders. Example: with
         * {"[Measures].[Sales]"=2}, the Sales measure gets 2 (sort down icon) and every other item
         * gets 0.
         */
        public void applyAggregates(HashMap flags)
          {
            // apply the sort order given for each item, 0 when the item is not listed
            for (Object oitem : items)
              {
                OlapNode item = (OlapNode) oitem;
                String uniqueName = item.getUniqueName();
                if (flags.containsKey(uniqueName))
                  item.setSortOrder((Integer) flags.get(uniqueName));
                else
                  item.setSortOrder(0);
              }
          }

        /**
         * Adds the item and a collapsed state together, which keeps the two lists in step.
         */
        public void addItem(OlapNode item)
          {
            if (!items.contains(item))
              {
                items.add(item);
                viewStates.add(VIEW_COLLAPSED);
                notifyDataSetChanged();
              }
          }

        /**
         * Item and state leave together so positions stay aligned; the listener is told last,
         * after the node has been reset and the list has been redrawn.
         */
        public void removeItem(int position)
          {
            OlapNode item = (OlapNode) items.remove(position);
            viewStates.remove(position);
            item.reset();
            notifyDataSetChanged();
            l.onOlapObjectDeleted(item);
          }

        /**
         * Rows are never selectable as list items, so taps reach only the click listeners on the
         * row's child views.
         */
        @Override
        public boolean isEnabled(int position)
          {
            return false;
          }

        @Override
        public int getCount()
          {
            return items.size();
          }

        @Override
        public int getViewTypeCount()
          {
            return 1;
          }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
          {
            // check if the view already exists
            // if so, no need to inflate and findViewById again!
            LinearLayout resultView = (LinearLayout) convertView;

            // A new row is inflated only when no recycled view is passed in; its holder and click
            // listeners are set up once and kept as a tag.
            if (resultView == null)
              {
                // Inflate a new view and setup the view
                LayoutInflater inflater = getActivity().getLayoutInflater();
                resultView = (LinearLayout) inflater.inflate(R.layout.olap_list_used, null);

                ViewHolder holder = new ViewHolder();
                holder.nameView = (TextView) resultView.findViewById(R.id.textItem);
                holder.deleteButton = (ImageView) resultView.findViewById(R.id.delBtn);
                holder.upButton = (ImageView) resultView.findViewById(R.id.upBtn);
                holder.downButton = (ImageView) resultView.findViewById(R.id.downBtn);
                holder.filterButton = (ImageView) resultView.findViewById(R.id.filterBtn);
                holder.sigmaButton = (ImageView) resultView.findViewById(R.id.sigmaBtn);
                holder.sortButton = (ImageView) resultView.findViewById(R.id.sortdirBtn);

                // Each listener gets this adapter and reads the clicked row's position from the
                // tag set below.
                holder.nameView.setOnClickListener(new SelectedItemClickListener(this));
                holder.deleteButton.setOnClickListener(new RemoveItemClickListener(this));
                holder.upButton.setOnClickListener(new MoveUpClickListener(this));
                holder.downButton.setOnClickListener(new MoveDownClickListener(this));
                holder.filterButton.setOnClickListener(new OlapSelectedItemClickListener(this));
                holder.sigmaButton.setOnClickListener(new OlapSelectedFunctionsClickListener(this));
                holder.sortButton.setOnClickListener(new OlapSortClickListener(this));

                resultView.setTag(R.id.OLAP_TAG_VIEW_HOLDER, holder);
              }
            // update the view
            ViewHolder holder = (ViewHolder) resultView.getTag(R.id.OLAP_TAG_VIEW_HOLDER);

            // Positions are rewritten on every bind because a recycled row may now show a
            // different item.
            holder.nameView.setTag(R.id.OLAP_TAG_VIEW_POSITION, position);
            holder.deleteButton.setTag(R.id.OLAP_TAG_VIEW_POSITION, position);
            holder.upButton.setTag(R.id.OLAP_TAG_VIEW_POSITION, position);
            holder.downButton.setTag(R.id.OLAP_TAG_VIEW_POSITION, position);
            holder.filterButton.setTag(R.id.OLAP_TAG_VIEW_POSITION, position);
            holder.sigmaButton.setTag(R.id.OLAP_TAG_VIEW_POSITION, position);
            holder.sortButton.setTag(R.id.OLAP_TAG_VIEW_POSITION, position);

            OlapNode m = (OlapNode) items.get(position);

            // change displayed buttons based on filter, aggregate and sort status
            holder.filterButton.setBackgroundResource(SOAPOlap.hasFilter(m.getUniqueName()) ? R.drawable.ic_icon_olap_has_filter : R.drawable.ic_icon_olap_filter);
            // Only terminal nodes get their sigma icon set here, chosen by isUsed.
            if (m.isTerminal())
              {
                holder.sigmaButton.setBackgroundResource(m.isUsed() ? R.drawable.ic_icon_olap_sigma : R.drawable.ic_icon_olap_sigma_off);
              }
            // 1 shows the sort up icon, 2 the sort down icon, and any other value the no-sort
            // icon.
            int sortOrder = m.getSortOrder();
            if (sortOrder == 1)
              {
                holder.sortButton.setBackgroundResource(R.drawable.ic_icon_olap_sort_up);
              }
            else if (sortOrder == 2)
              {
                holder.sortButton.setBackgroundResource(R.drawable.ic_icon_olap_sort_down);
              }
            else
              {
                holder.sortButton.setBackgroundResource(R.drawable.ic_icon_olap_sort_none);
              }

            holder.nameView.setText(m.getName());

            // Keeps the row's child views from taking focus.
            resultView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

            // Collapsed rows show only the name; expanded rows hide the name and show the
            // controls.
            if (((Integer) viewStates.get(position)).intValue() == VIEW_COLLAPSED)
              {
                holder.nameView.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.GONE);
                holder.upButton.setVisibility(View.GONE);
                holder.downButton.setVisibility(View.GONE);
                holder.filterButton.setVisibility(View.GONE);
                holder.sigmaButton.setVisibility(View.GONE);
                holder.sortButton.setVisibility(View.GONE);
              }
            else
              {
                holder.nameView.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.filterButton.setVisibility(View.VISIBLE);
                holder.sigmaButton.setVisibility(View.VISIBLE);
                holder.sortButton.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the button's space in the row, so the first row has no up button
                // and the last row has no down button without the other buttons shifting.
                holder.upButton.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
                holder.downButton.setVisibility(position == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
              }
            return resultView;
          }
      }
  }
