/*
 * Holds one cube's measures and dimensions in insertion order, filled through add calls.
 * getLastDimension lets a builder keep adding hierarchies to the dimension it just added.
 * getAllMembers flattens the members of each dimension's last hierarchy into one list.
 */
package talverix.android.olap;

import java.util.ArrayList;
import java.util.Iterator;

public final class Cube
  {
	private String name;
	private String caption;
	private ArrayList measures = new ArrayList();
	private ArrayList dimensions = new ArrayList();

	public Cube(String name, String caption)
	  {
		this.name = name;
		this.caption = caption;
	  }

	public String getName()
	  {
		return this.name;
	  }

	public String getCaption()
	  {
		return this.caption;
	  }

	public void addMeasure(Measure msr)
	  {
		measures.add(msr);
	  }

	public ArrayList getMeasures()
	  {
		return measures;
	  }

	public void addDimension(Dimension dim)
	  {
		dimensions.add(dim);
	  }

	/**
	 * Throws IndexOutOfBoundsException when no dimension has been added yet.
	 */
	public Dimension getLastDimension()
	  {
		return (Dimension)dimensions.get(dimensions.size()-1);
	  }

	public ArrayList getDimensions()
	  {
		return dimensions;
	  }

	/**
	 * Only the last hierarchy of each dimension is read, and every dimension needs at least one
	 * hierarchy or getLastHierarchy throws. Example: dimensions Region (last hierarchy has members
	 * North, South) and Product (last hierarchy has Tools) give North, South, Tools.
	 */
	public ArrayList getAllMembers()
	  {
		ArrayList memberList = new ArrayList();

		Iterator di = dimensions.iterator();
		while (di.hasNext())
		  {
			Dimension d = (Dimension)di.next();
	        Hierarchy h = d.getLastHierarchy();
			ArrayList memberNames = h.getMembers();
			Iterator mi = memberNames.iterator();
			while(mi.hasNext())
			  {
				Member m = (Member)mi.next();
                memberList.add(m);
			  }
		  }
		return memberList;
	  }

  }
