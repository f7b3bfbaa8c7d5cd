/*
 * Shows the child views of a result set as swipeable pages. Each page is a spinnable pie chart of
 * one value column with a detail panel, or a plain table when that column is not numeric. start
 * hands the result set over through the application's stack; onCreate peeks it, splits it into
 * child cursors and gives a ViewPager a PieAdapter that builds one PieFragment per child, starting
 * at index 1. Each PieFragment sums its rows, draws them with PieChartView and updates its title
 * and value labels through refreshData whenever the slice under the bottom pointer changes,
 * whether by a drag, a snap on release or the decaying spin of SpinThread. The menu opens a colour
 * legend for the current page or a table of the whole result set.
 */
package talverix.android.activity.renders;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import talverix.android.chart.ChartBase;
import talverix.android.jdbc.data.ColumnMetadata;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.market.R;
import talverix.android.olap.view.ResultSetAdapter;
import talverix.android.blobview.TrimmedTextView;
import talverix.android.util.ColorUtils;
import talverix.android.util.DialogHelper;
import talverix.android.util.device.DeviceInfo;

import java.sql.SQLException;

/**
 * Renders the resultset as pie view
 */
public class RenderChannelPieViewActivity extends Activity
{
	/** Column index for the label column in the resultset*/
	public static int labelColumn=1;
	
	/** Column index for the value column in the resultset*/
	public static int valueColumn=2;
	
	/** The application's object*/
	private mainApplication app;

	/**
	 * Converts dp values to pixels for the fragments' margins, padding, pointer size and the
	 * table-mode dots strip.
	 */
	private DeviceInfo densityHelper;

	ViewPager pager;

	/**
	 * First child index that gets a page and a navigation dot; the adapter, the fragments and the
	 * dots all skip index 0 of pieCursors.
	 */
	int startPage;

	/**
	 * Index into pieCursors that showLegend reads; it starts at startPage, so until it changes the
	 * legend describes pieCursors[1], the first page.
	 */
	int currentPage;

	String title;

	/**
	 * Result set peeked from the application stack; its formatNumber formats every percentage and
	 * total, and the data menu opens it whole.
	 */
	ExtendedResultSet cursor;

	/** List of cursor for the resultset's children*/
	ExtendedResultSet[] pieCursors;

	/**The sound of the pie rotation*/
	private MediaPlayer rotateSound;
		

	/**
	 * Opens the pie view for the given resultset
	 */
	public static void start(Activity activity, String title, ExtendedResultSet resultSet)
	{
		// onCreate reads this extra back with getExtras().getString, so the activity expects to be
		// opened through this method.
		Intent intent=new Intent(activity,RenderChannelPieViewActivity.class);
		intent.putExtra("title", title);
		((mainApplication)activity.getApplicationContext()).pushResultSet(resultSet);
		// The result set travels through the application's stack, not the intent. It is pushed
		// here, peeked in onCreate and popped in onDestroy when finishing, so each start must be
		// paired with one finish.
		activity.startActivity(intent);
	}


	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        getActionBar().setDisplayHomeAsUpEnabled(true);
        
        app=(mainApplication)getApplicationContext();
        densityHelper=app.getSettings();
        
        title=getIntent().getExtras().getString("title");
        
