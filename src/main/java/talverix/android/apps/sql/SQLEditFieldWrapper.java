/*
 * Holds a value and a background colour set ahead of time, and applies them when create builds the
 * edit field.
 */
package talverix.android.apps.sql;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.widget.EditText;

import java.sql.SQLException;

/**
 * Keeps the settings of an SQLEditField and builds it in create(),
 * applying the stored value and background color.
 */
public class SQLEditFieldWrapper {

	private SQLBean m_bean;
	private String m_colname;
	private boolean m_editable;
	private boolean m_addColumnTitle;
	private boolean m_addIntegerEditSymbols;
	private SQLEditField m_edit;
	private String m_value;
	private int m_bgcolor;

	public SQLEditFieldWrapper(SQLBean bean, String colname,
			boolean editable, boolean addColumnTitle,
			boolean addIntegerEditSymbols) {
		m_bean = bean;
		m_colname = colname;
		m_editable = editable;
		m_addColumnTitle = addColumnTitle;
		m_addIntegerEditSymbols = addIntegerEditSymbols;
	}

	/**
	 * Each call builds a new SQLEditField that replaces the previous one. A value or colour set
	 * after this call is only stored, not pushed to the existing field.
	 */
	public void create(Activity context) throws SQLException {
		m_edit = new SQLEditField(context, null, m_bean, m_colname, null, 
				m_editable, m_addColumnTitle, m_addIntegerEditSymbols);
		if( m_value != null ) {
			m_edit.setValue(m_value);
		}
		// Zero means no tint. Any other colour is multiplied into the existing background.
		if( m_bgcolor != 0 ) {
			EditText edit = m_edit.getEditText();
			edit.getBackground().setColorFilter(m_bgcolor, PorterDuff.Mode.MULTIPLY);
			edit.invalidate();
		}
	}
	
	/**
	 * Returns null until create has run.
	 */
	public SQLEditField getEditField() {
		return m_edit;
	}

	public void setValue(String value) {
		m_value = value;
	}

	/**
	 * Returns the stored value, not the text currently typed into the field.
	 */
	public String getValue() {
		return m_value;
	}

	public void setBackgroundColor(int bgcolor) {
		m_bgcolor = bgcolor;
	}
	
}
