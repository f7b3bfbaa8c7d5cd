package talverix.android.olap;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A filter on the values of a measure: the dimension level it is grouped by, the measure, the
 * comparisons ("operator|value" one per line, or null) and the top count (negative for the bottom
 * ones, 0 for none). It travels between the OLAP screens inside Intents.
 */
public class NumericFilter implements Parcelable
  {
    private String dimension;
    private String column;
    private String comparisons;
    private int topCount;

    public static final Parcelable.Creator CREATOR = new NumericFilterCreator();

    public NumericFilter(String dimension, String column, String comparisons, int topCount)
      {
        this.dimension = dimension;
        this.column = column;
        this.comparisons = comparisons;
        this.topCount = topCount;
      }

    NumericFilter(Parcel source)
      {
        this.dimension = source.readString();
        this.column = source.readString();
        this.comparisons = source.readString();
        this.topCount = source.readInt();
      }

    public String getDimension()
      {
        return dimension;
      }

    public String getColumn()
      {
        return column;
      }

    public String getComparisons()
      {
        return comparisons;
      }

    public int getTopCount()
      {
        return topCount;
      }

    @Override
    public int describeContents()
      {
        return 0;
      }

    @Override
    public void writeToParcel(Parcel dest, int flags)
      {
        dest.writeString(dimension);
        dest.writeString(column);
        dest.writeString(comparisons);
        dest.writeInt(topCount);
      }

    @Override
    public String toString()
      {
        return column + " by " + dimension + (comparisons != null ? " " + comparisons.replace('\n', ' ') : "") + (topCount != 0 ? " top " + topCount : "");
      }
  }
