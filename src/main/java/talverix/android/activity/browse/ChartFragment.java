/*
 * Shows a query result inside a horizontally scrolling container, either as a table built from a
 * ResultSetAdapter or as a chart drawn from that adapter's result set. setQuery stores the adapter
 * and, when a view already exists, renders the table at once; onCreateView builds the container
 * and renders any stored query. refreshChart and showChart use the container directly, so they
 * need onCreateView to have run first. Each render clears the container before adding its views.
 */
package talverix.android.activity.browse;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.sql.SQLException;

import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.jdbc.data.ColumnMetadata;
import talverix.android.jdbc.graphics.ResultSetChartView;
import talverix.android.jdbc.graphics.render.RenderFactory.ChartType;
import talverix.android.olap.view.ResultSetAdapter;

public class ChartFragment extends Fragment {
	protected ChartScrollView chartView;
	protected ResultSetAdapter query;

	// create an instance of this fragment
	public static ChartFragment newInstance() {
		return new ChartFragment();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		this.setUserVisibleHint(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A fresh container is built for each view creation, and the stored query is replayed into
		// it so a query set before the view existed still appears.
		chartView = new ChartScrollView(getActivity());
		if (query != null)
			chartView.showResults(query);
		return chartView;
	}

	/**
	 * Set query on chartFragment If fragment has a chartView render it
	 */
	public void setQuery(ResultSetAdapter query) {
		setQuery(query, true);
	}

	/**
	 * With chart false only the adapter is stored and the table is not redrawn; a later showChart
	 * still reads this query.
	 */
	public void setQuery(ResultSetAdapter query, boolean chart) {
		this.query = query;
		if (chart && chartView != null)
			chartView.showResults(query);
	}

	public ResultSetAdapter getQuery() {
		return query;
	}

	public void refreshChart() {
		chartView.clearContainer();
	}

	public void showChart(ChartType xy) {
		chartView.drawChart(xy);
	}

	/**
	 * Private container class which handles creation of chart
	 * */
	private class ChartScrollView extends HorizontalScrollView {
		private Activity activity;
		private LinearLayout container;
		/**
		 * Last laid-out size, zero until the first layout pass; drawChart sizes the chart with it.
		 */
		private int width;
		private int height;

		public ChartScrollView(Activity activity) {
			super(activity);
			this.activity = activity;
			container = new LinearLayout(this.activity);
			container.setOrientation(LinearLayout.VERTICAL);
			addView(container, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}

		@Override
		public void onLayout(boolean changed, int leftPos, int topPos, int rightPos, int bottomPos) {
			super.onLayout(changed, leftPos, topPos, rightPos, bottomPos);
			width = rightPos - leftPos;
			height = bottomPos - topPos;
		}

		public void clearContainer() {
			if (container.getChildCount() > 0)
				container.removeAllViews();
		}

		public void showResults(ResultSetAdapter adapter) {
			// Any failure is only printed and leaves whatever views were added before it.
			clearContainer();
			try {
				container.addView(adapter.buildHeaderView(), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				ListView results = new ListView(activity);
				results.setAdapter(adapter);
				container.addView(results, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void drawChart(ChartType xy) {
			clearContainer();
			try {
				if (query != null) {
					ExtendedResultSet resultSet = query.getResultSet();
					ColumnMetadata metadata = resultSet.getMetaInfo();
					// The title comes from the first numeric column only, while every numeric
					// column gets the link value "line".
					boolean titleSet = false;
					for (int j = 0; j < metadata.getColumnCount(); j++) {
						if (metadata.isNumeric(j + 1)) { // is numeric
							if (!titleSet) {
								resultSet.setTitle(metadata.getColumnName(j));
								titleSet = true;
							}
							metadata.setLink(j + 1, "line");
						}
					}
					// These settings go on the result set before the chart view is built from it.
					resultSet.setLayout("cartesian");
					resultSet.setHasHeader(false);
					resultSet.setEncoding(" ");
					ResultSetChartView chart = new ResultSetChartView(activity, resultSet);
					// The chart takes the scroll view's own size rather than wrapping its content.
					FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams(width, height);
					container.addView(chart, ll);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
