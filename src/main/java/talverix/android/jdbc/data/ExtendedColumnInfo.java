/*
 * Holds the display settings of one result column: group, header, direction, decimals, fixed flag,
 * info, units, link settings, range column and rendering. They are read from a map of "colinfo-*"
 * annotation strings or copied from another instance. Integers are parsed through
 * ColumnMetadata.parseIntOrZero, except the decimal count, which goes through parseIntOr with -1.
 * Text values go through trimOrNull. Some fields have setters, so callers can adjust an info after
 * building it.
 */
package talverix.android.jdbc.data;

import java.util.HashMap;

public class ExtendedColumnInfo
{
	/**
	 * The column position is never read from the annotations; it is set only through setIndex.
	 */
	private int index;
	private int group;
	private int header;
	private int upIs;
	private int numDecimals;
	private boolean fixed;
	private String info;
	private String units;
	private String linkCode;
	private String linkCondition;
	private String linkAuth;
	private String linkDbms;
	private String rangeColumn;
	private String gfxRender;

	/**
	 * creates an empty info
	 */
	public ExtendedColumnInfo ()
	{
	}

	public ExtendedColumnInfo(ExtendedColumnInfo other)
	{
		this.group = other.group;
		this.header = other.header;
		this.upIs = other.upIs;
		this.numDecimals = other.numDecimals;
		this.fixed = other.fixed;
		this.info = other.info;
		this.units = other.units;
		this.linkCode = other.linkCode;
		this.linkCondition = other.linkCondition;
		this.linkAuth = other.linkAuth;
		this.linkDbms = other.linkDbms;
		this.rangeColumn = other.rangeColumn;
		this.gfxRender = other.gfxRender;
	}
	
	/**
	 * Each value is cast to String. A map value of another type throws ClassCastException here.
	 */
	public ExtendedColumnInfo (HashMap annot)
	{
		group = ColumnMetadata.parseIntOrZero ((String)annot.get("colinfo-group"));
		header = ColumnMetadata.parseIntOrZero  ((String)annot.get("colinfo-header"));
		upIs = ColumnMetadata.parseIntOrZero ((String)annot.get("colinfo-up-is"));
		// -1 is the fallback given for the decimal count, unlike the other integers here.
		numDecimals = ColumnMetadata.parseIntOr ((String)annot.get("colinfo-num-decs"),-1);
		fixed = ColumnMetadata.parseBool ((String)annot.get("colinfo-isfixed"));
		info = ColumnMetadata.trimOrNull ((String)annot.get("colinfo-info"));
		units = ColumnMetadata.trimOrNull ((String)annot.get("colinfo-units"));
		linkCode = ColumnMetadata.trimOrNull ((String)annot.get("colinfo-link-code"));
		linkCondition = ColumnMetadata.trimOrNull ((String)annot.get("colinfo-link-cond"));
		linkAuth = ColumnMetadata.trimOrNull ((String)annot.get("colinfo-link-auth"));
		linkDbms = ColumnMetadata.trimOrNull ((String)annot.get("colinfo-link-dbms"));
		rangeColumn = ColumnMetadata.trimOrNull ((String)annot.get("colinfo-range-column"));
		gfxRender = ColumnMetadata.trimOrNull ((String)annot.get("colinfo-gfx-render"));
	}

	/**
	 * Only the key's presence is tested. Its value is never read, so a key mapped to "false" still
	 * counts as hidden.
	 */
	public static boolean isHidden (HashMap annot)
	{
		return annot.containsKey ("colinfo-ishidden");
	}

	public void setGroup (int group)
	{
		this.group = group;
	}

	public void setUpIs (int upIs)
	{
		this.upIs = upIs;
	}

	public void setNumDecimals (int n)
	{
		this.numDecimals = n;
	}

	public void setLinkCode (String linkCode)
	{
		this.linkCode = linkCode;
	}

	public void setLinkCondition (String linkCondition)
	{
		this.linkCondition = linkCondition;
	}

	public void setGfxRender (String gfxRender)
	{
		this.gfxRender = gfxRender;
	}

	public int getGroup ()
	{
		return group;
	}

	public int getHeader ()
	{
		return header;
	}

	public int getUpIs ()
	{
		return upIs;
	}

	public int getNumDecimals ()
	{
		return numDecimals;
	}

	public String getUnits ()
	{
		return units;
	}

	public String getLinkCode ()
	{
		return linkCode;
	}

	public String getLinkCondition ()
	{
		return linkCondition;
	}

	public String getGfxRender ()
	{
		return gfxRender;
	}

	public String getRangeColumn ()
	{
		return rangeColumn;
	}

	public int getIndex ()
	{
		return index;
	}

	public void setIndex (int index)
	{
		this.index = index;
	}
}