        // Created before the cold-restart check so onDestroy releases it on both paths;
        // refreshData starts it each time the selected slice changes.
        rotateSound=MediaPlayer.create(this, R.raw.pie_rotate);
        // On a cold restart the activity finishes without touching the application's stack, and
        // onDestroy checks the same flag, so it pops nothing and pushes and pops stay balanced.
        if (app.isColdRestart())
        {
        	finish();
        }
        else
        {
        	setTitle(title);
	        try 
	        {        		
	        	cursor=app.peekResultSet();
	        	// The pager shows indices 1 to length-1 of this array, so a result with N children
	        	// gives N-1 pages.
	        	pieCursors=cursor.getChildViews(true);
	        	
	        	startPage=1;
	        	currentPage=startPage;
	        	
	        	LogUtils2.logDebug(this, "onStart", "Pie view splited into "+pieCursors.length+" view(s)");
	        	
	        	setContentView(R.layout.main_channelpieview);
	        	
	        	pager=(ViewPager)findViewById(R.id.pager);
	        	pager.setAdapter(new PieAdapter(getFragmentManager()));
	            pager.setOnPageChangeListener(new PagePositionListener(this));
	          	      
	        }
	        catch(Exception e) 
	        {
				LogUtils2.showError(this,"RenderChannelPieViewActivity", e, true);            
	        }
        }
    }
    
    @Override
    protected void onDestroy() 
    {
    	super.onDestroy();
    	// Pops only when the activity is really finishing; an instance destroyed for recreation
    	// leaves the entry in place so its successor can peek the same result set in onCreate.
    	if (!app.isColdRestart() && isFinishing())
    	{    	
    		app.popResultSetAndCloseIfNeed(this);    		
    	}
		if (rotateSound!=null)
		{
			LogUtils2.logDebug(this, "onDestroy", "releasing media player "+rotateSound);
			rotateSound.release();
			// Setting the field to null keeps the check above from releasing the player a second
			// time.
			rotateSound=null;
		}
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
	    super.onConfigurationChanged(newConfig);
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
    	// Item ids 4 and 5 must match the cases in onOptionsItemSelected.
    	menu.add(Menu.NONE, 4, Menu.NONE, R.string.menu_pie_info).setIcon(R.drawable.ic_menu_resultset_info);
    	menu.add(Menu.NONE, 5, Menu.NONE, R.string.menu_pie_data).setIcon(R.drawable.ic_menu_resultset_pie_data);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {        	
        switch (item.getItemId()) 
        {
            case 4:
                showLegend();
                break;
            case 5:
            	// Opens the whole parent result set as a table, not only the child cursor of the
            	// current page.
            	RenderResultSetActivityOfResultSet.launch(this,cursor,title);
            	
            	break;
        }
        // Returning false lets normal menu processing go on for every item, including the two
        // handled here.
        return false;
    }


	/**
	 * Hwen the legen view is selected, shows a dialog to indicate colors and details
	 */
	private void showLegend()
	{
        AlertDialog dialog=new AlertDialog.Builder(this).create();
        dialog.setTitle("Legend");

        try
        {
        	// currentPage indexes pieCursors directly, the same index space as
        	// PieFragment.position.
        	ExtendedResultSet pie=pieCursors[currentPage];
        	
        	// Sorts with the same false flag that PieChartView passes, so the legend rows follow
        	// the order in which the slices take their colours.
        	pie.setColumnSortOrder(pie.getMetaInfo().getColumnName(valueColumn),false);
			// The colour count decides how many rows get their own entry: with four colours and
			// ten rows, rows 1 to 4 get a colour and row 5 becomes the Other entry, five entries
			// in all.
			int[] sliceColors=parseColors(pie.getMetaInfo().getHeader(valueColumn).getColors());
			
			TableLayout layout=new TableLayout(this);			
			// One row per colour plus a final "Other" row, stopping early when the pie has fewer
			// rows. Result set rows are 1-based, hence i+1.
			for (int i=0;i<sliceColors.length+1;i++)
			{
				// With four colours and only two rows, two entries appear and there is no Other
				// row.
				if (i>=pie.getRowCount())
				{
					break;
				}
				pie.absolute(i+1);
				
				int slice=0;
				String label=null;
				
				if (i==sliceColors.length)
				{
					// Same colour onDraw uses for the grouped slice; the row's own label is not
					// shown for this entry.
					slice=ColorUtils.presetColor16;
					label="Other";
				}
				else
				{
					slice=sliceColors[i];
					label=pie.getString(labelColumn);		
				}
			
				
				TableRow row=new TableRow(this);
				row.setPadding(3, 3, 3, 3);
				
				LinearLayout colorLayout=new LinearLayout(this);
				
				colorLayout.setBackgroundResource(R.drawable.border_leyend_map);
				colorLayout.setPadding(3, 3, 3, 3);

				//image
				TextView colorView=new TextView(this);
				colorView.setBackgroundColor(slice);
				// Widths are fractions of the display width: a 15% swatch inside a 16% bordered
				// cell and 60% for the label, so on a 480 px display that is 72, 76 and 288 px.
				colorLayout.addView(colorView, (int)(getWindowManager().getDefaultDisplay().getWidth()*0.15),					
						LayoutParams.MATCH_PARENT);
				
				//label
				final TrimmedTextView labelView=new TrimmedTextView(this,200);
				
				labelView.setPadding(10, 2, 2, 2);
				labelView.setTextColor(Color.WHITE);
				labelView.setText(label);			
				
				row.addView(colorLayout,
											(int)(getWindowManager().getDefaultDisplay().getWidth()*0.16),
											LayoutParams.MATCH_PARENT);
				row.addView(labelView,
											(int)(getWindowManager().getDefaultDisplay().getWidth()*0.6),
											LayoutParams.MATCH_PARENT);																				
				
				layout.addView(row);
			}
			
			ScrollView view=new ScrollView(this);
			view.addView(layout);
			// Wrapping the table in a ScrollView lets a long legend scroll inside the dialog.
			dialog.setView(view);
	        dialog.show();
			
		} 
        catch (SQLException e)
		{
			LogUtils2.showError(this, "showInfo", e, false);
		}
	}
	 
	
	

	/**
	 * Parses the colors of the column 
	 */
	public int[] parseColors(String[] values)
	{
		// One int per colour string in input order; an empty array gives an empty result, and a
		// null array throws on its length.
		int[] tmp=new int[values.length];
		
		for (int i=0;i<tmp.length;i++)
		{
			// Color.parseColor throws IllegalArgumentException for an unknown format; it is not
			// caught here, so it reaches the caller, where buildView's catch of Exception shows it
			// as an error.
			tmp[i]=Color.parseColor(values[i]);
		}
		
		return tmp;
	}
	
	/**
	 * This fragment shows the small dots for pie, controlling pager viewer 
	 * and paints the pie itself
	 */
	public static class PieFragment extends Fragment
	{
		RenderChannelPieViewActivity activity;
		/**
		 * Index into activity.pieCursors, one more than the pager page; set in onCreateView.
		 */
		int position;
		private TrimmedTextView titleView;
		private TrimmedTextView valueView;
		private PieChartView pieChart;
		/**
		 * One-based row number of the slice shown in the detail panel; 0 means none, so the chart
		 * constructor's first refreshData(1, …) always updates the labels.
		 */
		int selectedIndex;
		/**
		 * Sum of the values of all rows, the denominator of every percentage and slice angle.
		 */
		private double total;
		ListView listView;
		/**
		 * Its length is the number of rows that get their own slice; every later row is merged
		 * into one Other slice.
		 */
		int[] sliceColors;
		private RelativeLayout detailLayout;
		private TrimmedTextView headerView;

		/**
		 * The page number goes into the arguments bundle, which the framework restores when it
		 * recreates the fragment.
		 */
		public static PieFragment newInstance(int page)
		{
			PieFragment fragment=new PieFragment();		
			Bundle args=new Bundle();
			args.putInt("position", page);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) 
		{
			activity=(RenderChannelPieViewActivity)getActivity();
			// Adding one makes pager page 0 show pieCursors[1]; child 0 never gets a page.
			position=(getArguments().getInt("position"))+1;
		                
			return buildView();
		}

		private View buildView()
		{
			// Eighty percent of the display width is the trimming width for the title and value
			// texts.
			double width=activity.getWindowManager().getDefaultDisplay().getWidth()*0.8;
			
			try
			{
				int currentWidth=(int)width;
			
				ExtendedResultSet pie=activity.pieCursors[position];
				ColumnMetadata meta=pie.getMetaInfo();
				
				if (pie.isEditable())
				{
					// This toast appears whenever isEditable returns true for the child cursor.
					DialogHelper.showToast(getActivity(), "Has more rows in server");
				}
				
				//navigation dot
				LinearLayout dotsLayout=new LinearLayout(getActivity());
				
				dotsLayout.setOrientation(LinearLayout.HORIZONTAL);
				dotsLayout.setGravity(Gravity.CENTER);
				// The RelativeLayout rules below refer to ids 1 to 3 (title, value, separator);
				// the dots strip takes 4.
				dotsLayout.setId(4);
				
				dotsLayout.setPadding(5, 5, 5, 5);
				
				// One dot per shown child, from startPage to the last index. The dot equal to this
				// fragment's position is drawn selected, and each dot passes its own child index
				// to PageSelectListener.
				for (int i=activity.startPage;i<activity.pieCursors.length;i++)
				{
					ImageView dot=new ImageView(activity);
					if (i==position)
					{
						dot.setImageResource(R.drawable.dot_channel_selected);						
					}
					else
					{
						dot.setImageResource(R.drawable.dot_channel);					
					}
					
					dot.setOnClickListener(new PageSelectListener(this, i));
					
					dotsLayout.addView(dot);
				}
				
				
				//label in pie center								
				titleView=new TrimmedTextView(activity,currentWidth);
				titleView.setGravity(Gravity.CENTER);
				titleView.setPadding(0, 1, 1, 0);
				titleView.setTypeface(Typeface.create(titleView.getTypeface(), Typeface.BOLD_ITALIC));
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);				
				titleView.setId(1);
				
									
				//value in pie center
				valueView=new TrimmedTextView(activity,currentWidth);
				valueView.setId(2);
				valueView.setTextColor(Color.WHITE);
				valueView.setPadding(0, 1, 1, 5);
				valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				valueView.setGravity(Gravity.CENTER);						
				
				// Pie mode needs a header for the value column, which supplies the colours, and a
				// numeric type; otherwise the page becomes a table.
				if (meta.getHeader(valueColumn)!=null && meta.isNumeric(valueColumn))
				{
					selectedIndex=0;
					sliceColors=activity.parseColors(pie.getMetaInfo().getHeader(valueColumn).getColors());
					// Order matters: sliceColors, total and the two label views must exist before
					// PieChartView is built, because its constructor calls refreshData, which
					// reads all of them.
					total=computeTotal();
					
					pieChart=new PieChartView(activity,pie);
					
					ImageView arrow=new ImageView(activity);				
					
					arrow.setPadding(0, 0, 0, 3);
					arrow.setImageResource(R.drawable.pieview_arrow_superlist);
					arrow.setOnClickListener(new PieItemClickListener(this));					
										
					LinearLayout line=new LinearLayout(activity);			
					line.setBackgroundResource(R.drawable.line_separator_pieview);						
					line.setId(3);							
					
					//Layout that contains the detail of the selected slide
					detailLayout=new RelativeLayout(activity);
					detailLayout.setBackgroundResource(R.drawable.pieview_navigation_background);
					detailLayout.setPadding(5, 5, 5, 5);
										
					
					RelativeLayout.LayoutParams valueParams=new RelativeLayout.LayoutParams(								
								android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
								android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
								// Title (1), value (2) and separator (3) stack in that order, the
								// arrow sits at the right edge centred vertically, and the dots go
								// under the separator.
								valueParams.addRule(RelativeLayout.BELOW,1);

					RelativeLayout.LayoutParams arrowParams=new RelativeLayout.LayoutParams(						
												android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
												android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);

					arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);

					RelativeLayout.LayoutParams lineParams=new RelativeLayout.LayoutParams(
												(int)(activity.getWindowManager().getDefaultDisplay().getWidth()*0.75),
												android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);

					lineParams.addRule(RelativeLayout.BELOW,2);
					lineParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			
					RelativeLayout.LayoutParams navParams=new RelativeLayout.LayoutParams(
												android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
								                android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);

					navParams.addRule(RelativeLayout.BELOW, 3);
							
																				
					detailLayout.addView(titleView,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
					detailLayout.addView(valueView,valueParams);
					detailLayout.addView(line,lineParams);
					detailLayout.addView(arrow,arrowParams);
					detailLayout.addView(dotsLayout,navParams);
					
									
					//header
					headerView=new TrimmedTextView(activity,(int)(activity.getWindowManager().getDefaultDisplay().getWidth()*0.8));
					headerView.setPadding(2, 2, 2, 2);					
					headerView.setText(meta.getColumnLabel(valueColumn));
					headerView.setTextColor(Color.WHITE);
					headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
										
					
					RelativeLayout.LayoutParams headerParams=new RelativeLayout.LayoutParams(								
									RelativeLayout.LayoutParams.WRAP_CONTENT,
									RelativeLayout.LayoutParams.WRAP_CONTENT);
					headerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					
					RelativeLayout.LayoutParams chartParams=new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.MATCH_PARENT,
									RelativeLayout.LayoutParams.MATCH_PARENT);
					
					chartParams.addRule(RelativeLayout.CENTER_VERTICAL);
					
					RelativeLayout.LayoutParams detailParams=new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.WRAP_CONTENT,
									RelativeLayout.LayoutParams.WRAP_CONTENT);

					// The chart fills the whole view and the detail panel sits on its bottom edge;
					// onDraw subtracts the header and detail heights to fit the pie into the space
					// between them.
					detailParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					
					RelativeLayout result=new RelativeLayout(activity);
					result.setBackgroundColor(ColorUtils.presetColor17);
					
					result.addView(headerView, headerParams);
					result.addView(pieChart,chartParams);
					result.addView(detailLayout,detailParams);															
					
					return result;
				}
				else
				{
					// Table mode: the dots strip gets its own background and a fixed 45 dp height
					// below the scrolling table.
					dotsLayout.setBackgroundResource(R.drawable.pieview_navigation_background);
					dotsLayout.setPadding(5, 7, 5, 7);
					
					ResultSetAdapter resultSetAdapter=new ResultSetAdapter(activity.app,getActivity(),pie);
					ListView table=new ListView(activity);
					table.setAdapter(resultSetAdapter);															
					
					LinearLayout tmpLayout=new LinearLayout(activity);
					tmpLayout.setOrientation(LinearLayout.VERTICAL);
					tmpLayout.addView(resultSetAdapter.buildHeaderView());
					tmpLayout.addView(table);
					
					HorizontalScrollView scrollView=new HorizontalScrollView(activity);
					scrollView.addView(tmpLayout,LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					
					
					LinearLayout resSetView=new LinearLayout(activity);
					resSetView.setOrientation(LinearLayout.VERTICAL);
					// Height 0 with weight 1 gives the scroll area all the height left after the
					// fixed dots strip.
					resSetView.addView(scrollView,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,0,1));
					resSetView.addView(dotsLayout,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,activity.densityHelper.toPixels(45),0));
					return resSetView;
				}
			}
			catch(Exception e) 
			{
				LogUtils2.showError(activity,"RenderChannelPieViewActivity", e, false);
			}
				
			// Reached only after an exception; the page then has no view.
			return null;				
		}

		/**
		 * Called when the selected slides changes
		 */
		private boolean refreshData(int index, double slideValue)
		{
			// Acts only when the selection changes, so the repeated calls rotateTo makes during a
			// drag replay neither the sound nor the text; the return value tells whether anything
			// changed.
			if (selectedIndex!=index)
			{
				//Playing the rotation sound
				activity.rotateSound.start();
				
				selectedIndex=index;
			                
				try
				{
					ExtendedResultSet pie=activity.pieCursors[position];
					// index is 1-based, matching absolute.
					pie.absolute(index);
					
					// An index within the colour count reads that row's value; past it, the
					// caller's slideValue (the Other total) is kept. With four colours, index 3
					// reads row 3 and index 5 shows the sum passed in.
					if (index<=sliceColors.length)
					{
						slideValue=pie.getDouble(valueColumn);
					}
											
					// A value of 250 out of a total of 1000 gives 25, shown as formatNumber(25,2)
					// and formatNumber(250,0).
					double percent=slideValue/total*100;
					
					String labeltext=activity.cursor.formatNumber(percent, 2)+" % : "+activity.cursor.formatNumber(slideValue, 0);

					if (index>sliceColors.length)
					{
						titleView.setText("Other");
						titleView.setTextColor(Color.GRAY);
					}
					else
					{			
						titleView.setText(pie.getString(labelColumn));
						// sliceColors is 0-based, so the 1-based row index is shifted down by one.
						titleView.setTextColor(sliceColors[index-1]);
					}
					
					valueView.setText(labeltext);
				}
				catch (SQLException e)
				{
					LogUtils2.showError(activity, "__refreshData", e, false);
				}
				
				return true;
			}

			return false;
		}

		/**
		 * Sums the values of all the rows of the current pie
		 */
		private double computeTotal() throws SQLException
		{
			ExtendedResultSet pie=activity.pieCursors[position];
			double sum=0;
			// Rewinding first makes the sum cover every row wherever earlier reads left the
			// cursor; an empty cursor gives 0.
			pie.beforeFirst();
			while (pie.next())
			{
				sum+=pie.getDouble(valueColumn);
			}
			return sum;
		}

		/**
		 * View holder stored as a row's tag, so recycled rows skip rebuilding their children.
		 */
		class ItemHolder
		{
			public TextView label;
			public TextView value;
			public ImageView arrow;
		}


		/**
		 * List adapter over every row of a cursor. It shows each row's label and its percentage of
		 * the fragment's total, reading rows by moving that cursor with absolute.
		 */
		class OtherItemsAdapter extends BaseAdapter
		{
			final PieFragment tab = PieFragment.this;
			private ExtendedResultSet cursor;

			OtherItemsAdapter(ExtendedResultSet cursor)
			{
				this.cursor=cursor;
			}


			@Override
			public boolean isEmpty()
			{
				// Reports non-empty whatever getCount returns.
				return false;
			}


			@Override
			public int getCount()
			{
				return cursor.getRowCount();
			}

			@Override
			public Object getItem(int position)
			{
				return null;
			}

			@Override
			public long getItemId(int position)
			{
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				RelativeLayout row=(RelativeLayout)convertView;

				try
				{
					// List positions are 0-based and cursor rows 1-based.
					cursor.absolute(position+1);

					// Children are built only for a new row; a recycled convertView is expected to
					// carry the ItemHolder tag set on an earlier call.
					if (row==null)
					{
						ItemHolder itemHolder=new ItemHolder();
						row=new RelativeLayout(activity);
						itemHolder.label=new TextView(activity);
						itemHolder.value=new TextView(activity);
						// Makes the value text 10% larger than its default size, set in pixels.
						itemHolder.value.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(itemHolder.value.getTextSize()*1.1));
						itemHolder.value.setTextColor(Color.WHITE);
						itemHolder.arrow=new ImageView(activity);
						itemHolder.arrow.setImageResource(R.drawable.arrow_next);
						itemHolder.arrow.setPadding(2, 2, 2, 2);
						itemHolder.label.setId(1);
						itemHolder.value.setId(2);
						itemHolder.arrow.setId(3);
													
						android.widget.RelativeLayout.LayoutParams labelParams=new android.widget.RelativeLayout.LayoutParams(
												LayoutParams.WRAP_CONTENT,
												LayoutParams.WRAP_CONTENT);
						
						android.widget.RelativeLayout.LayoutParams valueParams=new android.widget.RelativeLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						
						
						android.widget.RelativeLayout.LayoutParams arrowParams=new android.widget.RelativeLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						
						labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						labelParams.addRule(RelativeLayout.CENTER_VERTICAL);
						
						// The value sits left of the arrow (id 3) and is centred vertically; the
						// label is anchored to the left edge.
						valueParams.addRule(RelativeLayout.LEFT_OF,3);						
						valueParams.addRule(RelativeLayout.CENTER_VERTICAL);
						
						arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);						
						
						row.addView(itemHolder.label,labelParams);
						row.addView(itemHolder.value,valueParams);
						row.addView(itemHolder.arrow,arrowParams);
						row.setTag(itemHolder);
					}

					ItemHolder holder=(ItemHolder)row.getTag();

					holder.label.setTextColor(Color.WHITE);
					holder.label.setText(cursor.getString(labelColumn));
					
					Double percent=cursor.getDouble(valueColumn)/total*100;
					holder.value.setText(cursor.formatNumber(percent, 2)+" %");
					// A new listener on every bind, so a recycled row's arrow carries its current
					// position.
					holder.arrow.setOnClickListener(new OtherItemClickListener(this,position));
				
				}
				catch (SQLException e)
				{
					LogUtils2.showError(activity, "listOtherAdapter", e, false);
				}

				return row;
			}

		}

		/**
		 * The drawn chart
		 *
		 */
		class PieChartView extends View implements View.OnTouchListener
		{		
			private int width;
			private int height;
			/**
			 * radius, holeRadius, labelRadius, the chart size and the centre are all recomputed at
			 * the start of every onDraw.
			 */
			private float radius;
			private float holeRadius;
			private float labelRadius;
			private float chartHeight;
			private float chartWidth;
			private float centerX;
			private float centerY;
			/**
			 * Last touch point of a drag; 0 means there is no earlier point, so the first move
			 * only records the position.
			 */
			private float lastX;
			private float lastY;
			/**
			 * Radians per millisecond, doubled, from the last drag step; handed to SpinThread on
			 * release.
			 */
			private float angularVelocity;

			private SpinThread spinner;
			private long downTime;
			private boolean touching=false;
			private Handler handler=new PieHandler(this);
			private ExtendedResultSet cursor;
			/**
			 * Start angle of the first slice in canvas degrees (0 is three o'clock, measured
			 * clockwise). -1 means not placed yet, and onDraw then centres the first slice on the
			 * pointer.
			 */
			float rotation;
			/** Sum of the values grouped in the "Other" slice */
			private double otherTotal;
			/**
			 * Sweep of each slice in degrees, in drawing order with Other last; zero-size slices
			 * keep 0. Rebuilt by every onDraw and read by rotateTo, onTouch and SpinThread.
			 */
			private double[] sliceAngles;
			private int marginX;
			private int marginY;
			private int padding;
			private RectF bounds;
			private Path pointerPath;
			private Paint labelPaint;
			private Paint slicePaint;
			private Paint centerPaint;

			public PieChartView(Activity context, ExtendedResultSet cursor) throws SQLException
			{
				super(context);
				this.cursor=cursor;
				
				rotation=-1;
				
				marginX=activity.densityHelper.toPixels(5);
				marginY=activity.densityHelper.toPixels(5);
				padding=activity.densityHelper.toPixels(20);
								
				bounds=new RectF();
				pointerPath=new Path();
				labelPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
				slicePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
				centerPaint=new Paint(Paint.ANTI_ALIAS_FLAG);

				// Sorts by column index with the same false flag that showLegend uses by column
				// name; the colours follow the resulting row order.
				cursor.setColumnSortOrder(valueColumn,false);
				setOnTouchListener(this);

				// Selects row 1 at construction so the detail panel shows the first slice before
				// any touch; because selectedIndex is 0 here, the labels always update and the
				// sound plays.
				refreshData(1,otherTotal);
			}

			@Override
			protected void onSizeChanged(int w, int h, int oldw, int oldh) 
			{
				// The stored size is the only input onDraw uses for the view's own dimensions.
				this.width=w;
				this.height=h;
				
				super.onSizeChanged(w, h, oldw, oldh);
			}
			
			/**
			 * Creates the color's gradient for the slide
			 */
			private RadialGradient createGradient(float sliceAngle,int color)
			{
				// Flat colour out to 91% of the radius, then darkening steps down to half
				// brightness at the rim; the gradient is centred on the pie, so every slice gets
				// the same bevel.
				int[] colors= new int[]{color,color,ChartBase.darken(color, 0.1),ChartBase.darken(color, 0.2),ChartBase.darken(color, 0.5)};
				float[] positions= new float[]{0.0f,0.91f,0.925f,0.95f,1.0f};								
				return new RadialGradient(centerX,centerY, radius, colors, positions, Shader.TileMode.CLAMP);
			}
			

			@Override
			protected synchronized void onDraw(Canvas canvas)
			{					
				int headerHeight= headerView.getHeight();
				int detailsHeight= detailLayout.getHeight();
				
				// With a 480x800 view, a 40 px header, a 200 px detail panel and margins and
				// padding of 5 and 20 px, chartHeight is 560, chartWidth 470 and radius 470/2-20 =
				// 215.
				chartHeight= height-detailsHeight-headerHeight;
				chartWidth=width-marginX-marginY;
				
				radius=Math.min(chartWidth,chartHeight)/2-padding;
				holeRadius=radius*0.33f;
				labelRadius=radius*0.7f;				
							
				centerX=marginY+(chartWidth)/2;
				centerY=headerHeight+(chartHeight)/2;
								
				bounds.set(centerX-radius,centerY-radius,centerX+radius,centerY+radius);
				
				//Explicity reserve space for the other slide
				sliceAngles=new double[sliceColors.length+1];
				
				// Slices are laid out clockwise from the current rotation.
				float initialAngle=rotation;
				
				try
				{
					labelPaint.setColor(Color.WHITE);
					labelPaint.setTextAlign(Paint.Align.LEFT);
					int labelSize=getResources().getDimensionPixelSize(talverix.android.apps.R.dimen.text_size_12);
					labelPaint.setTextSize(labelSize);			
					
					cursor.beforeFirst();
					
					for (int i=0;i<sliceColors.length+1 ;i++)
					{									
						int slide=0;
						double slideValue=0;
						// Fewer rows than colours+1 stops the loop early and leaves the remaining
						// angles at 0.
						if (!cursor.next())
						{
							break;
						}
						
						if (i==sliceColors.length)
						{
							slide=ColorUtils.presetColor16;
							// Here i equals the colour count and the cursor is on row i+1;
							// sumSlices(i) adds rows i+1 to the end. With 3 colours and 5 rows,
							// rows 4 and 5 form Other.
							otherTotal=sumSlices(i);
							slideValue=otherTotal;
						}
						else
						{
							slide=sliceColors[i];
							slideValue=cursor.getDouble(valueColumn);							
						}												
						
						// A value of 250 out of a total of 1000 gives a 90 degree slice.
						float sliceAngle=(float)(slideValue/total*360);
						
						if (sliceAngle==0)
						{
							// Skipping leaves sliceAngles[i] at 0 and does not advance
							// initialAngle.
							continue;
						}
						
						if (i==0 && rotation==-1)
						{
							// A first slice of 60 degrees spans 60 to 120, centred on 90, the
							// bottom of the circle where the pointer is drawn.
							initialAngle=90-sliceAngle/2;
							rotation=initialAngle;
						}

						slicePaint.setShader(createGradient(sliceAngle,slide));
						canvas.drawArc(bounds, initialAngle, sliceAngle, true, slicePaint);
						
						//Write labels as percentage
						Double percent=slideValue/total*100;
						sliceAngles[i]=sliceAngle;
						
						// asin returns NaN when labelSize exceeds sliceAngle, and any comparison
						// with NaN is false, so no label is drawn. With a 24 px label size, slices
						// under 24 degrees go unlabelled.
						if (sliceAngle>Math.asin(labelSize/(sliceAngle)))
						{
							double angleInRadians = Math.toRadians(90-(initialAngle+sliceAngle/2));
							double labelradius=Math.sin(angleInRadians);
							// Because sin(90-m) = cos m, labelX and labelY land on the labelRadius
							// circle at the slice's middle angle in canvas coordinates.
							double bottomRadius=Math.cos(angleInRadians);

							int labelX = Math.round(centerX + (float)((labelradius)*(labelRadius)));
							int labelY = Math.round(centerY + (float)((bottomRadius)*(labelRadius)));
							// intValue truncates, so 33.9 percent is shown as 33%.
							canvas.drawText(percent.intValue()+"%", labelX-labelSize/2, labelY+labelSize/2, labelPaint);							
						}
						
						initialAngle+=sliceAngle;
					}						
				}
				catch (SQLException e)
				{
					LogUtils2.showError(activity, "RenderChannelPieViewActivity", e, true);
				}
						
													
				//Center hole
				bounds.set(centerX-holeRadius, centerY-holeRadius, centerX+holeRadius, centerY+holeRadius);
				// The hole is filled first, then outlined with the same bounds in stroke style.
				centerPaint.reset();		
				centerPaint.setColor(ColorUtils.presetColor14);
				canvas.drawArc(bounds, 0, 360, true, centerPaint);
				centerPaint.setColor(ColorUtils.presetColor15);
				centerPaint.setStyle(Paint.Style.STROKE);
				canvas.drawArc(bounds, 0, 360, true, centerPaint);
				
				
				//Center 
				centerPaint.setColor(Color.WHITE);
				
				
				//Sum the total			
				String text="Total";
				// Always divides by 1000 and appends K: a total of 800 is passed on as 0.8.
				String value=cursor.formatNumber(total/1000, 2)+"K"; 
				int textSize=getResources().getDimensionPixelSize(talverix.android.apps.R.dimen.text_size_14);
				int valueSize=getResources().getDimensionPixelSize(talverix.android.apps.R.dimen.text_size_14);
				centerPaint.setTextSize(textSize);
				canvas.drawText(text,centerX-TrimmedTextView.measureWidth(text, centerPaint)/2,centerY,centerPaint);
				centerPaint.setTextSize(valueSize);
				canvas.drawText(value,centerX-TrimmedTextView.measureWidth(value, centerPaint)/2,centerY+valueSize+3,centerPaint);
				
				
				//Outer shadow
				float outerRadius=radius+7;
				bounds.set(centerX-outerRadius,centerY-outerRadius,centerX+outerRadius,centerY+outerRadius);
				// centerPaint is still in stroke style from the hole outline, so this draws a 7 px
				// ring with a shadow just outside the pie.
				centerPaint.setStrokeWidth(7);
				centerPaint.setColor(Color.parseColor("#FF313131"));
				centerPaint.setShadowLayer(7,0,0,0xFF484644);
				canvas.drawArc(bounds, 0, 360, true, centerPaint);
				
				centerPaint.reset();
				// After the reset, a thin default-width ring is drawn at the same radius.
				centerPaint.setStyle(Paint.Style.STROKE);
				bounds.set(centerX-radius-7,centerY-radius-7,centerX+radius+7,centerY+radius+7);
				canvas.drawArc(bounds, 0, 360, true, centerPaint);
				
				// The pointer is an equilateral triangle of side 2*pointerSize with its base on
				// the pie's bottom edge and its apex pointing up at the 90 degree position.
				double pointerAngle=Math.sin(Math.PI/3);
				float pointerY=centerY+radius;
				int pointerSize=activity.densityHelper.toPixels(12);
				
				float pointerX1=centerX-pointerSize;
				float pointerX2=centerX;
				// With pointerSize 12, the apex sits round(2*12*0.866) = 21 px above the base.
				float pointerY2=Math.round(pointerY-pointerAngle*2*(pointerSize));
				float pointerX3=centerX+pointerSize;
				float pointerY3=pointerY;
				
				centerPaint.reset();
				centerPaint.setColor(Color.parseColor("#FF3e3e3e"));
				//Draw the pointer 
				pointerPath.reset();
				pointerPath.moveTo(pointerX1,pointerY);
				pointerPath.lineTo(pointerX2,pointerY2);
				pointerPath.lineTo(pointerX3,pointerY3);

				canvas.drawPath(pointerPath, centerPaint);
			}
			
	
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN) 
				{
					downTime=System.currentTimeMillis();
					// A touch counts as a spin only when it lands inside the pie's circle.
					touching=(Math.pow(event.getY() - centerY, 2) + Math.pow(event.getX() - centerX, 2)) < radius * radius;
					if (!touching)
					{	
						if (getParent()!=null)
						{
							getParent().requestDisallowInterceptTouchEvent(false);
						}
					}
					else if (getParent()!=null)
					{
						// requestDisallowInterceptTouchEvent(true) keeps ancestors such as the
						// ViewPager from taking the gesture, so a drag inside the pie turns it
						// instead of changing pages; outside the pie, paging works as usual.
						getParent().requestDisallowInterceptTouchEvent(true);
					}
					if (spinner != null) 
					{
						// A new press stops any running spin.
						spinner.cancel();
					}
				}

				if (event.getAction() == MotionEvent.ACTION_UP && touching) 
				{
					// The spin starts from the last drag velocity; the drag state is then cleared
					// for the next gesture.
					spinner = new SpinThread(angularVelocity);
					spinner.start();
					lastX = 0;
					lastY = 0;
					angularVelocity = 0;
					downTime=0;
					double sliceAngle=0;
					// Sums the sweeps before the selected slice plus half of its own sweep. With
					// sweeps 60 and 120 and selectedIndex 2, that is 60+60 = 120.
					for(int i=0;i<selectedIndex;i++)
					{
						if (i==selectedIndex-1)
						{
							sliceAngle+=(sliceAngles[i])/2;
						}
						else
						{
							sliceAngle+=sliceAngles[i];
						}
					}											
					// Rotating to 90 minus that middle angle centres the selected slice on the
					// pointer: 120 gives -30, so slice 2 spans 30 to 150.
					pieChart.rotateTo(-(sliceAngle-90));
					
				} 
				else if (event.getAction() == MotionEvent.ACTION_MOVE && touching) 
				{
					// The first move after a press has no earlier point and only records the
					// position.
					if (lastX > 0 && lastY > 0) 
					{						
						double start = Math.atan2(lastY - centerY, lastX - centerX);
						double end = Math.atan2(event.getY() - centerY, event.getX() - centerX);
						// Radians turned divided by the milliseconds since the previous event.
						angularVelocity = (float) ((end - start) / (System.currentTimeMillis() - downTime));
						angularVelocity *= 2;
						downTime=System.currentTimeMillis();
						// Turns the pie by the same angle the finger swept around the centre, in
						// degrees.
						rotateTo(rotation + (end - start) * 180 / Math.PI);
					}
					
					downTime=System.currentTimeMillis();
					lastX = event.getX();
					lastY = event.getY();
				}
				// All events are consumed so the view keeps getting the rest of the gesture.
				return true;
			}
			
			/**
			 * Rotate the pie to a specific angle
			 */
			public synchronized void rotateTo(double angle)
			{
				rotation=(float)angle;
				// Java's % keeps the sign, so -30 stays -30; the branch below maps negative values
				// into 0 to 360.
				rotation=rotation%360;
				double sliceAngle=0;
				for(int i=0;i<sliceAngles.length;i++)
				{
					//check if the slice corresponds to the rotation pointer
					double sliceStartAngle=(rotation+sliceAngle)%360;
					double sliceEndAngle=(rotation+sliceAngles[i]+sliceAngle)%360;
					
	
					if (rotation<0)
					{
						// For rotation -30, floor(-30/360) is -1, giving -30+360 = 330.
						double auxRotation=rotation-Math.floor(rotation/360)*360;
						sliceStartAngle=(auxRotation+sliceAngle)%360;
						sliceEndAngle=(auxRotation+sliceAngles[i]+sliceAngle)%360;
					}
					//The slices corresponds to the pointer
					if (sliceStartAngle<=90 && sliceEndAngle>90)
					{							
						// Indices are 1-based for refreshData; the last slice gives colours+1,
						// which makes refreshData show otherTotal as Other.
						refreshData(i+1, otherTotal);
					}
					sliceAngle+=sliceAngles[i];
				}

				// invalidate schedules onDraw with the new rotation.
				invalidate();
			}
	
			/**
			 * Sums the values of the rows after the given row
			 */
			private double sumSlices(int index)
					throws SQLException
			{
				double total=0;
				// Positioning on index and then calling next makes the sum start at row index+1.
				cursor.absolute(index);
				while (cursor.next())
				{
					total+=cursor.getDouble(valueColumn);
				}
				
				return total;
				
			}
		
			/** Spins the pie with a decaying velocity and snaps it to the slice under the pointer*/
			class SpinThread extends Thread
			{
								
				private float velocity;
				/**
				 * volatile so that a cancel called from the touch thread is seen by the spinning
				 * thread.
				 */
				private volatile boolean stopped = false;

				public SpinThread(float velocity)
				{
					this.velocity = velocity;					
				}

				public void cancel()
				{
					stopped = true;
				}

				@Override
				public void run() 
				{				
					// Starting at 360 guarantees the loop runs and snapping decides when it ends.
					double newAngle=360;
					// The loop continues while the spin has speed and is not cancelled, or while
					// the nearest slice centre is more than 2 degrees from the pointer; a cancel
					// therefore ends it only once that offset is within 2 degrees.
					while ((Math.abs(velocity) > 0.00001 && !stopped) || Math.abs(newAngle)>2) 
					{
						// Shares the view's lock with onDraw and rotateTo, so rotation and
						// sliceAngles do not change in the middle of a draw.
						synchronized (PieChartView.this)
						{
						// Each 90 ms tick multiplies the velocity by exp(-0.036), about 0.965,
						// halving it roughly every 19 ticks.
						velocity = (float) (velocity * Math.exp(-1 * 90 / 2500.0));		

						// Below 0.5 the spin starts steering toward the slice under the pointer.
						if (Math.abs(velocity)<0.5)
						{
							//Nearest pie
							double lastAngle=0;
							for(int i=0;i<sliceAngles.length;i++)						
							{	
								double angle=sliceAngles[i];
								//check if the slice corresponds to the rotation pointer
								double sliceStartAngle=(rotation+lastAngle)%360;
								double sliceEndAngle=(rotation+sliceAngles[i]+lastAngle)%360;
								
				
								if (rotation<0)
								{
									double auxRotation=rotation-Math.floor(rotation/360)*360;
									sliceStartAngle=(auxRotation+lastAngle)%360;
									sliceEndAngle=(auxRotation+sliceAngles[i]+lastAngle)%360;
								}
								//The slices corresponds to the pointer
								if (sliceStartAngle<=90 && sliceEndAngle>90)
								{														
									newAngle=(sliceEndAngle+sliceStartAngle)/2;
									
									newAngle=newAngle-90;
									double correction=0.005*newAngle/angle;
									// newAngle is how far the slice centre sits past the pointer.
									// Subtracting a correction proportional to that offset over
									// the slice size turns the pie back toward centre, and the 0.9
									// factor damps the swing.
									velocity-=correction;
									velocity*=0.9f;								
								}
								lastAngle+=angle;

							}											
						}
						
						
						// velocity in radians per millisecond times 90 ms gives radians per tick,
						// converted to degrees and divided by 10: 0.01 gives about 5.2 degrees per
						// tick.
						float _rotation=(float) (velocity*90*180/Math.PI); 
						rotation=_rotation/10+rotation;
						}
					
						// Signals the view's handler once per tick, outside the lock.
						handler.sendEmptyMessage(0);
						try 
						{
							synchronized (this) 
							{
								// Nothing notifies this monitor, so the wait acts as a 90 ms pause
								// between ticks.
								wait(90);
							}
							
						} 
						catch (InterruptedException e) 
						{
						}
					}
				}
			}
		   
		}	
	}

	/**
	 * getCount() returns one less than the number of child views, because index 0 is never shown.
	 * getItem(position) creates the fragment for that page.
	 */
	public class PieAdapter extends android.support.v13.app.FragmentPagerAdapter
	{

		public PieAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public int getCount()
		{
			// With three children this gives two pages, showing children 1 and 2.
			return pieCursors.length-1;
		}

		@Override
		public Fragment getItem(int position)
		{								
			// The fragment adds one to this page number itself, so the raw pager position is
			// passed here.
			return PieFragment.newInstance(position);
		}
	}

}
