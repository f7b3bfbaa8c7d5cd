/*
 * A View that charts an ExtendedResultSet by wrapping it in a ResultSetData model. Each onDraw
 * paints a gradient background, gets a renderer for the model from RenderFactory, then configures
 * it and draws the axes and series. A tap opens a list of chart types, preselecting the one
 * matching the model title, and ChartTypeListener writes the choice back as the title before
 * redrawing. A long press opens a legend: value steps with spectrum colours for a heatmap
 * renderer, otherwise the linked columns with series colours. Width and height come from
 * onSizeChanged, and the model stays null if building it throws SQLException.
 */
package talverix.android.jdbc.graphics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import talverix.android.apps.R;
import talverix.android.chart3.Axis;
import talverix.android.font.StringUtils;
import talverix.android.jdbc.data.ColumnMetadata;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.jdbc.graphics.render.ChartException;
import talverix.android.jdbc.graphics.render.ChartRenderer;
import talverix.android.jdbc.graphics.render.HeatmapRenderer;
import talverix.android.jdbc.graphics.render.RenderFactory;
import talverix.android.log.LogUtils2;

import java.sql.SQLException;
import java.util.ArrayList;

public class ResultSetChartView extends View implements View.OnClickListener, View.OnLongClickListener
{

    /**
     * Null when building ResultSetData failed; onClick checks for this.
     */
    protected ResultSetData model;

    protected Paint paint;

    /**
     * Cached by onSizeChanged and passed to the renderer on every draw.
     */
    protected int width;
    protected int height;
    protected Activity activity;

    /**
     * Legend adapter: each row shows labels[position] next to a swatch of colors[position %
     * colors.length], so colours repeat when there are more labels than colours.
     */
    private class SeriesAdapter extends ArrayAdapter {

        private ArrayList labels;
        int[] colors;

        public SeriesAdapter(Context context, int resource,
               ArrayList labels, int[] colors)
        {
            super(context, resource, labels);

            this.labels = labels;
            this.colors = colors;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            RelativeLayout panel = (RelativeLayout) convertView;

            // Rows are built once and reused through convertView; the code below relies on the
            // text view being child 0 and the swatch being child 1.
            if (panel == null)
            {
                int padding = (int) getResources().getDimension(R.dimen.common_5dp);
                // The swatch is a 30dp square, e.g. 60px at density 2.
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        30, activity.getResources().getDisplayMetrics());

                panel = new RelativeLayout(activity);
                panel.setPadding(2 * padding, padding, padding, padding);

                TextView textView = new TextView(activity);
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                View line = new View(activity);

                RelativeLayout.LayoutParams params1 =
                        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                panel.addView(textView, params1);

                RelativeLayout.LayoutParams params2 =
                        new RelativeLayout.LayoutParams(height, height);
                params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                panel.addView(line, params2);
            }

            TextView txt = ((TextView) panel.getChildAt(0));
            View line = panel.getChildAt(1);

            txt.setText((CharSequence) labels.get(position));

