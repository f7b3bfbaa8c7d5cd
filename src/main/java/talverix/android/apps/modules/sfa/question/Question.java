/*
 * Holds one survey question built from a cursor row: its definition (type, required flag, text,
 * combo code, default) plus the current answer, lock and delete flags, and the widget that renders
 * it. Answers come in through setValue, setInitialValue or load; load reads the stored answer and,
 * for binary types, the byte chunks into a QuestionMediaHandler. getValue reads from that handler
 * for binary types and from m_value otherwise. A change of value recolours the title, asks the
 * activity to re-evaluate dependent conditions and refreshes the options menu, while valueChanged,
 * driven by QuestionBase.eval, enables or resets the widget.
 */
package talverix.android.apps.modules.sfa.question;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import talverix.android.apps.Constants;
import talverix.android.apps.R;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.sfa.SurveyActivity;
import talverix.android.apps.sql.SQLBean;
import talverix.android.font.StringUtils;

import java.text.ParseException;
import java.util.Date;

public class Question extends QuestionBase {

	// Tipos de respostas
	public static final int TYPE_CHAR = 0;
	public static final int TYPE_VARCHAR = 1;
	public static final int TYPE_INTEGER = 2;
	public static final int TYPE_DECIMAL = 3;
	public static final int TYPE_DATE = 4;
	public static final int TYPE_TIME = 5;
	public static final int TYPE_TIMESTAMP = 6;
	public static final int TYPE_CHECKBOX = 7;
	public static final int TYPE_COMBO = 8;
	public static final int TYPE_RADIO = 9;
	public static final int TYPE_SOFTREF = 10;
	public static final int TYPE_NOENTRY = 12;
	public static final int TYPE_BARCODE_EANS = 20;
	public static final int TYPE_BARCODE_INPUT = 21;
	public static final int TYPE_GPS = 22;
	public static final int TYPE_NFC_READ = 25;
	public static final int TYPE_NFC_WRITE = 27;
	public static final int TYPE_PHOTO = 31;
	public static final int TYPE_VIDEO = 32;
	public static final int TYPE_CANVAS = 33;
	public static final int TYPE_AUDIO = 34;
	public static final int TYPE_FILE = 35;
	
	// POS
	public static final int TYPE_START_POS = 51;
	public static final int TYPE_START_SYNC = 52;
	
	// Tipos virtuais
	public static final int TYPE_ATTRIBUTE_EANS = 65281;
	

	// +--------------------------------+
	// | attributes |
	// +--------------------------------+

	private QuestionMediaHandler m_handler;
	/**
	 * Set by delete() and only read back through isDeleted(); nothing here removes the question.
	 */
	private boolean m_deleted;
	private boolean m_lock;
	private int m_index;
	private String m_value;
	/**
	 * Starts true and is changed only by setValid, resetUIData (which restores true) or copying.
	 */
	private boolean m_is_valid = true;
	/**
	 * True only for the single-argument constructor's virtual EANS question.
	 */
	private boolean m_is_virtual;
	private String m_task_code;

	private String m_group_code;
	private String m_ask_code;
	private int m_ask_seqno;
	private int m_ask_type;
	private boolean m_ask_required;
	private String m_ask_text;
	private String m_ask_combo;
	private boolean m_ask_print;
	private String m_ask_default;
	
	private QuestionGroup m_group;

	/**
	 * Optional; every UI call that uses it checks it for null first.
	 */
	private QuestionWidget m_uiwidget;
	private TextView m_text_view;
	private TextView m_label_view;
	/**
	 * Title colour used both for a required question with no answer and for an answer marked
	 * invalid.
	 */
	private static final int STYLE_COLOR_P_ALERT = Color.parseColor("#f95d51");

	// +--------------------------------+
	// | constructor |
	// +--------------------------------+

