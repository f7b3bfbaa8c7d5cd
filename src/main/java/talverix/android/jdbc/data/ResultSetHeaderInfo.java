/*
 * Describes one header of a result set: a numbered, labelled group of column names with a
 * rendering style, a color palette, icon settings and links to other headers that form its series.
 * Headers are first built with series ids parsed from a comma-separated string, then linkSeries
 * resolves those ids against the full list of headers, so it must run after every referenced
 * header exists. Colors are handed out per column index by cycling through the palette.
 */
package talverix.android.jdbc.data;

import java.util.ArrayList;

public class ResultSetHeaderInfo
{
	/**
	 * Palette used by the full constructor when no colors string is given.
	 */
	private static final String[] defaultColors = new String[] {"#FF0000", "#0011A4", "#0FAD00", "#FFC600", "#C5007C", "#0064B5", "#8CC700", "#FF9400", "#6300A5", "#00A3C7", "#FFFF00", "#FF6600"};
	private int number;
	private String label;
	private ArrayList columns;
	private String render;
	private String[] colors;
	private ArrayList series;
	private int[] seriesIds;
	private int iconPosition;
	private int iconStyle;
	private boolean iconEnabled;
	private String iconName;
	private String iconUrl;

	public ResultSetHeaderInfo()
	{
		columns = new ArrayList();
		number = 1;
		render = "databars";
		colors = new String[] {"#006ae2"};
		series = new ArrayList();
	}

	/**
	 * Leaves render, colors, series and seriesIds null, so linkSeries does nothing and hasSeriesId
	 * returns false.
	 */
	public ResultSetHeaderInfo(int number, String label)
	{
		columns = new ArrayList();
		this.number = number;
		this.label = label;
	}

	public ResultSetHeaderInfo(int number, String label, String render, String colors, String series, int iconPosition, int iconStyle, boolean iconEnabled, String iconName, String iconUrl)
	{
		columns = new ArrayList();
		this.number  = number;
		this.label   = label;
		this.render  = render;
		// Splits on a comma plus any following whitespace, so "#FF0000, #00FF00" gives two entries
		// without leading spaces; a null or empty string falls back to defaultColors.
		this.colors = ((colors != null && colors.length() > 0) ? colors.split(",(\\s)*") : defaultColors);
		// Each id must parse as an int or Integer.parseInt throws NumberFormatException; "3, 5"
		// becomes {3, 5}.
		this.seriesIds = ((series != null) && series.length() > 0 ? toIntArray(series.split(",(\\s)*")) : new int[0]);
		this.series = new ArrayList();
		this.iconPosition = iconPosition;
		this.iconStyle = iconStyle;
		this.iconEnabled = iconEnabled;
		this.iconName = iconName;
		this.iconUrl = iconUrl;
	}
	
	@Override
	public String toString()
	{
		return "ExtendedResultSetHeaderInfo { number: "+
				this.number+
				" label: "+this.label+
				" render="+render+
				" icon_style="+iconStyle+
				" columns="+columns+
				" }";
	}

	private int[] toIntArray(String[] values)
	{
		int[] array = new int[values.length];
		for (int i = 0; i < values.length; i++)
			array[i] = Integer.parseInt(values[i]);
		return array;
	}

	/**
	 * Each id in seriesIds is matched to the first header in refs with that number and appended to
	 * series in id order; an id with no match throws IllegalArgumentException after earlier
	 * matches were already added, and a second call appends the same headers again.
	 */
	protected void linkSeries (ArrayList refs)
	{
		if (seriesIds != null)
		{
			for (int i = 0; i < seriesIds.length; i++)
			{
				boolean ok = false;
				for (int j = 0; j < refs.size() && !ok; j++)
				{
					ResultSetHeaderInfo serie = (ResultSetHeaderInfo)refs.get(j);
					if (serie.getNumber() == seriesIds[i])
					{
						series.add(refs.get(j));
						ok = true;
					}
				}
				if (!ok)
					throw new IllegalArgumentException("Header "+number+" has no serie associated with id "+seriesIds[i]+" using headers "+refs);
			}
		}
	}

	public void addColumn (String name)
	{
		columns.add(name);
	}
	
	public ArrayList getColumns ()
	{
		return columns;
	}

	public int getColumnCount ()
	{
		return columns.size();
	}

	public boolean isFirstColumn ( String columnName )
	{
		// Throws IndexOutOfBoundsException while no column has been added.
		return ((String)columns.get(0)).equals(columnName);
	}

	public String getFirstColumn ( )
	{
		return (String)columns.get(0);
	}
	
	public void setIconPosition(int iconPosition)
	{
		this.iconPosition = iconPosition;
	}

	public int getNumber()
	{
		return number;
	}

	public String getLabel()
	{
		return label;
	}

	public String getRender()
	{
		return render;
	}

	public String[] getColors()
	{
		return colors;
	}

	public String getColor(int column)
	{
		// Cycles through the palette: with the 12 default colors, column 13 maps to index 1.
		return colors[column % colors.length];
	}

	public ArrayList getSeries()
	{
		return series;
	}

	public boolean hasSeriesId(int number)
	{
		boolean has = false;
		// Linear scan; a null seriesIds yields false.
		for (int j = 0; seriesIds != null && j < seriesIds.length; j++)
		{
			if (number == seriesIds[j])
			{
				has = true;
				break;
			}
		}
		return has;
	}

	public int getIconPosition()
	{
		return iconPosition;
	}

	public String getIconUrl()
	{
		return iconUrl;
	}

	/**
	 * True when the header's icon is enabled, so its chart answers touches.
	 */
	public boolean isInteractive()
	{
		return iconEnabled;
	}

	/**
	 * True when the header spans more than one column.
	 */
	public boolean isMultiValue()
	{
		return getColumnCount() > 1;
	}

	public boolean isSingleValue()
	{
		return getColumnCount() == 1;
	}

}
