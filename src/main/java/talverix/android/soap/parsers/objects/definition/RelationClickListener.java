/*
 * Item handler of the relation selector. It takes the tapped relation tab, fills its code and cond
 * templates from the current result set row, and opens the resulting object item with the parser's
 * DBMS.
 */
package talverix.android.soap.parsers.objects.definition;

import android.content.DialogInterface;

import talverix.android.activity.renders.RenderResultSetActivity;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.jdbc.data.SqlTemplate;
import talverix.android.log.LogUtils2;
import talverix.android.soap.parsers.objects.SoapObjectItem;

class RelationClickListener implements DialogInterface.OnClickListener {
  final ObjectDefinition definition;
  final ExtendedResultSet rs;
  final RenderResultSetActivity activity;

  RelationClickListener(ObjectDefinition objectDefinition, ExtendedResultSet extendedresultset, RenderResultSetActivity renderresultsetactivity) {
    definition = objectDefinition;
    rs = extendedresultset;
    activity = renderresultsetactivity;
  }

  public void onClick(DialogInterface dialoginterface, int which) {
    // which indexes getRelations() directly because the dialog items were built from that list in
    // the same order.
    Tab tab = (Tab)definition.getRelations().get(which);
    try {
      // Both code and cond are expanded against rs at its current row, so the opened object
      // depends on that row's values.
      SoapObjectItem o = new SoapObjectItem(
        SqlTemplate.expandParams(rs, rs.getRow(), (String)tab.get("code"), 1),
        SqlTemplate.expandParams(rs, rs.getRow(), (String)tab.get("cond"), 1)
      );
      o.open(activity, rs.getParser().getDbms());
    } catch (Exception ee) {
      // An expansion or open failure is logged with the raw cond template, and nothing is opened.
      LogUtils2.logError(activity, "failed to parse tab"+tab, (String)tab.get("cond"), ee); 
    }
  }
}
