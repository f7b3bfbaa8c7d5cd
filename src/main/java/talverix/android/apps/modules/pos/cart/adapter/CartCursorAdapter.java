package talverix.android.apps.modules.pos.cart.adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.CursorAdapter;

import talverix.android.apps.modules.pos.characteristics.CharacteristicsAdapter;

/**
 * Cursor-backed cart adapter that also serves as a CharacteristicsAdapter; subclasses define reset,
 * hasSelection and the item code of a row.
 */
public abstract class CartCursorAdapter extends CursorAdapter implements CharacteristicsAdapter
  {
  public CartCursorAdapter(Context context,Cursor cursor,boolean autoRequery)
    {
    // autoRequery is passed unchanged to CursorAdapter.
    super(context,cursor,autoRequery);
    }
  public abstract void reset();
  public abstract boolean hasSelection();
  public abstract String getItemCode(int position);
  }
