/*
 * Models a cube measure identified only by its name. Its unique name sits under the fixed Measures
 * prefix, and two measures are equal when their names match. isTerminal reports false.
 */
package talverix.android.olap;

public final class Measure extends OlapNode
  {
	private String name;

	public Measure(String name)
	  {
		this.name = name;
	  }

	public String getName()
	  {
		return this.name;
	  }

    /**
     * Compares names only; a null name matches only another null name.
     */
    @Override
    public boolean equals(Object obj)
      {
        if (obj == null)
          return false;
        if (obj == this)
          return true;
        if(!(obj instanceof Measure))
          return false;

        OlapNode mem = (OlapNode)obj;

        return name == null ? mem.getName() == null : name.equals(mem.getName());
      }

    /**
     * Example: name Sales gives "[Measures].[Sales]".
     */
    @Override
    public String getUniqueName()
      {
        return "[Measures].[" + name + "]";
      }

    @Override
    public String toString()
      {
        return getUniqueName();
      }

    @Override
    public boolean isTerminal() {
        return false;
    }

  }
