/*
 * Draws a squarified tree map of a ResultTree that launch hands over through a static field.
 * onCreate checks the data, then showTreeMap builds a TreeMapView for the selected column. The
 * view's constructor copies the source RowNode tree into DataNode/Bubble nodes, drops leaves with
 * non-positive values, and loads that column's colour ranges. On each onDraw, layoutRoot gives the
 * root the whole view, and drawNode and layoutChildren recurse through the tree. Inner nodes get a
 * header and split their area among their children, while leaves are filled with a radial gradient
 * coloured by range. The back key restores roots kept on the history stack.
 */
package talverix.android.activity.renders;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import talverix.android.jdbc.data.LegendEntry;
import talverix.android.jdbc.data.ResultTree;
import talverix.android.jdbc.data.RowNode;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.market.R;
import talverix.android.trends.dialog.TrendsMenus;
import talverix.android.util.ColorUtils;
import talverix.android.util.DialogHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class RenderChannelTreeMapActivity  extends Activity 
{
	Activity activity;

	String title;
	/**
	 * Static so launch can pass the tree without putting it into the Intent; if the activity is
	 * recreated without a launch call, it is null and onCreate finishes.
	 */
	static private ResultTree multiGroup;
	private ArrayList columns;

	/**
	 * Index into columns of the column whose values size and colour the cells; onCreate starts it
	 * at 0 and showTreeMap reads it.
	 */
	int selectedColumn;
	/**
	 * Name of the selected column, set by showTreeMap before the view is built, because buildTree
	 * reads every value by this name.
	 */
	private String currentColumn;

	private TreeMapView treeView; 
	/**
	 * DataNodes that were the root earlier; the back key pops one and shows it again, and
	 * showTreeMap empties the stack whenever the view is rebuilt.
	 */
	Stack history = new Stack();

    private mainApplication app;

	/**
	 * Shared by all drawing helpers, each of which resets the paint first, so a helper must set
	 * every attribute it needs.
	 */
	private Paint paint;
	private Rect textBounds;

	private float lineSpacing;
	private float padding;

	private float labelTextSize;
	private float titleTextSize;


    public static void launch(Activity activity,String title,ResultTree multiGroup)
    {
    	// Stored before the activity starts, because onCreate of the new instance reads only this
    	// static field.
    	RenderChannelTreeMapActivity.multiGroup=multiGroup;
		
		Intent myIntent = new Intent(activity,RenderChannelTreeMapActivity.class);
		myIntent.putExtra("title",title);

		activity.startActivity(myIntent);
    }
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        title=  getIntent().getExtras().getString("title");
        activity=this;

		app =(mainApplication)this.getApplicationContext();
		
		if(multiGroup==null)
		{
			LogUtils2.log("D",this,"onCreate","unable to restart activity cause no MultiGroup is present");
			finish();
			return;
		}
		
		columns=multiGroup.getColumnNames();
		
		// Without columns there is no value to size the cells by, and columns.get(selectedColumn)
		// in showTreeMap would fail.
		if(columns==null || columns.size()==0)
		{
			DialogHelper.showToast(this,"Unable to render tree cause no data columns present");
			finish();
			return;
		}
		
		 paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		 textBounds = new Rect();

		// Sizes are converted once from sp or dp to pixels for this display: labels use 11sp,
		// headers 12sp, and spacing and padding 2dp.
		labelTextSize   = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,         11    , getResources().getDisplayMetrics());
		titleTextSize   = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,         12    , getResources().getDisplayMetrics());
	    
		lineSpacing     = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,        2     , getResources().getDisplayMetrics());

		padding         	= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,   2     , getResources().getDisplayMetrics());

		selectedColumn=0;
			
		setTitle(title);
		
		showTreeMap();
    }
    

	   @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event)
	    {
	        // go back up one level of the tree
	        if(keyCode == KeyEvent.KEYCODE_BACK)
	            if(history.size()>0)
	            {
	            	// Returning true consumes the key, so the activity stays open while earlier
	            	// roots remain; with an empty stack the key falls through to the default
	            	// handling.
	            	treeView.setRoot((DataNode)history.pop());
	            	treeView.invalidate();
	            	return true;
	            }
	        
	        return super.onKeyDown(keyCode, event);
	    }

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		 super.onConfigurationChanged(newConfig);
		 LogUtils2.logDebug(this,"onConfigurationChanged","Configuration changed");
		 // Rebuilds the view from scratch so it picks up the new display size; this also clears
		 // the history, so any drill-down is lost.
		 showTreeMap();
	}
	   
    
	@Override
	public void onBackPressed() 
	{
	    super.onBackPressed();

	    activity.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
	}
	

	@Override
    public boolean onPrepareOptionsMenu(Menu menu) 
    {
    	// The menu is rebuilt each time it opens, so the ranges item follows the current column
    	// and is added only when isColumnPresent holds for selectedColumn.
    	menu.clear();
		menu.add(0,3,0,R.string.menu_treemap_data).setIcon(R.drawable.ic_menu_map_data);
    	menu.add(0,2,0,R.string.menu_treemap_series).setIcon(R.drawable.ic_menu_map_series);
    	if(multiGroup.isColumnPresent(selectedColumn))
    		menu.add(0,1,0,R.string.menu_treemap_ranges).setIcon(R.drawable.ic_menu_map_ranges);

    	return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	// Item ids match onPrepareOptionsMenu: 3 opens the result set as a table, 2 the column
    	// picker, 1 the legends of all columns.
    	switch(item.getItemId())
    	{
    	
	    	case 3:
	    		{
	    			RenderResultSetActivityOfResultSet.launch(this,multiGroup.getResultSet(),title);
	    		}
	    		break;

	    	case 2:
	    		{
	    			showColumnDialog();
	    		}
	    		break;
    	
	    	case 1:
	    		{
	    			TrendsMenus.showAllColumnLegends(this,multiGroup.getResultSet());
	    		}
	    		break;
    	}

        return false;
    }

    
    final void showTreeMap()
    {
    	 try
         {
    		 	// A new view gets a fresh root built from the source tree, so roots saved from the
    		 	// discarded view must not be restored.
    		 	history.clear();
    		 	
    		 	// Must come before the TreeMapView constructor, which builds the tree by this
    		 	// column.
    		 	currentColumn=(String)columns.get(selectedColumn);
    		 	
    		 	treeView = new TreeMapView(this);

    		 	LinearLayout lay = new LinearLayout(this);
	            lay.addView(treeView);
	            setContentView(lay);
         }
     	catch(Exception ex)
     	{
     		// The view constructor can throw SQLException while reading values; the error is
     		// reported and setContentView is skipped, so the previous content stays.
     		LogUtils2.showError(activity,"__display",ex,false);
     	}
    }
    

    
    private void showColumnDialog()
    {
        RadioGroup radioGroup = new RadioGroup(this); 
	 
		RadioGroup.LayoutParams layoutParams  =  
		    new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, 
				                    RadioGroup.LayoutParams.WRAP_CONTENT); 


		radioGroup.setOnCheckedChangeListener(new TreeMapModeListener(this));

	
		RadioButton optionView;

		for(int i=0;i< columns.size();i++)
		{
			optionView = new RadioButton(this);
			// Button ids equal the column index, and only the button of selectedColumn starts
			// checked, so the checked id identifies a column.
			optionView.setId(i);
			optionView.setText(multiGroup.getColumnLabel(i));
			optionView.setChecked(i==selectedColumn);
			radioGroup.addView(optionView,i,layoutParams); 
		}
	    
	    
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    
	    builder.setPositiveButton(R.string.action_ok,new TreeMapDismissListener(this));
		
		AlertDialog dialog=builder.create();
		
		dialog.setTitle(R.string.dialog_treemap_select_column);

		// make scrollable dialog
		ScrollView scroller=new ScrollView(this);
		scroller.addView(radioGroup);
		
		dialog.setView(scroller);
		dialog.show();
    }

	
    /**
     * Lays out and paints the whole tree map on every draw; all positions are stored in the Bubble
     * values of the DataNodes and are rewritten each time.
     */
    class TreeMapView extends View 
    {
        final RenderChannelTreeMapActivity activity = RenderChannelTreeMapActivity.this;
        /**
         * Defaults only; the constructor replaces both with dp-based pixel values.
         */
        protected int borderWidth = 1;
        protected int headerPadding = 1;

        DataNode root;
        /**
         * ColorRange entries of the selected column, searched in order by colorForValue.
         */
        private ArrayList ranges = new ArrayList();        

        /**
         * Start as the display size; onSizeChanged replaces them with the real view size, which
         * layoutRoot uses.
         */
        private int viewWidth ;
        private int viewHeight ;
        
        private int headerHeight;
        
        /**
         * Set at the start of each onDraw, and every drawing helper paints through it, so the
         * helpers only work during onDraw.
         */
        private Canvas canvas;
        
        
        public TreeMapView(Activity context) throws SQLException 
        {
            super(context);
            viewWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
            viewHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
            
            headerHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20     , getResources().getDisplayMetrics());
            
            borderWidth=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1     , getResources().getDisplayMetrics());
            headerPadding=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2     , getResources().getDisplayMetrics());
            
            loadData(multiGroup);
            
            loadRanges();
            
            bindTouch();
        }

        
        @Override protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            
            this.canvas=canvas;
            
            layoutRoot();
        }
        
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh)
        {
        	viewWidth=w;
        	viewHeight=h;
        	
        	super.onSizeChanged(w, h, oldw, oldh);
        }

        public void setRoot(DataNode root)
        {    
        	DialogHelper.showRenderingToast(getContext());
        	
        	// invalidate only schedules a redraw, so the root assigned on the next line is in
        	// place when onDraw runs.
        	invalidate();
            this.root=root;
        }
        
		private void layoutRoot() 
		{
			// Keeps the current root's caption but replaces its geometry with the full view at 0,0
			// and its value with computeValue(), so every draw recomputes positions from scratch.
			String caption=((Bubble)root.getValue()).text;
			float value = root.computeValue();
			
			root.setValue(new Bubble(viewWidth, viewHeight, 0, 0, value,caption));
			drawNode(root,(short) 0,1);
		}
        
        
        private void loadData(ResultTree multiGroup) throws SQLException 
        {
        	// The source root takes the column label as its value, so the top header shows the
        	// selected column's label.
        	multiGroup.getTree().setValue(RenderChannelTreeMapActivity.multiGroup.getColumnLabel(selectedColumn));
       		root = buildTree(multiGroup.getTree());
        }

		
		private DataNode buildTree(RowNode sourceNode) throws SQLException 
		{
			DataNode treeNode=null;

			// copy node recursively
			treeNode = new DataNode(new Bubble(sourceNode.getFloat2(currentColumn),String.valueOf(sourceNode.getValue())));	
			
			float value=0;
			
			 for(int i = 0; i < sourceNode.getChildCount(); i++)
			 	{
			        RowNode child=sourceNode.getChild(i);

			        // Nodes with children recurse and are kept whatever their own value; only
			        // leaves are filtered.
			        if(child.hasChildren())
			        {
				        DataNode data=buildTree(child);
				        treeNode.addChild(data);
			        }
			        else
			        {
				        value=child.getFloat2(currentColumn);

			        	// Leaves with zero or negative values cannot take a share of the area, so
			        	// a leaf reading -5, for example, is only logged.
			        	if(value>0)
					        {
						        DataNode node=new DataNode(new Bubble(value,String.valueOf(child.getValue())));
				                node.setResultSet(child.getHeader());
				                
				                treeNode.addChild(node);
					        }
					        else
					        	LogUtils2.logDebug(this,"__initData","Skiped child node '"+child.getValue()+"' with value "+value);
			        }
			 	}
			        
			return treeNode;
		}
		
		
	    private void loadRanges() 
	    {
	    	ranges.clear();
	    	
	    	LegendEntry[] rangesArray=multiGroup.getColumnObjects(selectedColumn);
	    	
	    	// A null array leaves the list empty, so every cell falls back to the white/black
	    	// default of colorForValue.
	    	if(rangesArray!=null)
	    		for(int i=0;i<rangesArray.length;i++)
	    			ranges.add(new ColorRange((float) rangesArray[i].getMin(), (float) rangesArray[i].getMax(), rangesArray[i].getBgColor()));

	    	LogUtils2.logDebug(this,"initRanges","Added "+ranges.size()+" styles, "+ranges);
		}
	    
	    
	    private void bindTouch() 
	    {
	        setOnTouchListener(new TreeMapTouchListener(this));
		}
	    

	    // returns { background color, gradient color } for the range holding the value
	    private int[] colorForValue(float value) 
	    {
	    	// Default when no range contains the value; the first matching range wins, so with
	    	// overlapping ranges the earlier LegendEntry decides.
	    	int[] result={Color.WHITE,Color.BLACK};
	    	
	    	Iterator it=ranges.iterator();
	    	ColorRange current;
	    	
	        while(it.hasNext())
	        {
	        	current=(ColorRange)it.next();
	        	if(current.contains(value))
	        	{
	        		result[0]=current.color;
	        		result[1]=ColorUtils.lighten(current.color);
	        		
	        		return result;
	        	}
	        }
	        
	        return result;
	    }
	    
	    // squarified layout of the children of parent inside its area
	    private void layoutChildren(DataNode parent, short dir,int level, boolean labels) {
	        // Children go into the parent's rectangle one pack at a time, each pack filling a
	        // strip across the free area. sum starts as the parent's value and shrinks by each
	        // pack's total, so every share is of the space still free.
	        Bubble bub = (Bubble) parent.getValue();

	        int x = bub.x;
	        int y = bub.y + (labels ? headerHeight : 0);
	        int width = bub.width;
	        int height = bub.height + (labels ? -headerHeight : 0);

	        float sum=bub.value;

	        // With a zero total, every share v/sum would be undefined.
	        if(sum==0){
	            // nothing to render
	            return;
	        }
	        
	        // The inset is only taken when both sides exceed headerPadding (2dp), so subtracting
	        // two 1dp borders never makes a side negative.
	        if(width>headerPadding && height > headerPadding)
	        {
		        x += borderWidth;
		        y += borderWidth;
		        width -= 2 * borderWidth;
		        height -= 2 * borderWidth;
	        }

	        // children sorted by descending value
	        ArrayList<DataNode> nodes = new ArrayList<>();
	        boolean insert;

	        // Each child is inserted before the first node with a strictly smaller value, so equal
	        // values keep their order; values 3,5,3 become 5,3,3.
	        for (DataNode child: (List<DataNode>)parent.getChildren())
	        {
	        	float val=((Bubble)(child.getValue())).value;

	        	if(nodes.isEmpty())
	        	{
		             nodes.add( child );
		             continue;
	        	}
	        	
	        	insert = false;
	        		
	            for (int i = 0; i < nodes.size(); i++)
	            {
	              	if (((Bubble)nodes.get(i).getValue()).value  < val ) 
	            	  {
	                    nodes.add(i, child);
	                    insert = true;
	                    break;
	                  }
	            }
	            
	            if (insert == false) 
	                  nodes.add(child);
	        }

	        float r;
	        float v;
	        int alt;

	        while(!nodes.isEmpty()) 
	        {
	        	 DataNode node = nodes.remove(0);
	             Bubble child = (Bubble) node.getValue();

                 List<DataNode> currentPack = new ArrayList<>();
	             currentPack.add(node);

	             v=child.value;
	             // alt is 0 when the free area is at least as wide as it is high, splitting off
	             // part of the width; otherwise it splits off part of the height.
	             alt=(width<height)?1:0;
	 
	             // r is the ratio the first node's cell would have alone in the strip; e.g. width
	             // 300, height 200, sum 100, values 60 and 40 give alt 0 and r = max(180/200,
	             // 200/180) = 1.11.
	             if(alt==0)
	            	 r= aspectRatio(width * (v/ sum),height);
	             else
		             r= aspectRatio(width,height* (v/sum));
	             
	             boolean done=false;

	             // add children to the current pack while the aspect ratio improves
	             while( !nodes.isEmpty() && !done) 
	             {	 
	            	 child = (Bubble) nodes.get(0).getValue();
	                 float newv=v+child.value;
	                 float newaspectRatio;
	                 
	                 if(alt==0)
	                	 newaspectRatio = aspectRatio(width * ((newv)/ sum),height * (child.value / newv));
	                 else
	                	 newaspectRatio = aspectRatio(width * (child.value / newv),height * ((newv)/ sum));
	                 	                 
	                 // A worse ratio ends the pack: in the example, adding 40 gives
	                 // aspectRatio(300, 80) = 3.75 > 1.11, so 60 stays alone.
	                 if(newaspectRatio > r) 
	                 {
	                     done=true;
	                     break; 
	                 }
	                 
	                 v = newv;
	                 r = newaspectRatio;
	                
	                 currentPack.add(nodes.remove(0));
	             }

	             // alt==0: the pack fills a column on the left, otherwise a row on top
	             int dx = 0, dy = 0;
	             int right = x + width - 1;
	             int bottom = y + height - 1;

	             // Strip thickness is the pack's share of the free side: round(60/100*300) = 180
	             // pixels in the example.
	             if (alt == 0)
	                 dx = Math.round(v / sum * width);
	             else
	                 dy = Math.round(v / sum * height);

	             // Fractions dropped by rounding are summed, and once they reach a whole pixel a
	             // cell grows or shrinks by one; three equal values on height 100 give cells of 33
	             // and 33, and the last takes 34.
	             float error = 0;
	             Iterator<DataNode> it = currentPack.iterator();
	             int currentY = y, currentX = x;

	             while (it.hasNext()) 
	             {
	                 DataNode dataNode = it.next();
	                 Bubble bubble = (Bubble) dataNode.getValue();
	                 bubble.x = currentX;
	                 bubble.y = currentY;

	                 float total = bubble.value / v;

	                 if (it.hasNext())
	                 {
	                     // carry the rounding error over to the next node
	                     float percentage;
	                     if (alt == 0)
	                     {
	                         percentage = height * total;
	                         dy = Math.round(percentage);
	                         error += percentage - dy;
	                         if (error >= 1) {
	                             dy++;
	                             error -= 1;
	                         } else if (error <= -1) {
	                             dy--;
	                             error += 1;
	                         }
	                         currentY += dy;
	                     }
	                     else
	                     {
	                         percentage = width * total;
	                         dx = Math.round(percentage);
	                         error += percentage - dx;
	                         if (error >= 1) {
	                             dx++;
	                             error -= 1;
	                         } else if (error <= -1) {
	                             dx--;
	                             error += 1;
	                         }
	                         currentX += dx;
	                     }
	                 }
	                 else if (alt == 0)
	                     // the last node takes the remaining space
	                     dy = bottom - currentY + 1;
	                 else
	                     dx = right - currentX + 1;

	                 // In a column, dx is the strip width and dy the cell height; in a row it is
	                 // the reverse.
	                 bubble.width = dx;
	                 bubble.height = dy;
	                 dataNode.setValue(bubble);
	                 // Drawing happens during layout, so a child with children is laid out and
	                 // painted recursively before the next sibling is placed.
	                 drawNode(dataNode, flip(dir), level);
	             }
	             // The used strip is removed: in the example sum becomes 40, x moves by 180 and
	             // width drops to 120, so the 40 node then fills a 120x200 row (alt 1).
	             sum = sum - v;

	             if (alt == 0) {
	                 x += dx;
	                 width -= dx;
	             } else {
	                 y += dy;
	                 height -= dy;
	             }
	         }
	    }
		
    /**
     * Leaves are painted directly; inner nodes first lay out and draw their children, then paint
     * header and border, which therefore sit on top of the children's fills.
     */
    private void drawNode(DataNode node, short dir, int level) {
        if(node.getChildCount() == 0){
            Bubble bub = (Bubble) node.getValue();
            int x=bub.x;
            int y=bub.y;
            int width=bub.width;
            int height=bub.height;
            float val=bub.value;
           
            int center_x= width/2 +x;
            int center_y= height/2 +y;

            int[] colors=colorForValue(val);

            int color=colors[0];
            int textColor=colors[1];
            
            // RadialGradient needs a positive radius, so a cell whose width and height are both
            // zero or less is skipped.
            int size = Math.max(width,height);
            
            if(size<=0)
            {
                LogUtils2.logDebug(this,"drawNodes","node '"+bub.text+"' is too small to display ("+size+")");
            	return;
            }
            
            // The lightened colour sits at the cell centre and fades to the range colour at a
            // radius equal to the longer side.
            Shader shader = new RadialGradient(center_x,center_y,size,
                    textColor,color, Shader.TileMode.CLAMP);

            paint.reset();
            paint.setStyle(Paint.Style.FILL);
            paint.setShader(shader);
            
            canvas.drawRect(x,y,x+width,y+height, paint);
            
            drawLabel(bub,color);
            
            drawBorder(x, y, x + width, y + height, 1);
            
        }else{
        	Bubble bub = (Bubble) node.getValue();
            int x=bub.x;
            int y=bub.y;
            int width=bub.width;
            int height=bub.height;
            float val=bub.value;
            
            // reset the node area before laying out its children
            node.setValue(new Bubble(width, height, x, y, val,bub.text));

            // Children are always laid out with labels, so every inner node reserves a header
            // strip above them.
            layoutChildren(node, (short) 0, level,true);

            drawHeader(bub);
            
            // Border width is level, which is 1 for every inner node, since the root starts at 1
            // and each call passes it on unchanged.
            drawBorder(x, y, x + width-1, y + height-1, level);
        }
    }
    

	private void drawBorder(int left, int top,int right,int bottom,int width)
	    {
	        // The reset drops any shader left by a leaf fill, so the white border is not tinted.
	        paint.reset();
	        paint.setStyle(Paint.Style.STROKE);
	        paint.setStrokeWidth(width);
	        paint.setStrokeCap(Paint.Cap.SQUARE);
	        paint.setStrokeJoin(Paint.Join.MITER);
	       
	        paint.setColor(Color.WHITE);

	        canvas.drawRect(left,top,right,bottom, paint);
	    }

	  
    private void drawLabel(Bubble r,int textColor) 
    {
    	 int x=r.x;
    	 int y=r.y;
    	 int width=r.width;
    	 String text =r.text;

        paint.reset();
        paint.setTextSize(labelTextSize);
    	// The text colour contrasts with the cell's range colour, not with the lighter gradient
    	// centre.
    	paint.setColor(ColorUtils.pickContrastColor(textColor));
    	paint.getTextBounds(text, 0, text.length(), textBounds);
        float width2=textBounds.width();
         
        // textBounds.top is negative (above the baseline), so the glyph tops land lineSpacing
        // below the cell top.
        float labelOffsetY=-textBounds.top + lineSpacing;

        // wrap the label word by word when it does not fit the cell
        if(width2 >= width)
        {
        	// The line height comes from the bounds of the whole text, measured once; each word is
        	// drawn on its own line at x+3.
        	String[] split = text.split(" ");
        	float offs=labelOffsetY;

        	 for (int ii = 0; ii < split.length; ii++)
        	 {
        		 canvas.drawText(split[ii], x+3, y+offs, paint);
        		 offs+= textBounds.height() + lineSpacing;
        	 }
        }
        else
         canvas.drawText(text, x+3,y+labelOffsetY, paint);
    }

    
    private void drawHeader(Bubble r) {
          int x=r.x;
          int y=r.y;
          int width=r.width;

        paint.reset();

        paint.setColor(Color.rgb(68,68,68));

          // Drawn after the children, which start below this headerHeight strip.
          canvas.drawRect(x,y,x+width, y+headerHeight, paint);

          drawBorder(x+1,y+1,x+width,y+headerHeight,1);
          
          paint.reset();
          paint.setColor(Color.WHITE);
          paint.setTextSize(titleTextSize);
    	  paint.getTextBounds(r.text, 0, r.text.length(), textBounds);

          canvas.drawText(r.text, x+padding, y-textBounds.top + lineSpacing, paint);
    }

    /**
     * Always at least 1, where 1 is a square; the pack loop in layoutChildren stops as soon as
     * this would grow.
     */
    private float aspectRatio(float w,float h){ return Math.max(w / h, h / w);}

    // alternates the layout direction between levels
    private short flip(short dir){ return dir == 0 ? (short) 1:0;}
    
    }
}
