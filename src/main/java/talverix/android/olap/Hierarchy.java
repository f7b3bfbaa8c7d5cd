/*
 * Models a hierarchy inside a dimension, holding an ordered list of members. Its unique name joins
 * the dimension name and its own name inside one pair of brackets, and Member builds on that same
 * form. Equality looks only at the member lists and the hierarchy name, not at the dimension.
 * Members are compared by unique name, not by Member.equals, because Member.equals itself calls
 * Hierarchy.equals and would lead straight back here. isTerminal reports false.
 */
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

    /**
     * Example: dimension Region with hierarchy Area gives "[Region.Area]"; with a null hierarchy
     * name it gives "[Region]". The dimension must be non-null.
     */
    @Override
	public String getUniqueName()
	  {
		return "[" + dimension.getName() + (name!=null?"."+name:"") + "]";
	  }

	@Override
    public String toString()
      {
        return getUniqueName();
      }

	/**
	 * Two hierarchies with the same name and matching members count as equal even when they belong
	 * to different dimensions.
	 */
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

        return sameMembers(members, mem.getMembers())
            && (name == null ? mem.getName() == null : name.equals(mem.getName()));
      }

    /**
     * Order-sensitive: lists of equal size match only when each pair at the same index matches. A
     * pair matches when it is the same object, when both are OlapNodes with equal unique names
     * (both null also matches), or otherwise when equals holds. A null paired with a non-null
     * fails.
     */
    private static boolean sameMembers(ArrayList a, ArrayList b)
      {
        if (a.size() != b.size())
          return false;
        for (int i = 0; i < a.size(); i++)
          {
            Object x = a.get(i);
            Object y = b.get(i);
            if (x == y)
              continue;
            if (x == null || y == null)
              return false;
            if (x instanceof OlapNode && y instanceof OlapNode)
              {
                String ux = ((OlapNode)x).getUniqueName();
                String uy = ((OlapNode)y).getUniqueName();
                if (ux == null ? uy != null : !ux.equals(uy))
                  return false;
              }
            else if (!x.equals(y))
              return false;
          }
        return true;
      }

    public Dimension getDimension()
      {
        return dimension;
      }

    /**
     * Hierarchies report non-terminal, so in the selected-items list they don't get the sigma icon
     * that terminal nodes do.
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
