/*
 * Shows a column as a drop-down of choice items and, when editable, sends a newly chosen option's
 * value to the row view. setValue finds the option whose value equals the column string, selects
 * it and records the index in selectedIndex. SpinnerSelectionListener compares each selection with
 * that index, so a selection made by setValue is not reported. OptionAdapter draws the closed
 * spinner's entry with the option label and the pixel size last passed to setTextSize.
 */
package talverix.android.blobview;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import talverix.android.form.view.AbstractResultRowView;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.soap.parsers.objects.query.ChoiceItem;

import java.sql.SQLException;
import java.util.ArrayList;

public class SpinnerField extends Spinner implements TypedView
{
	int column;
	AbstractResultRowView lookup;
	private ArrayList options;
    /**
     * Index of the value last loaded from the row or last chosen, or -1 if no option matched. The
     * selection listener skips this index, so loading a row does not write back.
     */
    int selectedIndex;
    /**
     * Pixel size applied only to TextViews the adapter creates, so it must be set before the
     * spinner first draws; recycled views keep the size they were given.
     */
    private int textSize;
	
	public SpinnerField(
        AbstractResultRowView lookup,
    	Activity activity, int column, boolean isEditable,
    	ArrayList options, String prompt, boolean isOrientationLandscape)
	{
    	super(activity);
		this.column = column;
		this.lookup = lookup;
		this.options = options;
        setPrompt(prompt);
        setPadding(4,2,4,2);
        // The adapter is built after options is assigned, because its constructor copies every
        // option into itself.
        setAdapter(new OptionAdapter(activity));
        
		if (isEditable) 
		{
			setFocusable(true);
			// The field is both the source and the target of the listener.
			setOnItemSelectedListener(new SpinnerSelectionListener(this, this));
		}
		else
		{
			setFocusable(false);
			setEnabled(false);
		}
	}

	public View getView()
	{
		return this;
	}
	
	public boolean showError(String error_desc)
	{
		return false;
	}

	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
	}

	public void setTextSize(int sizeInPixel)
	{
		this.textSize = sizeInPixel;
	}

	public void setWidth(int width)
	{
		// not supported
	}
	
	@Override
	public void setValue(ExtendedResultSet rs) throws SQLException 
	{
		String value = rs.getString(column);
		for (int i = 0; i < options.size(); i++)
		{
			if (((ChoiceItem) options.get(i)).getValue().equals(value))
			{
				selectedIndex = i;
				setSelection(i);
				return;
			}
		}
		// With no match, for example a null value, the index becomes -1, so the next real choice
		// differs from it and is reported.
		selectedIndex = -1;
		setSelection(-1);
	}
	
	class OptionAdapter extends ArrayAdapter
	{
		public OptionAdapter(Activity activity) 
		{
			super(activity, android.R.layout.simple_spinner_item);
			// Drop-down rows use this platform layout and each item's toString, while getView
			// below draws only the closed view, from getLabel.
			setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// add all items to adapter
			for (int n=0; n<options.size(); ++n)
				add(options.get(n));
		}
		
		/**
		 * Initializes view content
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			TextView textView;

			// A recycled view is reused as is; only its text is reset.
			if (convertView == null) 
			{
				textView = new TextView(getContext());	
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				textView.setTextColor(Color.BLACK);
				textView.setPadding(2,2,2,2);
				textView.setTypeface(Typeface.DEFAULT);
			} 
			else 
				textView = (TextView) convertView;
			
			textView.setText(((ChoiceItem) options.get(position)).getLabel());

			return textView;
		}
	}
}
