package talverix.android.activity.soap;

import android.view.View;
import android.widget.LinearLayout;

import talverix.android.log.LogUtils2;

import java.util.ArrayList;

/**
 * OK of the "match a specific string" panel: the available members whose last level passes every
 * contains / doesn't contain row of the panel become the selection returned to the caller.
 */
class MatchOkClickListener implements View.OnClickListener {
    final SOAPOlapFilterActivity.SelectModeLayout holder;
    final LinearLayout details;

    MatchOkClickListener(SOAPOlapFilterActivity.SelectModeLayout holder, LinearLayout details) {
        this.holder = holder;
        this.details = details;
    }

    @Override
    public void onClick(View view) {
        SOAPOlapFilterActivity activity = holder.activity;
        SOAPOlapFilterActivity.AvailableMembersAdapter members = activity.availableMembers;
        ArrayList matches = new ArrayList();
        for (int i = 0; i < members.getCount(); i++) {
            String name = members.getName(i);
            // the shown value is the last ".[...]" part of the member path
            String value = name.substring(name.lastIndexOf(".[") + 2, name.length() - 1).toLowerCase();
            boolean keep = true;
            for (int c = 0; c < details.getChildCount() && keep; c++) {
                if (details.getChildAt(c) instanceof SOAPOlapFilterActivity.ContainsFilterRow) {
                    SOAPOlapFilterActivity.ContainsFilterRow row = (SOAPOlapFilterActivity.ContainsFilterRow) details.getChildAt(c);
                    String text = row.getValueText().trim().toLowerCase();
                    if (text.length() > 0 && value.contains(text) != row.isContains()) {
                        keep = false;
                    }
                }
            }
            if (keep) {
                matches.add(new SOAPOlapFilterActivity.SelectedItem(name, i));
            }
        }
        if (matches.isEmpty()) {
            LogUtils2.showToast(activity, "No member matches");
            return;
        }
        while (activity.selectedMembers.getCount() > 0) {
            activity.selectedMembers.removeItem(0);
        }
        activity.selectedMembers.addItems(matches);
        activity.setResultFromSelection(false);
        activity.finish();
    }
}
