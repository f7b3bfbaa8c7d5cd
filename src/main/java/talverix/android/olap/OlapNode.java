/*
 * Base type for the OLAP items that users place on rows or columns. Subclasses supply the name,
 * the unique name and the terminal check. It also holds per-selection state: a used mark, a sort
 * order and a map of aggregate flags keyed by function name. reset returns all three to their
 * defaults, and the selected-items list calls it when a node is removed or the selection is
 * cleared.
 */
package talverix.android.olap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class OlapNode
  {
	public abstract String getName();
	public abstract String getUniqueName();
	public abstract boolean isTerminal();

	/**
	 * In the selected-items list, a terminal node shows the active sigma icon when this is true.
	 */
	protected boolean used = false;
	/**
	 * The selected-items list reads 1 as ascending and 2 as descending; any other value, including
	 * the default 0, means unsorted.
	 */
	protected int sortOrder = 0;
	/**
	 * Fixes the index order of the array returned by getAggregateFlags: SUM, AVG, MAX, MIN.
	 */
	public final static String[] AGGREGATE_NAMES = {"SUM", "AVG", "MAX", "MIN"};
	/**
	 * Maps a function name to a Boolean; keys outside AGGREGATE_NAMES can be stored but
	 * getAggregateFlags ignores them.
	 */
	protected HashMap flags = new HashMap(4);
	
	public void setUsed(boolean used)
	  {
		this.used = used;
	  }
	
	/**
	 * Returns the node to its unselected state so it can be added again without old flags or sort
	 * order.
	 */
	public void reset()
	  {
		used = false;
		flags.clear();
		sortOrder = 0;
	  }
	
	public boolean isUsed()
	  {
		return used;
	  }
	
	public void setFlag(String fl, Boolean val)
	  {
		flags.put(fl, val);
	  }
	
	/**
	 * Missing keys count as false. Example: flags {AVG=true, MIN=false} give [false, true, false,
	 * false].
	 */
	public boolean[] getAggregateFlags()
	  {
		int nFlags = AGGREGATE_NAMES.length;
		boolean flagValues[] = new boolean[nFlags];
		for (int f=0; f<nFlags; f++)
		  {
			String key = AGGREGATE_NAMES[f];
			if (flags.containsKey(key))
				flagValues[f] = ((Boolean)flags.get(key)).booleanValue();
			else
				flagValues[f] = false;
		  }
		return flagValues;
	  }

	public String getAggregateString()
	  {
        // pipe-joined (e.g. AVG|SUM)
        StringBuffer sb = new StringBuffer();
		// Entries come in HashMap iteration order, not AGGREGATE_NAMES order, and a pipe goes only
		// between true entries, so one true flag yields just its name and none yields "".
		Iterator it = flags.entrySet().iterator();
		while (it.hasNext())
		  {
			Map.Entry<String, Boolean> pairs = (Map.Entry<String, Boolean>)it.next();
			if (pairs.getValue())
			  {
				if (sb.length()>0)
					sb.append("|");
				sb.append(pairs.getKey());
			  }
		  }
		return sb.toString();
	  }

    public void setSortOrder(int sortOrder)
      {
        this.sortOrder = sortOrder;
      }

    public int getSortOrder()
      {
        return sortOrder;
      }
  }
