/*
 * Defines the output calls shared by the text, PCL and HTML report formatters and holds their
 * common state: the target writer, the column set, grid and left-margin settings, and which output
 * type the instance produces. A formatter writes into the StringWriter given to initBuffer,
 * typically one owned by FormaterBuffers, so clear() here also empties that shared buffer.
 * Subclasses render the abstract print calls in their own format.
 */
package talverix.android.apps.print;

import java.io.IOException;
import java.io.StringWriter;
import java.sql.SQLException;

public abstract class PrintFormater {

   /**
    * Line-ending constant; nothing in this class writes it.
    */
   public static final String  NEWLINE            = "\r\n";

   /**
    * Output types passed to the constructor and tested by isPCL() and isHTML().
    */
   public static final int     TEXT                = 0;
   public static final int     HTML                = 1;
   public static final int     PCL                 = 2;

   /**
    * Separator kinds passed to printLine.
    */
   public static final int     SEPARATOR_DIVIDER  = 0;
   public static final int     SEPARATOR_NORTH    = 1;
   public static final int     SEPARATOR_CENTER    = 2;
   public static final int     SEPARATOR_SOUTH    = 3;

   private int              m_type                = TEXT;
   /**
    * Set by clear() and never reset in this class; FormaterHolder.closeIfNeed reads it to skip
    * closing an emptied formatter.
    */
   private boolean             m_cleared            = false;
   protected StringWriter        m_writer;
   protected PrintColumn[]       m_columns;
   protected int[]               m_colsizes;
   protected boolean           m_grid;
   protected int              m_left_margin;

   public PrintFormater(int type) {
      super();
      m_type = type;
   }

   public void initBuffer(StringWriter sw) throws SQLException {
      m_writer = sw;
   }

   public void setColumns(PrintColumn[] cols) throws IOException {
      m_columns = cols;

      // Widths are copied before validation, so when a size of zero or less throws, the new
      // columns and sizes are already in place.
      m_colsizes = new int[m_columns.length];

      for (int i = 0; i < m_columns.length; i++) {
         m_colsizes[i] = m_columns[i].getSize();
      }
      for (int i = 0; i < cols.length; i++) {
         if (cols[i].getSize() <= 0) {
            throw new IOException("Column size can not be zero or negative at column " + cols[i].getName());
         }
      }

   }

   public void clear() {
      // Requires initBuffer to have been called first, since m_writer starts out null.
      StringBuffer b = m_writer.getBuffer();
      b.delete(0, b.length());
      m_cleared = true;
   }

   public boolean hasBeenCleared() {
      return m_cleared;
   }

   public boolean isPCL() {
      return m_type == PCL;
   }

   public boolean isHTML() {
      return m_type == HTML;
   }

   public void setGrid(boolean grid) {
      m_grid = grid;
   }

   public void setLeftMargin(int left_margin) {
      m_left_margin = left_margin;
   }

   abstract public void open(String title, String page_header);

   abstract public void close() throws SQLException;

   abstract public void print(String s) throws SQLException;

   abstract public void print(char c) throws SQLException;
   
   abstract public void println(String s) throws SQLException;

   abstract public void println(int align, String s) throws SQLException;

   abstract public void println(String left, String right) throws SQLException;

   abstract public void println(String[] left, String[] center, String[] right) throws SQLException;

   abstract public void println(int align, String[] lines) throws SQLException;

   abstract public void printLine(int type) throws SQLException;

   abstract public void printComand(String cmd);

   abstract public void printLogo(byte[] image_bin) throws IOException, SQLException;

   abstract public void printData(String[] row) throws SQLException;

   abstract public void printHead(String title) throws SQLException;

   abstract public void printFoot(String org, String page_title) throws SQLException;

   abstract public void printFoot_2(String org, String page_title) throws SQLException;

   abstract public void printTable(boolean[] isRight, String[][] table) throws SQLException;

}
