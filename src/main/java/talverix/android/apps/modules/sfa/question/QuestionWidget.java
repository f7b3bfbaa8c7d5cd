/*
 * Builds the Android input view for one survey question and wraps it in a QuestionWidget subclass
 * that the form drives through clear and setEnabled. create reads the question's ask type and
 * hands off to one builder per kind: numeric, date and time fields, free text, check boxes, choice
 * lists, soft references, media, barcode, NFC, GPS, sync and point-of-sale order buttons. Most
 * builders preset their view from the question's stored value and attach a listener that carries
 * later edits back to the same Question object. Most of them also read the owning SurveyActivity's
 * isEditable flag to enable or disable their controls. Choice lists and EAN lists read their rows
 * from content-provider tables, and the static focusableSpinners flag shapes both spinner
 * builders.
 */
package talverix.android.apps.modules.sfa.question;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.nfc.FormatException;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import talverix.android.apps.Constants;
import talverix.android.apps.R;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.config.POSConfig;
import talverix.android.apps.hardware.scanner.BarcodeEditText;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.sfa.SurveyActivity;
import talverix.android.apps.sql.MultiSpinner;
import talverix.android.apps.sql.SQLBean;
import talverix.android.apps.sql.SQLChoice;
import talverix.android.apps.util.DelayedTextWatcher;
import talverix.android.apps.util.SystemInfo;
import talverix.android.apps.widget.LookupTextView;
import talverix.android.apps.widget.NumericKeyListener;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Base type for every question view: a subclass holds the root view and knows how to clear its
 * answer and switch editing on or off.
 */
public abstract class QuestionWidget
{

    /**
     * Root view that the form places for this question; create tags it with a content description
     * naming the ask type.
     */
    public View view;
    /**
     * Read only by createSpinner and createMultiSpinner; with its starting value of false, neither
     * spinner kind gets focus-in-touch-mode.
     */
    private static boolean focusableSpinners = false;

    public QuestionWidget(View view)
    {
        // Subclasses pass the outermost view they built, which may be a layout wrapping several
        // inner controls.
        this.view = view;
    }

    /**
     * Returns null when the chosen builder does; this happens for GPS outside debug mode and for a
     * malformed soft reference. The content description uses the stored ask type, not the local
     * fallback. For example, a combo question with no combo code is drawn as a text area but still
     * gets "type_" plus the combo type number.
     */
    public static QuestionWidget create(Question question) throws ParseException
    {
        QuestionWidget widget;
        int askType = question.getAskType();
        String askCombo = question.getAskCombo();
        // combo questions without a combo code fall back to a plain text field
        if ((askType == Question.TYPE_COMBO || askType == Question.TYPE_RADIO)
                && askCombo == null)
        {
            // Only the local copy changes; question.getAskType() still reports combo or radio
            // afterwards.
            askType = Question.TYPE_CHAR;
        }
        // Any type without its own case, the char type included, becomes an editable text area
        // through the default branch.
        switch (askType)
        {
            case Question.TYPE_INTEGER:
                widget = createIntegerText(question);
                break;
            case Question.TYPE_DECIMAL:
                widget = createDoubleText(question);
                break;
            case Question.TYPE_DATE:
                widget = createDateText(question);
                break;
            case Question.TYPE_TIME:
                widget = createTimeText(question);
                break;
            case Question.TYPE_TIMESTAMP:
                widget = createDateTimeText(question);
                break;
            case Question.TYPE_CHECKBOX:
                widget = createCheckBox(question);
                break;
            case Question.TYPE_COMBO:
            case Question.TYPE_RADIO:
                widget = createComboWidget(question, askCombo,
                        askType == Question.TYPE_RADIO);
                break;
            case Question.TYPE_SOFTREF:
                widget = createSoftRef(question, askCombo, question.getActivity().getSurveyDbms());
                break;
            // A no-entry question reuses the text area, built disabled and drawn in grey.
            case Question.TYPE_NOENTRY:
                widget = createTextArea(question, false);
                break;
            case Question.TYPE_BARCODE_EANS:
                widget = createBarcode(question);
                break;
            case Question.TYPE_BARCODE_INPUT:
                widget = createBarcodeText(question);
                break;
            case Question.TYPE_GPS:
                widget = createGps(question);
                break;
            case Question.TYPE_NFC_READ:
                widget = createNfcRead(question);
                break;
            case Question.TYPE_NFC_WRITE:
                widget = createNfcWrite(question);
                break;
            case Question.TYPE_PHOTO:
            case Question.TYPE_VIDEO:
            case Question.TYPE_CANVAS:
            case Question.TYPE_AUDIO:
            case Question.TYPE_FILE:
                widget = createMedia(question);
                break;
            case Question.TYPE_START_POS:
                widget = createPosOrder(question, question.getActivity().getSurveyCustomer(),
                        question.getActivity().getAssignNumber(), question.getActivity().getAssignType());
                break;
            case Question.TYPE_START_SYNC:
                widget = createSyncButton(question);
                break;
            default:
                widget = createTextArea(question, true);
                break;
        }
        // Guards the two builders that can return null, so a missing widget does not throw here.
        if (widget != null)
        {
            widget.view.setContentDescription("type_" + question.getAskType());
        }
        return widget;
    }

