/*
 * Keeps a multi-choice question's value in step with its check boxes. Each toggle updates the
 * shared list of selected keys and rewrites the value as those keys joined by "|".
 */
package talverix.android.apps.modules.sfa.question;

import android.widget.CompoundButton;

import talverix.android.apps.sql.SQLChoice;

import java.util.ArrayList;
import java.util.Iterator;

final class MultiChoiceListener implements CompoundButton.OnCheckedChangeListener {
    final Question            question;
    /**
     * This list is shared with the caller and changed in place, so every listener created with the
     * same list sees the same selection.
     */
    final ArrayList selectedKeys;
    final SQLChoice           choice;

    MultiChoiceListener(ArrayList selectedKeys, SQLChoice choice, Question question) {
        this.selectedKeys = selectedKeys;
        this.choice = choice;
        this.question = question;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Removing any existing entry first prevents duplicates. A key that is checked again moves
        // to the end of the list.
        int index = selectedKeys.indexOf(choice.getKey());
        if (index != -1) {
            selectedKeys.remove(index);
        }
        if (isChecked)
            selectedKeys.add(choice.getKey());
        StringBuilder buff = new StringBuilder();
        // Example: with keys [A, B], unchecking A leaves [B] and sets "B"; then checking C gives
        // [B, C] and sets "B|C". With no keys the value becomes "".
        for (Iterator<String> iterator = selectedKeys.iterator(); iterator.hasNext();) {
            String key = iterator.next();
            if (buff.length() > 0)
                buff.append("|");
            buff.append(key);
        }
        question.setValue(buff.toString());
    }
}