	public Question(SurveyActivity p_act, int p_index, String p_task_code, int p_ask_seqno, Cursor p_cursor)
	{
		// The ask_code column is both the condition code and the ask code, and ask_cond is the
		// expression; a null ask_cond makes the question enabled with no condition.
		super(p_act, p_cursor.getString(p_cursor.getColumnIndex("ask_code")), p_cursor.getString(p_cursor.getColumnIndex("ask_cond")));

		m_index = p_index;
		m_task_code = p_task_code;
		m_ask_seqno = p_ask_seqno;

		m_ask_code = p_cursor.getString(p_cursor.getColumnIndex("ask_code"));
		m_group_code = StringUtils.trimOrEmpty(p_cursor.getString(p_cursor.getColumnIndex("group_code")));
		m_ask_type = p_cursor.getInt(p_cursor.getColumnIndex("ask_type"));
		// Any non-zero integer counts as true, so 0 means false and 1 or 2 mean true.
		m_ask_required = p_cursor.getInt(p_cursor.getColumnIndex("ask_required")) == 0 ? false : true;
		m_ask_text = StringUtils.trimOrEmpty(p_cursor.getString(p_cursor.getColumnIndex("ask_text")));
		m_ask_combo = p_cursor.getString(p_cursor.getColumnIndex("ask_combo"));
		m_ask_print = p_cursor.getInt(p_cursor.getColumnIndex("ask_print")) == 0 ? false : true;
		m_ask_default = p_cursor.getString(p_cursor.getColumnIndex("defs_text"));
		m_is_valid = true;

		m_label_view = new TextView(p_act);
		// The handler must exist before setInitialValue below, because __setValue calls isNull and
		// getValue, which go to the handler for binary types.
		if(isBinary())
			m_handler = new QuestionMediaHandler(getActivity(), m_ask_type);

		// At this point the title view is not attached and the group is unset, so only m_value
		// changes; the initial value never triggers condition evaluation.
		if(m_ask_default != null)
			setInitialValue(m_ask_default);

		// Attaching last means title colouring from the default value is skipped. It also installs
		// the condition info dialog when a condition code exists.
		super.attachTextView(m_label_view);
	}
	
	public Question(SurveyActivity p_act)
	{
		// With a null expression, QuestionBase marks this question enabled and gives it no
		// condition code.
		super(p_act, null, null);
	
		m_is_virtual = true;
		// This virtual type is not binary, so getValue returns m_value and no media handler is
		// needed.
		m_ask_type = TYPE_ATTRIBUTE_EANS;
		m_is_valid = true;
	}

	/**
	 * Copies the definition under a new sequence number for repeated answers. The answer value
	 * itself is not copied, so the copy starts with a null m_value.
	 */
	public Question(Question p_copy, int ask_seqno)
	{
		super(p_copy.m_act, p_copy.getEvalCode(), p_copy.getEvalCond());
		
		m_index = p_copy.m_index;
		m_task_code = p_copy.m_task_code;
		m_ask_seqno = ask_seqno;

		m_ask_code = p_copy.m_ask_code;
		m_group_code = p_copy.m_group_code;
		m_ask_type = p_copy.m_ask_type;
		m_ask_required = p_copy.m_ask_required;
		m_ask_text = p_copy.m_ask_text;
		m_ask_combo = p_copy.m_ask_combo;
		m_ask_print = p_copy.m_ask_print;
		m_ask_default = p_copy.m_ask_default;
		// The same handler object is shared by original and copy, so media data set through one is
		// seen by the other.
		m_handler=p_copy.m_handler;
		m_is_valid = p_copy.m_is_valid;
		
		// Each copy gets its own label view, so its title colour and error state are independent
		// of the original.
		m_label_view = new TextView(m_act);

		super.attachTextView(m_label_view);
	}

