/*
 * Expands or collapses a panel built by RecordView.createCollapsibleRow. Each click on the header
 * icon flips the body container between GONE and VISIBLE. It also swaps the icon and the header
 * background so they match the new state.
 */
package talverix.android.form.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import talverix.android.market.R;

class HeaderToggleListener implements View.OnClickListener {

    final RecordView owner;

    final LinearLayout body;

    final LinearLayout header;

    HeaderToggleListener(RecordView owner, LinearLayout body, LinearLayout header) {
        super();
        this.owner = owner;
        this.body = body;
        this.header = header;
    }

    @Override
    public void onClick(View v) {
        // Any visibility other than GONE, including INVISIBLE, counts as expanded, so the click
        // collapses it. The casts assume the listener sits on an ImageView.
        if (body.getVisibility() == LinearLayout.GONE) {
            body.setVisibility(LinearLayout.VISIBLE);
            ((ImageView) v).setImageResource(R.drawable.single_row_header_icon_collapse);
            header.setBackgroundResource(R.drawable.single_row_header);
        } else {
            body.setVisibility(LinearLayout.GONE);
            ((ImageView) v).setImageResource(R.drawable.single_row_header_icon_expand);
            header.setBackgroundResource(R.drawable.single_row_header_collapsed);
        }
    }
}
