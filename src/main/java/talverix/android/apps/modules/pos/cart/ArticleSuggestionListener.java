/*
 * Hooks a lookup field's suggestion pick into the cart activity, so that choosing a suggested
 * value inserts that article into the cart.
 */
package talverix.android.apps.modules.pos.cart;

import android.content.Context;
import android.net.Uri;

import talverix.android.apps.widget.LookupTextView;

import java.sql.SQLException;

class ArticleSuggestionListener extends LookupTextView {
	final CartActivity activity;
	ArticleSuggestionListener(CartActivity _activity,Context context, Uri _content_uri, String _column_check, String _columns, String _columns_title) throws SQLException {
		super(context, _content_uri, _column_check, _columns, _columns_title);
		activity = _activity;
	}

	@Override
	public void valueSelected(String searchValue){
		// Passes the activity's search input as the text field and false as the last flag.
		activity.__articleInsertOnCart(activity.m_search_input, searchValue,false);
	}

}
