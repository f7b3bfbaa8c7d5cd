package talverix.android.olap;

import java.util.ArrayList;

public final class Hierarchy extends OlapNode
  {
	private String name;
	private Dimension dimension;
	private ArrayList members = new ArrayList();

	public Hierarchy(Dimension dimension, String name)
	  {
		this.dimension = dimension;
		this.name = name;
	  }

	public String getName()
	  {
		return this.name;
	  }

    @Override
	public String getUniqueName()
	  {
		// Dimension "Product" with name "Category" gives "[Product.Category]". A null name gives
		// "[Product]".
		String hierarchy = "[" + dimension.getName() + (name!=null?"."+name:"") + "]";
		return hierarchy;
	  }

	@Override
    public String toString()
      {
        return getUniqueName();
      }

	@Override
    public boolean equals(Object obj)
      {
        if (obj == null)
          return false;
        if (obj == this)
          return true;
        if(!(obj instanceof Hierarchy))
          return false;

        Hierarchy mem = (Hierarchy)obj;

        return members.equals(mem.getMembers()) && name == mem.getName();
      }

    public Dimension getDimension()
      {
        return dimension;
      }

    /**
     * Hierarchies are never terminal, so the row adapter leaves the sigma button's background
     * unchanged for them.
     */
    @Override
    public boolean isTerminal() {
        return false;
    }

    public void addMember(Member member)
	  {
		members.add(member);
	  }

	public ArrayList getMembers()
	  {
		return members;
	  }

  }
