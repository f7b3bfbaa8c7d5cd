/*
 * Opens a row's clickable link. With one link it opens directly, using the parser's base URL and
 * the row position. With several it shows a chooser dialog. The dialog's LinkSelectListener reads
 * this listener's links, owner and position back when an item is picked.
 */
package talverix.android.form.view;

import android.app.AlertDialog;
import android.view.View;

import talverix.android.log.LogUtils2;
import talverix.android.soap.parsers.objects.ClickableItem;

class LinkChooserListener implements View.OnClickListener {

    final AbstractResultRowView owner;
    final ClickableItem[] links;

    final int position;

    LinkChooserListener(AbstractResultRowView owner, ClickableItem[] links, int position) {
        super();
        this.owner = owner;
        this.links = links;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        LogUtils2.logDebug(this, "onClick", "onClick view=" + v);
        if (links.length > 1) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);

            builder.setTitle("Select a link");
            builder.setItems(links, new LinkSelectListener(this));
            builder.create().show();
        } else {
            // Reached when there is one link or none; with an empty array, reading element 0
            // throws an ArrayIndexOutOfBoundsException.
            links[0].openAt(owner.activity, owner.resultSet.getParser().getBaseUrl(), position);
        }
    }
}
