/*
 * Shows a result set as a bubble chart. start pushes the result set onto the application object
 * and opens the activity; onCreate peeks it, and onDestroy pops it only when the activity is
 * finishing. BubbleView scans the rows once to find the axis ranges and the radius scale, then
 * each onDraw lays out the plot area, draws the axes and draws one bubble per row, recording each
 * bubble's hit circle. AxisSelector rewrites the shared 1-based column index fields and then
 * recomputes the view's ranges. When the result set has exactly three columns, rows are drawn as
 * small fixed squares, with no radius or label column and no axis menu.
 */
package talverix.android.activity.renders;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import talverix.android.chart3.Axis;
import talverix.android.font.FontUtils;
import talverix.android.jdbc.data.ColumnMetadata;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.jdbc.data.LegendEntry;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.market.R;
import talverix.android.trends.dialog.TrendsMenus;
import talverix.android.util.device.DeviceInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

public class RenderChannelBubblesActivity extends Activity {

    private BubbleView chartView = null;
	private ExtendedResultSet resultSet;

    private DeviceInfo dataHelper;
    private mainApplication app;
    private String title;
    /**
     * These are 1-based column indices, read by BubbleView on every scan and draw and rewritten by
     * AxisSelector.applySelection. The defaults map columns 1 to 4 to x, y, radius and label.
     */
    private int xColumn = 1, yColumn = 2, radiusColumn = 3, labelColumn =4;
    /**
     * Set once in onCreate. When true, every radius counts as 1, rows are drawn as squares, column
     * 3 drives the colour, and the change-axis menu item is not added.
     */
    private boolean hasThreeColumns;
    
    private Activity activity;