    /**
     * The label is handed to startGPS whether or not a widget comes back. Outside debug mode this
     * returns null, so the question adds no view to the form.
     */
    public static QuestionWidget createGps(Question question)
    {
        QuestionWidget widget = null;
        SurveyActivity surveyActivity = question.getActivity();
        TextView label = new TextView(surveyActivity);
        surveyActivity.startGPS(question, label);
        SystemInfo systemInfo = new SystemInfo(surveyActivity);
        if (systemInfo.isDebugEnabled())
        {
            widget = new EmptyQuestionWidget(label);
        }
        return widget;
    }

    public static QuestionWidget createIntegerText(Question question)
    {
        // The value is shown with String.valueOf before the watcher is attached, so presetting the
        // text does not reach IntegerTextWatcher.
        final EditText editText = new EditText(question.getActivity());
        InputMethodManager in =
                (InputMethodManager) question.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The token comes from an EditText that has not yet been attached to a window at this
        // point.
        in.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        if (!question.isNull())
        {
            editText.setText(String.valueOf(question.getInt()));
        }
        editText.addTextChangedListener(new IntegerTextWatcher(question));
        editText.setSingleLine();
        editText.setKeyListener(NumericKeyListener.getInstance(true, false, ','));
        editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // Caps what can be typed at 12 characters, signs and separators included.
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(12);
        InputFilter[] inputFilters = new InputFilter[1];
        inputFilters[0] = lengthFilter;
        editText.setFilters(inputFilters);
        return new TextHolder(editText, editText);
    }

    /**
     * Same structure as the integer field, but the stored double is printed through SQLBean's
     * shared number format and the key listener's second flag is true.
     */
    public static QuestionWidget createDoubleText(Question question) throws ParseException
    {
        final EditText editText = new EditText(question.getActivity());
        InputMethodManager in =
                (InputMethodManager) question.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        if (!question.isNull())
        {
            // Formatting happens before the watcher is attached, so the preset text is not sent
            // back to DoubleTextWatcher.
            editText
                    .setText(SQLBean.getNumberFormat().format(question.getDouble()));
        }
        editText.addTextChangedListener(new DoubleTextWatcher(question));
        editText.setSingleLine();
        editText.setKeyListener(NumericKeyListener.getInstance(true, true, ','));
        editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(12);
        InputFilter[] inputFilters = new InputFilter[1];
        inputFilters[0] = lengthFilter;
        editText.setFilters(inputFilters);
        return new TextFieldWidget(editText, editText);
    }

    /**
     * The field cannot take focus but stays clickable, so a tap opens the date picker listener
     * instead of the soft keyboard. A null value leaves the field blank.
     */
    public static QuestionWidget createDateText(Question question) throws ParseException
    {
        SurveyActivity activity = question.getActivity();
        final EditText editText = new EditText(activity);
        if (!question.isNull())
        {
            Date questionValueAsDate = question.getDate();
            editText.setText(SQLBean.getUserDateFormat().format(questionValueAsDate));
        }
        editText.setSingleLine();
        editText.setClickable(true);
        editText.setFocusable(false);
        // A read-only survey disables the field, which also stops the click from opening the
        // picker.
        editText.setEnabled(activity.isEditable());
        editText.setOnClickListener(new DatePickerClickListener(
                editText, activity, question));
        return new TextEditField(editText, editText);
    }

    /**
     * Mirrors the date field but reads question.getTime and formats with the user time format; the
     * click listener takes the activity first and the field last.
     */
    public static QuestionWidget createTimeText(Question question) throws ParseException
    {
        SurveyActivity activity = question.getActivity();
        final EditText editText = new EditText(activity);
        if (!question.isNull())
        {
            Date questionValue = question.getTime();
            editText.setText(SQLBean.getUserTimeFormat().format(questionValue));
        }
        editText.setSingleLine();
        editText.setClickable(true);
        editText.setFocusable(false);
        editText.setEnabled(activity.isEditable());
        editText.setOnClickListener(new TimePickerClickListener(
                activity, question, editText));
        return new ClearableTextField(editText, editText);
    }

