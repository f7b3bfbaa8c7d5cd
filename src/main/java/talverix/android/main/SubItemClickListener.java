/*
 * Click listener for a leaf or nested tree entry from FolderBrowser; a tap passes its captured
 * DeskItem to openItem.
 */
package talverix.android.main;

import android.view.View;

import talverix.android.soap.parsers.objects.DeskItem;

class SubItemClickListener implements View.OnClickListener 
{

	final DeskItem item;

	final FolderBrowser browser;

	SubItemClickListener(FolderBrowser folderBrowser, DeskItem deskItem) 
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
