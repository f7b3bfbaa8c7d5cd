/*
 * Lists one ticket's payment lines from the open-ticket payment table, keyed by terminal_id, serie
 * and numero, and keeps the amount view and checkout activity in step with them. After each add or
 * delete it requeries the cursor and calls updateChange. That method sums the paid amounts,
 * computes paid minus total (negated when the print format's abono field is 1), marks payment
 * complete when the rounded result is not negative, and reformats the print preview. The context
 * must be a CartCheckOutActivity; the drawer is opened only by an addition that completes payment.
 */
package talverix.android.apps.modules.pos.cart.payment;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import talverix.android.apps.Constants;
import talverix.android.apps.hardware.CustomerDisplay;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.pos.cart.CartCheckOutActivity;
import talverix.android.apps.sql.SQLBean;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;

public class PaymentLinesAdapter extends CursorAdapter
{
    private SQLBean    paymentLines;
    private SQLBean    ticket;
    private BigDecimal total;
    private CartCheckOutActivity activity;

    private AmountView amountView;

    public PaymentLinesAdapter(Context context, SQLBean ticket, BigDecimal total, AmountView amountView) throws IOException, SQLException
    {
        // Starts without a cursor; changeCursor then attaches the ticket's lines selected by its
        // three key columns.
        super(context, null);
        activity = (CartCheckOutActivity) context;
        this.ticket = ticket;
        paymentLines = new SQLBean(Constants.TABLE_TICKETC_OPEN);
        this.total = total;
        this.amountView = amountView;

        changeCursor(paymentLines.getCursor("terminal_id = ? AND serie = ? AND numero = ?", new String[] {
                String.valueOf(this.ticket.getString("terminal_id")),
                String.valueOf(this.ticket.getString("serie")),
                String.valueOf(this.ticket.getInt("numero")) }, "seqno"));

        // The first computation passes false, so the drawer is not opened while the screen is
        // being built.
        updateChange(false);
    }

    private void updateChange(boolean updateUI) throws IOException, SQLException
    {
        // For example, total 20.00 and paid 25.00 give 5.00, so payment is complete and 5.00 shows
        // green. Paid 15.00 gives -5.00, which is incomplete and shows red.
        BigDecimal returnAmount = getPaid().subtract(total);

        // getPaid runs its SUM query again here, on top of the call above.
        LogUtils.debug(this, "__computeReturnAmount", "total=" + total + " paid=" + getPaid() + " return=" + returnAmount);

        // With abono equal to 1 the sign flips, so paid 25.00 against total 20.00 becomes -5.00
        // and payment stays incomplete.
        if (activity.getPrintFormat().getTicketd().getInt("abono") == 1)
            returnAmount = returnAmount.negate();

        // Rounding before the comparison makes a shortfall of -0.004 count as complete.
        if (returnAmount.setScale(2, RoundingMode.HALF_UP).compareTo(BigDecimal.ZERO) >= 0) {
            activity.setPaymentComplete(true); // can finish
            if (updateUI) {
                // Only calls with updateUI true, which come from addPayment, open the drawer.
                CustomerDisplay.getInstance().openDrawer(activity);
                activity.invalidateOptionsMenu();
            }
        } else {
            activity.setPaymentComplete(false); // cannot finish
        }

        amountView.setValue(returnAmount.setScale(2, RoundingMode.HALF_UP));
        // The print preview is reformatted on every call, whether or not payment is complete.
        activity.getPrintFormat().format(activity.getPrintHolder());
        activity.invalidateOptionsMenu();

    }

    public BigDecimal getPaid()
    {
        // BigDecimal.valueOf keeps the double's exact decimal string, for example
        // 0.30000000000000004; rounding to two places happens only in updateChange.
        return BigDecimal.valueOf(paymentLines.selectDouble("SUM(pay_amount)",
                "terminal_id = ? "
                + "  AND serie = ? "
                + "  AND numero = ?",
                new String[] {
                    String.valueOf(ticket.getString("terminal_id")),
                    String.valueOf(ticket.getString("serie")),
                    String.valueOf(ticket.getInt("numero")) }));
    }

    public void deletePayment(int position) throws IOException, SQLException
    {
        Cursor cursor = getCursor();

        // Takes _id from the tapped row.
        cursor.moveToPosition(position);
        // The delete matches rowid against this _id value, so the cursor's _id column must hold
        // each row's rowid.
        int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));

        paymentLines.delete("rowid = ?", new String[] { String.valueOf(id) });

        // Requerying before updateChange keeps the list in line with the sum, which is read
        // straight from the table.
        getCursor().requery();

        updateChange(false);
    }

    public void addPayment(double amount, CartItem m) throws IOException, SQLException
    {
        // Only an amount of exactly 0 is skipped; negative amounts are stored as lines too.
        if (amount != 0) {
            paymentLines.setString("terminal_id", ticket.getString("terminal_id"));
            paymentLines.setString("serie", ticket.getString("serie"));
            paymentLines.setInt("numero", ticket.getInt("numero"));
            // The new line's seqno is one more than the highest existing seqno of this ticket.
            paymentLines.setInt("seqno", (int) paymentLines.selectDouble("MAX(seqno)",
                    "terminal_id = ? AND serie = ? AND numero = ?",
                    new String[] {
                        String.valueOf(ticket.getString("terminal_id")),
                        String.valueOf(ticket.getString("serie")),
                        String.valueOf(ticket.getInt("numero")) }) + 1);
            // pay_type stores the method code; bindView turns it back into a description through
            // getPaymentDesc.
            paymentLines.setString("pay_type", m.getCode());
            paymentLines.setDouble("pay_amount", amount);
            paymentLines.insert();

            getCursor().requery();

            // Passing true lets a completing payment open the drawer and refresh the options menu.
            updateChange(true);
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        TextView label = (TextView) ((LinearLayout) view).getChildAt(0);
        TextView value = (TextView) ((LinearLayout) view).getChildAt(1);

        // Each bound row runs its own description lookup query.
        label.setText(getPaymentDesc(cursor.getString(cursor.getColumnIndexOrThrow("pay_type"))));
        value.setText(SQLBean.getNumberFormat().format(cursor.getDouble(cursor.getColumnIndexOrThrow("pay_amount")), 2, 2));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        LinearLayout result = new LinearLayout(parent.getContext());

        result.setOrientation(LinearLayout.HORIZONTAL);

        // 20 sp converted to pixels; the left padding is four times that, so labels sit further in
        // than the right edge.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20.0f, context.getResources().getDisplayMetrics());

        result.setPadding(padding * 4, 0, padding, 0);

        TextView label  = new TextView(parent.getContext());
        TextView value  = new TextView(parent.getContext());

        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        value.setTypeface(Typeface.DEFAULT_BOLD);
        value.setGravity(Gravity.RIGHT);

        result.addView(label, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        result.addView(value, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return result;
    }

    public String getPaymentDesc(String code)
    {
        Cursor cursor = activity.getContentResolver().query(Constants.TABLE_POS_PAYMENTS, new String[] {
                "pay_desc"
        }, Constants
            .columnName(Constants.TABLE_POS_PAYMENTS,
                "pay_code")
            + " = ?",
            new String[] { code }, null);

        // If no payment method matches the code, the code itself is shown as the description.
        String desc = cursor.moveToNext()
                ? cursor.getString(cursor.getColumnIndexOrThrow("pay_desc"))
                : code;
        cursor.close();

        return desc;
    }

}
