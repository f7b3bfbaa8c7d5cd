package talverix.android.apps.modules.pos.cart;

import android.database.DatabaseUtils;
import android.widget.TextView;

import talverix.android.apps.Constants;
import talverix.android.apps.util.TextCallback;

/**
 * Filters the articles of the selected family by the typed text (code or description); an empty
 * text shows them all again.
 */
class CartSearchWatcher implements TextCallback
  {
  final NespressoStyleCartActivity activity;

  CartSearchWatcher(NespressoStyleCartActivity activity)
    {
    this.activity = activity;
    }

  @Override
  public void onTextReady(TextView textView, CharSequence value)
    {
    // No family has been selected yet, so there is no list to filter.
    if (activity.codfamAdapter == null) return;
    String text = value.toString().trim();
    String filter = null;
    if (text.length() > 0)
      {
      String pattern = DatabaseUtils.sqlEscapeString("%" + text.toUpperCase() + "%");
      filter = "UPPER(" + Constants.columnName(Constants.TABLE_POS_ITEMS, "item_code") + ") LIKE " + pattern
          + " OR UPPER(" + Constants.columnName(Constants.TABLE_POS_ITEMS, "item_desc") + ") LIKE " + pattern;
      }
    activity.codfamAdapter.setFilter(activity.codfamAdapter.getFamilyCode(), filter);
    }
  }
