/*
 * Handles the totals button on a selected-item row. The row position comes from the
 * OLAP_TAG_VIEW_POSITION tag and picks the OlapNode from the adapter's items. A terminal node just
 * toggles its used flag, redraws and reloads the query at once. Any other node opens a
 * multi-choice dialog over AGGREGATE_NAMES, seeded from the node's current flags, and only its OK
 * button writes the choices back and reloads.
 */
package talverix.android.olap.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import talverix.android.market.R;
import talverix.android.olap.OlapNode;

/**
 * Totals: a level switches its subtotals on or off; a measure picks the aggregate functions of
 * its totals. The query runs again afterwards.
 */
class OlapSelectedFunctionsClickListener implements View.OnClickListener {
    final OlapSelectedFragment.OlapItemAdapter owner;
    OlapSelectedFunctionsClickListener(OlapSelectedFragment.OlapItemAdapter _owner) {
        owner=_owner;
    }
    @Override
    public void onClick(View view) {
        int pos=(Integer)view.getTag(R.id.OLAP_TAG_VIEW_POSITION);
        final OlapNode node=(OlapNode)owner.items.get(pos);
        if (node.isTerminal()) {
            // Flips the flag, e.g. subtotals on become off, and the reload below runs straight
            // away with no dialog.
            node.setUsed(!node.isUsed());
            owner.notifyDataSetChanged();
            owner.SOAPOlap.reload();
            return;
        }
        // Dialog ticks are recorded in this array; the node's flags are set from it only when OK
        // is pressed.
        final boolean[] checked=node.getAggregateFlags();
        new AlertDialog.Builder(owner.SOAPOlap)
            .setTitle(node.getName())
            .setMultiChoiceItems(OlapNode.AGGREGATE_NAMES, checked, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    // Index which matches the position in AGGREGATE_NAMES, so checked[which]
                    // tracks that function's tick.
                    checked[which]=isChecked;
                }
            })
            .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Sets every name, not just changed ones, pairing checked[f] with
                    // AGGREGATE_NAMES[f]; e.g. ticking the second item sets the flag named
                    // AGGREGATE_NAMES[1] to true. The arrays must have equal length.
                    for (int f=0; f<checked.length; f++)
                        node.setFlag(OlapNode.AGGREGATE_NAMES[f], Boolean.valueOf(checked[f]));
                    owner.notifyDataSetChanged();
                    // Reload comes after the redraw so the query runs with the newly set aggregate
                    // flags.
                    owner.SOAPOlap.reload();
                }
            })
            .setNegativeButton(R.string.action_cancel, null)
            .show();
    }
}