    /**
     * The timestamp is split into two non-focusable fields sharing one row. Each click listener
     * receives both fields, the one it serves first, so a change on one side can be combined with
     * the value held by the other.
     */
    public static QuestionWidget createDateTimeText(Question question) throws ParseException
    {
        SurveyActivity activity = question.getActivity();
        final EditText dateText = new EditText(activity);
        final EditText timeText = new EditText(activity);
        dateText.setSingleLine();
        dateText.setClickable(true);
        dateText.setFocusable(false);
        dateText.setEnabled(activity.isEditable());
        // Both fields are filled from the same getDateTime value, one through the date format and
        // one through the time format.
        if (!question.isNull())
        {
            Date questionValue = question.getDateTime();
            dateText.setText(SQLBean.getUserDateFormat().format(questionValue));
        }
        timeText.setSingleLine();
        timeText.setClickable(true);
        timeText.setFocusable(false);
        timeText.setEnabled(activity.isEditable());
        if (!question.isNull())
        {
            Date questionValue = question.getDateTime();
            timeText.setText(SQLBean.getUserTimeFormat().format(questionValue));
        }
        final LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // Width 0 with weights 0.6 and 0.4 lets the row share its space in that ratio: 60 percent
        // date, 40 percent time.
        layout.addView(dateText, new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0.6f));
        layout.addView(timeText, new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0.4f));
        dateText
                .setOnClickListener(new DateTimeDateClickListener(
                        activity, question, dateText, timeText));
        timeText
                .setOnClickListener(new DateTimeTimeClickListener(
                        activity, question, timeText, dateText));
        return new DualTextWidget(layout, dateText, timeText);
    }

    /**
     * enabled false yields a grey read-only field; true an editable one. Unlike the numeric
     * fields, the watcher is attached before the stored text is set, so the preset value passes
     * through QuestionTextWatcher once.
     */
    public static QuestionWidget createTextArea(Question question, boolean enabled)
    {
        SurveyActivity activity = question.getActivity();
        final EditText editText = new EditText(activity);
        InputMethodManager in =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        editText.addTextChangedListener(new QuestionTextWatcher(question));
        // Text longer than 512 characters is cut off by this filter as it is entered.
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(512);
        InputFilter[] inputFilters = new InputFilter[1];
        inputFilters[0] = lengthFilter;
        editText.setFilters(inputFilters);
        // Only the varchar type becomes a four-line box anchored at the top; other types keep the
        // default single-row look.
        if (question.getAskType() == Question.TYPE_VARCHAR)
        {
            editText.setLines(4);
            editText.setGravity(Gravity.TOP);
        }
        if (!question.isNull())
        {
            editText.setText(question.getValue());
        }
        editText.setEnabled(enabled);

        if (!enabled)
        {
            // The fixed grey is applied only to disabled fields, set as a single-colour state list
            // so every state shares it.
            editText.setTextColor(ColorStateList.valueOf(Color.parseColor("#9E9E9E")));
        }
        return new ClearableTextWidget(editText, enabled, editText);
    }

    /**
     * A null answer is stored as "false" before the box is drawn. Opening the form therefore
     * writes a value even if the user never touches the box. The listener is attached after
     * setChecked, so the preset state is not reported.
     */
    public static QuestionWidget createCheckBox(Question question)
    {
        SurveyActivity activity = question.getActivity();
        final CheckBox checkBox = new CheckBox(activity);
        if (question.isNull())
        {
            question.setValue("false");
        }
        checkBox.setChecked(question.getBoolean());
        checkBox.setOnCheckedChangeListener(new QuestionCheckListener(question));
        checkBox.setEnabled(activity.isEditable());
        return new CheckBoxWidget(checkBox, checkBox);
    }

    // expanded: show every choice as a check box or radio button instead of a spinner
    public static QuestionWidget createComboWidget(Question question, String comboCode, boolean expanded)
    {
        // Two queries decide the widget: the combo head row gives the label and the multiple flag,
        // and the item rows, ordered by item_order, become SQLChoice entries. The expanded flag
        // and the multiple flag then pick one of four builders.
        QuestionWidget widget;
        SurveyActivity activity = question.getActivity();
        // get the type of control
        Cursor cursor = activity.getContentResolver().query(Constants.TABLE_SFA_COMBO_HEAD,
                new String[]{"*"},
                "combo_code = ?",
                new String[]{comboCode},
                null);
        boolean isMultiple = false;
        String label = "";
        // With no head row the label stays empty and the list is treated as single-choice.
        if (cursor.moveToNext()) // should be one single record
        {
            label = cursor.getString(cursor.getColumnIndexOrThrow("combo_name"));
            int multiple = cursor.getInt(cursor.getColumnIndexOrThrow("combo_is_multiple"));
            isMultiple = multiple != 0;
        }
        cursor.close();
        cursor = activity.getContentResolver().query(Constants.TABLE_SFA_COMBO_ITEM,
                new String[]{"*"},
                "combo_code = ?",
                new String[]{comboCode},
                "item_order");
        ArrayList chooseList = new ArrayList();
        // Only a collapsed single-choice spinner gets a blank first entry. For items A and B the
        // list becomes ["", A, B], so an answer of B sits at position 2.
        if (!expanded && !isMultiple)
        {
            chooseList.add(new SQLChoice("", ""));
        }
        while (cursor.moveToNext())
        {
            chooseList.add(new SQLChoice(cursor.getString(cursor.getColumnIndexOrThrow("item_code")),
                    cursor.getString(cursor.getColumnIndexOrThrow("item_name"))));
        }
        cursor.close();
        // Expanded multiple gives check boxes, expanded single gives radio buttons, collapsed
        // multiple gives a multi spinner, and collapsed single gives a plain spinner.
        if (expanded)
        {
            if (isMultiple)
            {
                widget = createCheckBoxGroup(chooseList, question, label);
            }
            else
            {
                widget = createRadioGroup(chooseList, question, label);
            }
        }
        else
        {
            if (isMultiple)
            {
                widget = createMultiSpinner(chooseList, question, label);
            }
            else
            {
                widget = createSpinner(chooseList, question);
            }
        }
        return widget;
    }

    /**
     * The stored answer holds the selected keys joined by "|". For a value of "A|C" the boxes
     * whose keys are A and C start checked. One elements list is built here and shared by every
     * box's listener, so each toggle edits the same list.
     */
    public static QuestionWidget createCheckBoxGroup(
            ArrayList chooseList, Question question, String label)
    {
        SurveyActivity activity = question.getActivity();
        final ArrayList<String> elements = question.getValue() == null ? new ArrayList<String>()
                : new ArrayList<String>(Arrays.asList(question.getValue().split("\\|"))); // NOTE: hay
        // que escapar las tuberias
        LinearLayout checkLayout = new LinearLayout(activity);
        // Up to four choices run across the screen in landscape; more choices, or portrait, stack
        // vertically.
        if (SystemInfo.isLandscape(activity.getWindowManager()) && chooseList.size() <= 4)
        {
            checkLayout.setOrientation(LinearLayout.HORIZONTAL);
        }
        else
        {
            checkLayout.setOrientation(LinearLayout.VERTICAL);
        }

        for (int i = 0; i < chooseList.size(); ++i)
        {
            SQLChoice sqlChoice = (SQLChoice) chooseList.get(i);
            CheckBox checkBox = new CheckBox(activity);
            checkBox.setText(sqlChoice.getLabel());
            checkBox.setEnabled(activity.isEditable());
            // Box ids are the positions 0 to n-1 in chooseList.
            checkBox.setId(i);
            checkBox.setFocusable(true);
            if (elements.contains(sqlChoice.getKey()))
            {
                checkBox.setChecked(true);
            }
            checkLayout.addView(checkBox, i);

            // The listener is added after the preset check, so the initial ticks are not reported
            // back.
            checkBox.setOnCheckedChangeListener(new MultiChoiceListener(
                    elements, sqlChoice, question));
        }
        return new CheckBoxGroupHolder(checkLayout, checkLayout);
    }

    /**
     * Each button's id is its position in chooseList, and the same list goes to
     * RadioChoiceListener, so a checked id lines up with an entry there.
     */
    public static QuestionWidget createRadioGroup(ArrayList chooseList,
                                                  Question question, String label)
    {
        SurveyActivity activity = question.getActivity();
        RadioGroup.LayoutParams rprms = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        final RadioGroup radioGroup = new RadioGroup(activity);
        if (SystemInfo.isLandscape(activity.getWindowManager()) && chooseList.size() <= 4)
        {
            radioGroup.setOrientation(LinearLayout.HORIZONTAL);
        }
        else
        {
            radioGroup.setOrientation(LinearLayout.VERTICAL);
        }
        for (int i = 0; i < chooseList.size(); ++i)
        {
            SQLChoice sqlChoice = (SQLChoice) chooseList.get(i);
            RadioButton radioButton = new RadioButton(activity);
            radioButton.setEnabled(activity.isEditable());
            radioButton.setText(sqlChoice.getLabel());
            radioButton.setId(i);
            radioButton.setFocusable(true);
            // Keys are compared to the raw stored value; a null value matches no key, so no button
            // starts checked.
            if (sqlChoice.getKey().equals(question.getValue()))
            {
                radioButton.setChecked(true);
            }
            radioGroup.addView(radioButton, i, rprms);
        }
        radioGroup.setEnabled(activity.isEditable());
        // The listener is attached only after the presets, so restoring the checked button is not
        // reported.
        radioGroup.setOnCheckedChangeListener(new RadioChoiceListener(chooseList, question));
        return new RadioGroupHolder(radioGroup, radioGroup);
    }

    /**
     * The list reaching here carries no blank entry, because createComboWidget adds one only for
     * single-choice spinners. The stored value is passed to setItems as is, together with the
     * listener that reports selections.
     */
    public static QuestionWidget createMultiSpinner(ArrayList chooseList, Question question, String label)
    {
        SurveyActivity activity = question.getActivity();
        // show multiple spinner
        final MultiSpinner multiSpinner = new MultiSpinner(activity);
        multiSpinner.setFocusable(true);
        // Focus-in-touch mode is applied only when focusableSpinners is set. The editable state
        // is applied either way.
        if (focusableSpinners)
        {
            multiSpinner.setFocusableInTouchMode(true);
        }
        multiSpinner.setEnabled(activity.isEditable());

        multiSpinner.setItems(chooseList, question.getValue(), new SpinnerSelectionListener(question));
        return new MultiSpinnerHolder(multiSpinner, multiSpinner);
    }

    /**
     * The starting position comes from chooseList.indexOf with a probe SQLChoice built from the
     * stored value and an empty label, so the match depends on SQLChoice.equals.
     */
    public static QuestionWidget createSpinner(ArrayList chooseList, Question question)
    {
        SurveyActivity activity = question.getActivity();
        // show single spinner
        ArrayAdapter<SQLChoice> adapter = new ArrayAdapter<SQLChoice>(activity, android.R.layout.simple_spinner_item,
                chooseList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        final Spinner spinner = new Spinner(activity);
        spinner.setAdapter(adapter);
        // When the flag is on, the spinner can take focus from the keyboard but not from a touch.
        if (focusableSpinners)
        {
            spinner.setFocusable(true);
            spinner.setFocusableInTouchMode(false);
        }
        spinner.setEnabled(activity.isEditable());
        spinner.setSelection(chooseList.indexOf(new SQLChoice(question.getValue(), "")));
        // Registered after setSelection, so choosing the preset entry happens before any listener
        // is in place.
        spinner.setOnItemSelectedListener(new ChoiceSelectedListener(question));
        return new SpinnerHolder(spinner, spinner);
    }

    /**
     * The ask text must be exactly "table.column". For example "customers.name" gives table
     * customers and column name, while "a.b.c" splits into three parts, shows an error dialog and
     * returns null.
     */
    public static QuestionWidget createSoftRef(Question question, String query, String dbms)
    {
        QuestionWidget widget;
        SurveyActivity activity = question.getActivity();
        final LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        ImageView imgSearch = new ImageView(activity);
        imgSearch.setImageResource(R.drawable.sqlbean_softref);
        String[] commands = question.getAskText().split("\\.");
        if (commands.length != 2)
        {
            FormatException exception = new FormatException("Malformed softreference question text");
            LogUtils.showErrorDialog(activity,
                    "Malformed softreference question text [" + question.getAskText() + "]", exception, true);
            return null;
        }
        String table = commands[0];
        String column = commands[1];
        EditText sftEditText;
        try
        {
            // If building the lookup field throws SQLException, a plain EditText takes its place
            // without the delayed validator. The cast to LookupTextView is only reached after
            // construction succeeded.
            sftEditText = new SoftRefSelectionWidget(activity, table, column, column, null, question);
            if (activity.isEditable())
            {
                sftEditText.addTextChangedListener(new DelayedTextWatcher(sftEditText,
                        500,
                        null,
                        new SoftRefTextValidator(question, activity)));
                ((LookupTextView) sftEditText).setThreshold(2);
            }
        }
        catch (SQLException e)
        {
            LogUtils.showErrorDialog(activity, "Could not create soft reference widget, using plain EditText.", e,
                    false);
            sftEditText = new EditText(activity);
        }
        // Weight 1 with zero width lets the text take all space the search icon does not.
        layout.addView(sftEditText, new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        layout.addView(imgSearch, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        if (commands.length == 2)
        {
            imgSearch.setOnClickListener(new SoftRefQueryClickListener(activity, table, dbms,
                    column, question));
        }

        // Text is set after the delayed watcher is attached, so in an editable survey the stored
        // value also goes through SoftRefTextValidator.
        if (!question.isNull())
        {
            sftEditText.setText(question.getValue());
        }
        sftEditText.setEnabled(activity.isEditable());
        imgSearch.setEnabled(activity.isEditable());
        // Only the outer layout is passed to the holder; the inner field and icon are reached
        // through their own listeners.
        widget = new TextWithIconHolder(layout);
        return widget;
    }

    /**
     * The controls come from an inflated layout, and the question's media handler supplies the
     * icon and binds all four views. The file-name label is shown only for the file type. Delete
     * follows the editable flag; play and the image tap are left enabled.
     */
    public static QuestionWidget createMedia(Question question)
    {
        SurveyActivity activity = question.getActivity();
        LayoutInflater inflater = LayoutInflater.from(activity);
        RelativeLayout widgetLayout =
                (RelativeLayout) inflater.inflate(R.layout.sfa_media_widget_layout, null);
        ImageButton mediaDelete = (ImageButton) widgetLayout.findViewById(R.id.sfa_widget_media_delete);
        ImageButton mediaPlay = (ImageButton) widgetLayout.findViewById(R.id.sfa_widget_media_play);
        ImageView imageView = (ImageView) widgetLayout.findViewById(R.id.sfa_widget_media_imageview);
        TextView fileNameTextView = (TextView) widgetLayout.findViewById(R.id.sfa_widget_media_filename);
        if (question.getAskType() == Question.TYPE_FILE)
        {
            fileNameTextView.setVisibility(View.VISIBLE);
        }
        imageView.setAdjustViewBounds(false);
        imageView.setImageResource(question.getMediaHandler().getIconResource());
        imageView.setOnClickListener(new MediaActionClickListener(question, activity));
        mediaDelete.setEnabled(activity.isEditable());
        mediaDelete.setOnClickListener(new ClearMediaClickListener(question));
        mediaPlay.setOnClickListener(new MediaWidgetClickListener(question, activity));
        ImageHolder holder = new ImageHolder(widgetLayout, imageView, question, activity);
        // Binding happens after the holder is created, so the handler receives views that are
        // already wired to their listeners.
        question.getMediaHandler().bindViews(imageView, mediaPlay, mediaDelete, fileNameTextView);
        return holder;
    }

    /**
     * Shows the ask text after a "Sync: " prefix with a sync icon; it is neither preset from a
     * value nor disabled in read-only mode.
     */
    public static QuestionWidget createSyncButton(Question question)
    {
        SurveyActivity activity = question.getActivity();
        Button button = new Button(activity);
        Resources resources = activity.getResources();
        Drawable buttonIcon = resources.getDrawable(R.drawable.ic_menu_activity_sync);
        button.setCompoundDrawablesWithIntrinsicBounds(buttonIcon, null, null, null);
        button.setText("Sync: " + question.getAskText());
        button.setOnClickListener(new SyncClickListener(question, activity));
        return new ButtonHolder(button, button);
    }

    /**
     * The ask text is read as "&"-separated key=value pairs, each copied into the cart intent as a
     * string extra. "tipdoc" also looks up the document name for the label, and "title" names the
     * button while no answer exists. Pieces without exactly one '=' are skipped: "a=b=c" splits
     * into three parts, and "a=" splits into just ["a"].
     */
    public static QuestionWidget createPosOrder(Question question, String customer, int assignNumber, int assignType)
    {
        SurveyActivity activity = question.getActivity();
        // The cart view mode setting picks which cart activity the intent names, as the dashboard
        // does: 2 selects the family cart, any other value the standard cart.
        String cartActivityName = 2 == POSConfig.getInt("cart_viewmode") ?
                "talverix.android.apps.modules.pos.cart.NespressoStyleCartActivity" :
                "talverix.android.apps.modules.pos.cart.StandardStyleCartActivity";
        Intent intent = new Intent(cartActivityName);
        Button button = new Button(activity);
        button.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD), Typeface.BOLD);
        // An answered question shows its stored value as the button text; otherwise a configured
        // label is used.
        button.setText(question.isNull() ?
                DICConfig.getLabel("survey_action_new_order") : question.getValue());
        // These extras are set before the loop, so a pair such as codcli=... in the ask text
        // replaces the value put here, since putExtra overwrites an existing key.
        intent.putExtra("assign_type", assignType);
        intent.putExtra("assign_number", assignNumber);
        intent.putExtra("ask_code", question.getAskCode());
        intent.putExtra("codcli", customer);
        StringTokenizer tokenizer = new StringTokenizer(question.getAskText(), "&");
        while (tokenizer.hasMoreTokens())
        {
            String[] elements = tokenizer.nextToken().split("=");
            if (elements.length == 2)
            {
                if (elements[0].equals("tipdoc"))
                {
                    try
                    {
                        SQLBean doc = new SQLBean(Constants.TABLE_POS_TICKETD);
                        // The final false is passed through to SQLBean.select; a missing row
                        // leaves the label as it was.
                        if (doc.select("codigo = ?", new String[]{elements[1]}, false))
                        {
                            question.getLabelView().setText(doc.getString("nomdoc"));
                        }
                    }
                    catch (SQLException e)
                    {
                        // A lookup failure is shown in the label itself as well as being logged.
                        question.getLabelView().setText(e.toString());
                        LogUtils.error(activity, "onClick", "Unable to select document type '" + elements[1] + "'", e);
                    }
                }
                // The title is written into the question's ask text as well as onto the button.
                if (elements[0].equals("title") && question.isNull())
                {
                    question.setAskText(elements[1]);
                    button.setText(elements[1]);
                }
                intent.putExtra(elements[0], elements[1]);
            }
        }
        // A read-only survey still keeps the click listener when the question already has a ticket
        // number; otherwise the button is disabled.
        if (activity.isEditable() || question.getTicketNumber() != null)
        {
            button.setOnClickListener(new PosOrderClickListener(question, intent, activity));
        }
        else
        {
            button.setEnabled(false);
        }
        question.setPOSOrderIcon();
        return new ActionButtonHolder(button, question, button);
    }

    /**
     * The scan field sits beside an icon in a row inside a vertical layout. Unlike
     * createBarcodeText, the field is not preset from the question's value, and the question
     * reaches the validator and the holder rather than a text watcher.
     */
    public static QuestionWidget createBarcode(Question question)
    {
        SurveyActivity activity = question.getActivity();
        LinearLayout textBoxLayout = new LinearLayout(activity);
        textBoxLayout.setOrientation(LinearLayout.HORIZONTAL);
        textBoxLayout.setGravity(Gravity.CENTER_VERTICAL);
        final BarcodeEditText scanField = new BarcodeEditText(activity, true, true,
                500, new NewlineSubmitWatcher());
        ImageView barcodeView = new ImageView(activity);
        barcodeView.setImageResource(R.drawable.form_imput_barcode);
        textBoxLayout.addView(scanField,
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        textBoxLayout.addView(barcodeView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout mainLayout = new LinearLayout(activity);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.addView(textBoxLayout, LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Key events go to the enter-key listener, and completed input goes to the validator,
        // which receives the activity and the question.
        scanField.setOnKeyListener(new ScannerEnterKeyListener(scanField));
        scanField.setValidator(new TextBarcodeEntryHandler(scanField,
                activity, question));

        // A short tap and a long tap on the icon are wired to two different listeners, both given
        // the scan field.
        barcodeView.setOnClickListener(new ClearTextClickListener(scanField));
        barcodeView.setOnLongClickListener(new EanListLongClickListener(activity, scanField));
        return new EanListHolder(mainLayout, activity, question, scanField);
    }

    /**
     * A single barcode input: ValueTextWatcher is passed into the field's constructor, and the
     * stored value, if any, is set after the key listener and validator are in place.
     */
    public static QuestionWidget createBarcodeText(Question question)
    {
        QuestionWidget widget;
        SurveyActivity activity = question.getActivity();
        final BarcodeEditText scanField = new BarcodeEditText(activity, true, true, 500,
                new ValueTextWatcher(question));
        scanField.setOnKeyListener(new ReaderEnterKeyListener(scanField));
        scanField.setValidator(new TextBarcodeEntryHandlerAlt(scanField, activity, question));
        if (question.getValue() != null)
        {
            scanField.setText(question.getValue());
        }
        ImageView barcodeImage = new ImageView(activity);
        barcodeImage.setImageResource(R.drawable.form_imput_barcode);
        barcodeImage.setOnClickListener(new ClearOnClickListener(scanField));
        // As in createBarcode, the icon's short and long taps go to separate listeners built
        // around the scan field.
        barcodeImage.setOnLongClickListener(new BarcodeScanLongClickListener(activity, scanField));
        LinearLayout textBoxLayout = new LinearLayout(activity);
        textBoxLayout.setOrientation(LinearLayout.HORIZONTAL);
        textBoxLayout.setGravity(Gravity.CENTER_VERTICAL);
        textBoxLayout.addView(scanField,
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        textBoxLayout.addView(barcodeImage, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout mainLayout = new LinearLayout(activity);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.addView(textBoxLayout, LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        widget = new BarcodeFieldWidget(mainLayout, question, scanField);
        return widget;
    }

    /**
     * The button text reflects whether a tag value exists: a null value gets the empty label and
     * any other value the not-empty label. The widget must exist before the clear button's
     * listener, which is why the listener is wired only after the holder is built.
     */
    public static QuestionWidget createNfcRead(Question question)
    {
        ClearButtonWidget widget;
        SurveyActivity activity = question.getActivity();
        LinearLayout mainLayout = new LinearLayout(activity);
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);
        Button nfcReadButton = new Button(activity);
        Resources resources = activity.getResources();
        Drawable buttonIcon = resources.getDrawable(R.drawable.ic_menu_nfc_write);
        nfcReadButton.setCompoundDrawablesWithIntrinsicBounds(buttonIcon, null, null, null);
        String buttonText = question.getValue() == null
                ? DICConfig.getLabel("sfa_nfc_button_empty") :
                DICConfig.getLabel("sfa_nfc_button_not_empty");
        nfcReadButton.setText(buttonText);
        ImageButton clearButton = new ImageButton(activity);
        clearButton.setImageResource(R.drawable.ic_sfa_media_delete);
        // The read button stretches with weight 1 beside a wrap-sized clear button.
        mainLayout.addView(nfcReadButton, new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
        mainLayout.addView(clearButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        mainLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        nfcReadButton.setOnClickListener(new NfcReadClickListener(activity, question));
        widget = new ClearButtonWidget(mainLayout, question, nfcReadButton);
        clearButton.setOnClickListener(new WidgetClearClickListener(widget));
        return widget;
    }

    /**
     * A question with no tag code to write still gets its widget, but it is disabled through the
     * widget's own setEnabled and a long toast is shown.
     */
    public static QuestionWidget createNfcWrite(Question question)
    {
        QuestionWidget widget;
        SurveyActivity activity = question.getActivity();
        Button nfcWriteButton = new Button(activity);
        Resources resources = activity.getResources();
        Drawable buttonIcon = resources.getDrawable(R.drawable.ic_menu_nfc_write);
        nfcWriteButton.setCompoundDrawablesWithIntrinsicBounds(buttonIcon, null, null, null);
        nfcWriteButton.setText(DICConfig.getLabel("sfa_nfc_button_approach_atg"));
        nfcWriteButton.setOnClickListener(new NfcWriteClickListener(activity, question));
        widget = new NfcButtonWidget(nfcWriteButton, question, nfcWriteButton);
        if (TextUtils.isEmpty(question.getValue()))
        {
            Toast.makeText(activity, "Write NFC question has null or empty tag code", Toast.LENGTH_LONG).show();
            widget.setEnabled(false);
        }
        return widget;
    }

    /**
     * Lists every EAN assigned to this user, assignment and group, and checks each against the
     * results table for a scan. When all are scanned, or none are assigned, the answer becomes a
     * count such as "3 item(s)" or "0 item(s)" and scanning is turned off. The returned
     * MultiEanField receives the per-EAN status map.
     */
    public static QuestionWidget createEanList(Question question, String eanType, String user, int assignType,
                                               int assignNumber) throws SQLException
    {
        SurveyActivity activity = question.getActivity();
        LinearLayout textBoxLayout = new LinearLayout(activity);
        textBoxLayout.setOrientation(LinearLayout.HORIZONTAL);
        textBoxLayout.setGravity(Gravity.CENTER_VERTICAL);
        final BarcodeEditText scanField =
                new BarcodeEditText(activity, true, true, 500, new EnterKeyTextWatcher());
        ImageView addButton = new ImageView(activity);
        addButton.setImageResource(R.drawable.form_imput_barcode);
        textBoxLayout.addView(scanField,
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        textBoxLayout.addView(addButton, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout mainLayout = new LinearLayout(activity);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.addView(textBoxLayout, LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // These five columns form the assigned-EAN bean's key; four are filled here, and the
        // holder of the bean supplies ean_code later.
        String[] keyColumns = {"assign_user", "assign_type", "assign_number", "group_code", "ean_code"};
        SQLBean bean = new SQLBean(Constants.TABLE_SFA_TASK_ASSIGN_EANS, keyColumns);
        bean.setString("assign_user", user);
        bean.setInt("assign_type", assignType);
        bean.setInt("assign_number", assignNumber);
        bean.setString("group_code", eanType);
        // A single results bean serves every row: each pass sets its ean_code and selects. The
        // same object later goes to the confirm listeners and the scan handler.
        SQLBean scanboxBean = new SQLBean(Constants.TABLE_SFA_TASK_RESL_EANS,
                new String[]{"assign_user", "assign_type", "assign_number", "ean_code"});
        scanboxBean.setString("assign_user", user);
        scanboxBean.setInt("assign_type", assignType);
        scanboxBean.setInt("assign_number", assignNumber);
        HashMap<String, ItemStatusView> eanItems = new HashMap<String, ItemStatusView>();
        // Starts true so that an empty cursor leaves it true, which counts as everything scanned.
        boolean allEansScanned = true;
        Cursor cursor = activity.getContentResolver().query(Constants.TABLE_SFA_TASK_ASSIGN_EANS,
                new String[]{"*"},
                "assign_user = ? AND assign_type = ? AND assign_number = ? AND group_code = ?",
                new String[]{user, String.valueOf(assignType), String.valueOf(assignNumber), eanType},
                "ean_code");
        while (cursor.moveToNext())
        {
            String ean = cursor.getString(cursor.getColumnIndexOrThrow("ean_code"));
            String desc = cursor.getString(cursor.getColumnIndexOrThrow("ean_desc"));
            scanboxBean.setString("ean_code", ean);
            boolean eanScanned = scanboxBean.select(false);
            allEansScanned = allEansScanned && eanScanned;
            final ImageView eanScannedView = new ImageView(activity);
            final Button eanButton = new Button(activity);
            // Only unscanned rows in an editable survey get a confirm listener on their status
            // icon.
            if (activity.isEditable() && !eanScanned)
            {
                eanScannedView.setOnClickListener(new ConfirmAddEanClickListener(activity, scanboxBean, ean, scanField));
            }
            LinearLayout itemLayout = new LinearLayout(activity);
            itemLayout.setOrientation(LinearLayout.HORIZONTAL);
            itemLayout.setGravity(Gravity.CENTER_VERTICAL);
            itemLayout.addView(eanScannedView);
            // narrow screens show only the code button, wider ones also the description
            if (SystemInfo.isDisplayWidthLessThan(activity.getWindowManager(), 800))
            {
                // On narrow screens the code button keeps its natural width; wider screens split
                // the row 0.3 to 0.7 between code and description.
                itemLayout.addView(eanButton, LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            else
            {
                itemLayout.addView(eanButton, new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        0.3f));
                itemLayout.addView(createLabelText(activity, desc, Gravity.LEFT),
                        new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,
                                0.7f));
            }
            mainLayout.addView(itemLayout, LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            eanButton.setText(ean);
            eanButton.setOnClickListener(new EanSearchListener(bean, ean, activity));
            // Keyed by EAN code; a repeated code replaces the earlier map entry while both rows
            // stay in the layout.
            eanItems.put(ean, new ItemStatusView(eanScannedView, eanButton, eanScanned));
        }
        cursor.close();
        if (allEansScanned)
        {
            // Runs after the loop, so the count includes every row the map kept.
            question.setValue(eanItems.size() + " item(s)");
            scanField.setEnabled(false);
            addButton.setEnabled(false);
        }
        // Listeners are attached even when scanning was just disabled.
        scanField.setValidator(new EanScanHandler(scanField, eanItems, scanboxBean, activity, question));
        scanField.setOnKeyListener(new EnterKeyListener(scanField));
        addButton.setOnClickListener(new ScanSubmitListener(scanField));
        addButton.setOnLongClickListener(new BarcodeLongClickListener(activity, scanField));
        return new MultiEanField(mainLayout, eanItems, activity, question);
    }

    /**
     * A disabled EditText used as a read-only description label, with the alignment the caller
     * passes.
     */
    private static EditText createLabelText(SurveyActivity _this, String desc, int gravity)
    {
        EditText labelText = new EditText(_this);
        labelText.setEnabled(false);
        labelText.setText(desc);
        labelText.setGravity(gravity);
        return labelText;
    }

    /**
     * Each subclass defines what clearing its answer means for its own controls.
     */
    abstract public void clear();

    /**
     * Called, for example, by createNfcWrite to disable a write button when no tag code is set.
     */
    abstract public void setEnabled(boolean value);

    /**
     * Package-level factory for a dialog button listener bound to one question and one text field.
     */
    static DialogInterface.OnClickListener createResetListener(Question question, EditText content)
    {
        return new ResetClickListener(question, content);
    }

}
