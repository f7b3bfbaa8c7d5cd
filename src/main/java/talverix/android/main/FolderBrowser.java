/*
 * Keeps navigation state over a tree of DeskItem favorites and renders the current folder's
 * listing into a TableLayout. setFiles supplies the listing; renderFavorites lays it out as tiles,
 * rows or a tree depending on the current folder's view mode, and gives each cell a click listener
 * that calls openItem. openItem pushes the current folder on a history stack and asks the activity
 * to show a subfolder, or routes a link to a form screen, the application's URL opener or an info
 * dialog. goBack pops that stack, and reset returns to an empty starting state.
 */
package talverix.android.main;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import talverix.android.activity.soap.SOAPOBJFormActivity;
import talverix.android.font.BitmapUtils;
import talverix.android.log.LogUtils2;
import talverix.android.mainActivity;
import talverix.android.mainApplication;
import talverix.android.market.R;
import talverix.android.soap.parsers.objects.DeskItem;
import talverix.android.util.DialogHelper;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;
import java.util.StringTokenizer;

public class FolderBrowser
{
	/**
	 * Listing of the current folder as DeskItem elements; null means nothing has been set yet,
	 * which hasFiles reports.
	 */
	private ArrayList files;
	private DeskItem currentFolder;
	/**
	 * Folders left through openItem, most recent on top, taken back by goBack.
	 */
	private Stack history;
	
	private mainActivity activity;
	private mainApplication application;
	
	public FolderBrowser(mainApplication application, mainActivity activity)
	{
		// Starts from a fresh DeskItem, whose view mode and isRoot flag drive the first render.
		currentFolder = new DeskItem();
		history = new Stack();
		this.application = application;
		this.activity = activity;
	}
	
	public int getHistorySize()
	{
		return history.size();
	}
	
	/**
	 * Separates a listing never set from an empty one; renderFavorites needs files to be non-null.
	 */
	public boolean hasFiles()
	{
		return files != null;
	}
	
	public void setFiles(ArrayList files)
	{
		this.files = files;
		LogUtils2.logDebug(this, "setListFiles", "Listfiles: " + files);
	}
	
	/**
	 * Clears history and listing and starts again from a fresh folder, as in the constructor.
	 */
	public void reset()
	{
		history.clear();
		files = null;
		currentFolder = new DeskItem();
	}
	
	/**
	 * Makes the last pushed folder current and asks the activity to show it; Stack.pop throws
	 * EmptyStackException when history is empty, so callers need getHistorySize() above zero.
	 */
	public void goBack()
	{
		DeskItem item = (DeskItem) history.pop();
		
		if (item == null)
		{
			activity.showFavorites(new DeskItem());
		}
		else
		{
			currentFolder = item;
			activity.showFavorites(item);
		}
	}
	
