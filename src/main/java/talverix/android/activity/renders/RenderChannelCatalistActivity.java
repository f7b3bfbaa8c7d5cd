/*
 * Shows a tree of grouped query results as swipeable pages. A caller hands over a ResultTree or a
 * RowNode through start or startWithGroup, which park it in static fields and put only the title
 * in the Intent. onCreate builds a ViewPager whose ChannelPagerAdapter picks the layout: a node
 * with children gets one page listing its child groups, and otherwise each header result set after
 * the first gets its own page. Each ChannelPageFragment reads the shared static node and renders
 * either that child list or a row view made of the result set's column header, a dot indicator, an
 * info action and the rows. The static state must be set before the activity is created, and
 * pageCount is filled in only by the adapter's getCount.
 */
package talverix.android.activity.renders;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import talverix.android.chart.ChartBase;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.jdbc.data.ResultTree;
import talverix.android.jdbc.data.RowNode;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.market.R;
import talverix.android.blobview.TrimmedTextView;
import talverix.android.olap.view.ResultSetAdapter;
import talverix.android.util.DialogHelper;

import java.sql.SQLException;

public class RenderChannelCatalistActivity extends Activity {

    /**
     * Static so the data outlives the hop through the Intent, which carries only the title; start
     * sets both fields but startWithGroup sets only multiGroup, so multiGroupSource may still hold
     * the tree from an earlier start call.
     */
    private static ResultTree multiGroupSource;
    private static  RowNode          multiGroup;
    /**
     * Number of headers of a childless multiGroup; it is assigned only in getCount, read by
     * createRowView to size the dot indicator, and keeps its old value while the node has
     * children.
     */
    private static int pageCount;

    /**
     * Pager of the most recent instance, which onDestroy clears only for the instance that owns
     * it.
     */
    static ViewPager pager;
    static String        title;

    public static void start(Activity act, String title, ResultTree multigroupResult) {
        
        RenderChannelCatalistActivity.multiGroupSource = multigroupResult;
        RenderChannelCatalistActivity.multiGroup = multigroupResult.getTree();
        
        Intent i = new Intent(act, RenderChannelCatalistActivity.class);
        i.putExtra("title", title);
        act.startActivity(i);
    }

