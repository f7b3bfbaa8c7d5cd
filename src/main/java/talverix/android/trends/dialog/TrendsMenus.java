/*
 * Builds the alert dialogs of the trends screen, each reading and writing state on one
 * ExtendedResultSet. The period and fitting mode lists preselect the stored value; the mode list
 * chains a degree list or a day input box, whose listeners write "trends_fitting_aux", and its OK
 * button sends the fitting change notice. The comparison dialog lists every row label except the
 * expanded one and keeps checks as one-based rows in "trends_compare_checked". The legend dialog
 * lays out range colors per column in a scrolling list.
 */
package talverix.android.trends.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import talverix.android.jdbc.data.ColumnMetadata;
import talverix.android.jdbc.data.DateUtils2;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.jdbc.data.LegendEntry;
import talverix.android.log.LogUtils2;
import talverix.android.market.R;

import java.util.ArrayList;
import java.util.Arrays;

public class TrendsMenus {

	public final static void showPeriodPicker(final Activity owner, final ExtendedResultSet es)
		{
			DateUtils2.LabeledDate[] strs = es.getTimeSeriesPoints();
			AlertDialog.Builder builder = new
				AlertDialog.Builder(owner);
			builder.setTitle( R.string.menu_resultset_tperiod);
			// Preselects offset - 1 because TimeSeriesSelectListener stores position + 1, so
			// offset 1 selects the first period; no buttons are added, since a click applies the
			// choice and cancels the dialog.
			builder.setSingleChoiceItems(strs, 
					es.getTimeOffset()-1, new TimeSeriesSelectListener(es, owner));
			
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
	
	final public static void showFittingModePicker(final Activity owner, final ExtendedResultSet es)
		{
			Object oMode = es.getAttribute("trends_fitting_mode");
			// A missing mode preselects position 1 ("Linear"); a stored -1 for None is passed as
			// the checked position, which leaves no item selected.
			final int mode = (oMode == null ? 1:Integer.parseInt(oMode.toString()));
			final CharSequence[] items = {"None", "Linear", "Polynomial", "Logarithmic", "Moving averages"};
			AlertDialog.Builder builder = new
				AlertDialog.Builder(owner);
			
			builder.setTitle( R.string.menu_resultset_tfitting);
			builder.setPositiveButton("Ok", new FittingChangedListener(es, owner));

			// With cancelling off and OK as the only button, the user can only leave through OK,
			// which sends the fitting change notice.
			builder.setCancelable(false);
			
			builder.setSingleChoiceItems(items, mode, new FittingModeListener(es, owner));
			
			AlertDialog alertDialog = builder.create();
			alertDialog.show();

		}

	final static public void showAuxInputDialog(final Activity owner, final ExtendedResultSet es)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(owner);
			
			final EditText input = new EditText(
					owner.getApplicationContext());
			
			// A numeric keyboard is requested for AuxInputListener's parseInt; nothing is
			// prefilled, so the box starts empty even when a day count is stored, and OK on empty
			// text stores 0.
			input.setInputType(InputType.TYPE_CLASS_NUMBER);

		    builder = builder.setTitle(R.string.menu_resultset_tfitting_days)
		    		.setCancelable(false)
		    		.setPositiveButton("Ok", new AuxInputListener(input, es));

		    builder.setView(input);
		    
		    AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
	
	final static public void showDegreePicker(final Activity owner, final ExtendedResultSet es)
		{
			Object oMode = es.getAttribute("trends_fitting_aux");
			// A missing value counts as 1, which no item shows, so the first degree is selected; a
			// stored 4 preselects position 2, and a day count left by moving averages, such as 30,
			// also falls back to the first item.
			final int _uMode = (oMode == null ? 1:Integer.parseInt(oMode.toString()));
			final CharSequence[] items = {"2", "3", "4", "5", "6"};

			// The stored degree is preselected; Math.max turns a value not found in the list into
			// the first item.
			final int mode = Math.max(Arrays.asList(items).indexOf(String.valueOf(_uMode)), 0);
			
			AlertDialog.Builder builder = new
				AlertDialog.Builder(owner);
			
			builder.setTitle( R.string.menu_resultset_tfitting_degree);
			// OK needs no listener: AuxChoiceListener has already stored the degree on click, and
			// the fitting mode dialog below still waits for its own OK.
			builder.setPositiveButton("Ok", null);

			builder.setCancelable(false);
			
			builder.setSingleChoiceItems(items, mode, new AuxChoiceListener(es));
			
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
	
	final static public void showCompareDialog(final Activity owner, final ExtendedResultSet es)
		{

            ArrayList tKeys = es.getTimeSeriesLabels();
            Log.d("TRENDS", tKeys.toString());
            // work on a copy so the expanded row can be left out of the choices
            ArrayList keys = (ArrayList)  tKeys.clone();
            int selected = -1;
            // isRowSelected takes one-based rows, so row k maps to label k-1; if several rows are
            // expanded, the last one wins.
            for(int k=1;k<keys.size()+1;k++)
                if ( es.isRowSelected(k) )
                    {
                    selected = k-1;
                    }
            if ( selected != -1 )
                {
                // Removes by index because selected is an int: with labels [A, B, C] and row 2
                // expanded, items become [A, C].
                keys.remove(selected);

                final CharSequence[] items = (CharSequence[])(keys.toArray(new CharSequence[keys.size()]));
                boolean[] checked = new boolean[keys.size()];
                final int len = keys.size();
                Arrays.fill(checked, false);

                
                // Saved checks are one-based rows of the full list tKeys; when none are saved
                // every item starts unchecked.
                ArrayList attr_checked =  (ArrayList<Integer>)es.getAttribute("trends_compare_checked");
                if ( (attr_checked != null) && ( attr_checked.size() > 0) )
                    {
                    Log.d("TRENDS", " MENU CHECKED " + "\t" + attr_checked.toString());
                    Log.d("TRENDS", " ITEMS "  + Arrays.asList(items).toString());
                    Log.d("TRENDS", " KEYS "  + tKeys.toString());
                    
                    Log.d("TRENDS", " >>LOOP ");
                    for( int r=0; r<items.length; r++)
                        {

                    	Log.d("TRENDS", "\t\t\t\t\t\t");
                    	Log.d("TRENDS", " \t\tr \t\t\t\t\t\t\t\t\t\t\t\t\t" + r);
                        Log.d("TRENDS", " \t\titems[r] \t\t\t\t\t\t\t\t\t\t\t" + items[r]);
                        Log.d("TRENDS", " \t\tkeys.indexOf(items[r]))\t+  1\t\t\t\t\t\t" + (tKeys.indexOf(items[r]) + 1));                        
                        Log.d("TRENDS", " \t\tattr_checked.indexOf( keys.indexOf(items[r]) +1)\t" + attr_checked.indexOf(tKeys.indexOf(items[r]) +1));                        
                        // Each item is looked up in tKeys, not keys, to get its row: with saved
                        // [3] and items [A, C], C at position 1 is row 3 and starts checked.
                        if ( attr_checked.
                        		indexOf((tKeys.indexOf(items[r]) +1)
                        		) != -1 )
                            {
                        	checked[r] = true;
                        	Log.d("TRENDS", "INDEX " + r + " IS TRUE!!!");
                            }
                        
                        }

                    }
                else
                    {
                	Log.d("TRENDS", " MENU CHECKED NONE");
                    }
               
                AlertDialog.Builder builder = new AlertDialog.Builder(owner);
                // The confirm listener gets the full list tKeys so checked positions turn back
                // into the same one-based rows; the multi-choice listener does nothing, so checks
                // only take effect on OK.
                builder = builder.setTitle(R.string.menu_resultset_tcompare)
        	    		.setPositiveButton("Ok", 
        	    				new CompareConfirmListener(len, tKeys, items, es, owner));

                builder.setMultiChoiceItems(items, checked, new CompareCheckListener())
                	.setCancelable(false);

                builder.create().show();
                
                }
            else
                {
                // With no expanded row only a message is shown and no attribute changes.
                AlertDialog.Builder builder = new
				AlertDialog.Builder(owner);

                builder.setMessage( "No row expanded" ).setCancelable(false)
                            .setPositiveButton("Ok", null );
                
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            	}
		}

	final public static void showAllColumnLegends(Activity owner, ExtendedResultSet es)
			{
			// Null indexes turn the filter off, so every column with range styles is listed.
			showColumnLegendsAndRanges(owner, es, null, null);
			}
	
	/**
	 * Shows the range legends of the columns; when cIndexes is given, columns
	 * listed there whose checked flag is false are skipped.
	 */
	final public static void showColumnLegendsAndRanges(Activity owner, ExtendedResultSet es,
			Integer[] cIndexes,
			boolean[] checked )
		{
		try
		{	
		ColumnMetadata meta = es.getMetaInfo();
		
		LinearLayout contLayout = new LinearLayout(owner);
		
		contLayout.setOrientation(LinearLayout.VERTICAL);
		
		// Columns are scanned with a zero-based c while the metadata takes one-based numbers,
		// hence c+1 in each call.
		for (int c=0; c<meta.getColumnCount(); c++)
			if ( meta.hasRangeStyle(c+1) )
				{
				if ( cIndexes != null )
					{
					// cIndexes and checked are read as parallel arrays: a column found at position
					// z is skipped only when checked[z] is false, and a column absent from
					// cIndexes is shown, so checked must be at least as long as cIndexes.
					int z=0;
					while ( (z<cIndexes.length) && (cIndexes[z] != c+1) )
						z++;
					if ( (z < cIndexes.length) && (checked[z] == false) )
						continue;
					}
				TextView labelTV = new TextView(owner);
				labelTV.setText(meta.getColumnLabel(meta.resolveLink(c+1)));
                labelTV.setPadding(2, 2, 2, 2);
				contLayout.addView(labelTV);
				
				LegendEntry[] legends = es.getMetaInfo().getRangeStyles(c+1);
				if ( legends != null )
					{
	                // Decimals are chosen once per column from the last entry's max: above 10
	                // every bound shows none, otherwise two. An empty legends array makes this
	                // index throw, which the outer catch reports.
	                int decimals = (legends[legends.length-1].getMax() > 10) 
	                                 ? 0:2;
					for(int i=0; i<legends.length; i++)
						{
						LinearLayout lLayout = new LinearLayout(owner);
						lLayout.setOrientation(LinearLayout.HORIZONTAL);
                        lLayout.setPadding(3, 3, 3, 3);
						
						TextView bgTV = new TextView(owner);
						bgTV.setMinimumWidth(80);
						
						GradientDrawable gd = new GradientDrawable();

		                float crmda = 5;
		                float[] cr = { crmda, crmda, crmda, crmda,
							                   crmda, crmda, crmda, crmda };
		                gd.setCornerRadii(cr);
		                gd.setStroke(4, Color.WHITE);
		                gd.setColor(legends[i].getBgColor());
		                bgTV.setBackgroundDrawable(gd);
		                
						LinearLayout plainTV = new LinearLayout(owner);
						plainTV.setGravity(Gravity.RIGHT);
						
						// Entries without a label show their formatted "min : max" range; labelled
						// entries show only the label, in white.
						if ( (legends[i].getLabel() == null) || 
								(legends[i].getLabel().length() == 0) )
							{
							TextView minTV = new TextView(owner);
							minTV.setText(formatValue(es, legends[i].getMin(), decimals));
							TextView sepTV = new TextView(owner);
							sepTV.setText(" : ");
							TextView maxTV = new TextView(owner);
							maxTV.setText(formatValue(es, legends[i].getMax(), decimals) );
							LinearLayout mmLayout = new LinearLayout(owner);
							mmLayout.setGravity(Gravity.RIGHT);
                            mmLayout.setPadding(2, 2, 2, 2);
							// -2 is LayoutParams.WRAP_CONTENT, so each piece is only as wide as
							// its text.
							mmLayout.addView(minTV, -2, -2);
							mmLayout.addView(sepTV, -2, -2);
							mmLayout.addView(maxTV, -2, -2);
							
							plainTV.addView(mmLayout, -2, -2);
							}
						else
							{
							TextView rTV = new TextView(owner);
                            rTV.setPadding(10, 2, 2, 2);
							rTV.setTextColor(Color.WHITE);
							rTV.setText(legends[i].getLabel());
							plainTV.addView(rTV, -2, -2);
							}
						
						// Zero widths with weights 0.3 and 0.7 split each row 30/70 between the
						// color swatch and the text.
						lLayout.addView(bgTV,
								new LinearLayout.LayoutParams(
									0, 
									LinearLayout.LayoutParams.FILL_PARENT, 
									0.3f));
						
						lLayout.addView(plainTV,
								new LinearLayout.LayoutParams(
										0, 
										LinearLayout.LayoutParams.FILL_PARENT, 
										0.7f));
						
						contLayout.addView(lLayout);
						}
					}
				}
		
		ScrollView sView = new ScrollView(owner);
		sView.addView(contLayout, 
				ScrollView.LayoutParams.FILL_PARENT, 
				ScrollView.LayoutParams.FILL_PARENT);
		
		AlertDialog dialog = new AlertDialog.Builder(owner).create();
		dialog.setTitle(R.string.menu_map_ranges);
		dialog.setView(sView);
		dialog.show();
		
		}
		catch( Exception e)
		{
		// Any exception while building the layout is reported through the owner, and since show is
		// the last step, no dialog appears.
		LogUtils2.showError(owner, "showColumnLegendsAndRanges", e, false);
		}
		}

	/**
	 * Formats a value with the given decimals; thousands are shown as K
	 * and millions as M, without decimals.
	 */
	final private static String formatValue(ExtendedResultSet es, double value, int decimals)
		{
		// Zero returns "0" directly. Values from 1000 up are scaled and shown without decimals:
		// 2500 becomes formatNumber(2.5, 0) + " K" and 3000000 becomes formatNumber(3.0, 0) + "
		// M". Negative values never reach the scaling branch and keep the given decimals.
		if ( value == 0 )
			return "0";
		else if ( value >= 1000 )
		    {
			double divider = value >= 1000000 ? 1000000:1000;
			double nval = value / divider;
			return es.formatNumber(nval, 0) + " " + 
                            (value >= 1000000 ? "M":"K");
		    }
		else
		      return String.valueOf(es.formatNumber(value, decimals));

		}

		
}
