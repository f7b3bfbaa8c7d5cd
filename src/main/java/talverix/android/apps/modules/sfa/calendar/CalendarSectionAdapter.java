/*
 * Wraps the calendar event list so that rows are grouped by task_code, with a header row inserted
 * before each group. The inner SectionObserver indexes the visible events into section names and
 * finds the first row of each section. rebuildSections turns those rows into adapter positions
 * that also count the headers in between. getView, getEvent and isEnabled all map an adapter
 * position back through getSectionForPosition and getRowInSection. Because the observer is
 * registered on this adapter, each data change reindexes the sections and rebuilds the maps before
 * the list asks for views again.
 */
package talverix.android.apps.modules.sfa.calendar;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import talverix.android.apps.R;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.sfa.CalendarActivity;
import talverix.android.apps.modules.sfa.pager.CalendarEventAdapter;
import talverix.android.font.FontUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

public class CalendarSectionAdapter extends CalendarEventAdapter implements
		SectionIndexer {
	/**
	 * Field initializers run after the superclass constructor, so the observer's constructor
	 * already sees visibleEvents as that constructor left it.
	 */
	private SectionObserver observer = new SectionObserver();
	/**
	 * positionBySection maps a section index to its header's adapter position. sectionToPosition
	 * maps a section index to its ordinal, which is the number of headers before it.
	 */
	private TreeMap positionBySection;
	private HashMap sectionToPosition;
	private int[] sectionKeys;

	@Override
	public Object getItem(int position) {
		return getEvent(position);
	}

	public CalendarSectionAdapter(CalendarActivity activity,
			ArrayList eventList) {
		super(activity, eventList);
		registerDataSetObserver(observer);
		// The maps are built once here because the observer only runs on later data changes.
		rebuildSections(visibleEvents.size());
	}

	/**
	 * Example with task codes A, A, B: first rows are A→0 and B→2, and ordinals are A→0 and B→1.
	 * Headers therefore land at A→0 and B→3, giving the list header A, row 0, row 1, header B, row
	 * 2.
	 */
	private void rebuildSections(int count) {
		if (positionBySection != null) {
			positionBySection.clear();
		} else {
			positionBySection = new TreeMap();
		}

		if (sectionToPosition != null) {
			sectionToPosition.clear();
		} else {
			sectionToPosition = new HashMap();
		}

		// Walk backwards so each section keeps the position of its first row
		for (int i = count - 1; i >= 0; i--) {
			positionBySection.put(observer.getSectionForPosition(i), i);
		}

		// TreeMap iterates its keys in ascending order, so ordinal k follows section order.
		sectionKeys = new int[positionBySection.keySet().size()];
		Iterator iter = positionBySection.keySet().iterator();
		int k = 0;
		while (iter.hasNext()) {
			Integer i = (Integer) iter.next();
			sectionToPosition.put(i, k);
			sectionKeys[k] = i;
			k++;
		}

		// Shifts each first-row index by the number of headers that come before it.
		iter = positionBySection.keySet().iterator();
		while (iter.hasNext()) {
			Integer i = (Integer) iter.next();
			positionBySection.put(i, (Integer) positionBySection
					.get(i)
					+ ((Integer) sectionToPosition.get(i)).intValue());
		}
	}

	@Override
	public int getCount() {
		// With no events there are no headers either. Otherwise there is one extra row per
		// section, so 3 events in 2 sections gives 5.
		return super.getCount() != 0 ? super.getCount() + sectionKeys.length
				: 0;
	}

	@Override
	public int getPositionForSection(int section) {
		int posForSection;
		// For a section with no entry, uses the next higher known section; a section past the last
		// one maps to getCount(), the end of the list.
		if (!sectionToPosition.containsKey(section)) {
			int i = 0;
			int maxLen = sectionKeys.length;
			while ((i < maxLen) && (section > sectionKeys[i]))
				i++;

			if (i == maxLen)
				posForSection = getCount();
			else
				posForSection = observer.getPositionForSection(sectionKeys[i])
						+ ((Integer) sectionToPosition.get(sectionKeys[i]))
								.intValue();
		} else {
			// The header position is the section's first data row plus its ordinal, matching what
			// rebuildSections stored.
			posForSection = observer.getPositionForSection(section)
					+ ((Integer) sectionToPosition.get(section)).intValue();
		}

		return posForSection;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Finds the last section whose header position is at or before this position. With headers
		// at 0 and 3, position 4 stops with i at 2, which selects sectionKeys[1].
		int maxLen = sectionKeys.length;
		int i = 0;
		while ((i < maxLen)
				&& (position >= ((Integer) positionBySection
						.get(Integer.valueOf(sectionKeys[i]))).intValue()))
			i++;
		return sectionKeys[(i - 1)];
	}

	@Override
	public Object[] getSections() {

		return observer.getSections();
	}

	@Override
	public int getItemViewType(int position) {

		// A position is a header (type 0) exactly when it equals the header position of its own
		// section; every other position is an event row (type 1).
		return position == getPositionForSection(getSectionForPosition(position)) ? 0
				: 1;

	}

	@Override
	public int getViewTypeCount() {
		// Two view types make ListView hand back only a convertView of the same kind, which keeps
		// the casts in getSectionHeaderView and getRowView valid.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItemViewType(position) == 0 ? getSectionHeaderView(position,
				convertView, parent) : getRowView(position, convertView, parent);
	}

	public View getSectionHeaderView(int position, View convertView,
			ViewGroup parent) {
		View view;
		if (convertView == null) {
			view = new SectionHeaderView(activity);
		} else {
			view = convertView;
		}
		String description = (String) getSections()[getSectionForPosition(position)];
		((SectionHeaderView) view).setText(description);
		return view;
	}

	public View getRowView(int position, View convertView, ViewGroup parent) {
		CalendarEventView itemView = (CalendarEventView) convertView;
		if (itemView == null) {
			// Passing true shows the customer name in each row.
			itemView = new CalendarEventView(activity, true);
		}

		CalendarEventItem item = getEvent(position);
		if (item != null)
			itemView.setData(item);

		return itemView;
	}

	/**
	 * Turns an adapter position into an index in visibleEvents by removing the headers at or
	 * before it. With headers at 0 and 3, position 4 has ordinal 1, so the index is 4 - 1 - 1 = 2.
	 */
	public int getRowInSection(int section) {
		return section
				- ((Integer) sectionToPosition
						.get(Integer.valueOf(getSectionForPosition(section))))
						.intValue() - 1;
	}

	@Override
	public CalendarEventItem getEvent(int position) {
		// Header positions have no event and return null, so getRowView then skips setData.
		if (getItemViewType(position) == 1) {
			return (CalendarEventItem) visibleEvents.get(getRowInSection(position));
		}
		return null;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Header rows report disabled, so they cannot be selected or clicked.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		boolean result;
		switch (getItemViewType(position)) {
		case 0:
			result = false;
			break;
		default:
			result = true;
		}

		return result;
	}

	private class SectionHeaderView extends TextView {
		public SectionHeaderView(Context context) {
			super(context);
			setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			setGravity(Gravity.LEFT);
			setPadding(10, 5, 0, 5);
			setTypeface(FontUtils.loadTypeface(context,
					"HelveticaNeueLTCom-Bd"));
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// Repeats the header image horizontally across the view's width at the image's own
			// height, then renders it into a bitmap used as the background. This is redone on each
			// size change.
			BitmapDrawable bck = (BitmapDrawable) getResources().getDrawable(
					R.drawable.cart_family_header);
			int iw = getWidth();
			int ih = bck.getIntrinsicHeight();
			Rect r = new Rect(0, 0, iw, ih);
			bck.setTileModeX(Shader.TileMode.REPEAT);
			bck.setBounds(r);
			Bitmap bitmap = Bitmap.createBitmap(r.width(), r.height(),
					bck.getBitmap().getConfig());
			Canvas canvas = new Canvas(bitmap);
			bck.draw(canvas);
			setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
	}

	private class SectionObserver extends DataSetObserver implements
			SectionIndexer {
		private Collator collator;
		private SparseIntArray sectionStarts;
		private SparseIntArray positionCache;
		private String[] sectionNames;

		public SectionObserver() {
			positionCache = new SparseIntArray(20);
			collator = Collator.getInstance();
			// PRIMARY strength makes compareCodes ignore case and accent differences.
			collator.setStrength(Collator.PRIMARY);
			sectionStarts = new SparseIntArray();

			// Indexing runs only for a non-empty list, because indexTaskCodes reads element 0
			// unconditionally.
			if (visibleEvents.size() > 0) {
				indexTaskCodes();
			}

			if (sectionStarts != null)
				sectionStarts.clear();
			if (positionCache != null)
				positionCache.clear();
		}

		/**
		 * Starts a new section whenever a row's task_code differs from the previous row, so the
		 * list is expected to be grouped by task_code. For example, A, A, B gives the names [A, B]
		 * with starts 0→0 and 1→2.
		 */
		public void indexTaskCodes() {
			ArrayList sections = new ArrayList();
			String prevTaskCode = ((CalendarEventItem) visibleEvents.get(0)).getValue("task_code");
			sections.add(prevTaskCode);
			sectionStarts.put(0, 0);
			LogUtils.debug(this, "__initSections", "Indexing families");
			for (int i = 1; i < visibleEvents.size(); i++) {
				String taskCode = ((CalendarEventItem) visibleEvents.get(i)).getValue("task_code");
				if (!taskCode.equals(prevTaskCode)) {
					sections.add(taskCode);
					sectionStarts.put(sections.size() - 1, i);
					prevTaskCode = taskCode;
				}
			}
			LogUtils.debug(this, "__initSections", "Indexing families done, "
					+ visibleEvents.size() + " row(s) processed");
			sectionNames = (String[]) sections
					.toArray(new String[sections.size()]);
		}

		protected int compareCodes(String codeA, String codeB) {
			return collator.compare(codeA, codeB);
		}

		/**
		 * Linear search for the first row whose task_code equals the section name, starting from
		 * the previous section's cached start. Sections of 0 or below give 0, sections past the end clamp
		 * to the last, and results are cached.
		 */
		@Override
		public int getPositionForSection(int section) {
			int startPos = 0;
			SparseIntArray cache = positionCache;
			if (visibleEvents == null || sectionNames == null || section <= 0)
				return startPos;

			if (section >= sectionNames.length)
				section = sectionNames.length - 1;

			int cursorCnt = visibleEvents.size();
			String fcode = sectionNames[section];

			// Integer.MIN_VALUE marks a section with no cached value.
			int topPos = cache.get(section, Integer.MIN_VALUE);
			int high;
			if (Integer.MIN_VALUE != topPos) {
				if (topPos >= 0) {
					return topPos;
				} else {
					// Negative position mean we couldn't calculated it at
					// the
					// time, so, we have at last start of known section to
					// use.
					high = -topPos;
				}
			} else {
				high = cursorCnt;
			}

			// The previous section's start is a lower bound for the search; abs is used because
			// negative entries only mark an upper bound.
			if ((section > 0)
					&& (Integer.MIN_VALUE != (topPos = cache.get(section - 1,
							Integer.MIN_VALUE)))) {
				startPos = Math.abs(topPos);
			}

			// linear search starting from the cached start of the previous section
			int i = startPos;
			while (i < high) {
				CalendarEventItem fch = (CalendarEventItem) visibleEvents.get(i);
				String code = fch.getValue("task_code");
				if (fcode.equals(code))
					break;
				i++;
			}
			// When no row matches, i equals high, and that value is cached and returned.
			cache.put(section, i);
			return i;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Returns the index of the first section name equal to the row's task_code, or 0 if
			// none matches.
			String taskCode = ((CalendarEventItem) visibleEvents.get(position)).getValue("task_code");
			for (int i = 0; i < sectionNames.length; i++) {
				if (taskCode.equals(sectionNames[i])) {
					return i;
				}
			}
			return 0;
		}

		@Override
		public Object[] getSections() {
			return sectionNames;
		}

		@Override
		public void onChanged() {
			// The order matters: section names are rebuilt and the cache is cleared before
			// rebuildSections calls back into this observer's lookups.
			super.onChanged();
			sectionStarts.clear();
			if (visibleEvents.size() > 0)
				indexTaskCodes();
			if (positionCache != null)
				positionCache.clear();
			rebuildSections(visibleEvents.size());
		}

		@Override
		public void onInvalidated() {
			// Only the caches are cleared here; section names and the adapter's maps stay as they
			// were.
			super.onInvalidated();
			sectionStarts.clear();
			if (positionCache != null)
				positionCache.clear();
		}
	}

}
