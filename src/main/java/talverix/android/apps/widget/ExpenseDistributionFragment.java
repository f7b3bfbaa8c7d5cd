/*
 * Abstract fragment that shows expense entries as a pie chart next to, or above, a list of rows
 * with label, amount and share of the total. onCreateView builds the views for the current
 * orientation and starts a LoadDistributionTask with period 5. The subclass's loadDistribution
 * runs in the background, and onPostExecute stores the result, installs a new list adapter and
 * hands the data to the chart. The period spinner starts further tasks through
 * PeriodSelectedListener, row touches redraw the chart through EntryTouchListener, and
 * onConfigurationChanged re-lays the same views for a new orientation.
 */
package talverix.android.apps.widget;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import talverix.android.apps.Constants;
import talverix.android.apps.R;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.config.POSConfig;
import talverix.android.apps.util.SystemInfo;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

public abstract class ExpenseDistributionFragment extends Fragment{

	private LinearLayout detailPanel;
	private Context context;
	private String currencySymbol;
	private ListView listView;
	/**
	 * Copied from each loaded distribution; total is the divisor of every row's percentage.
	 */
	private float sum;
	private float total;
	private LinearLayout rootLayout;
	public static int defaultViewMode=1;
	public static int defaultPeriod=1;
	/**
	 * Package-visible so EntryTouchListener can redraw the chart with the current distribution.
	 */
	PieChartView pieChart;
	/**
	 * Starts empty and is replaced by each loaded result.
	 */
	ExpenseDistribution distribution=new ExpenseDistribution();

	/**
	 * Pixel size from a dimension resource, shared by the header label, the spinner items and the
	 * list rows.
	 */
	private int textSizePx;
	private WindowManager windowManager;

	/**
	 * The default locale's currency symbol, or fallback when the locale has no supported country
	 * or its currency has no symbol.
	 */
	public static String localeCurrencySymbol(String fallback){
		try{
			String symbol=Currency.getInstance(Locale.getDefault()).getSymbol();
			return symbol==null?fallback:symbol;
		}catch(IllegalArgumentException e){
			return fallback;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		this.context=getActivity();
		this.sum=0.0f;
		
		// The currency symbol comes from POS configuration when the store table exists. Otherwise
		// it comes from the default locale; a locale with no supported country gives no symbol.
		if(Constants.existsTable(context.getContentResolver(), Constants.TABLE_POS_STORE))
			currencySymbol=POSConfig.getString("currency_symbol");
		else
			currencySymbol=localeCurrencySymbol("");
		
		windowManager=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		textSizePx=getResources().getDimensionPixelSize(R.dimen.expenses_size_dp);
		// onPostExecute is delivered on the main thread, which is busy running this method, so
		// listView and pieChart are always assigned before the result is shown.
		LoadDistributionTask task=new LoadDistributionTask();
		// Spinner position 0, the total entry, sends the same 5 through PeriodSelectedListener.
		task.execute(new Integer[]{5});
		
		LinearLayout.LayoutParams pieChartLayoutParam;
		LinearLayout.LayoutParams detailPanelLayoutParam;

		this.rootLayout = new LinearLayout(this.context);
		int orientation = getResources().getConfiguration().orientation;
		// Landscape places chart and panel side by side and splits the width 35/65 by weight;
		// other orientations stack them and split the height the same way.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			pieChartLayoutParam = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.35f);

			detailPanelLayoutParam = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.65f);
			rootLayout.setOrientation(LinearLayout.HORIZONTAL);
		} else {
			pieChartLayoutParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, 0, 0.35f);

			detailPanelLayoutParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.65f);
			rootLayout.setOrientation(LinearLayout.VERTICAL);
		}
		pieChart=new PieChartView(context);
		pieChart.setLayoutParams(pieChartLayoutParam);

		detailPanel=new LinearLayout(context);

		listView=new ListView(context);

		LinearLayout.LayoutParams labelParams=new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
		LinearLayout.LayoutParams spinnerParams=new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
		LinearLayout panelHead=new LinearLayout(context);

		//convierto los dp a px
		Resources r = getResources();
		// 5 dp left padding for the header label and 20 dp right padding for the header row,
		// scaled by display density: at density 2.0 these are 10 px and 40 px.
		int paddingLeft = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());
		int paddingRight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 20, r.getDisplayMetrics());

		
		TextView labelTV=new TextView(context);
		labelTV.setLayoutParams(labelParams);
		labelTV.setPadding(paddingLeft, 0, 0, 0);
		labelTV.setText(DICConfig.getLabel("exp_distribution"));

		if(SystemInfo.isDisplayWidthAtLeast(windowManager, 500))
			labelTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSizePx);
		else 
			labelTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSizePx);

		Spinner periodComboBox=new Spinner(context);
		
		// The item order must match the positions handled in PeriodSelectedListener.
		String[] impSpinnerItems=new String[5];
		impSpinnerItems[0]=DICConfig.getLabel("exp_total");
		impSpinnerItems[1]=DICConfig.getLabel("exp_today");
		impSpinnerItems[2]=DICConfig.getLabel("exp_week");
		impSpinnerItems[3]=DICConfig.getLabel("exp_this_month");
		impSpinnerItems[4]=DICConfig.getLabel("exp_last_month");
		ArrayAdapter<Object> spinnerAdapter=new PeriodSpinnerAdapter(context, impSpinnerItems);
		periodComboBox.setAdapter(spinnerAdapter);
		periodComboBox.setLayoutParams(spinnerParams);
		periodComboBox.setOnItemSelectedListener(new PeriodSelectedListener(this));

		panelHead.addView(labelTV);
		panelHead.addView(periodComboBox);
		panelHead.setPadding(0, 0, paddingRight, 0);
		detailPanel.setLayoutParams(detailPanelLayoutParam);
		detailPanel.setOrientation(LinearLayout.VERTICAL);

		detailPanel.addView(panelHead);

		detailPanel.addView(listView);


		rootLayout.setBackgroundColor(Color.BLACK);
		rootLayout.addView(pieChart);
		rootLayout.addView(detailPanel);
		rootLayout.setGravity(Gravity.CENTER_VERTICAL);

		return rootLayout;
	}

	/**
	 * Spinner adapter that restyles each item view with the shared pixel size and a fixed text
	 * color.
	 */
	private class PeriodSpinnerAdapter extends ArrayAdapter{

		public PeriodSpinnerAdapter(Context context, Object[] values){
			super(context, android.R.layout.simple_spinner_item, values);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The cast holds because the root of simple_spinner_item is a TextView.
			final View view=super.getView(position, convertView, parent);
			((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
			((TextView) view).setTextColor(Color.parseColor("#bebebe"));

			return view;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			// The drop-down row is built from the same simple_spinner_item view as the closed
			// spinner, then its text1 view is styled and given 5 px of top and left padding.
			final View view=super.getView(position, convertView, parent);
			TextView tv=(TextView)view.findViewById(android.R.id.text1);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
			tv.setTextColor(Color.parseColor("#bebebe"));

			tv.setPadding(5, 5, 0, 0);
			return view;
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Relies on onCreateView having run, because rootLayout, pieChart and detailPanel are
		// reused instead of created again.
		super.onConfigurationChanged(newConfig);
		LinearLayout.LayoutParams pieChartLayoutParam=null;
		LinearLayout.LayoutParams detailPanelLayoutParam=null;

		// All children are removed and added back so that the new params and orientation take
		// effect, with the chart first and the detail panel second.
		rootLayout.removeAllViews();

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			pieChartLayoutParam = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.35f);

			detailPanelLayoutParam = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.65f);
			this.rootLayout.setOrientation(LinearLayout.HORIZONTAL);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			pieChartLayoutParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.35f);

			detailPanelLayoutParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.65f);
			this.rootLayout.setOrientation(LinearLayout.VERTICAL);
		}
		this.pieChart.setLayoutParams(pieChartLayoutParam);
		this.detailPanel.setLayoutParams(detailPanelLayoutParam);

		this.rootLayout.addView(this.pieChart);
		this.rootLayout.addView(this.detailPanel);
	}

	/**
	 * Implemented by subclasses and called on a background thread, so it must not touch views; the
	 * period passed is one of 1 to 5, as sent by onCreateView and PeriodSelectedListener.
	 */
	public abstract ExpenseDistribution loadDistribution(int period);

	/**
	 * Raw AsyncTask: the Integer[] passed to execute arrives as params, and the returned
	 * distribution reaches showDistribution on the main thread.
	 */
	class LoadDistributionTask extends AsyncTask{

		@Override
		protected Object doInBackground(Object... params) {
			// The cast holds because every caller passes an Integer[]; only its first element is
			// used.
			return loadDistribution((Integer[])params);
		}

		@Override
		protected void onPostExecute(Object result) {
			showDistribution((ExpenseDistribution)result);
		}
		
		protected ExpenseDistribution loadDistribution(Integer ... periods){
			return ExpenseDistributionFragment.this.loadDistribution(periods[0].intValue());
		}
		
		protected void showDistribution(ExpenseDistribution expenses){
			
			// The fields are replaced before the adapter and chart are set, so later row touches
			// and percentage texts read the new data.
			ExpenseDistributionFragment.this.distribution=expenses;
			ExpenseDistributionFragment.this.sum=distribution.getSum();
			ExpenseDistributionFragment.this.total=distribution.getTotal();
			// The adapter holds the entries list itself, not a copy.
			ExpenseDistributionFragment.this.listView.setAdapter(new ExpenseListAdapter(expenses.getEntries()));
			// -1 is passed as the selected position here, while a row touch passes that row's
			// index.
			ExpenseDistributionFragment.this.pieChart.setData(expenses,-1);
			ExpenseDistributionFragment.this.pieChart.invalidate();
			
			
		}

		
	}

	/**
	 * Builds every row from scratch, ignoring convertView, as three weighted columns (label in its
	 * entry color, amount with the currency symbol, share of the total), and tags the row with its
	 * position for EntryTouchListener.
	 */
	public class ExpenseListAdapter extends BaseAdapter {

		/**
		 * Raw list, so each read casts to ExpenseEntry and the list must hold only ExpenseEntry
		 * objects.
		 */
		protected ArrayList itemsTmp;

		public ExpenseListAdapter(ArrayList items) {
			super();
			itemsTmp=items;
		}

		@Override
		public int getCount() {
			return itemsTmp.size();
		}

		@Override
		public Object getItem(int i) {
			return itemsTmp.get(i);
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}
		
		public String getLabel(int i) {

			String label="";

			ExpenseEntry entry=(ExpenseEntry)itemsTmp.get(i);
			label=entry.getLabel();
			
			return label;
		}
		
		public String getColor(int i) {

			String color="";

			ExpenseEntry entry=(ExpenseEntry)itemsTmp.get(i);
			color=entry.getColor();

			return color;
		}

		public float getAmount(int i) {

			float value=0.0f;
			ExpenseEntry entry=(ExpenseEntry)itemsTmp.get(i);
			value=entry.getAmount();

			return value;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup parent) {

			LinearLayout mainLayout=new LinearLayout(ExpenseDistributionFragment.this.getActivity());

			//convierto los dp a px
			Resources r = getResources();
			// 10 dp for the side and bottom padding; 20 dp for the top padding and for the right
			// padding of the percentage column.
			int basicPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());
			int topPadding=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, r.getDisplayMetrics());

			mainLayout.setPadding(basicPadding, topPadding, 0, basicPadding);

			LinearLayout.LayoutParams layoutParamFirstCol = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);

			LinearLayout.LayoutParams layoutParamSecondCol = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 0.25f);

			LinearLayout.LayoutParams layoutParamThirdCol = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 0.25f);


			mainLayout.setOrientation(LinearLayout.HORIZONTAL);
			mainLayout.setTag(Integer.valueOf(i));
			
			mainLayout.setOnTouchListener(new EntryTouchListener(this,ExpenseDistributionFragment.this));

			TextView tvName=new TextView(ExpenseDistributionFragment.this.getActivity());
			tvName.setLayoutParams(layoutParamFirstCol);
			TextView tvAmount=new TextView(ExpenseDistributionFragment.this.getActivity());
			tvAmount.setLayoutParams(layoutParamSecondCol);
			tvAmount.setGravity(Gravity.RIGHT);

			TextView tvSum=new TextView(ExpenseDistributionFragment.this.getActivity());
			tvSum.setLayoutParams(layoutParamThirdCol);
			tvSum.setGravity(Gravity.RIGHT);
			tvSum.setPadding(0, 0, topPadding, 0);


			tvName.setText(getLabel(i));

			// Color.parseColor throws IllegalArgumentException on a string it cannot parse, so
			// each entry needs a valid color string such as #RRGGBB.
			tvName.setTextColor(Color.parseColor(getColor(i)));


			tvAmount.setText(String.format("%.2f",getAmount(i)) + " "+currencySymbol);
			// Uses the absolute amount and the default locale's number format: an amount of -25
			// with a total of 200 shows 12.50 %, while a total of 0 formats as Infinity or NaN.
			tvSum.setText(String.format("%.2f",Math.abs(getAmount(i)*100f)/total)+" %");

			// When SystemInfo reports a display width of at least 600, the row text is 5 px larger
			// than textSizePx.
			if(SystemInfo.isDisplayWidthAtLeast(windowManager, 600)){
				tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx+5);
				tvAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx+5);
				tvSum.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx+5);
			}else{
				tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
				tvAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
				tvSum.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
			}

			mainLayout.addView(tvName);
			mainLayout.addView(tvAmount);
			mainLayout.addView(tvSum);

			return mainLayout;
		}
	}

	/**
	 * Holder filled by the subclass: addEntry appends in call order, and sum and total are set
	 * separately rather than computed from the entries.
	 */
	public static class ExpenseDistribution{

		/**
		 * getEntries returns this same list, not a copy.
		 */
		private ArrayList entries=new ArrayList();
		private float sum=0.0f;
		private float total=0.0f;

		public void addEntry(float amount,String label,String color){
			ExpenseEntry entry=new ExpenseEntry(amount,label,color);
			entries.add(entry);
		}

		public ArrayList getEntries(){
			return entries;
		}

		public void setSum(float s){
			sum=s;
		}

		public float getSum(){
			return sum;
		}

		public void setTotal(float t){
			total=t;
		}

		public float getTotal(){
			return total;
		}

	}

	/**
	 * Read-only entry: the amount, the row label and a color string that the list rows parse.
	 */
	public static class ExpenseEntry{

		private float amount;
		private String color;
		private String label;

		public ExpenseEntry(float amount,String label,String color){
			this.amount=amount;
			this.color=color;
			this.label=label;
		}

		public float getAmount(){
			return amount;
		}

		public String getLabel(){
			return label;
		}

		public String getColor(){
			return color;
		}

	}

}
