/*
 * Describes an OLAP catalog: its name, caption, description and url, plus ordered lists of cubes
 * and shared dimensions built up one add call at a time. A builder can append an entry and then
 * fetch it back with getLastCube or getLastDimension to keep filling it in, and indexOfCube finds
 * a cube by name.
 */
package talverix.android.olap;

import java.util.ArrayList;

public final class Catalog
  {
	private String name;
	private String caption;
	private String description;
	private String url;

	/**
	 * Kept in insertion order, so an index from indexOfCube matches a position in getCubes.
	 */
	private ArrayList cubes = new ArrayList();
	private ArrayList sharedDimensions = new ArrayList();

	public Catalog(String name, String caption, String description, String url)
	  {
		this.name = name;
		this.caption = caption;
		this.description = description;
		this.url = url;
	  }

	public String getCaption()
	  {
		return this.caption;
	  }

	public void addCube(Cube cube)
	  {
		cubes.add(cube);
	  }

	/**
	 * Precondition: at least one cube was added, or get(-1) throws IndexOutOfBoundsException.
	 */
	public Cube getLastCube()
	  {
		return (Cube)cubes.get(cubes.size()-1);
	  }

	/**
	 * Linear scan that returns the index of the first cube whose name equals the argument, or -1
	 * when none does.
	 */
	public int indexOfCube(String name)
	  {
		for (int c=0; c<cubes.size(); c++)
			if (((Cube)cubes.get(c)).getName().equals(name))
				return c;
		return -1;
	  }

	/**
	 * Returns the live list, so changes made through it change this catalog.
	 */
	public ArrayList getCubes()
	  {
		return cubes;
	  }

	public void addDimension(Dimension dim)
	  {
		sharedDimensions.add(dim);
	  }

	/**
	 * Like getLastCube, this throws on an empty list.
	 */
	public Dimension getLastDimension()
	  {
		return (Dimension)sharedDimensions.get(sharedDimensions.size()-1);
	  }
  }
