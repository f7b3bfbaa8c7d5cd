/*
 * Shows system information as a list: onStart fetches a two-column array of rows from SystemInfo,
 * then binds an adapter that reads the fragment's rows field directly. A row whose first column is
 * null is drawn as a single bordered value. Any other row is drawn as key and value in equal
 * halves. Row views are recycled per view type, and each layout keeps its TextViews in a
 * ViewHolder stored as its tag.
 */
package talverix.android.apps.activity.info;

import android.app.Activity;
import android.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import talverix.android.apps.R;
import talverix.android.apps.util.SystemInfo;

/**
 * About fragment. It shows a list of system information rows
 *
 *
 */
public class AboutFragment extends ListFragment
{

 
  /**
   * Each row is read as [key, value], and a null key marks a value-only row. It is rebuilt on
   * every onStart.
   */
  private Object[][] rows;

 
  
  @Override
  public void onStart()
  {

    super.onStart();
    // Rows must be assigned before the adapter is set, because getCount and getView read this
    // field.
    rows = new SystemInfo(getActivity()).getSystemInfoRows();
    setListAdapter(new AboutAdapter(getActivity()));
  }

  /**
   * Adapter to show the system information rows. Rows without a key show
   * only the value with a border, the rest show key and value side by side
   * 
   *
   */
  class AboutAdapter extends BaseAdapter
  {

    private Activity activity;

   



    public AboutAdapter( Activity activity)
    {
      super();
      this.activity = activity;
    }

    /**
     * Always returns false
     * 
     */
    @Override
    public boolean isEmpty()
    {
      return false;
    }

    @Override
    public int getCount()
    {
      return rows.length;
    }

    @Override
    public Object getItem( int position )
    {
      return null;
    }

    @Override
    public long getItemId( int position )
    {
      // The position doubles as the id, since rows have no key of their own.
      return position;
    }

    @Override
    public int getItemViewType( int position )
    {
      // Type 0 is a value-only row and type 1 is a key/value row. The list reuses a convertView
      // only for a row of the same type, so getView can rely on the holder's layout.
      return rows[position][0] == null ? 0 : 1;
    }

    @Override
    public int getViewTypeCount()
    {
      // This must cover both values returned by getItemViewType, or recycled views could be handed
      // to the wrong row type.
      return 2;
    }

    /**
     * Fill view with the row's key and value
     */
    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
      LinearLayout ll = (LinearLayout)convertView;
 
      int type = getItemViewType(position);

      if ( ll == null )
      {
        ViewHolder vh = new ViewHolder();
        ll = new LinearLayout(activity);
        //value-only row
        if ( type == 0 )
        {
          vh.valueView = new TextView(activity);
          vh.valueView.setBackgroundResource(R.drawable.round_border_green);
          vh.valueView.setPadding(5, 5, 5, 5);
          ll.addView(vh.valueView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        }
        else
        {
          vh.valueView = new TextView(activity);
          vh.valueView.setBackgroundResource(R.drawable.round_border_green);
          vh.keyView = new TextView(activity);
          // A width of 0 with a weight of .5f gives the key and the value half the row each.
          ll.addView(vh.keyView, new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,.5f));
          ll.addView(vh.valueView, new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,.5f));
        }
        ll.setTag(vh);
      }
      // A recycled view carries the holder set when it was created, so only the texts and the
      // background need rebinding.
      final ViewHolder viewHolder = (ViewHolder)ll.getTag();

      // value-only row
      if ( type == 0 )
      {
        // String.valueOf shows a null value as the text "null" instead of throwing.
        viewHolder.valueView.setText(String.valueOf(rows[position][1]));
        viewHolder.valueView.setBackgroundResource(R.drawable.round_border_green);
      }
      else
      {
        // This clears the border set when the view was created, so on key/value rows the value has
        // a transparent background.
        viewHolder.valueView.setBackgroundResource(android.R.color.transparent);
        viewHolder.keyView.setText(String.valueOf(rows[position][0]));
        viewHolder.valueView.setText(String.valueOf(rows[position][1]));
      }

      return ll;
    }
  }

  /**
   * Aux data structure for about adapter
   * 
   *
   */
  class ViewHolder
  {
    public TextView keyView;

    public TextView valueView;

  }


}
