/*
 * Handles a pick in LinkChooserListener's dialog. The chosen index selects the link, which opens
 * with the chooser's activity, base URL and row position and is then marked visited.
 */
package talverix.android.form.view;

import android.content.DialogInterface;

import talverix.android.soap.parsers.objects.ClickableItem;

class LinkSelectListener implements DialogInterface.OnClickListener {
    final LinkChooserListener parent;

    LinkSelectListener(LinkChooserListener parent) {
        super();
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final ClickableItem item = parent.links[which];
        item.openAt(parent.owner.activity, parent.owner.resultSet.getParser().getBaseUrl(), parent.position);
        item.markVisited();
    }
}