	/**
	 * Adds views to the layout; existing content is removed only when the listing is empty, so
	 * callers pass a fresh or cleared layout.
	 */
	@SuppressLint("NewApi")
	public void renderFavorites(TableLayout layout)
	{
		if (files.size() == 0) // Nothing to show: clear old content
		{
			layout.removeAllViews();
		}
		else
		{
			try
			{
				TableRow row = new TableRow(activity);
				// Mode 0 builds tiles two per row, 1 one row per item, 2 a tree per item; any
				// other value adds no cells.
				int viewMode = currentFolder.getDeskView();
				
				// Row and tree modes get a header with the folder name, except at the root; its
				// width is 95% of the display width, e.g. 684 px on a 720-px display.
				if ((viewMode == 1 || viewMode == 2) && ! currentFolder.isRoot())
				{
					TextView cellName = new TextView(activity);
					cellName.setText(currentFolder.getName());
					cellName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (cellName.getTextSize() * 1.2));
					cellName.setTextColor(Color.WHITE);
					cellName.setGravity(Gravity.CENTER);
					row.addView(cellName, new Double(activity.getWindowManager().getDefaultDisplay().getWidth() * 0.95).intValue(), LayoutParams.FILL_PARENT);
					layout.addView(row, new Double(activity.getWindowManager().getDefaultDisplay().getWidth() * 0.95).intValue(), LayoutParams.FILL_PARENT);
					row = new TableRow(activity);
				}
				
				for (int i = 0, left = 0; i < files.size(); i++)
				{
					DeskItem item = (DeskItem) files.get(i);
					
					// Folders named .Trash are skipped.
					if (item.isDirectory() && item.getName().equals(".Trash"))
					{
						continue;
					}

					// A listing of one item that is a folder opens it at once: it becomes current
					// without a history push, the activity is asked to show it, and this render
					// stops.
					if (files.size() == 1 && item.isDirectory()) // If there is no favorite link, and just one folder, then show content
					{
						currentFolder = item;
						activity.showFavorites(item);
						return;
					}

					LinearLayout cell = null;

					switch (viewMode)
					{
						case 0 :
							cell = buildFolderTile(item);
						break;

						case 1 :
							cell = buildFolderRow(item);
						break;

						case 2 :
							cell = buildFolderTree(item, 0);
						break;
					}
					
					if (cell != null)
					{
						// Each tile takes half the display width; left counts tiles already in the
						// row, so every second tile flushes it. With three tiles the first two
						// fill a row and the third waits for the flush after the loop.
						if (viewMode == 0)
						{
							row.addView(cell, new Double(activity.getWindowManager().getDefaultDisplay().getWidth() * 0.5).intValue(), LayoutParams.FILL_PARENT);
							
							if (left == 1)
							{
								layout.addView(row);
								row = new TableRow(activity);
								left = 0;
							}
							else
							{
								left++;
							}
						}
						else
						{
							row.addView(cell);
							layout.addView(row);
							row = new TableRow(activity);
						}
					}
				}
				
				// Adds the last row, which may be partly filled or empty.
				layout.addView(row);
				// A blank footer as tall as the channels icon leaves room below the last row.
				Bitmap image = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_menu_root1_channels);
				LinearLayout footer = new LinearLayout(activity);
				layout.addView(footer, LayoutParams.FILL_PARENT, image.getHeight());
			}
			catch (Exception e)
			{
				LogUtils2.showError(activity, "__putFavoritesLinks", e, true);
			}			
		}
	}

	/**
	 * Builds a vertical tile: a 64x64 icon above a centered white label on a rounded black border;
	 * tapping it opens the item.
	 */
	private LinearLayout buildFolderTile(DeskItem item) 
	{
		ImageView image = new ImageView(activity);
		loadIcon(image, item);
		
		LinearLayout tile = new LinearLayout(activity);
		tile.setPadding(10, 10, 10, 10);
		tile.setGravity(Gravity.CENTER);
		tile.setOrientation(LinearLayout.VERTICAL);
		
		TextView text = new TextView(activity);
		text.setText(item.getName());
		text.setPadding(3, 3, 3, 3);
		
		LinearLayout box = new LinearLayout(activity);
		box.setGravity(Gravity.CENTER);
		text.setGravity(Gravity.CENTER);
		text.setBackgroundResource(R.drawable.round_border_black);
		text.setTextColor(Color.WHITE);
		// Enlarges the default text size by 20%, e.g. 20 px becomes 24 px.
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (text.getTextSize() * 1.2));
		image.setBackgroundResource(R.drawable.round_border_image);
		
		tile.addView(image, 64, 64);
		box.addView(text);
		tile.addView(box);
		
		tile.setOnClickListener(new TileClickListener(this, item));
		
		return tile;
	}

	/**
	 * Builds a horizontal row: icon beside the name and info text, both in the item's own color,
	 * followed by a separator line; the whole panel opens the item when tapped.
	 */
	private LinearLayout buildFolderRow(DeskItem item) 
	{
		ImageView image = new ImageView(activity);
		loadIcon(image, item);
		
		LinearLayout row = new LinearLayout(activity);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setPadding(2, 0, 2, 0);
		
		TextView text = new TextView(activity);
		text.setText(item.getName());
		text.setTextColor(item.getDeskColor());
		// Name text is 30% larger than the default, e.g. 20 px becomes 26 px.
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (text.getTextSize() * 1.3));
		
		LinearLayout box = new LinearLayout(activity);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER_VERTICAL);		
		
		TextView info = new TextView(activity);
		info.setText(item.getDeskInfo());
		info.setTextColor(item.getDeskColor());
		
		box.addView(text);
		box.addView(info);
		row.addView(image, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		row.addView(box, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		LinearLayout panel = new LinearLayout(activity);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.addView(row, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LinearLayout line = new LinearLayout(activity);
		line.setBackgroundResource(R.drawable.line);
		panel.addView(line, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		panel.setOnClickListener(new RowClickListener(this, item));
		
		return panel;
	}

	/**
	 * Builds one tree node with at most one nested level; children are built with nest 1, so
	 * grandchildren are never drawn.
	 */
	private LinearLayout buildFolderTree(DeskItem item, int nest) 
	{		
		// Mode 0 is a top-level item with children; mode 1 is a leaf or any nested item. E.g. a
		// top-level folder with children gives 0, while its children always give 1 even when they
		// have children of their own.
		int mode = (item.getChildren() != null && nest != 1) ? 0 : 1;
		
		ImageView image = new ImageView(activity);
		loadIcon(image, item);

		LinearLayout tree = new LinearLayout(activity);
		tree.setOrientation(LinearLayout.VERTICAL);
		LinearLayout layer = new LinearLayout(activity);
		layer.setOrientation(LinearLayout.HORIZONTAL);

		TextView text = new TextView(activity);
		text.setText(item.getName());
		
		// Only mode 1 layers get a click handler; an expanded parent is not clickable itself.
		if (mode != 0)
		{
			layer.setOnClickListener(new SubItemClickListener(this, item));
		}		
		
		LinearLayout texture = new LinearLayout(activity);
		layer.setPadding(2, 2, 2, 2);
		
		texture.setGravity(Gravity.CENTER_VERTICAL);
		text.setBackgroundResource(R.drawable.round_border_black);
		text.setTextColor(Color.WHITE);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (text.getTextSize() * 1.2));
		
		// Parents use a 56px icon and a 56px-high text area, leaves a 48px icon and a 36px-high
		// text area.
		if (mode == 0)
		{
			texture.addView(text);
			layer.addView(image, 56, 56);
			layer.addView(texture, LayoutParams.FILL_PARENT, 56);
		}
		else
		{
			texture.addView(text);
			layer.addView(image, 48, 48);
			layer.addView(texture, LayoutParams.FILL_PARENT, 36);
		}
		
		if (item.getChildren() != null && mode == 0)
		{
			tree.addView(layer);
			
			ArrayList list = item.getChildren();
			
			for (int i = 0; i < list.size(); i++)
			{
				LinearLayout subTree = buildFolderTree((DeskItem) list.get(i), 1);
				// Children are indented 20 px under their parent.
				subTree.setPadding(20, 0, 0, 0);
				tree.addView(subTree);
			}
		}		
		else
		{
			tree.addView(layer);
		}
		
		return tree;
	}
	
	/**
	 * Uses the item's logo when BitmapUtils decodes it to a bitmap; otherwise a folder or a
	 * no-image drawable, chosen by isDirectory. Padding of 10 px is applied either way.
	 */
	private void loadIcon(ImageView image, DeskItem item)
	{
		Bitmap icon = BitmapUtils.decodeByteArray(item.getDeskLogo());
		
		if (icon != null)
		{
			image.setImageBitmap(icon);
		}
		else
		{
			if (item.isDirectory())
			{
				image.setImageResource(R.drawable.ic_icon_bookmark_folder);
			}
			else
			{
				image.setImageResource(R.drawable.ic_icon_bookmark_noimage);
			}
		}
		
		image.setPadding(10, 10, 10, 10);
	}

	/**
	 * Folders are entered with the current folder pushed first, so goBack can return. Other items
	 * are routed by their href.
	 */
	final void openItem(DeskItem item)
	{
		if (item.isDirectory())
		{
			history.push(currentFolder);
			currentFolder = item;
			activity.showFavorites(item);
		}
		else
		{
			// Non-folder items need a non-null href, since indexOf is called on it.
			String source = item.getDeskHref();

			if (source.indexOf("/servlet/jrep?code=") != -1)
			{
				HashMap params = parseQuery(source);
				String dbms = (String) params.get("dbms");
				String code = (String) params.get("code");
				String cond = (String) params.get("cond");

				// dbms and code are both required; a missing one shows a toast and nothing opens.
				if (checkNotEmpty("dbms", dbms) && checkNotEmpty("code", code))
				{
					// Without cond the form opens with just dbms and code.
					if (cond == null)
					{
					    SOAPOBJFormActivity.start(activity, dbms, code);
					    activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
					else
					{
						// cond and every _VAR_ parameter are URL-decoded before being passed;
						// other parameters are dropped. E.g. ?code=C&dbms=D&cond=a%3D1&_VAR_X=5
						// gives cond "a=1" and variables {_VAR_X=5}.
						cond = URLDecoder.decode(cond);
						HashMap variables = new HashMap();

						for (Iterator iterator = params.keySet().iterator(); iterator.hasNext();)
						{
							String variable = (String) iterator.next();
							
							if (variable.startsWith("_VAR_"))
							{
								variables.put(variable, URLDecoder.decode((String) params.get(variable)));
							}
						}

						SOAPOBJFormActivity.startWithOptions(activity, dbms, code, cond, variables);
						activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				}
			}
			else if (source.indexOf("/desktop/index.jsp?box_id=") != -1)
			{
				HashMap params = parseQuery(source);
				String boxId = (String) params.get("box_id");
			}
			else if (source.startsWith("http"))
			{
				// Any other href starting with http is opened through the application.
				application.openUrl(source);
			}
			else
			{
				// Unrecognised hrefs are shown in an info dialog.
				LogUtils2.showInfoDialog(activity, "NO VIEW AVAILABLE", source, false);
			}
		}
	}
	
	/**
	 * Null and empty both count as missing; a toast names the property and false is returned.
	 */
	private boolean checkNotEmpty(String property, String value)
	{
		boolean result = true;
		
		if (value == null || value.length() == 0)
		{
			DialogHelper.showToast(activity, property + " not informed");
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Parses everything after the first '?', or the whole string if there is none (indexOf gives
	 * -1, +1 = 0). Parts split on & are divided at their first =, e.g. "a?x=1&y=2" gives {x=1,
	 * y=2}, and "x=&y=2" gives {x=, y=2}. A part with no = is dropped, a repeated name keeps its
	 * last value, and values stay URL-encoded.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public final static HashMap parseQuery(String query)
	{
		HashMap params = new HashMap();
		StringTokenizer tokenizer = new StringTokenizer(query.substring(query.indexOf('?') + 1), "&");
		
		while (tokenizer.hasMoreTokens())
		{
			String pair = tokenizer.nextToken();
			int separator = pair.indexOf('=');
			
			if (separator != -1)
			{
				params.put(pair.substring(0, separator), pair.substring(separator + 1));
			}
		}
		
		return params;
	}
}
