/*
 * Shows a list of info entries, each a String[] pair collected from the application's settings in
 * onStart. A pair whose first element is null becomes a full-width green header showing the second
 * element. Any other pair becomes a row split into equal halves, with the label on the left and
 * the value on the right.
 */
package talverix.android.activity.info;

import android.app.Activity;
import android.app.ListFragment;
import android.graphics.Color;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import talverix.android.apps.R;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;

import java.util.ArrayList;

public class InfoListFragment extends ListFragment
{
  /**
   * Replaced as a whole on each onStart; the adapter reads it live through the outer instance.
   */
  private ArrayList entries = new ArrayList ();


  @Override
  public void onStart ()
  {
    super.onStart ();

    mainApplication application = (mainApplication) getActivity().getApplicationContext();

    // On SettingNotFoundException the error is shown and entries keeps its earlier contents, which
    // are empty on the first start.
    try {
      entries = application.getSettings().collectInfo (false);
    } catch (Settings.SettingNotFoundException sne) {
      LogUtils2.showError (getActivity(), "Setting not dound", sne, false);
    }

    // A new adapter is set on every start so the list reflects the freshly collected entries.
    setListAdapter (new InfoListAdapter (getActivity ()));
  }

  class InfoListAdapter extends BaseAdapter {
    private Activity activity;

    public InfoListAdapter(Activity activity) {
      this.activity = activity;
    }

    /**
     * Always false, so the list never switches to an empty view, even when getCount is zero.
     */
    public boolean isEmpty() {
      return false;
    }

    public int getCount() {
      return entries.size();
    }

    /**
     * No item objects are exposed; getView builds rows straight from entries.
     */
    public Object getItem(int position) {
      return null;
    }

    public long getItemId(int position) {
      return position;
    }

    // indicates how many types of view we have
    public int getViewTypeCount()
    {
      return 2;
    }

    @Override
    public int getItemViewType (int position)
    {
      // Type 0 is a header (null first element) and type 1 is a label and value pair. Both stay
      // below getViewTypeCount, as ListView requires.
      return ((String[]) entries.get (position))[0] == null ? 0 : 1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
      LinearLayout res = (LinearLayout) convertView;

      int itemViewType      = getItemViewType(position);

      // ListView recycles views only within the same type, so a reused convertView already has the
      // layout built below for this itemViewType.
      if (res == null)
      {
        InfoRowHolder holder = new InfoRowHolder ();

        res = new LinearLayout (activity);

        if (itemViewType == 0)
        {
          holder.rightView = new TextView (activity);
          holder.rightView.setTextSize (TypedValue.COMPLEX_UNIT_PX, getResources ().getDimensionPixelSize (R.dimen.text_size_16));
          holder.rightView.setPadding(5, 5, 5, 5);

          LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
          lp.topMargin = 5;

          res.addView (holder.rightView, lp);
        }
        else {
          holder.rightView = new TextView (activity);
          holder.rightView.setTextSize (TypedValue.COMPLEX_UNIT_PX, getResources ().getDimensionPixelSize (R.dimen.text_size_14));

          holder.leftView = new TextView (activity);
          holder.leftView.setTextSize (TypedValue.COMPLEX_UNIT_PX, getResources ().getDimensionPixelSize (R.dimen.text_size_14));

          // Zero widths with weight 0.5 each give the label and the value half the row each.
          res.addView (holder.leftView,  new LinearLayout.LayoutParams (0,ViewGroup.LayoutParams.MATCH_PARENT, 0.5f));
          res.addView (holder.rightView, new LinearLayout.LayoutParams (0,ViewGroup.LayoutParams.MATCH_PARENT, 0.5f));
        }

        res.setTag (holder);
      }

      InfoRowHolder holder = (InfoRowHolder) res.getTag ();

      if (itemViewType == 0)
      {
        // For example, {null, "System"} gives a green header reading System. String.valueOf shows
        // a null value as the text null.
        holder.rightView.setText (String.valueOf(((String[]) entries.get (position))[1]));
        holder.rightView.setBackgroundColor (Color.parseColor("#2E7D32"));
      }
      else {
        holder.rightView.setBackgroundResource (android.R.color.transparent);
        holder.leftView.setText (String.valueOf(((String[]) entries.get (position))[0]));
        holder.rightView.setText (String.valueOf(((String[]) entries.get (position))[1]));
      }

      return res;
    }
  }

  class InfoRowHolder
  {
    public TextView leftView, rightView;
  }
}
