/*
 * Lists a route's steps, one row per RoadPoint, each row showing the instruction on the left and
 * the distance on the right. Both are rendered from HTML. Rows are built in code and reused
 * through a ViewHolder stored in each row's tag.
 */
package talverix.android.maps;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Adapter which displays routing steps (with distance travelled and point description-
 * html)  
 *
 */
public class StepAdapter extends BaseAdapter
{
    private Context context;
    private Route route;
    


    public StepAdapter( Context context, Route route )
    {
        this.context = context;
        this.route = route;
    }    
    
    @Override
    public int getCount()
    {
        // Reads the route live, so the count matches the Route's steps at the time of each call.
        return route.getStepCount();
    }

    public RoadPoint getStep(int position)
    {
        return route.getStep(position);
    }
    
    @Override
    public Object getItem(int position)
    {
        return getStep(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Steps have no ids of their own, so the position serves as the id.
        return position;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        // A recycled row already holds its two TextViews in its tag, so only new rows build views.
        LinearLayout wrapper = (LinearLayout) convertView;
        ViewHolder holder;
        if (wrapper==null)
        {
            wrapper = new LinearLayout(context);
            wrapper.setPadding(5,5,5,5);
            wrapper.setBackgroundColor(Color.BLACK);
            wrapper.setOrientation(LinearLayout.HORIZONTAL);
            TextView title = new TextView(context);
            TextView detail = new TextView(context);
            detail.setGravity(Gravity.RIGHT);
            // Zero widths with weights 0.7 and 0.3 split the row width 70/30 between instruction
            // and distance.
            wrapper.addView(title,new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,0.7f));
            wrapper.addView(detail,new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,0.3f));
            holder = new ViewHolder();
            holder.title = title;
            holder.detail = detail;
            wrapper.setTag( holder );
        }
        else
        {
            holder = (ViewHolder) wrapper.getTag();
        }

        RoadPoint step = getStep( position );
        // Both texts are parsed as HTML, since the parser stores the instruction markup unchanged.
        holder.title.setText(Html.fromHtml(step.instruction));
        holder.detail.setText(Html.fromHtml(step.distance));

        return wrapper;
    }
    
    static class ViewHolder
    {
        public TextView title;
        public TextView detail;
    }
}
