/*
 * Click listener for a tile-mode cell from FolderBrowser; a tap passes its captured DeskItem to
 * the browser's openItem.
 */
package talverix.android.main;

import android.view.View;

import talverix.android.soap.parsers.objects.DeskItem;

class TileClickListener implements View.OnClickListener 
{

	final DeskItem item;

	final FolderBrowser browser;

	TileClickListener(FolderBrowser folderBrowser, DeskItem deskItem) 
	{
		browser = folderBrowser;
		item = deskItem;
	}

	@Override
	public void onClick(View v)
	{
		browser.openItem(item);
	}

}
