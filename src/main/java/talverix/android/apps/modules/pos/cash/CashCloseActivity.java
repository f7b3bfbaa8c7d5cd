/*
 * Runs the point-of-sale cash-close screen. It shows the opening balance from the launching
 * intent, lists the counted amounts per payment type from the open-cash line table, and lets the
 * user add amounts through payment-mode icons or remove them by tapping a row.
 * handleIntentProcess_cash starts a sync activity, and its result fills m_stat_message and
 * m_is_blind and opens a summary dialog. __startPrintTask sends a receipt to CashPrintActivity,
 * and on success the open tables are copied to the close tables, stamped with a close date and
 * emptied. PaymentsAdapter loads the header bean m_cajah_open during __init, and later steps read
 * date_open and numseq from it.
 */
package talverix.android.apps.modules.pos.cash;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import talverix.android.apps.Constants;
import talverix.android.apps.DbmsProvider;
import talverix.android.apps.IntentFactory;
import talverix.android.apps.R;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.config.POSConfig;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.BaseActivity;
import talverix.android.apps.print.FormaterBuffers;
import talverix.android.apps.print.FormaterHolder;
import talverix.android.apps.print.PrintColumn;
import talverix.android.apps.print.PrintFormaterText;
import talverix.android.apps.print.PrinterConfig;
import talverix.android.apps.script.ScriptRunner;
import talverix.android.apps.sql.SQLBean;
import talverix.android.apps.widget.AutoResizeButton;
import talverix.android.apps.widget.NumericKeyListener;
import talverix.android.font.BitmapUtils;
import talverix.android.font.StringUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * The activity itself is the shared state for its inner classes: the adapters, views and listeners
 * read and write its fields directly, so the order in which they are built matters.
 */
public class CashCloseActivity extends BaseActivity {
    /**
     * Line separator appended to every line of the summary dialog text and to the status lines of
     * the printed receipt.
     */
    private static final String m_nl = "\n";

    /**
     * Used as the request code for the sync activity, and done() also returns it as this
     * activity's own result code.
     */
    private static final int RESULT_DONE_PROCESS = RESULT_FIRST_USER + 1;
    /**
     * Request code for CashPrintActivity; an OK result for it is what triggers moving the open
     * cash to the close tables.
     */
    private static final int RESULT_DONE_PRINT = RESULT_FIRST_USER + 2;

    /**
     * Text size handed to the AutoResizeButton constructor along with the value 2.
     */
    private int FONT_SIZE = 20;
    private static final int STYLE_COLOR_SOFT_BLUE = Color.parseColor("#A5AFD6");

    /**
     * Label showing the denomination total; MoneyCountView creates it, and recount rewrites it, so
     * recount needs a MoneyCountView to have been built first.
     */
    private TextView m_total_field;
    /**
     * Image of the payment mode whose code is exactly "CASH", set by PaymentModeAdapter; it stays
     * null if no such row exists.
     */
    private Bitmap m_pay_icon;
    Activity m_act;
    /**
     * Header bean of the open cash. It is filled only when PaymentsAdapter's constructor selects
     * it, and afterwards supplies numseq, terminal_id and date_open.
     */
    private SQLBean m_cajah_open;
    /**
     * Bean on the open-cash line table, used only to delete from that table when the back key is
     * pressed.
     */
    private SQLBean m_cajal_open;
    private LinearLayout m_header;
    /**
     * Per-denomination counts as Integer, indexed by cursor row; recount multiplies them by the
     * matching entry of m_cursor_values.
     */
    ArrayList m_cursor_quant;
    /**
     * Face value of each denomination as Double, in the same row order as m_cursor_quant.
     */
    private ArrayList m_cursor_values;
    /**
     * Running total of counted cash; recount rebuilds it from scratch on every call.
     */
    double m_total_cash;
    private Button m_cash_verify;
    /**
     * Opening balance parsed from the "amount" intent extra and shown unformatted at the top of
     * the screen.
     */
    private double m_open_amount;
    /**
     * True when the sync came back without RESULT_OK; it switches both the dialog and the receipt
     * to their fixed blind-audit texts.
     */
    private boolean m_is_blind;
    /**
     * Status lines collected from the synced line table. They are shown in the dialog and printed
     * on the receipt, and the blind path replaces them.
     */
    private ArrayList m_stat_message;

    /**
     * Set when the configured value of cash_input_calc is non-zero; no code here reads it.
     */
    boolean m_cash_input_calc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passes the dictionary key for the title and the activity icon to the base class before
        // any view is built.
        super.onCreate(savedInstanceState, "cashAudith_cash_title", R.drawable.ic_button_activity_cash);

