/*
 * Helpers for list views: a new view id, and a height for a list placed inside a scrolling parent.
 * The height comes from measuring every row the adapter gives and adding the dividers between
 * them. It is then written into the list's own layout params.
 */
package talverix.android.font;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public final class ListViewUtils
{
	private ListViewUtils()
	{
	}

	/** A view id that aapt never hands out. */
	public static int generateViewId()
	{
		return View.generateViewId();
	}

	/** Sizes a list inside a scrolling parent so that all its rows show. */
	public static void setListViewHeightBasedOnChildren(ListView listView)
	{
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null)
			return;
		int avail = listView.getWidth() - listView.getPaddingLeft() - listView.getPaddingRight();
		// Before the list is laid out its width is 0, so rows are then measured with no width
		// limit rather than squeezed to nothing.
		int width = avail > 0 ? View.MeasureSpec.makeMeasureSpec(avail, View.MeasureSpec.EXACTLY) : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int total = 0;
		View view = null;
		for (int i = 0; i < adapter.getCount(); i++)
		{
			// The previous row's view is handed back as the view to reuse, so the adapter may fill
			// one view over and over.
			view = adapter.getView(i, view, listView);
			if (view.getLayoutParams() == null)
				view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			view.measure(width, View.MeasureSpec.UNSPECIFIED);
			total += view.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// n rows have n - 1 dividers. Three rows of 40 px with 2 px dividers give 120 + 4 = 124,
		// and an empty adapter gives 0.
		params.height = total + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
		listView.requestLayout();
	}
}