    public static void startWithGroup(Activity act, String title, RowNode group) {

        RenderChannelCatalistActivity.multiGroup = group;
        
        Intent i = new Intent(act, RenderChannelCatalistActivity.class);
        i.putExtra("title", title);
        act.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        
        title = this.getIntent().getExtras().getString("title");

        // With neither field set there is nothing to render, for example after the process
        // restarts and the static fields start at null again, so the activity closes itself.
        if (RenderChannelCatalistActivity.multiGroupSource == null && RenderChannelCatalistActivity.multiGroup == null) {
            LogUtils2.log("D", this, "onCreate", "unable to restart activity cause no MultiGroup is present");
            finish();
            
        } else {
			setTitle(title);
            setContentView(R.layout.channel_catalist);
            
            ChannelPagerAdapter adapter = new ChannelPagerAdapter(getFragmentManager());
            pager = (ViewPager) findViewById(R.id.pager);
            pager.setAdapter(adapter);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Comparing the context stops an older instance that is destroyed late from nulling the
        // pager of a newer one.
        if (pager != null && pager.getContext() == this) {
            pager = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super so that the closing screen slides out to the right.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Sizes the pager from the shared multiGroup and creates one ChannelPageFragment per page.
     */
    public class ChannelPagerAdapter extends android.support.v13.app.FragmentPagerAdapter {

        public ChannelPagerAdapter(FragmentManager fm) {

            super(fm);
        }

        @Override
        public int getCount() {
            // A node with children is shown as a single list page, and otherwise its headers are
            // paged; four headers give pageCount 4 and three pages for headers 1 to 3, while a
            // single header gives zero pages.
            if(multiGroup.hasChildren()) {
                return 1;
                
            } else {
                // one page per header, the first header excluded
                pageCount = multiGroup.getHeaders().length;
                return pageCount - 1;
            }
        }

        @Override
        public Fragment getItem(int position) {

            // The fragment stores position + 1, which turns the pager's zero-based page into the
            // header index that page shows.
            return ChannelPageFragment.newInstance(position);

        }

    }

    public static class ChannelPageFragment extends Fragment {

        private mainApplication app;
        
        /**
         * First header index that gets a page of its own; header 0 never does.
         */
        private int firstIndex;
        /**
         * The fragment argument representing the section number for a fragment.
         */
        private static final String ARG_SECTION_NUMBER = "position";

        private int                 position;

        /**
         * Returns a new instance of this fragment for the given section number.
         */

        static ChannelPageFragment newInstance(int position) {
            ChannelPageFragment fragment = new ChannelPageFragment();
            Bundle args = new Bundle();
            // Shifted by one so that page 0 shows header 1, skipping the first header just as
            // getCount does.
            args.putInt(ARG_SECTION_NUMBER, position + 1);
            fragment.setArguments(args);
            return fragment;
        }

        public ChannelPageFragment() {

        }

        @Override
        public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            app = (mainApplication) getActivity().getApplicationContext();
            firstIndex = 1;
            // Falls back to header 1, the first paged header, when no arguments were set.
            position = getArguments() != null ? getArguments().getInt(ARG_SECTION_NUMBER) : 1;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {

            outState.putInt(ARG_SECTION_NUMBER, position);
            super.onSaveInstanceState(outState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            return createPageView();
            
        }
        
        private View createPageView() {

            // Same test as the adapter's getCount, so the fragment's layout matches the number of
            // pages.
            if(multiGroup.hasChildren()) {
            	return createListView();
            	
            } else {
             return createRowView();
            }
        }

        private View createListView() {
            
            ChannelListAdapter listAdapter = new ChannelListAdapter(multiGroup);
            
            ListView lv = new ListView(getActivity());
            lv.setAdapter(listAdapter);
            
            return lv;

        }

        private View createRowView() {
            
        	LinearLayout container = null;
            ExtendedResultSet ers;
            try {
                // position is already the header index, so page 2 reads headers[3].
                ers = multiGroup.getHeaders()[position];

                if (ers.isEditable()) {
                    DialogHelper.showToast(getActivity(), "Has more rows in server");
                }

                if (app.isDebugBuild()) {
                    ers.logMessage("ChannelCatalist");
                }

                // Reset the foreigns index to be correctly restitued
                ers.getMetaInfo().resetForeignIndex(1, 1);
                
                LinearLayout indicator = new LinearLayout(getActivity());
                indicator.setOrientation(LinearLayout.HORIZONTAL);
                // Dots are drawn only when there is more than one page: with pageCount 4 the loop
                // adds dots for headers 1, 2 and 3 and highlights the one equal to position, while
                // with pageCount 2 there is a single page and the indicator stays empty.
                if(pageCount - firstIndex > 1) {
	                for(int i = firstIndex; i < pageCount; i++) {
	                    ImageView im = new ImageView(getActivity());
	                    
	                    if(i == position) {
		                    im.setImageResource(R.drawable.dot_channel_selected);
		                    
	                    } else {
	                    	im.setImageResource(R.drawable.dot_channel);
	                    }
	                    // Each dot is given the header index i that it stands for.
	                    im.setOnClickListener(new PageSelectClickListener(this, i));
	                    indicator.addView(im);
	                }
	                indicator.setPadding(2, 2, 2, 2);
	                
                }
                
                //Actions
                LinearLayout actions = new LinearLayout(getActivity());
                ImageView im = new ImageView(getActivity());
                im.setImageResource(R.drawable.ic_menu_resultset_info);
                im.setOnClickListener(new ActionClickListener(this));
                
                actions.setGravity(Gravity.RIGHT);
                actions.addView(im);

                // Horizontal by default: the indicator takes only its own width, and the actions
                // fill the rest, where right gravity pushes the info icon to the far edge.
                LinearLayout headerBar = new LinearLayout(getActivity());
                headerBar.addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                headerBar.addView(actions, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

                ResultSetAdapter rsAdapter = new ResultSetAdapter(app, getActivity(), ers, true, false, false, false);

                ListView lv = new ListView(getActivity());
                lv.setAdapter(rsAdapter);
                lv.setOnItemClickListener(new CatalogItemClickListener(this, ers));

                // Stacks the adapter's column header row, then the indicator and action bar, then
                // the rows.
                container = new LinearLayout(getActivity());
                container.setOrientation(LinearLayout.VERTICAL);
                container.addView(rsAdapter.buildHeaderView());
                container.addView(headerBar);
                container.addView(lv);
                
            } catch (final Exception e) {
                // Any failure while building is shown to the user, and the page then returns null
                // instead of a view.
                LogUtils2.showError(getActivity(), "__display", e, false);
                container = null;
            }

            return container;
            
        }

        /**
         * Shows the chart legend for the current page's result set, using the render name of the
         * first column that has a header; if no column has one, it returns without showing
         * anything.
         */
        final void showLegend() {

            try {
                ExtendedResultSet ers = multiGroup.getHeaders()[position];

                // find the first column that has a foreign column
                int subColumn = 0;
                // getHeader is one-based while subColumn is zero-based, hence subColumn + 1; if
                // only the third column has a header, the loop stops at subColumn 2.
                for (; subColumn < ers.getMetaInfo().getColumnCount() && ers.getMetaInfo().getHeader(subColumn + 1) == null; subColumn++) {
                }
                if (subColumn >= ers.getMetaInfo().getColumnCount()) {
                    return;
                }

                String tableFqName = ers.getMetaInfo().getHeader(subColumn + 1).getRender();
                // Moves the cursor to the first row before the chart is built from the result set.
                ers.first();
                ChartBase chart = ChartBase.create(tableFqName, getActivity(), 1, 1, ers, subColumn, true);
                if (chart != null) {
                    chart.showLegend();
                }

            } catch (SQLException e) {
                // Only SQLException is caught here, so any other exception leaves the method.
                LogUtils2.showError(getActivity(), "__showLegend", e, false);
            }

        }
        
        /**
         * Lists the child groups of a node, one row each, with the child's value as the title, its
         * column count in a rounded box and an arrow.
         */
        class ChannelListAdapter extends BaseAdapter {

        	final ChannelPageFragment fragment = ChannelPageFragment.this;

        	RowNode[] groups;
        	
        	ChannelListAdapter(RowNode group) {
        		groups = group.getChildren();
            }
        	
        	@Override
        	public boolean isEmpty() {
        		// Always reports non-empty, even when the node has no children.
        		return false;
        	}
        	
        	@Override
        	public int getCount() {
        		return groups.length;
        	}

        	@Override
        	public Object getItem(int position) {
        		return groups[position];
        	}

        	@Override
        	public long getItemId(int position) {
        		return position;
        	}

        	@Override
        	public int getItemViewType(int position) {
        	    return 1;
        	}

        	@Override
        	public View getView(int position, View convertView, ViewGroup parent) {
        		
        		View v = convertView;
        		// Rows are built once and reused through convertView, and the holder kept in the
        		// tag lets a recycled row be refilled without searching its children.
        		if (v == null) {

        			ChannelViewHolder holder;
        			v = new RelativeLayout(getActivity());
        			holder = new ChannelViewHolder();
        			// TextView
        			holder.titleView = new TrimmedTextView(getActivity(), (int)(getActivity().getWindowManager().getDefaultDisplay().getWidth() * 0.7));
        			holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.5f);
        			holder.titleView.setGravity(Gravity.CENTER_VERTICAL);
        			//Env
        			LinearLayout valuePad = new LinearLayout(getActivity());
        			int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, getResources().getDisplayMetrics());
        			valuePad.setPadding(pad, pad, pad, pad);
        			
        			holder.countView = new TextView(getActivity());
        			holder.countView.setGravity(Gravity.CENTER_VERTICAL);
        			holder.countView.setPadding(5, 2, 5, 2);
        			holder.countView.setBackgroundResource(R.drawable.border_round_box_catalist);
        			valuePad.addView(holder.countView);
        			
        			valuePad.setGravity(Gravity.RIGHT);
        			//Arrow
        			holder.arrowView = new ImageView(getActivity());
        			holder.arrowView.setImageResource(R.drawable.arrow_next);
        			holder.arrowView.setPadding(2, 3, 2, 3);
        			
        			// These ids need to be unique only within the row: the count box is placed
        			// left of id 3, the arrow, so title, count and arrow line up across the row.
        			holder.titleView.setId(1);
        			valuePad.setId(2);
        			holder.arrowView.setId(3);
        			
        			RelativeLayout.LayoutParams envParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        			RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        			RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        			
        			titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        			titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        			arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        			arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        			envParams.addRule(RelativeLayout.LEFT_OF, 3);
        			
        			((RelativeLayout) v).addView(holder.titleView, titleParams);
        			((RelativeLayout) v).addView(valuePad, envParams);
        			((RelativeLayout) v).addView(holder.arrowView, arrowParams);
        			
        			((RelativeLayout) v).setTag(holder);
        		}

        		ChannelViewHolder holder = (ChannelViewHolder) v.getTag();
        		String name = String.valueOf(groups[position].getValue());
        		int environment = groups[position].getColumnCount();

        		holder.titleView.setText(name);
        		holder.countView.setText(String.valueOf(environment));

        		// The listener is replaced on every bind because a recycled row can show a
        		// different position.
        		v.setOnClickListener(new SlideOpenClickListener(this, name, position));
        		
        		return v;
        	}
        	
        	class ChannelViewHolder {
        	    public TrimmedTextView titleView;
        	    public TextView countView;
        	    public ImageView arrowView;
        	}
        }
        
    }

   
}