        try {
            // Any failure here, such as a missing or non-numeric "amount" extra, is shown as an
            // error dialog instead of crashing the launch.
            __init();
        } catch (Exception e) {
            LogUtils.showErrorDialog(this, "Unable to start CashActivity",
                    e, true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Sync finished: on OK the per-payment status messages are reloaded and shown; any
            // other result shows the dialog in blind mode with fixed messages.
            case RESULT_DONE_PROCESS:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // Status messages must be collected before m_is_blind is cleared and the
                        // dialog is built, because the dialog only lists what is already in
                        // m_stat_message.
                        __add_stat_message();
                        m_is_blind = false;
                        __show_stat_message();
                    } catch (Exception e) {
                        LogUtils.showErrorDialog(this, "onActivityResult", e, false);
                    }
                } else {
                    m_is_blind = true;
                    __show_stat_message();
                }
                break;

            // Print finished: only an OK result closes the cash; a cancelled print leaves the open
            // tables untouched and the screen open.
            case RESULT_DONE_PRINT: {
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // Archives and empties the open cash before done() finishes the activity,
                        // so a failure here keeps the screen open and shows an error instead.
                        CashOnOpen2Close();
                        done();
                    } catch (Exception e) {
                        LogUtils.showErrorDialog(m_act, "Imposible to close the Cash-audit", e, false);
                    }
                }
                break;
            }

            default:
                // Reached for any request code other than the two above.
                LogUtils.showConfirmationDialog(this, "onActivityResult", "An error during the syncro please try again.", true);
                break;
        }
    }

    private void __init() throws SQLException {
        this.m_act = this;
        this.m_cajah_open = new SQLBean(Constants.TABLE_CAJAH_OPEN);
        this.m_cajal_open = new SQLBean(Constants.TABLE_CAJAL_OPEN);
        // Throws if the extra is missing or is not a decimal number; onCreate catches this.
        this.m_open_amount = Double.valueOf(getIntent().getExtras().getString("amount"));
        this.m_stat_message = new ArrayList();

        // Any non-zero configured value turns the flag on; zero turns it off.
        this.m_cash_input_calc = POSConfig.getInt("cash_input_calc") != 0;

        // Building the list view also builds its adapter, which selects m_cajah_open; nothing that
        // reads the header bean may run before this call.
        PaymentsListView paymentsListView = new PaymentsListView(this.m_act, this.m_cajah_open);
        PaymentsAdapter paymentsAdapter = (PaymentsAdapter) paymentsListView.getAdapter();
        // The gallery needs the payments adapter so a tapped payment mode can add a row to the
        // list above it.
        Gallery modesGallery = __getModesGallery(paymentsAdapter);

        new AutoResizeButton(this.m_act, 2,
                FONT_SIZE);
        // The verify button is two units wide per the AutoResizeButton arguments and is tinted by
        // multiplying its background with the soft blue.
        this.m_cash_verify = new AutoResizeButton(this.m_act, 2,
                FONT_SIZE);

        this.m_cash_verify.setId(R.id.pos_cash_verify);
        this.m_cash_verify.setText(DICConfig.getLabel("cashAudith_cash_verify"));
        this.m_cash_verify.setTypeface(null, Typeface.BOLD);
        this.m_cash_verify.getBackground().setColorFilter(
                STYLE_COLOR_SOFT_BLUE, PorterDuff.Mode.MULTIPLY);
        // A click on the verify button goes to SyncCashListener, which receives the activity.
        this.m_cash_verify.setOnClickListener(new SyncCashListener(this));

        // Variables de estilo para las lineas divisorias
        LinearLayout divider1 = new LinearLayout(this.m_act);
        LinearLayout divider2 = new LinearLayout(this.m_act);
        LinearLayout divider3 = new LinearLayout(this.m_act);
        divider1.setBackgroundColor(Color.DKGRAY);
        divider2.setBackgroundColor(Color.DKGRAY);
        divider3.setBackgroundColor(Color.DKGRAY);

        // Fixed height of 100 pixels for the verify button row.
        LayoutParams buttons_layout_params = new LayoutParams(
                LayoutParams.FILL_PARENT, 100);
        // Set global parameters
        LinearLayout main_layout = new LinearLayout(this.m_act);
        main_layout.setOrientation(LinearLayout.VERTICAL);
        main_layout.setPadding(10, 10, 10, 10);

        LinearLayout saldo_inicial = new LinearLayout(this.m_act);
        saldo_inicial.setOrientation(LinearLayout.HORIZONTAL);
        saldo_inicial.setPadding(20, 0, 5, 0);

        TextView cash_text = new TextView(this.m_act);
        TextView cash_amount = new TextView(this.m_act);
        cash_amount.setGravity(Gravity.RIGHT);

        cash_text.setText(DICConfig.getLabel("cashAudith_cash_impape"));
        cash_amount.setText(String.valueOf(this.m_open_amount));
        cash_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
                R.dimen.text_size_22));
        cash_amount.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
                R.dimen.text_size_22));

        saldo_inicial.addView(cash_text, LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);

        saldo_inicial.addView(cash_amount, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        // Insert the opening balance row into the global layout
        main_layout.addView(saldo_inicial);
        main_layout.addView(divider1, LayoutParams.MATCH_PARENT, 20);
        // Weight 1 with zero height lets the payments list take all vertical space left over by
        // the fixed rows.
        main_layout.addView(paymentsListView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        // Layout del botón de verificación
        LinearLayout tempLayout = new LinearLayout(this);
        tempLayout.setOrientation(LinearLayout.HORIZONTAL);
        tempLayout.addView(this.m_cash_verify, buttons_layout_params);
        main_layout.addView(tempLayout);

        main_layout.addView(divider2, LayoutParams.MATCH_PARENT, 20);
        main_layout.addView(modesGallery, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        main_layout.addView(divider3, LayoutParams.MATCH_PARENT, 20);

        setContentView(main_layout);
    }

    /**
     * Returns RESULT_DONE_PROCESS with an empty intent to the caller and closes the screen.
     */
    final void done() {
        setResult(RESULT_DONE_PROCESS, new Intent());
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;

        // Back deletes the counted payment lines before leaving, so a later visit starts with an
        // empty count.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            __delete_all_Payment();
            done();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    /**
     * Calls delete on the open-line bean with no condition; a failure shows an error dialog, and
     * the screen still finishes afterwards.
     */
    private void __delete_all_Payment() {
        try {
            this.m_cajal_open.delete();
        } catch (Exception e) {
            LogUtils.showErrorDialog(this,
                    "Unable to delete the payments", e, true);
        }
    }

    /**
     * Builds a horizontal gallery of payment-mode icons. Unselected icons are drawn at 30% opacity
     * and spaced 50 pixels apart, and a tap goes to ItemClickListener with both adapters.
     */
    private Gallery __getModesGallery(PaymentsAdapter paymentsAdapter) {
        Gallery modesGallery = new Gallery(this);
        modesGallery.setUnselectedAlpha(0.3f);
        modesGallery.setSpacing(50);

        PaymentModeAdapter paymentModesAdapter = new PaymentModeAdapter(this.m_act);
        modesGallery.setAdapter(paymentModesAdapter);
        modesGallery.setOnItemClickListener(new ItemClickListener(this, paymentModesAdapter, paymentsAdapter));

        return modesGallery;
    }

    public boolean is_blind() {
        return this.m_is_blind;
    }

    /**
     * Starts the sync activity named by its class string over the open header and line tables,
     * with the script apps_pos_cajah_arqueo. Its result comes back through onActivityResult under
     * RESULT_DONE_PROCESS.
     */
    public void handleIntentProcess_cash() {
        try {
            Intent intent = IntentFactory.createIntent(this,
                    "talverix.android.activity.soap.SOAPAPPRunSyncGroup");
            intent.putExtra("tables",
                    new String[]{Constants.tableOf(Constants.TABLE_CAJAH_OPEN),
                            Constants.tableOf(Constants.TABLE_CAJAL_OPEN)});
            intent.putExtra("script", "apps_pos_cajah_arqueo");

            // If the activity cannot be resolved, a confirmation dialog is shown and
            // m_stat_message and m_is_blind stay as they were.
            startActivityForResult(intent, RESULT_DONE_PROCESS);
        } catch (ActivityNotFoundException e) {
            LogUtils.showConfirmationDialog(this, "handleIntentProcess",
                    "An error ocurred during the verifying", true);
        }
    }

    /**
     * Rebuilds m_stat_message from the synced line table. An empty table gives one label line;
     * otherwise each row with a non-empty status_message adds "type:message", for example "CASH:"
     * followed by that row's message.
     */
    private void __add_stat_message() {
        this.m_stat_message.clear();
        Cursor cursor = getContentResolver().query(Constants.TABLE_CAJAL_OPEN,
                new String[]{Constants.tableOf(Constants.TABLE_CAJAL_OPEN)
                        + ".*"}, null, null, null);

        // An empty table yields only the "no amounts" label; rows whose messages are all null or
        // empty yield an empty list, which the dialog reports as correct.
        if (cursor.getCount() == 0)
            this.m_stat_message.add(DICConfig.getLabel("cashAudith_close_inf_amounts"));

        while (cursor.moveToNext()) {
            String type_payment = cursor.getString(cursor
                    .getColumnIndex("type_payment"));
            String message = cursor.getString(cursor
                    .getColumnIndex("status_message"));
            if (message != null && message.length() > 0)
                this.m_stat_message.add(type_payment + ":" + message);
        }
        cursor.close();
    }

    /**
     * Composes the summary text: the open date of the cash, a separator, the status lines, another
     * separator and a closing label. It then shows a dialog the user cannot cancel, offering
     * confirm, print or exit.
     */
    private void __show_stat_message() {
        String message = "";
        // Relies on m_cajah_open having been selected by PaymentsAdapter; otherwise there is no
        // date_open to format.
        message += (SQLBean.getUserDateTimeFormat().format(
                this.m_cajah_open.getTimestamp("date_open")) + m_nl);
        message += "------------------------------" + m_nl;

        // In blind mode the collected messages are overwritten with two fixed labels, and these
        // stay in the list, so the receipt prints them too.
        if (is_blind()) {
            this.m_stat_message.clear();
            this.m_stat_message.add(DICConfig.getLabel("cashAudith_close_imp_verify") + m_nl);
            this.m_stat_message.add(DICConfig.getLabel("cashAudith_close_blind_ca"));
        } else if (this.m_stat_message.size() == 0)
            message += ("Correct Cashaudith" + m_nl);

        for (int i = 0; i < this.m_stat_message.size(); i++)
            message += ((String) this.m_stat_message.get(i) + m_nl);

        message += ("------------------------------" + m_nl);
        message += DICConfig.getLabel("cashAudith_close_cash_audit");

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this.m_act);
        builder.setIcon(R.drawable.alert_info);
        builder.setTitle(DICConfig.getLabel("cashAudith_cash_audit"));
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(DICConfig.getLabel("cashAudith_cash_confirm"), new CloseListener(this))
                .setNeutralButton(DICConfig.getLabel("action_print"), new CloseAndPrintListener(this))
                .setNegativeButton(DICConfig.getLabel("action_exit"), new DismissListener(this));

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Moves the open cash into the close tables: it copies header and lines, sets date_close to
     * the current time in milliseconds on the close header rows matching the open header's numseq,
     * and then deletes the open header and lines.
     */
    public void CashOnOpen2Close() throws SQLException {
        // Creamos SQLBeans para trabajar con la cabecera de la caja abierta
        SQLBean cajah_open = new SQLBean(Constants.TABLE_CAJAH_OPEN);
        // Copiamos lo que hay en caja abierta a caja cerrada
        cajah_open.copyTo(Constants.TABLE_CAJAH_CLOSE, null);

        // Creamos SQLBeans para trabajar con el detalle de la caja abierta
        SQLBean cajal_open = new SQLBean(Constants.TABLE_CAJAL_OPEN);
        // Copiamos lo que hay en caja abierta a caja cerrada
        cajal_open.copyTo(Constants.TABLE_CAJAL_CLOSE, null);

        // poner la fecha de cierre a la fecha del sistema
        SQLBean cajah_close = new SQLBean(Constants.TABLE_CAJAH_CLOSE);
        // date_close is written after the copy, so the copied rows first carry whatever the open
        // header held.
        ContentValues update = new ContentValues();
        update.put("date_close", System.currentTimeMillis());
        // Hacemos el update con el nuevo campo
        getContentResolver().update(cajah_close.getUri(), update,
                "numseq = ? ",
                new String[]{this.m_cajah_open.getString("numseq")});

        // borrar caja abierta
        new SQLBean(Constants.TABLE_CAJAH_OPEN).delete();
        // The deletes run last, so if a copy or the update throws, the open tables are left
        // intact.
        new SQLBean(Constants.TABLE_CAJAL_OPEN).delete();
    }

    /**
     * Builds the receipt buffers and hands them to CashPrintActivity; the cash is closed only when
     * that activity returns OK.
     */
    final void __startPrintTask() throws IOException, SQLException {
        FormaterBuffers buffers= __getDocumentPrintable();
        Intent printact = new Intent(this, CashPrintActivity.class);
        printact.putExtra("print_buffers", buffers);
        startActivityForResult(printact, RESULT_DONE_PRINT);
    }

    /**
     * Renders the receipt into a FormaterBuffers object. In order it writes the store header from
     * POS config, the terminal and operator, the open and current date-times, one line per counted
     * payment, and the audit status. An optional script may then act on the text and buffers.
     */
    private FormaterBuffers __getDocumentPrintable() throws IOException, SQLException {
        SQLBean operator;
        String operator_id;

        operator = new SQLBean(Constants.TABLE_SYS_USERS_LOGIN_CODES);

        // obtener el id del operador
        operator_id = DbmsProvider.getLoginCode(this);
        // Without a login code the operator bean is never selected, and the operator line is
        // skipped further down.
        if (operator_id != null)
            operator.select("login_code = ?", new String[]{operator_id}, false);

        // Construir las columnas de impresion
        int columns = PrinterConfig.getInstance().getColumns();
        FormaterBuffers buffers = new FormaterBuffers();
        FormaterHolder formater= new FormaterHolder();
        // The formatter writes into these buffers, and the same object is what this method
        // returns.
        formater.initBuffers(buffers);

        // Destino del documento
        formater.open("", "");

        // Configurar las columnas de salida
        formater.setColumns(new PrintColumn[]{new PrintColumn("", "", columns, true)});

        // Imprimir la cabecera
        String store_name= POSConfig.getString("store_name");
        String store_direcc= POSConfig.getString("store_direcc");
        String store_zipcode= POSConfig.getString("store_zipcode");
        String store_state= POSConfig.getString("store_state");
        String store_city= POSConfig.getString("store_city");
        String store_cif= POSConfig.getString("store_cif");
        String store_telef1= POSConfig.getString("store_telef1");
        String store_web= POSConfig.getString("store_web");

        // Each store field is trimmed and printed even when blank, so the header always has the
        // same number of lines.
        formater.println(StringUtils.trimOrEmpty(store_name));
        formater.println(StringUtils.trimOrEmpty(store_direcc));
        formater.println(StringUtils.trimOrEmpty(store_zipcode) + " " +
                StringUtils.trimOrEmpty(store_state));
        formater.println(StringUtils.trimOrEmpty(store_city));
        formater.println(StringUtils.trimOrEmpty(store_cif));
        formater.println(StringUtils.trimOrEmpty(store_telef1));
        formater.println(StringUtils.trimOrEmpty(store_web));
        formater.printLine(0);

        formater.println(DICConfig.getLabel("lbl_terminal_id") + ": " +
                POSConfig.getString("terminal_id"));

        // The operator line needs both a login code and a login_name found for it.
        if (operator_id != null && operator.getString("login_name") != null)
            formater.println(operator.getColumnLabel("login_name") + ": " +
                    operator.getString("login_name"));

        // First date is when the cash was opened, second is the moment the receipt is built.
        String month = SQLBean.getUserDateTimeFormat().format(this.m_cajah_open.getTimestamp("date_open"));
        String today = SQLBean.getUserDateTimeFormat().format(new Date());

        formater.println(month);
        formater.println(today);
        formater.printLine(0);

        // Amounts are printed as stored, followed by the configured currency symbol, for example
        // "CASH: 120.5" plus the symbol.
        Cursor cursor = getContentResolver().query(Constants.TABLE_CAJAL_OPEN,
                new String[]{Constants.tableOf(Constants.TABLE_CAJAL_OPEN)
                        + ".*"}, null, null, null);

        while (cursor.moveToNext())
        {
            String p_type = cursor.getString(cursor.getColumnIndex("type_payment"));
            String p_amount = cursor.getString(cursor.getColumnIndex("amount"));

            formater.println(p_type + ": " + p_amount +
                    " " + POSConfig.getString("currency_symbol"));
        }

        cursor.close();
        formater.printLine(0);

        // Mirrors the dialog: blind prints two fixed English lines, otherwise the "correct" label
        // appears only when there are no status messages.
        if (is_blind()) {
            formater.println("Imposible to verify" + m_nl);
            formater.println("Blind Cash-audit");
        } else if (this.m_stat_message.size() == 0) {
            formater.println(DICConfig.getLabel("cashAudith_correct"));
        }

        // In blind mode this list holds the two labels stored by __show_stat_message, so they
        // follow the fixed lines.
        for (int i = 0; i < this.m_stat_message.size(); i++)
            formater.println((String) this.m_stat_message.get(i) + m_nl);

        formater.printLine(0);

        // Close report
        PrintFormaterText text= formater.getText();

        // Ejecutar el script
        ScriptRunner script= ScriptRunner.getInstance(this);
        // The script runs only if apps_pos_cash.print exists; it gets the formatted text and the
        // buffers, keyed as "buffers".
        if (script.hasScript("apps_pos_cash.print"))
        {
            HashMap<String,Object> params = new HashMap<String,Object>();
            params.put("buffers", buffers);
            script.execute(this, text, "apps_pos_cash.print", params);
        }

        // result
        return buffers;
    }

    /**
     * List of counted payments on a black background; tapping a row goes to
     * DeletePaymentClickListener, which receives the list, the activity and the adapter.
     */
    class PaymentsListView extends ListView {
        public PaymentsListView(Context context, SQLBean headerBean) throws SQLException {
            super(context);

            PaymentsAdapter paymentsAdapter = new PaymentsAdapter(context, headerBean);
            setAdapter(paymentsAdapter);

            setBackgroundColor(Color.BLACK);
            setOnItemClickListener(new DeletePaymentClickListener(this, CashCloseActivity.this, paymentsAdapter));
        }
    }

    /**
     * Cursor adapter over the open-line rows of the current header, identified by its numseq. It
     * also inserts, updates and deletes those rows and refreshes the cursor after each change.
     */
    class PaymentsAdapter extends CursorAdapter {
        private SQLBean headerBean;
        private SQLBean paymentsBean;

        public PaymentsAdapter(Context context, SQLBean headerBean) throws SQLException {
            super(context, null);
            this.headerBean = headerBean;
            this.paymentsBean = new SQLBean(Constants.TABLE_CAJAL_OPEN);

            // Selecting the header also fills the shared m_cajah_open; when no open header exists,
            // no cursor is set and the list stays empty.
            if (this.headerBean.select(false)) {
                Cursor cursor = this.paymentsBean.getCursor(
                        "numseq = ?",
                        new String[]{String.valueOf(this.headerBean.getInt("numseq"))},
                        null);
                changeCursor(cursor);
            }
        }

        /**
         * Reads the _id at the given list position and deletes the line whose rowid equals it,
         * then requeries so the list redraws without that row.
         */
        public void deleteRow(int position) throws SQLException {
            Cursor cursor = getCursor();
            cursor.moveToPosition(position);
            int rowid = cursor.getInt(cursor.getColumnIndexOrThrow(BaseColumns._ID));
            this.paymentsBean.delete("rowid = ?", new String[]{String.valueOf(rowid)});
            getCursor().requery();
        }

        /**
         * Ignores an amount of zero. Otherwise it looks for a line with the same type_payment: if
         * one is found its amount column is updated, and if not, a new line is inserted with the
         * header's terminal_id and numseq.
         */
        public void addPayment(double amount, PaymentMode paymentMode) throws SQLException {
            LogUtils.warn(this, "CashCloseActivity", "addPayment TYPE" + paymentMode.getCode());

            if (amount != 0) {
                // This bean is keyed on type_payment, so the lookup below matches on the payment
                // code alone.
                SQLBean cajal_open = new SQLBean(Constants.TABLE_CAJAL_OPEN, new String[]{"type_payment"});

                cajal_open.setString("type_payment", paymentMode.getCode());

                if (cajal_open.select(false)) {
                    cajal_open.updateDouble("amount", amount);
                    getCursor().requery();
                } else {
                    // The new line inherits terminal_id and numseq from the header so the cursor's
                    // numseq filter picks it up.
                    this.paymentsBean.setString("terminal_id", this.headerBean.getString("terminal_id"));
                    this.paymentsBean.setInt("numseq", this.headerBean.getInt("numseq"));
                    this.paymentsBean.setString("type_payment", paymentMode.getCode());
                    this.paymentsBean.setDouble("amount", amount);
                    this.paymentsBean.insert();
                    getCursor().requery();
                }
            }
        }

        /**
         * Fills the two TextViews created by newView: child 0 gets the payment description, child
         * 1 the amount formatted by SQLBean's number format.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView moneyMode = (TextView) ((LinearLayout) view).getChildAt(0);
            TextView moneyAmount = (TextView) ((LinearLayout) view).getChildAt(1);
            moneyMode.setText(getPaymentDesc(cursor.getString(cursor.getColumnIndexOrThrow("type_payment"))));
            moneyAmount.setText(SQLBean.getNumberFormat().format(cursor.getDouble(cursor.getColumnIndexOrThrow(("amount"))), 2, 2));
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LinearLayout moneyRow = new LinearLayout(context);
            moneyRow.setOrientation(LinearLayout.HORIZONTAL);
            moneyRow.setPadding(20, 0, 5, 0);

            TextView tipo_pago = new TextView(context);
            TextView cantidad_pago = new TextView(context);
            cantidad_pago.setGravity(Gravity.RIGHT);

            tipo_pago.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_22));
            cantidad_pago.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_22));

            moneyRow.addView(tipo_pago, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            moneyRow.addView(cantidad_pago, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            return moneyRow;
        }

        /**
         * Looks up the description for a payment code in the payments table on every bind; if no
         * row matches, the code itself is returned.
         */
        public String getPaymentDesc(String paycode) {
            Cursor payments = m_act.getContentResolver().query(Constants.TABLE_POS_PAYMENTS,
                    new String[]{"pay_desc"},
                    Constants.columnName(Constants.TABLE_POS_PAYMENTS, "pay_code")
                            + " = ?",
                    new String[]{paycode}, null);

            String description = paycode;
            if (payments.moveToNext()) {
                description = payments.getString(payments
                        .getColumnIndexOrThrow("pay_desc"));
            }

            payments.close();
            return description;
        }
    }

    /**
     * Holds a payment mode's code, description and decoded icon for the gallery and the
     * denomination rows.
     */
    class PaymentMode {
        private String description;
        String code;
        private Bitmap icon;

        public PaymentMode(String code, String description, Bitmap icon) {
            this.code = code;
            this.description = description;
            this.icon = icon;
        }

        public String getCode() {
            return code;
        }

        public Bitmap getIcon() {
            return this.icon;
        }
    }

    /**
     * Gallery adapter over every row of the payments table, loaded once in the constructor. An
     * item's id is simply its position.
     */
    class PaymentModeAdapter extends BaseAdapter {
        private ArrayList modes;
        private Context context;

        public PaymentModeAdapter(Context context) {
            this.modes = new ArrayList();
            this.context = context;

            // All columns are requested because code, description and image blob are all needed
            // per row.
            Cursor c = m_act.getContentResolver().query(
                    Constants.TABLE_POS_PAYMENTS, new String[]{"*"}, null, null,
                    null);
            while (c.moveToNext()) {
                String paycode = c.getString(c.getColumnIndexOrThrow("pay_code"));
                String desc = c.getString(c.getColumnIndexOrThrow("pay_desc"));
                Bitmap image = BitmapUtils.decodeByteArray(c.getBlob(c
                        .getColumnIndexOrThrow("pay_image")));
                this.addMode(new PaymentMode(paycode, desc, image));

                // The CASH image is decoded a second time into m_pay_icon, which MoneyCountView
                // later scales for its header.
                if (paycode.equals("CASH"))
                    m_pay_icon = BitmapUtils.decodeByteArray(c.getBlob(c
                            .getColumnIndexOrThrow("pay_image")));

            }
            c.close();
        }

        public void addMode(PaymentMode m) {
            this.modes.add(m);
        }

        @Override
        public int getCount() {
            return this.modes.size();
        }

        @Override
        public Object getItem(int position) {
            return this.modes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView i = new ImageView(this.context);
            PaymentMode mode = (PaymentMode) getItem(position);
            i.setImageBitmap(mode.getIcon());
            i.setLayoutParams(new Gallery.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            LinearLayout paymentimage = new LinearLayout(this.context);

            paymentimage.setOrientation(LinearLayout.VERTICAL);
            paymentimage.addView(i);

            return paymentimage;

        }
    }

    /**
     * Row with a payment-mode icon beside a numeric text field inside a white-bordered black box;
     * getAmountInput exposes the field to callers.
     */
    class DenominationRow extends LinearLayout {
        private Context context;
        private EditText amountInput;

        public DenominationRow(Context context, PaymentMode paymentMode) {
            super(context);
            this.context = context;

            ImageView paymentModeImage = new ImageView(context);
            paymentModeImage.setImageBitmap(paymentMode.getIcon());
            paymentModeImage.setPadding(5, 0, 5, 0);

            this.amountInput = new EditText(context);
            // NumericKeyListener is built with two true flags and a comma separator.
            this.amountInput.setKeyListener(NumericKeyListener.getInstance(true, true, ','));

            this.amountInput.setGravity(Gravity.RIGHT);
            this.amountInput.setTextColor(Color.WHITE);

            GradientDrawable shape = new GradientDrawable();
            // Eight values set the x and y radius of each of the four corners, all 5 pixels.
            float[] radius = {5, 5, 5, 5, 5, 5, 5, 5};

            shape.setCornerRadii(radius);
            shape.setStroke(4, Color.WHITE);
            shape.setColor(Color.BLACK);

            this.amountInput.setBackgroundDrawable(shape);

            LayoutParams payment_params = new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT, 1f);

            LinearLayout payment = new LinearLayout(this.context);
            payment.setOrientation(LinearLayout.HORIZONTAL);
            payment.setPadding(5, 0, 5, 10);

            payment.addView(paymentModeImage, LayoutParams.WRAP_CONTENT,
                    LayoutParams.FILL_PARENT);
            payment.addView(this.amountInput, LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT);

            setOrientation(LinearLayout.VERTICAL);
            addView(payment, payment_params);
        }

        public EditText getAmountInput() {
            return this.amountInput;
        }
    }

    /**
     * Denomination counter: a header with the cash icon and running total, then one row per money
     * item with its image, name and a count field. It resets m_cursor_quant and m_cursor_values on
     * each construction.
     */
    class MoneyCountView extends LinearLayout {
        public MoneyCountView(Context context) {
            super(context);

            setOrientation(LinearLayout.VERTICAL);
            setBackgroundColor(Color.BLACK);
            m_header = new LinearLayout(context);
            m_header.setOrientation(LinearLayout.HORIZONTAL);

            ImageView header_icon = new ImageView(context);
            // Requires m_pay_icon, so a PaymentModeAdapter must already have loaded a row coded
            // CASH.
            header_icon.setImageBitmap(Bitmap.createScaledBitmap(m_pay_icon, 85, 85, false));

            LayoutParams header_icon_params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, .6f);
            header_icon_params.gravity = Gravity.CENTER_VERTICAL;

            m_header.setPadding(0, 10, 0, 0);

            LayoutParams params_layout = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, .2f);
            params_layout.gravity = Gravity.CENTER_VERTICAL;

            TextView tot = new TextView(context);
            tot.setText("TOTAL  ");
            tot.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
                    R.dimen.text_size_22));
            m_total_field = new TextView(context);
            m_total_field.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
                    R.dimen.text_size_22));
            // Shows m_total_cash with two decimals in the default locale, then the currency
            // symbol.
            m_total_field.setText(String.valueOf(String.format("%.2f", m_total_cash)
                    + " " + POSConfig.getString("currency_symbol")));

            m_header.addView(header_icon, header_icon_params);
            m_header.addView(tot, params_layout);
            m_header.addView(m_total_field, params_layout);

            addView(m_header);

            // Money items are read in item_order, and the projection aliases item_order as _id.
            Cursor cursor = getContentResolver().query(
                    Constants.TABLE_POS_MONEY_ITEMS,
                    new String[]{"item_order _id",
                            "item_name",
                            "item_value",
                            "item_image"}, null, null,
                    "item_order");

            m_cursor_quant = new ArrayList();
            ScrollView sc_view = new ScrollView(context);
            LinearLayout inputs_layout = new LinearLayout(context);
            inputs_layout.setOrientation(LinearLayout.VERTICAL);
            m_cursor_values = new ArrayList();
            while (cursor.moveToNext()) {
                // The cursor position is the shared index into both lists and is stored in the
                // input's tag, so each field maps back to its denomination.
                int rowNumber = cursor.getPosition();

                m_cursor_values.add(rowNumber, cursor.getDouble(cursor
                        .getColumnIndexOrThrow("item_value")));

                // Every count starts at zero, so the text field below always starts blank.
                m_cursor_quant.add(rowNumber, 0);

                LinearLayout money = new LinearLayout(context);
                money.setPadding(0, 5, 0, 5);

                LayoutParams icon_layout_params = new LayoutParams(
                        0, LayoutParams.WRAP_CONTENT, .5f);
                icon_layout_params.gravity = Gravity.LEFT;
                icon_layout_params.gravity = Gravity.CENTER_VERTICAL;

                LayoutParams input_layout_params = new LayoutParams(
                        0, LayoutParams.WRAP_CONTENT, .25f);
                input_layout_params.gravity = Gravity.CENTER_HORIZONTAL;
                input_layout_params.gravity = Gravity.CENTER_VERTICAL;

                LayoutParams amount_layout_params = new LayoutParams(
                        0, LayoutParams.WRAP_CONTENT, .25f);

                ImageView image = new ImageView(context);
                byte[] imagen = cursor.getBlob(cursor
                        .getColumnIndexOrThrow("item_image"));
                image.setImageBitmap(BitmapFactory.decodeByteArray(imagen, 0,
                        imagen.length));
                image.setLayoutParams(icon_layout_params);

                TextView amount = new TextView(context);
                amount.setText(cursor.getString(cursor
                        .getColumnIndexOrThrow("item_name")));
                amount.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
                        R.dimen.text_size_22));
                amount.setLayoutParams(input_layout_params);
                amount.setGravity(Gravity.CENTER);

                EditText input = new EditText(context);
                input.setLayoutParams(amount_layout_params);
                // Only whole numbers can be typed into the count field, matching the Integer
                // counts kept in m_cursor_quant.
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                input.setTag(rowNumber);
                input.setGravity(Gravity.RIGHT);

                // Cargar los valores del contador a los editText
                if ((Integer) m_cursor_quant.get(rowNumber) == 0) {
                    input.setText("");
                } else {
                    input.setText(String.valueOf(m_cursor_quant.get(rowNumber)));
                }

                // Focus changes and text edits on the count field go to AmountFocusListener and
                // AmountTextWatcher, each given this view and the activity.
                input.setOnFocusChangeListener(new AmountFocusListener(this, CashCloseActivity.this, input, context));
                input.addTextChangedListener(new AmountTextWatcher(this, CashCloseActivity.this, input));

                money.addView(image);
                money.addView(amount);
                money.addView(input);
                inputs_layout.addView(money);

            }
            cursor.close();

            sc_view.addView(inputs_layout);

            addView(sc_view);
        }
    }

    /**
     * Recomputes the total as the sum of count times face value over all denominations. For
     * example, counts 2, 0, 1 with values 10.0, 5.0, 0.5 give 20.5, shown as "20.50" plus the
     * currency symbol.
     */
    public void recount() {
        m_total_cash = 0;

        for (int i = 0; i < m_cursor_quant.size(); i++) {
            // Each count entry must be an Integer and each value a Double, or the casts throw;
            // both lists must also be the same length.
            double cash = (Integer) m_cursor_quant.get(i)
                    * (Double) m_cursor_values.get(i);
            m_total_cash += cash;
        }

        // Formats the same way as the initial label in MoneyCountView, so the display stays
        // consistent after each recount.
        m_total_field.setText(String.valueOf(String.format("%.2f", m_total_cash)
                + " " + POSConfig.getString("currency_symbol")));
    }
}
