package talverix.android.apps.modules.pos.cart.standardviews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import talverix.android.apps.activity.user.UserLoginActivity;
import talverix.android.apps.modules.pos.cart.CartActivity;
import talverix.android.apps.sql.SQLBean;

/**
 * An editable cell of a cart row. A user holding the column's permission edits it at once; any
 * other user is asked to log in with a code that holds it (CartActivity.RESULT_DONE_LOGIN), and
 * the cart opens the editor when that login has the role.
 */
class CartItemActionListener implements View.OnClickListener
{
    final StandardStyleCartAdapter.EditableCartItemView view;
    final StandardStyleCartAdapter adapter;
    final StandardStyleCartAdapter.ColumnSpec column;
    final Context context;
    final SQLBean bean;

    CartItemActionListener(StandardStyleCartAdapter.EditableCartItemView view, StandardStyleCartAdapter adapter,
            StandardStyleCartAdapter.ColumnSpec column, Context context, SQLBean bean)
    {
        this.view = view;
        this.adapter = adapter;
        this.column = column;
        this.context = context;
        this.bean = bean;
    }

    @Override
    public void onClick(View v)
    {
        if (column.isAllowed())
        {
            adapter.editField(context, view, bean, view.editorData);
        }
        else
        {
            Intent login = new Intent(context, UserLoginActivity.class);
            login.putExtra("EXTRA_CART_AUTH", column.getPermission());
            login.putExtra("EXTRA_CART_DATA", view.editorData);
            ((Activity) context).startActivityForResult(login, CartActivity.RESULT_DONE_LOGIN);
        }
    }
}
