/*
 * Builds an on-screen query form for a database object and lets the user fill it in and submit it.
 * The activity is launched with a dbms name, an object code and an optional condition and
 * variables map. It loads the form definition through a SoapClient in run(), and
 * onProcessFinished() then builds the views. buildForm() produces one row per column, unless a
 * condition locks the form, and one row per variable. Below the rows it adds a render spinner and
 * prev/exec/next buttons. onActivityResult() writes barcode scans and check-exist selections back
 * into form columns.
 */
package talverix.android.activity.soap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import talverix.android.activity.BaseActivity;
import talverix.android.font.StringUtils;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.market.R;
import talverix.android.soap.SoapClient;
import talverix.android.soap.parsers.ObjectFormParser;
import talverix.android.soap.parsers.objects.query.ChoiceItem;
import talverix.android.soap.parsers.objects.query.QueryColumn;
import talverix.android.soap.parsers.objects.query.QueryField;
import talverix.android.soap.parsers.objects.query.QueryForm;
import talverix.android.soap.parsers.objects.query.QueryVar;
import talverix.android.soap.parsers.objects.definition.LookupImageView;
import talverix.android.util.device.DeviceInfo;

import java.text.SimpleDateFormat;
import java.util.HashMap;

public class SOAPOBJFormActivity extends BaseActivity {
	private mainApplication app;
	SOAPOBJFormActivity activity;
	SoapClient soapLoader;

	private ObjectFormParser formParser;
	String formName;
	private String formCode;
	String condition;
	/**
	 * Raw map from the launching intent; buildForm() looks up string values under keys of the form
	 * "_VAR_" plus a variable name.
	 */
	private HashMap variables;
	/**
	 * Read from the "colorig" extra; when non-null, the render choices shrink to Run only and
	 * check-exist results are handed back to the caller instead of being written into the form.
	 */
	String originalColumn;
	String destinationColumn;

	/**
	 * Set only in onProcessFinished(); onConfigurationChanged() and onActivityResult() depend on
	 * it being loaded.
	 */
	QueryForm form;
	/**
	 * Column name that receives the next barcode scan result (request code 4); it is cleared once
	 * the value has been written.
	 */
	String barcodeTarget;

	/**
	 * Entry of the render spinner: the ArrayAdapter displays toString(), which is the label, while
	 * getFormat() exposes the render code such as "pdf" or "asc-print".
	 */
	class RenderOption {
		private String format;
		private String label;
		RenderOption(String format, String label) {
			this.format = format;
			this.label = label;
		}
		@Override
		public String toString() {
			return label;
		}
		public String getFormat() {
			return format;
		}
	}
	/** Queries a dbms object */
	public static void start(Activity source,
			String dbms, String objectCode) {
		// Passes null for both condition and variables, so the form is built with editable column
		// rows and no preset variable values.
		startWithOptions(source, dbms, objectCode, null, null);
	}