	@Override
	public String toString()
	{
		StringBuilder msg = new StringBuilder();
		msg.append("Question { ");
		msg.append("group_code: ").append(m_group_code).append(" ");
		msg.append("task_code: ").append(m_task_code).append(" ");
		msg.append("ask_code: ").append(getEvalCode()).append(" ");
		msg.append("ask_seqno: ").append(m_ask_seqno).append(" ");
		msg.append("type : ").append(m_ask_type).append(" ");
		msg.append("label_text : ").append(m_ask_text).append(" ");
		msg.append("label_view : ").append(m_label_view).append(" ");
		msg.append("required : ").append(m_ask_required).append(" ");
		msg.append("print : ").append(m_ask_print).append(" ");
		msg.append("value : ").append(m_value);
		return msg.toString();
	}

	/**
	 * For example, duplicate(3) returns a question with the same ask code whose belongsToSeqno(3)
	 * is true.
	 */
	public Question duplicate(int p_ask_seqno)
	{
		return new Question(this, p_ask_seqno);
	}

	public boolean belongsToSeqno(int p_ask_seqno)
	{
		return (m_ask_seqno == p_ask_seqno);
	}

	public QuestionMediaHandler getMediaHandler()
	{
		return m_handler;
	}

	/**
	 * Fills the answer bean's key columns, then looks up the stored row. Nothing changes when no
	 * row exists.
	 */
	public void load(SQLBean p_answer, SQLBean p_bytes)
	{
		// Carregar respostas
		
		p_answer.setString("task_code", m_task_code);
		p_answer.setString("ask_code", getAskCode());
		p_answer.setInt("ask_seqno", m_ask_seqno);
		if(p_answer.select(false))
		{
			// The stored text is applied as an initial value, so loading does not cascade into
			// condition re-evaluation.
			setInitialValue(p_answer.getString("response_text"));
			
			if(isBinary())
			{
				// Contar o numero de chunks
				
				final Cursor cur = m_act.getContentResolver().query(
							Constants.TABLE_SFA_TASK_RESL_BYTES,
							new String[] { "COUNT(*)" },
							"assign_user = ? AND \n" +
							"assign_type = ? AND \n" +
							"assign_number = ? AND \n" +
							"task_code = ? AND \n" +
							"ask_code = ? \n",
							new String[]
							{
									p_answer.getString("assign_user"),
									String.valueOf(p_answer.getInt("assign_type")),
									String.valueOf(p_answer.getInt("assign_number")),
									m_task_code,
									getAskCode()
							},
							null);

				// An empty cursor gives a total of 0 chunks.
				int total_chunk = cur.moveToNext() ? cur.getInt(0) : 0;
				cur.close();
	
				// Carregar os bytes
				
				p_bytes.setString("task_code", m_task_code);
				p_bytes.setString("ask_code", getAskCode());
				p_bytes.setInt("response_chunk", 0);
				if(p_bytes.select(false))
				{	
					// Carregar nos controlers
					
					m_handler.setData(this, p_bytes.getBytes("response_bytes"), m_value, p_bytes.getString("response_content_type"), total_chunk);
				}
			}
		}
	}

	public void lock()
	{
		m_lock = true;
	}

	public void unlock()
	{
		m_lock = false;
	}

	public boolean isLocked()
	{
		return m_lock;
	}

	public void delete()
	{
		m_deleted = true;
	}

	public boolean isDeleted()
	{
		return m_deleted;
	}

	/**
	 * Called when the question's condition turns false: the answer becomes an empty string rather
	 * than null, validity is restored and any media is reset.
	 */
	public void resetUIData()
	{
		m_value = "";
		m_is_valid = true;
		
		if(isBinary())
			m_handler.reset();

		if(m_uiwidget != null)
		{
			try
			{
				// A failure while clearing the widget is shown in an error dialog, so the reset of
				// the fields above still stands.
				m_uiwidget.clear();
			}
			catch(Exception e)
			{
				LogUtils.showErrorDialog(m_act, "Error trying to reset widget", e, false);
			}
		}
	}

	public void setUIEnabled(boolean enable)
	{
		if(m_uiwidget != null)
			m_uiwidget.setEnabled(enable);
	}