            line.setBackgroundColor(colors[position % colors.length]);
            return panel;
        }
    };

    public ResultSetChartView(Activity activity, ExtendedResultSet resultSet)
    {
        super(activity);
        this.activity = activity;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        setOnClickListener(this);
        setOnLongClickListener(this);

        try
        {
            // If the result set cannot be read, the error is shown and the model stays null.
            this.model = new ResultSetData(resultSet);
        }
        catch (SQLException e)
        {
            LogUtils2.showError(this.activity, "ResultSetChartView", e, true);
        }
    }

    public void setResultSet(ExtendedResultSet resultSet)
    {
        try
        {
            this.model = new ResultSetData(resultSet);
            // Redraws only when a new model was built; on failure the old model is kept.
            invalidate();
        }
        catch (SQLException e)
        {
            LogUtils2.showError(this.activity, "ResultSetChartView", e, true);
        }
    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight)
    {
        width = newWidth;
        height = newHeight;
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the full size the parent offers whatever the measure mode, so WRAP_CONTENT fills
        // the space just as MATCH_PARENT does.
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        this.setMeasuredDimension(parentWidth, parentHeight);
    }

    public void drawBackground(Canvas canvas)
    {
        // A vertical gradient that stays near-black from the top to 40% of the height, then blends
        // to dark gray at the bottom; CLAMP holds the end colours past the bounds.
        int[] pallete = new int[] {Color.rgb(5, 5, 5), Color.rgb(5, 5, 5), Color.parseColor("#FF272D33")};

        float[] positions = new float[]{0.0f, 0.4f, 1.0f};

        Shader g = new LinearGradient(0, 0, 0, canvas.getHeight(), pallete,
                positions, Shader.TileMode.CLAMP);

        paint.setShader(g);
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        try
        {
            drawBackground(canvas);

            // A new renderer is made from the current model on every draw.
            ChartRenderer render = RenderFactory.createRender(model);

            render.configure(model, activity.getResources().getDisplayMetrics(), width, height);
            render.drawAxes(activity, canvas);
            // Series are drawn after the axes so that they paint over the gridlines.
            render.drawSeries(activity, canvas);
        } catch (ChartException e)
        {
            e.printStackTrace();
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
        } catch (Exception e)
        {
            LogUtils2.logError(this, "onDraw", "Error drawing series", e);
        }
    }

    public void onClick(View view)
    {
        if (model == null)
        {
            return;
        }
        RenderFactory.ChartType[] types = RenderFactory.ChartType.values();
        String[] labels = new String[types.length];
        String[] values = new String[types.length];
        // Stays -1 when the title matches no type, so no item is preselected.
        int selected = -1;

        for (int i=0; i < types.length; i++)
        {
            RenderFactory.ChartType type = types[i];
            // Capitalised names are for display; the raw names are matched against the title,
            // ignoring case.
            labels[i] = StringUtils.capitalize(type.name());
            values[i] = type.name();
            if (model.getTitle().equalsIgnoreCase(values[i]))
            {
                selected = i;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Chart types").
            setSingleChoiceItems(labels, selected, new ChartTypeListener(this, types));
        builder.create().show();
    }


    @Override
    public boolean onLongClick(View view)
    {
        try
        {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            ArrayList items = new ArrayList();

            ArrayAdapter adapter = null;
            if (RenderFactory.createRender(model) instanceof HeatmapRenderer)
            {
                String[] pallete = ((HeatmapRenderer) RenderFactory.createRender(model)).getSpectrumColors();
                // Value labels run from getStart in getStep increments, and the loop's <= gives
                // getCount() + 1 labels.
                Axis yAxis = new Axis(model.getMinValue(), model.getMaxValue(), pallete.length);
                double value = yAxis.getStart();

                for (int i=0; i <= yAxis.getCount(); i++)
                {
                    items.add(String.valueOf(value));
                    value += yAxis.getStep();
                }
                int[] sPallete = new int[pallete.length];
                for (int i=0; i < pallete.length; i++)
                {
                    // parseColor throws IllegalArgumentException on an unrecognised string, which
                    // the catch below absorbs.
                    sPallete[i] = Color.parseColor(pallete[i].toUpperCase());
                }

                adapter = new SeriesAdapter(
                        activity,
                        android.R.layout.simple_list_item_1,
                        items,
                        sPallete);
            } else
            {
                ColumnMetadata metaInfo = model.getResultSet().getMetaInfo();

                // Metadata columns are 1-based, hence i + 1; only linked columns become series,
                // coloured in order from SERIES_COLORS.
                for (int i=0; i < metaInfo.getColumnCount(); i++)
                {
                    if (metaInfo.hasLink(i + 1))
                    {
                        items.add(metaInfo.getColumnLabel(i + 1));
                    }
                }

                adapter = new SeriesAdapter(
                        activity,
                        android.R.layout.simple_list_item_1,
                        items,
                        ChartRenderer.SERIES_COLORS);
            }

            builder.setTitle("Chart series").
                setAdapter(adapter, new NoOpClickListener(this));
            builder.create().show();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // Returning true consumes the long press, so the tap handler does not also run.
        return true;
    }

}
