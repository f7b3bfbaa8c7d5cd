/*
 * Turns each row of a connections cursor into a list row built in code. newView assembles an icon,
 * a text column and a column of status icons around a ConnectionViewHolder stored as the row's
 * tag, and bindView hands the current cursor row to that holder to fill. getConnectionAt lets
 * other classes turn a list position into a ConnectionEditor for deletes and default changes. With
 * hideDetails set, the detail texts and status icons start invisible.
 */
package talverix.android.activity.connections;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import talverix.android.apps.R;
import talverix.android.font.FontUtils;

public class ConnectionsAdapter extends CursorAdapter {

  /**
   * Set only by the constructor; newView reads it for every row it builds.
   */
  private boolean hideDetails = false;
  /**
   * All row views, fonts and text sizes come from this context, not from the context that
   * CursorAdapter passes to newView.
   */
  private Context context;

  /**
   * Returns a fresh ConnectionEditor rather than a cursor row, and moves the shared cursor as a
   * side effect.
   */
  public Object getItem(int position) {
    return getConnectionAt(position);
  }

  public ConnectionsAdapter(Context context, boolean hideDetails, Cursor values) {
    // The true flag is CursorAdapter's autoRequery, so the cursor is requeried when its content
    // changes.
    super(context, values, true);

    this.context = context;
    this.hideDetails = hideDetails;
  }