	public static void startWithOptions(Activity source,
			String dbms, String objectCode,
			String condition, HashMap variables) {
		Intent intent = new Intent(source, SOAPOBJFormActivity.class);
		// The HashMap travels as a Serializable extra, and onCreate reads it back with a cast
		// under the "vars" key.
		intent.putExtra("dbms", dbms);
		intent.putExtra("code", objectCode);
		intent.putExtra("cond", condition);
		intent.putExtra("vars", variables);
		source.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (mainApplication)getApplicationContext();
		activity = this;

		Bundle intentBundle = getIntent().getExtras();
		LogUtils2.logDebug(this, "onCreate", "onCreate root="+isTaskRoot()+
				" saved bundle="+savedInstanceState+" intent bundle="+intentBundle);

		// These extras are not set by startWithOptions; if "colorig" is absent, originalColumn
		// stays null and the activity runs in normal mode.
		originalColumn = intentBundle.getString("colorig");
		destinationColumn = intentBundle.getString("coldest");

		try {
			String dbms = intentBundle.getString("dbms");
			String code = intentBundle.getString("code");
			String condition = intentBundle.getString("cond");
			HashMap vars = (HashMap)intentBundle.get("vars");
			// Any exception thrown while reading the extras or starting the load is reported
			// through showError instead of crashing onCreate.
			loadForm(dbms, code, condition, vars);
		} catch (Exception e) {
			LogUtils2.showError(this, "onCreate", e, true);
		}
	}
	
	
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilding the whole view tree re-reads the orientation, so rows switch between
		// side-by-side and stacked layout; before the form has loaded there is nothing to rebuild.
		if (form != null)
			buildForm();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		LogUtils2.logDebug(this, "onActivityResult", "result code="+resultCode+" intent="+intent);
		switch (requestCode) {
		case 4:
			// barcode scan result
			if (resultCode == RESULT_OK) {
				String contents = intent.getStringExtra("SCAN_RESULT");
				String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
				LogUtils2.logDebug(this, "onActivityResult",
						"STATIC_BARCODE_SCAN target-col="+barcodeTarget+
						" contents="+contents+" format="+format);
				// The scanned text replaces the target column's value. barcodeTarget is then
				// nulled, so a later scan without a new target writes to a null column name.
				form.setColumnValue(barcodeTarget, contents);
				barcodeTarget = null;
			}
			break;
		case 1:
			// check exist result
    		if (resultCode == RESULT_OK) {
				if (originalColumn == null) {
    				// append selected checkbox, otherwise just finish with passing data back
    				int rowSelected = intent.getIntExtra("selected-row", 0);
        			String colOrig = intent.getStringExtra("selected-colorig");
        			String value = intent.getStringExtra("selected-value");
        			// The selected value is appended to any existing non-blank value with a "|"
        			// separator. For example, old " A " and new "B" become "A|B", and an empty old
        			// value yields just "B".
        			String oldValue = form.getColumnValue(colOrig);

        			LogUtils2.logDebug(this, "onActivityResult",
        					"STATIC_DO_CHECK_EXIST"+
        					" rowSelected="+rowSelected+
        					" colorig="+colOrig+
        					" value="+value);

        			if (oldValue!=null && oldValue.trim().length()!=0)
        				value = oldValue.trim()+"|"+value;

        			form.setColumnValue(colOrig, value);
				} else {
        			// When an original column was given, the selection is forwarded to the
        			// caller's result and this form closes, so nothing is written into the form.
        			SOAPOBJViewActivity.transferIntentDataBack(this, intent);
        			finish();
				}
    		}
    		break;
		default:
			LogUtils2.logDebug(this, "onActivityResult", "unhandled activity requestCode "+requestCode);
		}
	}

	private void loadForm(String dbms, String code, String condition, HashMap variables) {
		getListener().updateMessage(app.getConnectionInfo(), "Loading form "+code);
		// The dbms argument is stored in formName; run() later passes it to getQuery and
		// buildForm() shows it in the title in brackets.
		this.formName = dbms;
		this.formCode = code;
		this.condition = condition;
		this.variables = variables;
		// startProcess() leads to run(), and run() ends in endProcess(); onProcessFinished() then
		// checks getError() before using formParser.
		startProcess();
	}
    final boolean hasOriginalColumn() {
    	return this.originalColumn != null;
    }

    @Override
    public void run() {
    	try {
			soapLoader = new SoapClient(app, getListener());
			// A fault reported by the parser is recorded as an error rather than thrown.
			// endProcess() in the finally block is therefore reached on success, on fault and on
			// exception alike.
			formParser = soapLoader.getQuery(formName, formCode);
			if (formParser.hasFault()) {
				setError(formParser.getFault());
			}
		} catch (Exception e) {
			setError(e);
		} finally {
			endProcess();
		}
    }

    @Override
    public void onProcessFinished() {
    	// An error from run() stops here, before formParser is read, so a failed load never
    	// reaches buildForm().
    	if (getError()!=null) {
    		LogUtils2.showError(this, "SOAPOBJFormActivity", getError(), true);
    		return;
    	}
    	form = formParser.getForm();
    	if (form==null) {
    		LogUtils2.showInfoDialog(this, "SOAPOBJFormActivity", "No form returned for "+formCode, true);
    		return;
    	}
    	buildForm();
    }

    private void buildForm() {
    	int gotoColumn = 0;
    	// The flag holds the result of isLandscape. When true, each row is horizontal, with
    	// caption and value each taking half the width and the caption right-aligned; when false,
    	// they are stacked.
    	boolean portrait = DeviceInfo.isLandscape(getWindowManager());

		setTitle(form.getHead()+" ["+formName+"]");
		// Keeps the soft keyboard hidden when the form appears, even though the first editor
		// requests focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        LinearLayout vertical_layout = new LinearLayout(this);
		vertical_layout.setOrientation(LinearLayout.VERTICAL);

        // With a condition, the columns are locked and no column rows are built at all; only
        // variable rows and the controls appear.
        if (this.condition!=null) {
        	// lock the view
        	form.lock();
        } else {
	        for (int i = 0; i < form.getColumnCount(); i++) {
				QueryColumn column = form.getColumn(i);

				LinearLayout row_layout = new LinearLayout(this);
				row_layout.setOrientation(portrait?LinearLayout.HORIZONTAL:LinearLayout.VERTICAL);
				TextView column_caption_label = new TextView(this);
				column_caption_label.setPadding(4, 2, 4, 2);
				if (portrait)
					column_caption_label.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				column_caption_label.setText(column.getCaption());
				// Enlarges the caption to 1.25 times its default pixel size; for example, a 16px
				// default becomes 20px.
				column_caption_label.setTextSize(TypedValue.COMPLEX_UNIT_PX, column_caption_label.getTextSize() * 1.25f);
				column_caption_label.setTextColor(form.getBackgroundColor());
				addRow(row_layout, column_caption_label, portrait);
				// Only an editable column without options gets a text editor. Every other column
				// gets either a multi-choice button or a single-choice spinner.
				if (!column.hasOptions() && column.isEditable()) {
					EditText column_value_editor = new EditText(this);
					imm.hideSoftInputFromWindow(column_value_editor.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
					column_value_editor.setSingleLine();
					column_value_editor.setFocusable(true);
					// gotoColumn is shared with the variable loop below, so only the first editor
					// created in the whole form requests focus.
					if (gotoColumn == 0) {
						gotoColumn = 1;
						column_value_editor.requestFocus();
					}
					if (column.isNegated())
						column_value_editor.setBackgroundDrawable(
								getResources().getDrawable(R.drawable.text_required_p));
					if (column.isBarcode()) {
						OnFocusChangeListener listener = new ObjectFocusListener(this, column);
						column_value_editor.setOnFocusChangeListener(listener);
					}
					if (column.isFlagged()) {
						column_value_editor.setInputType(InputType.TYPE_CLASS_TEXT |
								InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
					}
					// Registering the editor with the column is what lets the form read and set
					// its value later, for instance from onActivityResult.
					column.setTextInput(column_value_editor);
					// The trailing icon is chosen in this order: a lookup image when there is a
					// default value, a calendar date picker for lookup columns, otherwise an empty
					// ImageView that keeps the pair layout uniform.
					if (column.hasDefaultValue()) {
						addPairRow(row_layout, column_value_editor, new LookupImageView(this, formName, column), portrait);
					} else if (column.isLookup()) {
						ImageView iv = new ImageView(this);
						iv.setImageResource(R.drawable.sqlform_calendar);
						iv.setPadding(2, 2, 2, 2);
						attachDatePicker(iv, column_value_editor, column.getLookupPattern());
						addPairRow(row_layout, column_value_editor, iv, portrait);
					} else
						addPairRow(row_layout, column_value_editor, new ImageView(this), portrait);
				} else {
					if (column.isMultipleChoice()) {
						// create a new button that opens up an alert with options
						Button lookupButton = createLookupButton(
								StringUtils.stripBreakTags(column.getCaption()), column);
						addRow(row_layout, lookupButton, portrait);
					} else {
						ArrayAdapter<ChoiceItem> adapter = new ArrayAdapter<ChoiceItem>(this, android.R.layout.simple_spinner_item);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						// -1 means no option is flagged, and the spinner then shows its first
						// item. If several options are flagged, the last one wins; for options [a,
						// b, c] with b flagged, setSelection(1) is called.
						int selectedOption = -1;
						for (int j = 0; j < column.getOptionCount(); j++) {
							ChoiceItem option = column.getOption(j);
							adapter.add(option);
							if (option.isSelected())
								selectedOption = j;
						}
						Spinner optionSpinner = new Spinner(this);
						addRow(row_layout, optionSpinner, portrait);
						optionSpinner.setPrompt(StringUtils.stripBreakTags(column.getCaption()));
						optionSpinner.setAdapter(adapter);
						if (selectedOption!=-1)
							optionSpinner.setSelection(selectedOption);
						column.setSpinner(optionSpinner);
						String columnName = column.getName();
						// The listener is keyed by column name, so a spinner change is reported
						// for that column.
						optionSpinner.setOnItemSelectedListener(new ColumnSelectionListener(this, columnName));
					}
				}
				vertical_layout.addView(row_layout);
			}
		}
		// Variable rows are built whether or not the form is locked. Editable variables get the
		// border colour and the rest get the text colour.
		for (int i=0; i<form.getVariableCount(); i++) {
			QueryVar variable = form.getVariable(i);

			LinearLayout row_layout = new LinearLayout(this);
			row_layout.setOrientation(portrait?LinearLayout.HORIZONTAL:LinearLayout.VERTICAL);
			TextView variable_caption_label = new TextView(this);
			variable_caption_label.setPadding(4, 2, 4, 2);
			if (portrait)
				variable_caption_label.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			variable_caption_label.setText(variable.getLabel2());
			variable_caption_label.setTextSize(TypedValue.COMPLEX_UNIT_PX, variable_caption_label.getTextSize() * 1.25f);
			if (variable.isEditable())
				variable_caption_label.setTextColor(form.getBorderColor());
			else
				variable_caption_label.setTextColor(form.getTextColor());
			addRow(row_layout, variable_caption_label, portrait);
			if (variable.hasOptions()) {
				// Optional variables with options use the multi-choice button, while required ones
				// use a single-choice spinner with the same last-flagged-wins preselection.
				if (variable.isOptional()) {
					// create a new button that opens up an alert with options
					Button lookupButton = createLookupButton(
							StringUtils.stripBreakTags(variable.getLabel2()), variable);
					addRow(row_layout, lookupButton, portrait);
				} else {
					ArrayAdapter<ChoiceItem> adapter = new ArrayAdapter<ChoiceItem>(this, android.R.layout.simple_spinner_item);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					int selectedOption = -1;
					for (int j = 0; j < variable.options.size(); j++) {
						ChoiceItem option = (ChoiceItem)variable.options.get(j);
						adapter.add(option);
						if (option.isSelected())
							selectedOption = j;
					}
					Spinner optionSpinner = new Spinner(this);
					addRow(row_layout, optionSpinner, portrait);
					optionSpinner.setFocusable(true);
					optionSpinner.setPrompt(StringUtils.stripBreakTags(variable.getLabel2()));
					optionSpinner.setAdapter(adapter);
					if (selectedOption!=-1)
						optionSpinner.setSelection(selectedOption);
					variable.setSpinner(optionSpinner);
				}
			} else {
				EditText variable_value_editor = new EditText(this);
				imm.hideSoftInputFromWindow(variable_value_editor.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
				variable_value_editor.setSingleLine();
				variable_value_editor.setFocusable(true);
				if (gotoColumn == 0) {
					gotoColumn = 1;
					variable_value_editor.requestFocus();
				}
				if (variable.getDefaultValue()!=null)
					variable_value_editor.setText(variable.getDefaultValue());
				if (variable.isBarcode()) {
					OnFocusChangeListener listener = new ElementFocusListener(this, variable);
					variable_value_editor.setOnFocusChangeListener(listener);
				}
				if (variable.isFlagged()) {
					// Flagged variables get both an AllCaps filter, which upper-cases text as it
					// is entered, and a caps-characters input type, which tells the keyboard to
					// prefer capitals.
					InputFilter caps_filter = new InputFilter.AllCaps();
					variable_value_editor.getText().setFilters(new InputFilter[]{caps_filter});
					variable_value_editor.setInputType(InputType.TYPE_CLASS_TEXT |
							InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
				}
				variable.setTextInput(variable_value_editor);
				if (variable.hasDefaultValue()) {
					addPairRow(
							row_layout, variable_value_editor,
							new LookupImageView(this, formName, variable), portrait);
				} else if (variable.isLookup()) {
					ImageView iv = new ImageView(this);
					iv.setImageResource(R.drawable.sqlform_calendar);
					iv.setPadding(2, 2, 2, 2);
					attachDatePicker(iv, variable_value_editor, variable.getLookupPattern());
					addPairRow(row_layout, variable_value_editor, iv, portrait);
				} else
					addPairRow(row_layout, variable_value_editor, new ImageView(this), portrait);
			}

			if (this.variables!=null) {
				// A preset value overrides the editor and disables it, so the user cannot change
				// it. For example, a variable named CUST is looked up under "_VAR_CUST".
				String value = (String)this.variables.get("_VAR_"+variable.getVariableName());
				if (value!=null) {
					LogUtils2.logDebug(this, "__display", 
							"Setting vaiable '"+variable.getVariableName()+"' to '"+value+"'");
				
					variable.setInputText(value);
					variable.setEnabled(false);
				} else {
					LogUtils2.logDebug(this, "__display", 
							"Vaiable '"+variable.getVariableName()+
							"' not set in "+this.variables);
				}
			}

			vertical_layout.addView(row_layout);
		}

		ArrayAdapter<RenderOption> adapter = new ArrayAdapter<RenderOption>(this,
				android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// "Run" with format "xml" is always the first and default render choice. The PDF and text
		// views are added only when there is no original column, and the print choices only when
		// the application reports printers.
		adapter.add(new RenderOption("xml", "Run"));
		if (hasOriginalColumn()) {
			// only run in original mode
		} else {
			adapter.add(new RenderOption("pdf", "View as PDF"));
			adapter.add(new RenderOption("asc", "View as text"));
			if (app.hasPrinters()) {
				adapter.add(new RenderOption("pdf-print", "Print as PDF"));
				adapter.add(new RenderOption("asc-print", "Print as Text"));
			}
		}
		Spinner optionSpinner = new Spinner(this);
		optionSpinner.setPrompt("Render");
		optionSpinner.setAdapter(adapter);

		LinearLayout button_layout = new LinearLayout(this);
		button_layout.setOrientation(LinearLayout.HORIZONTAL);
		button_layout.setPadding(0, 0, 0, 0);
		ImageView prev_button = new ImageView(this),
				next_button = new ImageView(this);
		// The prev and next buttons show an enabled or disabled image according to the form's
		// paging state. Both listeners receive both buttons so they can update either image.
		prev_button.setImageResource(form.hasPrevious()?R.drawable.sqlform_prev:R.drawable.sqlform_prev_off);
		prev_button.setPadding(0, 0, 0, 0);
		prev_button.setOnClickListener(new PrevClickListener(this, prev_button, next_button));
		next_button.setImageResource(form.hasNext()?R.drawable.sqlform_next:R.drawable.sqlform_next_off);
		next_button.setPadding(0, 0, 0, 0);
		next_button.setOnClickListener(new NextClickListener(this, prev_button, next_button));
		ImageView exec_button = new ImageView(this);
		exec_button.setImageResource(R.drawable.sqlform_exec);
		exec_button.setPadding(0, 0, 0, 0);
		exec_button.setOnClickListener(new SubmitClickListener(this, optionSpinner));
		// Horizontal to hold the navigation buttons
		button_layout.addView(prev_button);
		button_layout.addView(exec_button);
		button_layout.addView(next_button);
		button_layout.setGravity(Gravity.CENTER);
		button_layout.setBackgroundColor(Color.BLACK);

		LinearLayout bottom_line = new LinearLayout(this);
	    bottom_line.setBackgroundResource(R.drawable.line);

		ScrollView layout_scroll_view = new ScrollView(this);
		layout_scroll_view.addView(vertical_layout);
		// main layout, adds scroll area and fixed button bar
		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		// Height 0 with weight 1 makes the scroll area take all remaining space, which keeps the
		// divider, render spinner and button bar fixed at the bottom.
		mainLayout.addView(layout_scroll_view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
		mainLayout.addView(bottom_line, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mainLayout.addView(optionSpinner, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mainLayout.addView(button_layout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		setContentView(mainLayout);
    }

	/**
	 * In side-by-side mode a zero width with weight 0.5 gives the view half of the row; otherwise
	 * the view spans the full width on its own line.
	 */
	public void addRow(LinearLayout parentLayout, View view, boolean portrait) {
		if (portrait)
			parentLayout.addView(view, new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
		else
			parentLayout.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	}
	public void addPairRow(LinearLayout parentLayout,
			View v1, View v2, boolean portrait) {
		LinearLayout pair_layout = new LinearLayout(this);
		pair_layout.setOrientation(LinearLayout.HORIZONTAL);
		// The editor gets zero width with weight 1, so it fills whatever the wrap-content icon
		// leaves. The pair then occupies the value half, or the full width, as in addRow.
		pair_layout.addView(v1, new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		pair_layout.addView(v2, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		if (portrait)
			parentLayout.addView(pair_layout, new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
		else
			parentLayout.addView(pair_layout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	private Button createLookupButton(String label, QueryField field) {
		// create a new button that opens up an alert with options
		ChoiceItem[] optionArray = (ChoiceItem[])field.getOptions().toArray(
				new ChoiceItem[field.getOptions().size()]);
		final boolean[] selectedArray = new boolean[optionArray.length];
		// This editor is registered as the field's text input and passed to the dialog listener,
		// but this method does not add it to any layout.
		EditText valueEditor = new EditText(this);
		field.setTextInput(valueEditor);
		Button lookupButton = new Button(this);
		lookupButton.setText(label);
		lookupButton.setOnClickListener(new MultiChoiceDialogListener(this,
				label, optionArray, selectedArray, valueEditor));
		return lookupButton;
	}

	private void attachDatePicker(ImageView iv, EditText valueEditor, String pattern) {
		// SimpleDateFormat throws when the pattern is null or malformed, so a lookup field with a
		// bad pattern aborts buildForm() at this point.
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		iv.setOnClickListener(new DatePickerClickListener(
				this, valueEditor, dateFormat));
    }
}
