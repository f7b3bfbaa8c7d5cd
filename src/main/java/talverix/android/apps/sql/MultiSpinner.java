/*
 * Shows a spinner whose single displayed row is the labels of the checked items, joined by "|". A
 * click opens a multi-choice dialog over the same items. Checkbox taps flip flags in m_selected.
 * The OK button cancels the dialog, so onCancel both redraws the row and hands the listener the
 * flags plus the checked keys joined by "|". setItems must run before performClick or
 * clearSelection, since it creates the items list and the flag array they read.
 */
package talverix.android.apps.sql;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import talverix.android.apps.config.DICConfig;

import java.util.ArrayList;

public class MultiSpinner extends Spinner 
	implements DialogInterface.OnCancelListener, DialogInterface.OnMultiChoiceClickListener {

	public interface MultiSpinnerListener {
		public void onItemsSelected(boolean[] selected, String selectionNotUsedYet);
	}

	private ArrayList m_items;
	private boolean[] m_selected;
	private MultiSpinnerListener m_listener;
	
	public MultiSpinner(Context context) {
		super(context);		
	}
	
	/**
	 * Stores the new state of the tapped row, so m_selected[which] always equals isChecked.
	 */
	public void onClick(DialogInterface di, int which, boolean isChecked) {
		if( isChecked ) {
			m_selected[which] = true;
		} else {
			m_selected[which] = false;
		}		
	}

	/**
	 * Reached by the OK button as well as by back or outside taps, so every way of closing the
	 * dialog reports the current selection.
	 */
	public void onCancel(DialogInterface dialog) {
		__setAdapter();
		m_listener.onItemsSelected(m_selected, __getSelectionConcat(false));
	}
	
	@Override
	public boolean performClick() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMultiChoiceItems(
			(CharSequence[]) m_items.toArray(new CharSequence[m_items.size()])
				, m_selected, this);
		builder.setPositiveButton( 
			DICConfig.getLabel("action_ok"), 
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface di, int which ) {
					di.cancel();
				}
			});
		builder.setOnCancelListener(this);
		builder.show();
		return true;
	}

	/**
	 * Each item must be an SQLChoice. For keys a, b, c and all = "a|c", the flags become true,
	 * false, true. A null all leaves every flag false.
	 */
	public void setItems(ArrayList items, String all, MultiSpinnerListener listener) {
		m_items = items;
		m_listener = listener;
		m_selected = new boolean[items.size()];
		if( all != null ) {
			String[] chunk = all.split("\\|");
			for( int i=0; i<items.size(); i++ ) {
				String check = ((SQLChoice) items.get(i)).getKey();
				for( int j=0; j<chunk.length; j++ ) {
					if( chunk[j].equals(check) ) {
						m_selected[i] = true;
						break;
					}
				}
			}
		}		
		__setAdapter();
	}

	public void clearSelection() {
		for( int i=0; i<m_selected.length; i++ ) {
			m_selected[i] = false;
		}
		__setAdapter();
	}
	
	private void __setAdapter() {
		setAdapter(
			new ArrayAdapter(
				getContext(),
				android.R.layout.simple_spinner_item, 
				new String[] { __getSelectionConcat(true) }
			)
		);		
	}
	
	/**
	 * With descriptions true, each SQLChoice is appended as a CharSequence, which gives its label.
	 * With false, it uses the key, so flags true, false, true over keys a, b, c give "a|c".
	 */
	private String __getSelectionConcat(boolean descriptions) {
		StringBuilder buf = new StringBuilder();
		for( int i=0; i<m_items.size(); i++ ) {
			if( m_selected[i] ) {
				if( buf.length() > 0 ) {
					buf.append("|");
				}
				buf.append( descriptions
						?(CharSequence) m_items.get(i)
						:((SQLChoice) m_items.get(i)).getKey() );
			}
		}
		return buf.toString();
	}
	
}
