/*
 * Shows a fixed list of choice items as a radio group, one button per option, bound to one
 * result-set column. setValue checks the button whose option value equals the column's string.
 * User changes flow out through RadioCheckListener, which reads the package-visible fields here.
 * The updating flag, set for the length of setValue, keeps the loading of a row from being
 * reported as an edit.
 */
package talverix.android.blobview;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import talverix.android.form.view.AbstractResultRowView;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.soap.parsers.objects.query.ChoiceItem;

import java.sql.SQLException;
import java.util.ArrayList;

public class RadioField extends RadioGroup implements TypedView
{
	/**
	 * True only inside setValue; RadioCheckListener ignores changes while it is set.
	 */
	boolean updating;
	int column;
	AbstractResultRowView lookup;
	ArrayList options;
	/**
	 * Buttons in option order, so buttons.get(n) matches options.get(n).
	 */
	private ArrayList buttons;
	
    public RadioField(
        AbstractResultRowView lookup,
    	Activity activity, int column, boolean isEditable, 
    	ArrayList options)
	{
    	super(activity);
		this.column = column;
		this.lookup = lookup;
		this.options = options;
		
		buttons = new ArrayList(options.size());
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		for (int n=0; n<options.size(); ++n)
		{
			ChoiceItem ci = ((ChoiceItem) options.get(n));
			RadioButton button = new RadioButton(activity);
			buttons.add(button);
			button.setTypeface(Typeface.DEFAULT);
			button.setText(ci.getLabel());
			// Ids equal option indexes, which RadioCheckListener relies on to look up the chosen
			// option.
			button.setId(n);
			button.setFocusable(true);
			addView(button, n, lp);
		}

		if (isEditable) 
		{
			setOnCheckedChangeListener(new RadioCheckListener(this));
		}
		else
		{
			setFocusable(false);
			setEnabled(false);
			// The group's own setEnabled does not reach its children, so each button is disabled
			// as well.
			for (RadioButton button : (ArrayList<RadioButton>) buttons)
				button.setEnabled(false);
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
	}

	public void setWidth(int width)
	{
	}
	
	@Override
	public void setValue(ExtendedResultSet rs) throws SQLException 
	{
		try
		{
			updating = true;
			// Cleared first, so a value that matches no option, including null, leaves nothing
			// checked.
			clearCheck();
			String value = rs.getString(column);
			for (int n=0; n<options.size(); ++n)
			{
				if (((ChoiceItem) options.get(n)).getValue().equals(value))
				{
					((RadioButton) buttons.get(n)).setChecked(true);
					return;
				}
			}
		}
		finally
		{
			// Runs on the early return and also when reading the column throws, so the flag never
			// stays set.
			updating = false;
		}
	}
}