    /**
     * The result set travels through the application object, not the intent. onCreate only peeks
     * it and onDestroy pops it, so each start pairs with one pop when that activity finishes.
     */
    public static void start(Activity activity, String title, ExtendedResultSet resultSet) {
        Intent intent = new Intent(activity, RenderChannelBubblesActivity.class);
        intent.putExtra("title", title);
        ((mainApplication) activity.getApplicationContext()).pushResultSet(resultSet);

        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        title = extras.getString("title");
        activity = this;

        app = (mainApplication) getApplicationContext();
        dataHelper = app.getSettings();

        // On a cold restart the pushed result set is not read, and onDestroy checks the same flag
        // so that it does not pop.
        if (app.isColdRestart()) {
            finish();
        } else {
            setTitle(title);

            resultSet = app.peekResultSet();
            // If there are only three columns, we keep it simple
            hasThreeColumns = resultSet.getMetaInfo().getColumnCount() == 3;
            
            // Fewer than three columns cannot supply x, y and a third value, so the activity
            // closes before any view is built.
            if (resultSet.getMetaInfo().getColumnCount() < 3) {
            	LogUtils2.showError(this, "Missing columns in ResultSet. Found [" + resultSet.getMetaInfo().getColumnCount() +  "] columns. Bubbles chart needs at least 4 columns", new Exception());
                finish();               
                return;
            }
            
            Configuration config = getResources().getConfiguration();
            // Only large screens in landscape get the LinearLayout wrapper; every other size and
            // orientation sets the bare view.
            switch (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
                case Configuration.SCREENLAYOUT_SIZE_LARGE:
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                        showChartLandscape();
                    }else{
                        showChart();
                    }
                    break;
                default:
                    showChart();
                    break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only logs. The content view chosen in onCreate stays, and onDraw recomputes the plot
        // geometry from the current view size.
        super.onConfigurationChanged(newConfig);
        LogUtils2.logDebug(this, "onConfigurationChanged", "Configuration changed");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Popping only when finishing keeps the result set on the application stack for destroys
        // that are not the end of this activity.
        if (!app.isColdRestart() && isFinishing()) app.popResultSetAndCloseIfNeed(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 2 is the legend and id 1 is the axis chooser; onOptionsItemSelected switches on
        // these ids.
        menu.add(Menu.NONE, 2, 0, R.string.menu_bubble_show_legend);
        if (!hasThreeColumns)
        	menu.add(1, 1, 0, R.string.menu_bubble_change_axis);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1: {
            	// The selector is handed to RefreshClickListener, so the Ok button can read the
            	// same spinners that the dialog shows.
            	AxisSelector axisSelector = new AxisSelector(this);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				
				builder
					.setTitle("Choose axis")
					.setView(axisSelector)
					.setPositiveButton("Ok", new RefreshClickListener(this, axisSelector))
					.setNegativeButton("Cancel", null);

				builder.create().show();
                break;
            }
                   
            case 2:
            	TrendsMenus.showAllColumnLegends(this, resultSet);
                break;
            case android.R.id.home:
            	// Up navigation goes through onBackPressed, so it plays the same slide-out
            	// animation.
            	onBackPressed();
            	return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Renders chart in portrait mode
     */
    private void showChart(){
        try{
            // An existing view is reused, so its computed ranges and bubble list survive a second
            // call.
            if (null == chartView){
                chartView = new BubbleView(this);
            }
            setContentView(chartView);
        }catch (Exception ex){
            LogUtils2.showError(activity, "__display",  ex, false);
        }
    }

    /**
     * Renders chart in landscape mode
     */
    private void showChartLandscape(){
        try{
            if (null == chartView){
                chartView = new BubbleView(this);
            }
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.LEFT);
            
            // The wrapper is horizontal with one child filling it, so the chart takes the whole
            // screen here as well.
            linearLayout.addView(chartView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            setContentView(linearLayout);
        }catch (Exception ex){
            LogUtils2.showError(activity, "__display", ex, false);
        }
    }

	public class BubbleView extends View {


		/**
		 * Example: a largest radius value of 16 gives radiusScale 4 and radiusFactor 0.25.
		 * sqrt(16) times 0.25 is 1, so the largest row gets exactly the maximum pixel radius.
		 */
		private float radiusScale; /* is sqrt of maximum radius */
		
		private float radiusFactor; /* is 1/radiusScale */
		/**
		 * Both are recomputed in every onDraw from the current view size, so they are only valid
		 * during and after a draw.
		 */
		private float plotWidth, plotHeight; /* Size of the area where bubbles can be drawn */
		private float originX, originY; /* This is minimum X and Y, mapped to view coordinates */
		private float xScale, yScale; /* These values represent the number of pixels per unit in each coordinate */
		/**
		 * These are resource dimensions in pixels, used as margins around the plot and between
		 * titles and tick labels.
		 */
		private float padding = getResources().getDimension(talverix.android.apps.R.dimen.common_10dp);
		private float spacing = getResources().getDimension(R.dimen.common_4dp);
		private float labelTextSize, headerTextSize, yLabelWidth;
		private Rect textBounds = new Rect();
		private Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG), 
				textPaint = new Paint(Paint.ANTI_ALIAS_FLAG), 
				bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		private Axis xRange, yRange;
		GestureDetector gestureDetector;
		private int viewWidth, viewHeight;
		/**
		 * This list starts null and is filled on the first drawBubbles. It holds one hit circle
		 * per drawn bubble in row order, and TapListener searches it.
		 */
		private ArrayList bubbles;
		
		public BubbleView(Context context) {
			super(context);

			axisPaint.setColor(Color.WHITE);
			axisPaint.setStyle(Paint.Style.STROKE);
			axisPaint.setStrokeWidth(2);
			
			labelTextSize = getResources().getDimensionPixelSize(talverix.android.apps.R.dimen.text_size_12);
			headerTextSize =getResources().getDimensionPixelSize(talverix.android.apps.R.dimen.text_size_12);
			yLabelWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 60, getResources().getDisplayMetrics());
			
			// If the scan fails, xRange stays null and onDraw returns early, so the view draws
			// nothing instead of crashing.
			try {
				computeRanges();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			

			gestureDetector = new GestureDetector(context, new TapListener());
			setOnTouchListener(new BubbleTouchListener(this, RenderChannelBubblesActivity.this));
		}

		private void computeRanges() throws SQLException {
			float minX, minY, maxX, maxY;
			float maxRadius;
			float mean = 0; /* Welford's mean accumulator */
			float M2 = 0; /* Welford's M2 accumulator */
			float delta;
			int count = 0;
			
			// Seeds min and max from the first row so the loop's comparisons start from real data.
			// beforeFirst then rewinds, so the loop visits that row again.
			resultSet.next();
			minX = maxX = resultSet.getFloat(xColumn);
			minY = maxY = resultSet.getFloat(yColumn);
			// In three-column mode every radius is 1, so maxRadius is 1 and radiusScale and
			// radiusFactor are both 1.
			maxRadius = hasThreeColumns ? 1 : resultSet.getFloat(radiusColumn);
			resultSet.beforeFirst();

			while (resultSet.next()) {
				float x, y, radius;

				x = resultSet.getFloat(xColumn);
				if (x < minX)
					minX = x;
				else if (x > maxX)
					maxX = x;
				
				y = resultSet.getFloat(yColumn);
				if (y < minY)
					minY = y;
				else if (y > maxY)
					maxY = y;
				
				radius = (hasThreeColumns ? 1 : resultSet.getFloat(radiusColumn));
				
				count++;
				delta = radius - mean;
				mean += delta / count;
				M2 += delta * (radius - mean);
				
				if (radius > maxRadius)
					maxRadius = radius;
			}
			
			xRange = new Axis(minX, maxX);
			yRange = new Axis(minY, maxY);
			radiusScale = (float) Math.sqrt(maxRadius);
			radiusFactor = 1/radiusScale;
		}

		/**
		 * Lays out the plot area and draws axes and bubbles
		 */
		@Override 
		protected void onDraw(Canvas canvas) {
			// Ranges are null when computeRanges threw; nothing is drawn in that case.
			if (xRange == null || yRange == null)
				return;
			try {
				viewWidth = getWidth();
				viewHeight = getHeight();

				textPaint.setTextSize(labelTextSize);

				float xtw = textPaint.measureText(String.valueOf(xRange
						.getEnd())) * 1.15f;

				// Width of the largest y value as text plus 15%, used as room for the
				// right-aligned y tick labels.
				float ytw = textPaint.measureText(String.valueOf(yRange
						.getEnd()));
				ytw *= 1.15f; // y-axis text width, plus 15%

				String label = resultSet.getMetaInfo().getColumnLabel(xColumn);
				textPaint.setTextSize(headerTextSize);
				textPaint.getTextBounds(label, 0, label.length(), textBounds);

				// The left margin holds the rotated y title (its height), the tick labels and the
				// gaps. Example: ytw 40, padding 10, title height 12, spacing 4 gives originX 40 +
				// 26 + 4 = 70.
				originX = ytw + (padding + textBounds.height() + spacing) + spacing; 

				plotWidth = viewWidth - (originX + padding);

				label = resultSet.getMetaInfo().getColumnLabel(yColumn);
				textPaint.getTextBounds(label, 0, label.length(), textBounds);

				// The bottom band holds the x title and the tick labels, two text heights plus two
				// gaps. Example: padding 10, height 12, spacing 4 gives 42, so originY is
				// viewHeight - 42.
				float xAxisHeight = padding + textBounds.height() * 2 + spacing * 2;

				originY = viewHeight - xAxisHeight;

				plotHeight = viewHeight - (xAxisHeight + padding);

				// Pixels per data unit, so a value v maps to originX + (v - start) * xScale.
				// yScale is applied upward from originY.
				xScale = (float) (plotWidth / xRange.getRange());
				yScale = (float) (plotHeight / yRange.getRange());

				// The background is drawn first, then the axes, then the bubbles, so bubbles sit
				// above the axis lines.
				canvas.drawColor(getResources().getColor(android.R.color.background_dark));
				drawAxes(canvas);
				drawBubbles(canvas);
			} catch (SQLException e) {
				LogUtils2.showError(RenderChannelBubblesActivity.this, "onDraw", e, true);
			}
		}

		/**
		 * Draws the bubbles on the chart based on the data
		 * 
		 * @param canvas
		 * @throws SQLException
		 */
		private void drawBubbles(Canvas canvas) throws SQLException {
			float x, y, bubbleRadius = 0; /* x and y are view coordinates, bubbleRadius is multiple of radiusFactor */
			double radius, value;
			int color, gradCenterColor = Color.argb(229, 225, 225, 225), gradEdgeColor = Color.argb(153, 0, 0, 0);
			String label = "";
			float[] gradPositions = new float[] {0.0f, 1.0f};
			Bubble bubble = null;
			LegendEntry[] legend;
			int categoryColumn;
			int index;
			
			bubblePaint.setColor(Color.parseColor("#90CAF9"));
			
			// reset clears the size, colour and alignment left by drawAxes. The typeface is set
			// again below, and fitTextSize sets each label's size.
			textPaint.reset();
			
			int[] gradColors = new int[] {gradCenterColor, gradEdgeColor};
			float xStart = (float) xRange.getStart();
			float yStart = (float) yRange.getStart();
			
			// Maximum bubble radius shrinks with the number of rows as n^-0.1
			float maxRadius = Math.abs(Math.min(plotWidth, plotHeight) * (float) Math.pow(resultSet.getRowCount(), -0.1f)/6);

			// A bubble's pixel radius is sqrt(value) * radiusFactor * maxRadius. The largest value
			// reaches maxRadius, and area stays proportional to the value.
			float pixelFactor = radiusFactor * maxRadius;
			
			// The list is cleared each draw, so hit circles match only what the latest draw put on
			// screen.
			if (bubbles == null)
				bubbles = new ArrayList(resultSet.getRowCount());
			else
				bubbles.clear();
			
			// The cursor is left after the last row by computeRanges, an earlier draw or a tap
			// lookup, so it must be rewound.
			resultSet.beforeFirst();

			ColumnMetadata columns = resultSet.getMetaInfo();
			// index counts every row, including skipped ones, so a Bubble's index stays a valid
			// argument for resultSet.absolute.
			index = 1; /* 1-based indexing for accessing ResultSet values */
			
			// In three-column mode the third column picks the colour; otherwise the label column
			// does.
			categoryColumn = hasThreeColumns ? radiusColumn : labelColumn;
			
			textPaint.setTypeface(FontUtils.loadTypeface(RenderChannelBubblesActivity.this, "RobotoCondensed-Regular"));
			
			while(resultSet.next()) {
				x = originX + (resultSet.getFloat(xColumn) - xStart) * xScale;
				y = originY - (resultSet.getFloat(yColumn) - yStart) * yScale;
				radius = hasThreeColumns ? 1 : resultSet.getFloat(radiusColumn);
				
				/* Don't draw anything if radius is zero */
				if (radius > 0) {
					// Only full bubbles get a hit circle and a label; squares in three-column mode
					// are not added to the list.
					if (!hasThreeColumns) {
						/* Scale to keep the area density the same everywhere */
						bubbleRadius = (float) Math.sqrt(Math.abs(radius)) * pixelFactor;
						label = resultSet.getString(labelColumn);
						bubble = new Bubble(x, y, bubbleRadius, index);
						bubbles.add(bubble);
					}
					
					color = Color.BLUE;

				// The labelled break leaves the whole lookup at the first matching entry. Entries
				// are tested in array order on the half-open range [min, max), and no match keeps
				// the blue default.
				legend_label:	
					if (columns.hasRangeStyle(categoryColumn)) {
						legend = columns.getRangeStyles(categoryColumn);

						if (legend != null) {
							// The value tested against the ranges comes from the column that
							// resolveLink returns for the category column.
							int valueColumn = columns.resolveLink(categoryColumn);
							value = resultSet.getFloat(valueColumn);
							
							/* iterate through the legends entries */
							for (int i = 0; i < legend.length; i++) {
								if (legend[i].getMin() <= value && value < legend[i].getMax()) {
									color = legend[i].getBgColor();
									
									break legend_label;
								}
							}
						}
					}
						
					/* Check whether we draw bubbles or small squares */
					if (!hasThreeColumns) {
						// The previous row left a gradient shader on the paint, so it is cleared
						// before the solid fill. A radial gradient whose centre is shifted up and
						// left by 15% of the radius is then drawn over the fill.
						bubblePaint.setShader(null);
						bubblePaint.setColor(color);
						canvas.drawCircle(x, y, bubbleRadius, bubblePaint);
						bubblePaint.setShader(new RadialGradient(x + 0.15f * bubbleRadius, y - 0.15f * bubbleRadius, bubbleRadius, gradColors, gradPositions, Shader.TileMode.CLAMP));
						canvas.drawCircle(x, y, bubbleRadius, bubblePaint);
						// The text size is fitted to 1.75 radii of width, and the label is centred
						// horizontally with its baseline at the bubble centre.
						FontUtils.fitTextSize(textPaint, 1.75f * bubbleRadius, label);
						textPaint.setTextAlign(Paint.Align.CENTER);
						canvas.drawText(label, x, y, textPaint);
					} else {
						bubblePaint.setColor(color);
						// The square is 6 px wide, centred on the point, and has a fixed size
						// regardless of any value.
						canvas.drawRect(x - 3, y - 3, x + 3, y + 3, bubblePaint);
					}
				}
				
				index++;
			}
		}
		
		/*
		 * Draws axes
		 */
		private void drawAxes(Canvas canvas) {
			Path path = new Path();
			float tx = originX;
			float step, scaleStep;

			ColumnMetadata columns = resultSet.getMetaInfo();

			textPaint.setColor(Color.WHITE);
			textPaint.setTypeface(Typeface.DEFAULT);
			
			// Horizontal axis
			path.moveTo(originX, originY);
			// Both axes start at the plot origin. The horizontal axis runs to the right padding,
			// and the vertical axis runs up to the top padding.
			path.lineTo(viewWidth - padding, originY);

			canvas.drawPath(path, axisPaint);
			
			path.reset();

			// Vertical axis
			path.moveTo(originX, originY);
			path.lineTo(originX, padding);

			canvas.drawPath(path, axisPaint);
			
			path.reset();
			
			// Pixel distance between x ticks. tx starts at originX and moves right by this amount
			// once per tick.
			step = (float) xRange.getStep() * xScale;

			// Label for X-axis
			textPaint.setTextSize(headerTextSize);
			String label = columns.getColumnLabel(xColumn);
			textPaint.getTextBounds(label, 0, label.length(), textBounds);

			// X-axis label on the bottom, centered
			canvas.drawText(label, originX + plotWidth / 2, viewHeight - padding, textPaint);

			textPaint.setTextSize(headerTextSize);

			// x range labels
			for (int i = 0; i < xRange.getCount(); i++) {
				// Each tick mark hangs 5 px below the axis line.
				canvas.drawLine(tx, originY, tx, originY + 5, axisPaint);

				String tickLabel = xRange.getLabel(i);

				textPaint.setTextAlign(Paint.Align.CENTER);
				// The height comes from the x title's bounds, so tick labels sit one title height
				// above the title's baseline.
				textPaint.getTextBounds(label, 0, label.length(), textBounds);

				canvas.drawText(tickLabel, tx,
						viewHeight - padding - textBounds.height(), textPaint);

				tx += step;
			}

			// label for y-axis
			textPaint.setTextSize(headerTextSize);
			label = columns.getColumnLabel(yColumn);

			textPaint.setTextSize(headerTextSize);
			float tw = textPaint.measureText(label);

			// The vertical path runs upward at x = padding, centred on half the view height.
			// drawTextOnPath therefore writes the y title rotated to read bottom to top.
			path = new Path();
			path.moveTo(padding, viewHeight / 2 + tw / 2);
			path.lineTo(padding, viewHeight / 2 - tw / 2);
			canvas.drawTextOnPath(label, path, 0, 0, textPaint);

			scaleStep = (float) yRange.getStep() * yScale;

			float ty = originY;
			textPaint.setTextSize(labelTextSize);
			// ascent is negative, so this is minus half the glyph height. Example: ascent -11 and
			// descent 3 give -4, and the baseline ty + 4 centres the label on the tick.
			float yOffset = (textPaint.descent() + textPaint.ascent()) / 2;

			// y range labels
			for (int i = 0; i < yRange.getCount(); i++) {
				// Ticks extend 10 px left of the axis, and labels are right-aligned 15 px left of
				// it, inside the margin sized by ytw.
				canvas.drawLine(originX, ty, (originX - 10), ty, axisPaint);

				label = yRange.getLabel(i);

				textPaint.setTextAlign(Paint.Align.RIGHT);

				canvas.drawText(yRange.getLabel(i), (originX - 15), ty
						- yOffset, textPaint);

				// Screen y grows downward, so larger values move up by subtracting the step.
				ty -= scaleStep;
			}
		}

		/**
		 * A drawn bubble, used to check whether a point is inside it
		 * 
		 */
		class Bubble {

			private final float centerX;
			private final float centerY;
			/**
			 * The squared radius lets contains compare squared distances without a square root.
			 */
			private final float radiusSquared;
			
			private final int index;

			public Bubble(float cx, float cy, float radius, int index) {
				super();
				
				this.centerX = cx;
				this.centerY = cy;
				this.radiusSquared = radius * radius;
				this.index = index;
			}

			public int getIndex() {
				return this.index;
			}
			
			public boolean contains(float tx, float ty) {
				float dx, dy;
				
				dx = tx - centerX;
				dy = ty - centerY;
				
				// The test is strict, so points on the rim are outside. Example: centre (100,100),
				// radius 10, tap (106,108): 36 + 64 = 100, which is not below 100.
				return (dx * dx + dy * dy < radiusSquared);
			}
		}

		private class TapListener extends GestureDetector.SimpleOnGestureListener {
			
			@Override
			public boolean onSingleTapConfirmed(MotionEvent event) {
				float x, y;
				
				x = event.getX();
				y = event.getY();
				
				try {
					// The list is in row order, so where bubbles overlap the earliest row
					// containing the point wins.
					for (Iterator iterator = bubbles.iterator(); iterator .hasNext();) {
						Bubble bubble = (Bubble) iterator.next();

						if (bubble.contains(x, y)) {
							// This moves the shared cursor; the next drawBubbles rewinds it with
							// beforeFirst.
							resultSet.absolute(bubble.getIndex());
							
							for (Object value : resultSet.getCurrentRow()) {
								System.err.print("  " + value);
							}
							
							// Returning true consumes the tap; false means no bubble was hit or
							// the lookup threw.
							return true;
						}
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
				
				return false;
			}
		}
	}
    
	public class AxisSelector extends LinearLayout {

        private Spinner xSpinner;
        private Spinner ySpinner;
        private Spinner radiusSpinner;
        private Spinner labelSpinner;
        
        public AxisSelector(Context context) {
            super(context);

            setOrientation(VERTICAL);
            
            ColumnMetadata metaInfo = resultSet.getMetaInfo();
            ArrayList<String> numericColumns = new ArrayList<String>();
            ArrayList<String> allColumns = new ArrayList<String>(); 
            
			// Result set columns are 1-based, hence i + 1. Every column goes to the label list,
			// and only numeric columns go to the other three spinners.
			for (int i = 0; i < metaInfo.getColumnCount(); i++) {
				String columnName = metaInfo.getColumnName(i + 1);
				
				if (metaInfo.isNumeric(i + 1))
					numericColumns.add(columnName);
				allColumns.add(columnName);
			}
            
            ArrayAdapter<String> adapter;
            
            xSpinner = new Spinner(context);
            adapter = new ArrayAdapter<String>(context,
            		android.R.layout.simple_spinner_item,
                    numericColumns.toArray(new String[numericColumns.size()]));
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            xSpinner.setAdapter(adapter);
            // The spinner position is taken as the column index minus one, and positions in this
            // list count only numeric columns.
            xSpinner.setSelection(xColumn - 1);

            ySpinner = new Spinner(context);
            adapter = new ArrayAdapter<String>(context,
            		android.R.layout.simple_spinner_item,
                    numericColumns.toArray(new String[numericColumns.size()]));
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ySpinner.setAdapter(adapter);
            ySpinner.setSelection(yColumn - 1);
            
            radiusSpinner = new Spinner(context);
            adapter = new ArrayAdapter<String>(context,
            		android.R.layout.simple_spinner_item,
                    numericColumns.toArray(new String[numericColumns.size()]));
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            radiusSpinner.setAdapter(adapter);
            radiusSpinner.setSelection(radiusColumn - 1);
            
            labelSpinner = new Spinner(context);
            adapter = new ArrayAdapter<String>(context,
            		android.R.layout.simple_spinner_item,
                    allColumns.toArray(new String[allColumns.size()]));
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            labelSpinner.setAdapter(adapter);
            // allColumns holds every column in order, so position labelColumn - 1 is exactly that
            // column.
            labelSpinner.setSelection(labelColumn - 1);
            
            LinearLayout xLayout = new LinearLayout(context);
            LinearLayout yLayout = new LinearLayout(context);
            LinearLayout radiusLayout = new LinearLayout(context);
            LinearLayout labelLayout = new LinearLayout(context);
            
            TextView xLabel, yLabel, radiusLabel, labelLabel;
            
            xLabel = new TextView(context);
            yLabel = new TextView(context);
            radiusLabel = new TextView(context);
            labelLabel = new TextView(context);
            
            xLabel.setGravity(Gravity.LEFT);
            yLabel.setGravity(Gravity.LEFT);
            radiusLabel.setGravity(Gravity.LEFT);
            labelLabel.setGravity(Gravity.LEFT);
            
            xLabel.setText("X Axis");
            yLabel.setText("Y Axis");
            radiusLabel.setText("Radius");
            labelLabel.setText("Label");
            
            xLayout.setOrientation(HORIZONTAL);
            yLayout.setOrientation(HORIZONTAL);
            radiusLayout.setOrientation(HORIZONTAL);
            labelLayout.setOrientation(HORIZONTAL);
            
            // A fixed 100 px caption width lines the spinners up across the four rows.
            xLayout.addView(xLabel, 100, LayoutParams.WRAP_CONTENT);
            yLayout.addView(yLabel, 100, LayoutParams.WRAP_CONTENT);
            radiusLayout.addView(radiusLabel, 100, LayoutParams.WRAP_CONTENT);
            labelLayout.addView(labelLabel, 100, LayoutParams.WRAP_CONTENT);
            
            xLayout.addView(xSpinner, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            yLayout.addView(ySpinner, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            radiusLayout.addView(radiusSpinner, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            labelLayout.addView(labelSpinner, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            
            addView(xLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            addView(yLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            addView(radiusLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            addView(labelLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            
            setPadding(10, 10, 10, 10);
        }

        /**
         * Names are mapped back to 1-based indices through getColumnIndex. The ranges are then
         * rescanned, and invalidate makes onDraw rebuild the layout and the bubble list with the
         * new mapping.
         */
        public void applySelection() throws SQLException {
        	ColumnMetadata metaInfo = resultSet.getMetaInfo();
        	
            xColumn = metaInfo.getColumnIndex(xSpinner.getSelectedItem().toString());
            yColumn = metaInfo.getColumnIndex(ySpinner.getSelectedItem().toString());
            radiusColumn = metaInfo.getColumnIndex(radiusSpinner.getSelectedItem().toString());
            labelColumn = metaInfo.getColumnIndex(labelSpinner.getSelectedItem().toString());
            
            // This must run before the redraw; otherwise the scales would still describe the old
            // columns' ranges.
            chartView.computeRanges();
            chartView.invalidate();
        }
    }
}
