/*
 * Exposes one column of a ColumnMetadata through the Described interface, reading the owner's
 * columns array on every call rather than copying values.
 */
package talverix.android.jdbc.data;

class ColumnMetaAccessor implements Described
{
	final ColumnMetadata owner;
	final int column;

	ColumnMetaAccessor(ColumnMetadata owner, int column)
	{
		this.owner = owner;
		this.column = column;
	}
	
	@Override
	public String getName()
	{
		// column is 1-based: column 1 reads columns[0], and 0 throws
		// ArrayIndexOutOfBoundsException.
		return owner.columns[column - 1].columnName;
	}
	
	@Override
	public String getLabel()
	{
		return owner.columns[column - 1].remarks;
	}
	
	@Override
	public String getTitle()
	{
		return owner.columns[column - 1].defaultValue;
	}
	
	@Override
	public String getUnit()
	{
		return owner.columns[column - 1].comment;
	}
}
