/*
 * Adds the article at the long-pressed grid position to the activity's ticket, showing a short
 * toast on success and an error dialog on any exception.
 */
package talverix.android.apps.modules.pos.characteristics;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import talverix.android.apps.log.LogUtils;

/**
 * Insert a new article to the cart.
 *
 */
class InsertArticleListener implements AdapterView.OnItemLongClickListener {
	final CharacteristicsView owner;
	InsertArticleListener(CharacteristicsView owner){
		this.owner=owner;
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		try{
			owner.activity.getTicketObject().addArticle(owner.adapter.getItemCode(position), false);
			Toast.makeText(owner.activity, "Article inserted", Toast.LENGTH_SHORT).show();
		}catch(Exception e){
			LogUtils.showErrorDialog(owner.activity, "handling insert of article", e, false);
		}
		// Returning true consumes the long press, so no ordinary click follows it.
		return true;
	}

}
