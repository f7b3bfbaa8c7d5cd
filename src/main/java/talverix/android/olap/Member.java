/*
 * Models a member of a hierarchy. Its unique name appends the bracketed member name to the
 * hierarchy's qualified name. Equality needs both equal hierarchies, checked with
 * Hierarchy.equals, and equal names. Members are terminal nodes.
 */
package talverix.android.olap;

public final class Member extends OlapNode
  {
	private String name;
	private Hierarchy hierarchy;

	public Member(Hierarchy hierarchy, String name)
	  {
		this.hierarchy = hierarchy;
		this.name = name;
	  }

	public String getName()
	  {
		return this.name;
	  }

    public Hierarchy getHierarchy()
      {
        return hierarchy;
      }

    /**
     * The hierarchy must be non-null. Its comparison looks at the hierarchy's member list by
     * unique name, so this call does not recurse back into Member.equals.
     */
    @Override
    public boolean equals(Object obj)
      {
        if (obj == null)
          return false;
        if (obj == this)
          return true;
        if(!(obj instanceof Member))
          return false;

        Member mem = (Member)obj;

        return hierarchy.equals(mem.getHierarchy())
            && (name == null ? mem.getName() == null : name.equals(mem.getName()));
      }

    /**
     * Example: dimension Region, hierarchy Area, member North gives "[Region.Area].[North]"; a
     * null hierarchy name gives "[Region].[North]".
     */
    @Override
    public String getUniqueName()
      {
        Dimension dimension = hierarchy.getDimension();
        String hname = hierarchy.getName();
        return "[" + dimension.getName() + (hname!=null?"."+hname:"") + "].[" + name + "]";
      }

    @Override
    public String toString()
      {
        return getUniqueName();
      }

    @Override
    public boolean isTerminal() {
        return true;
    }

  }