	public void setUIWidget(QuestionWidget p_uiwidget)
	{
		m_uiwidget = p_uiwidget;
	}

	public QuestionWidget getUIWidget()
	{
		return m_uiwidget;
	}

	/**
	 * For example, when eval gives 0 this disables the widget and wipes the answer; when it gives
	 * 1 it only re-enables the widget.
	 */
	@Override
	public void valueChanged(boolean _true)
	{
		if(isBinary())
			m_handler.updateViews(_true);

		setUIEnabled(_true);
		
		if(!_true)
			resetUIData();
	}

	public void setGroup(QuestionGroup p_group)
	{
		m_group = p_group;
	}

	/**
	 * Only recolours the title, and only after attachTextView has set one.
	 */
	public void setInputRequired(boolean _true)
	{
		if(m_title_text != null)
		{
			if(_true)
				m_title_text.setTextColor(STYLE_COLOR_P_ALERT);
			else
				m_title_text.setTextColor(Color.WHITE);
		}
	}

	public void setValid(boolean p_is_valid)
	{
		m_is_valid = p_is_valid;
		if(m_title_text != null)
		{
			if(!m_is_valid)
				m_title_text.setTextColor(STYLE_COLOR_P_ALERT);
			else
				m_title_text.setTextColor(Color.WHITE);
		}
	}

	public void setTextView(TextView p_text_view)
	{
		m_text_view = p_text_view;
	}

	public TextView getTextView()
	{
		return m_text_view;
	}

	public TextView getLabelView()
	{
		return m_label_view;
	}

	/**
	 * Whitespace-only answers count as empty, for example "  " gives true.
	 */
	public boolean isNull()
	{
		String tmp = getValue();
		return (tmp == null || tmp.trim().length() == 0);
	}
	
	public boolean isVirtual()
	{
		return m_is_virtual;
	}

	public boolean isPrintable()
	{
		return m_ask_print;
	}

	public boolean isBinary()
	{
		switch(m_ask_type)
		{
		case TYPE_CANVAS:
		case TYPE_PHOTO:
		case TYPE_AUDIO:
		case TYPE_FILE:
		case TYPE_VIDEO:
			return true;
		}

		return false;
	}

	/**
	 * A required question in a group counts as required only while that group's condition holds;
	 * with no group set, the flag alone decides.
	 */
	public boolean isRequired() 
	{
		return m_ask_required && (m_group == null || m_group.isEnabled());
	}

	public boolean isValid()
	{
		return m_is_valid;
	}

	public String getGroupCode()
	{
		return m_group_code;
	}

	public String getTaskCode()
	{
		return m_task_code;
	}

	public String getAskCode()
	{
		return m_ask_code;
	}

	public int getAskSeqno()
	{
		return m_ask_seqno;
	}

	public int getAskType()
	{
		return m_ask_type;
	}

	public String getAskCombo()
	{
		return m_ask_combo;
	}

	public String getAskText()
	{
		return m_ask_text;
	}

	public int getIndex()
	{
		return m_index;
	}

	public String getValue()
	{
		// For binary types the handler is the source of the answer, so m_value can differ from
		// what this returns.
		return isBinary() ? m_handler.getValue() : m_value;
	}
	
	public void setAskText(String text)
	{
		m_ask_text = text;
	}

	public void setValue(String p_value)
	{
		__setValue(p_value, false);
	}

	public void setInitialValue(String p_value)
	{
		__setValue(p_value, true);
	}

	/**
	 * Single path for both setters; the flag separates initial loads from user edits.
	 */
	@SuppressLint("NewApi")
	private void __setValue(String p_value, boolean _true)
	{
		// Runs only on a real change, but a null current value always passes, even when the new
		// value is null too.
		if(m_value == null || !m_value.equals(p_value))
		{
			m_value = p_value;

			// For example, a required question set to "" shows the alert colour on its title, and
			// set to "5" shows white.
			if(isNull() && isRequired())
				setInputRequired(true);
			else
				setInputRequired(false);

			// GPS answers and initial values do not trigger dependent condition re-evaluation.
			if(m_ask_type != Question.TYPE_GPS && !_true)
				m_act.evalGroupsOrQuestions(this);

			m_act.invalidateOptionsMenu();
		}
	}

