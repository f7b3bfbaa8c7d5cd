/*
 * Models an OLAP dimension as a name plus an ordered list of hierarchies. It is an OlapNode whose
 * unique name is the bracketed name and which reports itself as terminal. Equality needs equal
 * hierarchy lists, compared element by element through Hierarchy.equals, and equal names.
 */
package talverix.android.olap;

import java.util.ArrayList;

public final class Dimension extends OlapNode
  {
	private String name;
	private ArrayList hierarchies = new ArrayList();

	public Dimension(String name)
	  {
		this.name = name;
	  }

	public String getName()
	  {
		return this.name;
	  }

    /**
     * Example: name Region gives "[Region]"; a null name gives "[null]".
     */
    @Override
	public String getUniqueName()
	  {
		return "[" + name + "]";
	  }

	@Override
    public String toString()
      {
        return getUniqueName();
      }

	/**
	 * ArrayList.equals compares the hierarchy lists in order with Hierarchy.equals, so the same
	 * hierarchies in a different order make the dimensions unequal.
	 */
	@Override
    public boolean equals(Object obj)
      {
        if (obj == null)
          return false;
        if (obj == this)
          return true;
        if(!(obj instanceof Dimension))
          return false;

        Dimension dim = (Dimension)obj;

        return hierarchies.equals(dim.getHierarchies())
            && (name == null ? dim.getName() == null : name.equals(dim.getName()));
      }

    @Override
    public boolean isTerminal() {
        return true;
    }

    public void addHierarchy(Hierarchy hier)
	  {
		hierarchies.add(hier);
	  }

	/**
	 * Throws IndexOutOfBoundsException when the dimension has no hierarchies.
	 */
	public Hierarchy getLastHierarchy()
	  {
		return (Hierarchy)hierarchies.get(hierarchies.size()-1);
	  }

	public ArrayList getHierarchies()
	  {
		return hierarchies;
	  }
  }