  /**
   * Moves the adapter's cursor to position and builds the editor from that row, so callers get the
   * connection shown at that list position. The cursor is left on that row afterwards.
   */
  public ConnectionEditor getConnectionAt(int position) {
    getCursor().moveToPosition(position);
    return new ConnectionEditor(context, getCursor());
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
    // The outer row is a LinearLayout with its default horizontal orientation: icon, then text
    // column, then status icons.
    LinearLayout res = new LinearLayout(this.context);

    ConnectionViewHolder holder = new ConnectionViewHolder(this.context);
    // Stored as the tag so bindView can reach the child views without searching the hierarchy.
    res.setTag(holder);

    // The text column holds the id line, the summary line, then one horizontal line joining user,
    // protocol, host and port.
    LinearLayout user_and_server = new LinearLayout(this.context);
    user_and_server.setOrientation(LinearLayout.VERTICAL);
    user_and_server.setGravity(Gravity.CENTER_VERTICAL);
    user_and_server.setPadding(10, 2, 2, 2);
    user_and_server.addView(holder.idView);
    user_and_server.addView(holder.summaryView);

    LinearLayout server_info = new LinearLayout(this.context);
    server_info.setOrientation(LinearLayout.HORIZONTAL);
    server_info.addView(holder.userView);
    server_info.addView(holder.protocolView);
    server_info.addView(holder.hostView);
    server_info.addView(holder.portView);
    user_and_server.addView(server_info);

    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    lp.gravity = Gravity.CENTER_VERTICAL;

    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    lp2.gravity = Gravity.CENTER_VERTICAL;
    res.addView(holder.iconView, lp);
    // Zero width with weight 1 lets the text column take whatever width the icon and status column
    // leave, which pushes the status icons to the right edge.
    res.addView(user_and_server, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

    LinearLayout action_and_status_icons = new LinearLayout(this.context);
    LinearLayout status_icons = new LinearLayout(this.context);
    status_icons.setOrientation(LinearLayout.HORIZONTAL);
    status_icons.addView(holder.debugIcon);
    status_icons.addView(holder.favoriteIcon);
    status_icons.addView(holder.encryptedIcon);
    status_icons.setGravity(Gravity.RIGHT);
    action_and_status_icons.setOrientation(LinearLayout.VERTICAL);
    action_and_status_icons.addView(status_icons);
    res.addView(action_and_status_icons, lp2);

    // INVISIBLE rather than GONE keeps the hidden views in the layout, so rows keep the same size
    // as with details shown. bindCursor still fills them.
    if (hideDetails) {
      holder.userView.setVisibility(View.INVISIBLE);
      holder.summaryView.setVisibility(View.INVISIBLE);
      holder.protocolView.setVisibility(View.INVISIBLE);
      holder.hostView.setVisibility(View.INVISIBLE);
      holder.portView.setVisibility(View.INVISIBLE);

      holder.debugIcon.setVisibility(View.INVISIBLE);
      holder.favoriteIcon.setVisibility(View.INVISIBLE);
      holder.encryptedIcon.setVisibility(View.INVISIBLE);
    }

    return res;
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor) {
    LinearLayout res = (LinearLayout) view;
    // Every view passed here was made by newView, which sets a ConnectionViewHolder tag, so the
    // cast holds.
    ConnectionViewHolder holder = (ConnectionViewHolder) res.getTag();

    holder.bindCursor(cursor);
  }

  /**
   * Owns the child views of one row; it is created once per row in newView and refilled from the
   * cursor on each bind.
   */
  class ConnectionViewHolder {

    public ImageView  iconView;
    public ImageView  encryptedIcon;
    public ImageView  favoriteIcon;
    public ImageView  debugIcon;
    public ImageView  unusedIcon;

    public TextView   idView;
    public TextView   userView;
    public TextView   hostView;
    public TextView   portView;
    public TextView   protocolView;
    public TextView   summaryView;

    public ConnectionViewHolder(Context context) {
      iconView = new ImageView(context);
      encryptedIcon = new ImageView(context);
      favoriteIcon = new ImageView(context);
      debugIcon = new ImageView(context);
      unusedIcon = new ImageView(context);

      idView = new TextView(context);
      userView = new TextView(context);
      hostView = new TextView(context);
      portView = new TextView(context);
      protocolView = new TextView(context);
      summaryView = new TextView(context);

      // The sizes come from dimension resources already in pixels, so COMPLEX_UNIT_PX applies them
      // as they are, with no further scaling.
      idView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConnectionsAdapter.this.context.getResources().getDimensionPixelSize(R.dimen.text_size_16));
      userView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConnectionsAdapter.this.context.getResources().getDimensionPixelSize(R.dimen.text_size_14));
      hostView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConnectionsAdapter.this.context.getResources().getDimensionPixelSize(R.dimen.text_size_14));
      portView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConnectionsAdapter.this.context.getResources().getDimensionPixelSize(R.dimen.text_size_14));
      protocolView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConnectionsAdapter.this.context.getResources().getDimensionPixelSize(R.dimen.text_size_14));
      summaryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ConnectionsAdapter.this.context.getResources().getDimensionPixelSize(R.dimen.text_size_14));
      idView.setTypeface(FontUtils.loadTypeface(context, "RobotoCondensed-Bold"));
      summaryView.setTypeface(FontUtils.loadTypeface(context, "RobotoCondensed-Regular"));
      userView.setTypeface(FontUtils.loadTypeface(context, "RobotoCondensed-Regular"));
      hostView.setTypeface(FontUtils.loadTypeface(context, "RobotoCondensed-Regular"));
      portView.setTypeface(FontUtils.loadTypeface(context, "RobotoCondensed-Regular"));
      protocolView.setTypeface(FontUtils.loadTypeface(context, "RobotoCondensed-Regular"));
      hostView.setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * Reads the current cursor row by column name. getColumnIndexOrThrow throws
     * IllegalArgumentException if the query lacks any of these columns.
     */
    public void bindCursor(Cursor cursor) {
      // Integer flags are read as booleans: any nonzero value counts as set.
      if (cursor.getInt(cursor.getColumnIndexOrThrow("connection_is_default")) != 0) {
        iconView.setImageResource(talverix.android.market.R.drawable.ic_list_connection);
        favoriteIcon.setImageResource(talverix.android.market.R.drawable.ic_list_connection_favorite);
      } else {
        iconView.setImageResource(talverix.android.market.R.drawable.ic_list_connection);
        // Resource 0 clears the star, because a recycled row may still show the previous
        // connection's icon.
        favoriteIcon.setImageResource(0);
      }

      if (cursor.getInt(cursor.getColumnIndexOrThrow("enable_debug")) != 0) {
        debugIcon.setImageResource(talverix.android.market.R.drawable.ic_list_connection_debug);
      } else {
        debugIcon.setImageResource(0);
      }

      // Unlike the default and debug flags, encryption always shows one of two icons.
      if (cursor.getInt(cursor.getColumnIndexOrThrow("connection_encrypted")) != 0) {
        encryptedIcon.setImageResource(talverix.android.market.R.drawable.ic_connection_encrypted);
      } else {
        encryptedIcon.setImageResource(talverix.android.market.R.drawable.ic_connection_not_encrypted);
      }

      this.idView.setText(cursor.getString(cursor.getColumnIndexOrThrow("connection_id")));
      this.userView.setText(cursor.getString(cursor.getColumnIndexOrThrow("connection_user_name")) + "@");
      this.protocolView.setText(cursor.getString(cursor.getColumnIndexOrThrow("connection_server_protocol")) + "://");
      this.hostView.setText(cursor.getString(cursor.getColumnIndexOrThrow("connection_server_host")) + ":");
      this.portView.setText(cursor.getString(cursor.getColumnIndexOrThrow("connection_server_port")));
      // The summary line shows what ConnectionInfo.computeHash returns for the same user name and
      // host.
      this.summaryView.setText(ConnectionInfo.computeHash(cursor.getString(cursor.getColumnIndexOrThrow("connection_user_name")),
          cursor.getString(cursor.getColumnIndexOrThrow("connection_server_host"))));
    }
  }
}