	@SuppressWarnings("deprecation")
	public void setPOSOrderIcon()
	{
		// Picks the pending icon while there is no answer and the done icon once one exists.
		Drawable img = m_act.getResources().getDrawable(isNull() ? R.drawable.ic_icon_survey_order_pending : R.drawable.ic_icon_survey_order_done);
		BitmapDrawable img2 = new BitmapDrawable(m_act.getResources());
		if (this.getTextView() != null) 
		{
			// The chosen icon goes on the left and an empty BitmapDrawable on the right.
			this.getTextView().setCompoundDrawablesWithIntrinsicBounds(img, null, img2, null);
		}
	}

	// +--------------------------------+
	// | getters |
	// +--------------------------------+

	public int getInt()
	{
		// Blank gives 0; a non-integer value such as "1.5" makes Integer.parseInt throw
		// NumberFormatException.
		return isNull() ? 0 : Integer.parseInt(m_value);
	}

	public double getDouble() throws ParseException
	{
		// Parsing uses SQLBean's shared number format, so decimal separators follow that format.
		return isNull() ? 0 : SQLBean.getNumberFormat().parse(m_value).doubleValue();
	}

	public boolean getBoolean()
	{
		// Only "true" in any letter case gives true; "1" or "yes" give false.
		return isNull() ? false : Boolean.valueOf(m_value);
	}

	public Date getDate() throws ParseException
	{
		return SQLBean.getSystemDateFormat().parse(m_value);
	}

	public Date getTime() throws ParseException
	{
		return SQLBean.getSystemTimeFormat().parse(m_value);
	}

	public Date getDateTime() throws ParseException
	{
		return SQLBean.getSystemDateTimeFormat().parse(m_value);
	}

	public String getTicketNumber()
	{
		// The answer is split on "|" and the third field is the ticket number: "A|B|C" gives "C",
		// while "A|B" or a value without "|" gives null.
		String[] fields = ((m_value != null && m_value.indexOf("|") != -1)) ? m_value.split("\\|") : null;
		return (fields != null && fields.length > 2) ? fields[2] : null;
	}

	public String getTicketSerie()
	{
		// The second field is the series: "A|B|C" gives "B".
		return ((m_value != null && m_value.indexOf("|") != -1)) ? m_value.split("\\|")[1] : null;
	}

	/**
	 * Looks up each "|"-separated item code in the question's combo and joins the item names with
	 * the separator. For example, "01|02" with ", " gives "Name1, Name2". Codes with no matching
	 * row are skipped, and a null answer returns null.
	 */
	public String getComboValueDescription(String p_separator){
		String desc = null;
		if (this.getValue() != null) {
			String[] itens = null;
			if (this.getValue().indexOf("|") != -1) {
				itens = this.getValue().split("\\|");
				
			}else{
				itens = new String[1];
				itens[0] = this.getValue();
			}
			StringBuilder sb = new StringBuilder();
			for(String item : itens){
				Cursor cursor = m_act.getContentResolver().query(
						Constants.TABLE_SFA_COMBO_ITEM,
						new String[] {
								"item_name" },
								"combo_code = ?  AND " 
											 + "item_code =  ?", 
								new String[] {
									this.getAskCombo(),item
								},
								null);
				if (cursor.moveToNext()){
					// The separator is added only between names that were found, so skipped codes
					// leave no doubled separators.
					if (sb.length() != 0) {
						sb.append(p_separator);
					}
					sb.append(cursor.getString(cursor.getColumnIndexOrThrow("item_name")));
				}
			cursor.close();
			}
			desc = sb.toString();
		}
		return desc;
	}
	

}
