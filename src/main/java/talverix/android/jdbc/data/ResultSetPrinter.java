/*
 * Renders a JDBC ResultSet as a fixed-width text table with "+" and "-" separator lines and "|"
 * between cells. The constructor drives everything: it rewinds a scrollable cursor, calls
 * printTable to choose column widths and write the header and rows, then flushes and closes the
 * writer and rewinds again. Widths come from declared sizes capped at 20 for forward-only results,
 * or from the values of up to 200 sampled rows for scrollable ones. Values wider than their
 * column, or containing newlines, are cut by Cell into chunks printed on extra lines; toText and
 * printToStderr wrap this for string and stderr output.
 */
package talverix.android.jdbc.data;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.StringTokenizer;

/**
 * The Class ResultSetPrinter.
 */
public class ResultSetPrinter {
	
	/**
	 * The Class Cell.
	 */
	class Cell {

		/**
		 * Text still to be printed; takeChunk consumes it from the front and sets it to null once
		 * the last piece is taken.
		 */
		private String data;
		private boolean rightAlign;
		/**
		 * Every chunk is padded to this width; padding never shortens text, and chunks never
		 * exceed it.
		 */
		private int width;

		/**
		 * Instantiates a new cell.
		 * 
		 * @param data the data
		 * @param width the width
		 * @param rightAlign the right align
		 */
		public Cell(String data, int width, boolean rightAlign) {
			this.data = data;
			this.width = width;
			this.rightAlign = rightAlign;
		}

		/**
		 * Checks for data.
		 * 
		 * @return true, if successful
		 */
		public boolean hasData() {
			return data != null;
		}

		/**
		 * Take chunk.
		 * 
		 * @return the string
		 */
		public String takeChunk() {
			// Returns the next piece padded to width: up to the first newline if that lies within
			// width characters, otherwise the first width characters. A newline at the cut is
			// consumed, so it never starts the next line. Example with width 3 and "ab\ncdef": "ab
			// ", then "cde", then "f  ", after which data is null and later calls return blanks.
			String result = null;
			// Do we have any data left to output?
			if (data == null) {
				result = rightAlign ? padLeft("", width) : padRight("", width);
			} else {
				int carrReturnPos = 0;
				boolean foundCarrReturn = false;

				// A newline further in than width stays in data for a later call; one at exactly
				// index width still counts as found, so "abc\nd" with width 3 gives "abc" and
				// leaves "d".
				if ((carrReturnPos = data.indexOf('\n')) > width) {
					foundCarrReturn = false;
					carrReturnPos = width;
				} else if (carrReturnPos != -1) {
					foundCarrReturn = true;
				} else {
					foundCarrReturn = false;
					carrReturnPos = width;
				}

				// Are we not at the end of the String?
				if (carrReturnPos < data.length()) {
					// Reached only when text remains past the cut; a remainder that fits, such as
					// a value exactly width long with no newline, goes to the else branch and ends
					// in one call.
					result = data.substring(0, carrReturnPos);
					data = data.substring(carrReturnPos + (foundCarrReturn ? 1 : 0));
				} else {
					result = data;
					data = null;
				}

				result = rightAlign ? padLeft(result, width) : padRight(result, width);
			}

			return result;
		}
	}
	
	/**
	 * Rows printed by the latest printTable call; reset to 0 before its row loop.
	 */
	private int rowCount;
	/**
	 * Upper bound on every column width, applied after the label widening; zero or less turns it
	 * off.
	 */
	private int maxColumnWidth = 100;
	private PrintWriter writer;

	/**
	 * Instantiates a new result set printer.
	 * 
	 * @param writer the writer
	 * @param rs the rs
	 * 
	 * @throws SQLException the SQL exception
	 */
	public ResultSetPrinter(PrintWriter writer, ResultSet rs) throws SQLException {
		// A scrollable cursor is rewound before and after printing, so the caller's position is not kept.
		if (rs.getType() != ResultSet.TYPE_FORWARD_ONLY) {
			rs.beforeFirst();
		}
		this.writer = writer;
		printTable(rs, true);

		// PrintWriter swallows IOExceptions, so this flag, checked after a flush, is the only sign
		// that a write failed.
		if (writer.checkError()) {
			System.err.println("I/O ERROR in DBPrintResultSet");
		}

		writer.flush();
		// The caller's writer is closed here, so no more output can go to it after the constructor
		// returns.
		writer.close();
		if (rs.getType() != ResultSet.TYPE_FORWARD_ONLY) {
			// Rewinds again because printTable leaves the cursor after the last row.
			rs.beforeFirst();
		}
	}

	/**
	 * Prints the to stderr.
	 * 
	 * @param rs the rs
	 * 
	 * @throws SQLException the sQL exception
	 */
	public static void printToStderr(ResultSet rs) throws SQLException {

		String text = null;
		// A null result set prints a marker line instead of a table.
		if (rs == null) {
			System.err.println("<NULL ResultSet>");
		} else {
			try {
				// Printing line by line with println gives stderr the platform line separator,
				// whereas the table itself always ends lines with "\n".
				LineNumberReader reader =
					new LineNumberReader(new StringReader(toText(rs)), 8192);
				while ((text = reader.readLine()) != null) {
					System.err.println(text);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * To text.
	 * 
	 * @param rs the rs
	 * 
	 * @return the string
	 * 
	 * @throws SQLException the SQL exception
	 */
	public static String toText(ResultSet rs) throws SQLException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The constructor prints the whole table and closes the stream, so the bytes are complete
		// before they are read.
		new ResultSetPrinter(new PrintWriter(baos, true), rs);
		// Decoded with the platform default charset, the same one PrintWriter over an OutputStream
		// encodes with, so the text round-trips.
		return new String(baos.toByteArray());
	}

	/**
	 * Prints the table.
	 * 
	 * @param rs the rs
	 * @param printHeaders the print headers
	 * 
	 * @throws SQLException the SQL exception
	 */
	private void printTable(ResultSet rs, boolean printHeaders) throws SQLException {
		// Works in three passes: width estimates per column, then the header, then each row with
		// its wrapped continuation lines. The arrays are 0-based while JDBC column numbers start
		// at 1, hence i + 1 in every call.
		int i;
		ResultSetMetaData rsmd = rs.getMetaData();
		int columnCount = rsmd.getColumnCount();
		int[] labelLength = new int[columnCount];
		int[] maxValueLength = new int[columnCount];
		int[] width = new int[columnCount];
		int[] sqlType = new int[columnCount];
		Cell[] cells;

		// Initialise width array
		for (i = 0; i < columnCount; i++) {
			sqlType[i] = rsmd.getColumnType(i + 1);
			labelLength[i] = rsmd.getColumnName(i + 1).length();
			// Starts from the label length so the estimate is never narrower than the column name.
			maxValueLength[i] = labelLength[i];
			width[i] = 0;
			int displaySize;
            switch (sqlType[i]) {
                case Types.CLOB: case Types.NVARCHAR: case Types.LONGVARCHAR: case Types.VARCHAR: case Types.CHAR: case Types.NCHAR: case Types.LONGNVARCHAR:
                	displaySize = rsmd.getColumnDisplaySize(i + 1);
    				break;

                case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: case Types.BLOB:
                	// Binary columns print as the "[BINARY]" placeholder, so its length is their
                	// estimate.
                	displaySize = "[BINARY]".length();
    				break;

                case Types.TIMESTAMP:
                	// The length of this pattern, 21 characters, is the timestamp estimate.
                	displaySize = "yyyy-MM-dd HH:mm:ss.S".length();
    				break;

                case Types.SMALLINT:
                	displaySize = 6;
    				break;

                case Types.INTEGER:
                	displaySize = 10;
    				break;

                case Types.BIGINT: case Types.NUMERIC: case Types.DECIMAL: case Types.FLOAT: case Types.DOUBLE:
                	displaySize = 12;
    				break;

                default:
                	displaySize = rsmd.getColumnDisplaySize(i + 1);
    		}
    
            if (displaySize > maxValueLength[i]) {
                maxValueLength[i] = displaySize;
            }
        }

		//get the max column display width
		if (rs.getType() == ResultSet.TYPE_FORWARD_ONLY) {
			for (i = 0; i < columnCount; i++) {
				// A forward-only cursor cannot be sampled and rewound, so the label and type
				// estimate is used, capped at 20; a VARCHAR with display size 255 gets width 20
				// and longer values wrap.
				width[i] = maxValueLength[i];
				if(width[i] > 20) {
					width[i] = 20;
				}
			}
		}
		else {
			String str;
			int limit = 200;
	        // rs.next() runs before the counter check, so at most 200 rows are measured but the
	        // cursor moves once more on the 201st; the rewind below undoes that. Widths here start
	        // from 0 and ignore the type estimates.
	        while (rs.next() && limit-- > 0) {
	    		for (i = 0; i < columnCount; i++) {
	    			switch (sqlType[i]) {
	    				case Types.CLOB:
	    				case Types.NVARCHAR:
	    				case Types.LONGNVARCHAR:
	    				case Types.CHAR:
	        				str = rs.getString(i + 1);
	        				break;
	    				case Types.NCHAR:
	        				str = rs.getString(i + 1);
	        				break;
	    				case Types.VARCHAR:
	        				str = rs.getString(i + 1);
	        				break;
	    				case Types.BLOB:
	    					str = "[BINARY]";
	        				break;
	    				case Types.BINARY:
	    				case Types.VARBINARY:
	    				case Types.LONGVARBINARY:
	    					
	    					str = "[BINARY]";
	        				break;
	    				case Types.OTHER:
	    				case Types.JAVA_OBJECT:
	    				case Types.STRUCT:
	    				case Types.REF:
	    					// These types add nothing to the sample, so their width comes from the
	    					// label alone.
	    					str = null;
	    					break;
	        			default:
	    					str = rs.getString(i + 1);
	            }
	
	            if (str != null) {
	    	        // Each line of a multi-line value is measured separately, matching where
	    	        // takeChunk breaks.
	    	        if(str.indexOf('\n') != -1) {
	    	        	StringTokenizer st = new StringTokenizer(str, "\n");
	    	        	while(st.hasMoreTokens()) {
	    	        		str = st.nextToken();
		                	if (str.length() > width[i]) {
		                    	width[i] = str.length();
		                	}
	    	        	}
			        }
			        else {
		    			if (str.length() > width[i]) {
		                	width[i] = str.length();
		            	}
	    	        }
	            }
	        }
	    }

	    // Rewinds so the row loop below starts again from the first row.
	    rs.beforeFirst();
		}

    // Widen to the label and limit to the maximum column width
    for (i = 0; i < columnCount; i++) {
    	// Every column is widened to at least its name's length before the cap is applied.
    	if(labelLength[i] > width[i]) {
    		width[i] = labelLength[i];
    	}
    	
    	if(maxColumnWidth > 0 && width[i] > maxColumnWidth) {
    		width[i] = maxColumnWidth;
    	}
    }

    // Print the label row
    if(printHeaders) {
    	printSeparator(width);

	    writer.print("|");
	    for (i = 0; i < rsmd.getColumnCount(); i++) {
	        if (i > 0) {
	            writer.print("|");
	        }
	        writer.print( padRight(rsmd.getColumnName(i+1), width[i]));
	    }
	
	    writer.print("|");
	    
	    writer.print("\n");
	    
	    printSeparator(width);
	}


    // A fresh cells array is reused for every row; each row overwrites all columnCount entries
    // before the continuation loop reads them.
    rowCount = 0;
	cells = new Cell[columnCount];

	boolean printFooter = false;
	while (rs.next()) {
		rowCount++;
		String str;
		
	    // The outer border bars appear only together with headers.
	    if(printHeaders) {
	    	writer.print("|");
	    }
	    for (i = 0; i < rsmd.getColumnCount(); i++) {
	        if (i > 0) {
	            writer.print("|");
	        }
	
	        // Fetch the data value from the column as in input
	        switch (sqlType[i]) {
            	case Types.TINYINT:
            	case Types.INTEGER:
            	case Types.SMALLINT:
					str = rs.getString(i + 1);
					break;

            	case Types.BIGINT:
					str = rs.getString(i + 1);
					break;

            	case Types.DECIMAL:
                case Types.NUMERIC:
					str = rs.getString(i + 1);
					break;

				case Types.DOUBLE:
				case Types.FLOAT:
				case Types.REAL:
					str = rs.getString(i + 1);
					break;

            	case Types.CLOB:
                case Types.NVARCHAR:
                case Types.NCHAR:
                case Types.VARCHAR:
				case Types.LONGNVARCHAR:
				case Types.LONGVARCHAR:
					// Trimmed, with null turned into "", and tabs and carriage returns replaced by
					// spaces so a cell keeps its width; newlines stay for takeChunk to break on.
					str = trimOrEmpty(rs.getString(i + 1));

					str = replaceCarriageReturns(replaceTabs(str));
					break;

            	case Types.CHAR:
					str = replaceCarriageReturns(replaceTabs(trimOrEmpty(rs.getString(i + 1))));
					break;

            	case Types.DATE:
 					str = valueToString(rs.getDate(i + 1));
					break;

				case Types.TIME:
 					str = valueToString(rs.getTime(i + 1));
					break;

                case Types.TIMESTAMP:
 					str = valueToString(rs.getTimestamp(i + 1));
					break;
					
            	case Types.BLOB:
					str = "[BINARY]";
					break;

            	case Types.BINARY:
                case Types.VARBINARY:
                case Types.LONGVARBINARY:
					str = "[BINARY]";
					break;

            	case Types.JAVA_OBJECT:
            	case Types.OTHER:
            	case Types.STRUCT:
            	case Types.REF:
            		// String.valueOf turns a null object into "null"; the wasNull check below
            		// turns that back into an empty cell.
            		str = trimOrEmpty(String.valueOf(rs.getObject(i + 1)));
					break;

            	default:
            		str = replaceCarriageReturns(replaceTabs(trimOrEmpty(rs.getString(i + 1))));
        	}

            // Binary columns are never read, so wasNull would still describe the previously read
            // column; the placeholder is therefore exempt from the null check.
            if(str == null || (!"[BINARY]".equals(str) && rs.wasNull())) {
                str = "";
            }
			
            // Only values that fit are right-aligned, and only for the listed numeric types;
            // TINYINT and REAL stay left-aligned, and an overflowing value is left-aligned and
            // wrapped.
            if (str.length() <= width[i]) {
                //create a Cell
            	switch (sqlType[i]) {
					case Types.BIGINT:
					case Types.DECIMAL:
					case Types.FLOAT:
					case Types.INTEGER:
					case Types.NUMERIC:
					case Types.SMALLINT:
					case Types.DOUBLE:
						cells[i] = new Cell(str, width[i], true);
						writer.print(cells[i].takeChunk());
						break;
					default:
						cells[i] = new Cell(str, width[i], false);
						writer.print(cells[i].takeChunk());
						break;
				}
            }
            else {
                cells[i] = new Cell(str, width[i], false);
                writer.print(cells[i].takeChunk());
            }
        }
    
        if(printHeaders) {
	        writer.print("|");
    	}
    	writer.print("\n");

        // Print subsequent lines of multi-line entries
        while (hasPendingLines(cells)) {
            if(printHeaders) {
    		    writer.print("|");
    		}
            // On continuation lines a finished column prints blank padding so later columns stay
            // aligned; the loop ends once every cell's data is null.
            for (int k = 0; k < cells.length; k++) {
                if (k > 0) {
            		writer.print("|");
                }

                if (cells[k].hasData()) {
                	writer.print(cells[k].takeChunk());
                } else {
            		writer.print(padRight("", width[k]));
                }
            }

            if(printHeaders) {
	            writer.print("|");
	        }
	        writer.print("\n");
        }
        printFooter = true;
    }

    // The closing separator appears only after at least one row; an empty result ends with the
    // separator under the labels.
    if(printHeaders && printFooter) {
    	printSeparator(width);
    }
    
    writer.flush();
	}

	/**
	 * Prints the separator.
	 * 
	 * @param width the width
	 */
	private void printSeparator(int[] width) {
		// Example: widths {2, 3} print "+--+---+" followed by "\n".
		int j;
		
    	writer.print("+");
	    for (int k= 0; k < width.length; k++) {
	        if (k > 0) {
	            writer.print("+");
	        }
	
	        for (j= 0; j < width[k]; j++) {
	            writer.print("-");
	        }
	    }
	    writer.print("+\n");

	}
	
	/**
	 * Checks for pending lines.
	 * 
	 * @param cells the cells
	 * 
	 * @return true, if successful
	 */
	private boolean hasPendingLines(Cell[] cells) {
		// True while any cell still holds text; with zero columns it returns false at once.
		for (int i = 0; i < cells.length; i++) {
			if (cells[i].hasData()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Pad left.
	 * 
	 * @param str the str
	 * @param len the len
	 * 
	 * @return the string
	 */
	private String padLeft(String str, int len) {
		// Strings at or beyond len come back unchanged; padLeft("42", 5) gives "   42".
		str = str != null ? str : "";
		int i = len - str.length();
		if (i > 0) {
			StringBuilder sb = new StringBuilder();
			while (i-- > 0) {
				sb.append(" ");
			}
			str = sb.append(str).toString();
		}
		return str;
	}

	/**
	 * Pad right.
	 * 
	 * @param str the str
	 * @param len the len
	 * 
	 * @return the string
	 */
	private String padRight(String str, int len) {
		// Same as padLeft but appends the spaces; padRight("ab", 4) gives "ab  ".
		str = str != null ? str : "";

		int i = len - str.length();
		if (i > 0) {
			StringBuilder sb = new StringBuilder(str);
			while (i-- > 0) {
			    sb.append(" ");
	        }
			str = sb.toString();
		}

		return str;
	}

	public String replaceCarriageReturns(String str) {
		// Carriage returns become spaces rather than being removed, so a "\r\n" ending leaves a
		// trailing space before the break.
		return str.replace('\r', ' ');
	}
	
	public String replaceTabs(String str) {
		return str.replace('\t', ' ');
	}
	
	public String valueToString(Object obj) {
		// Null gives an empty string; otherwise the value's toString, trimmed.
		return obj != null ? obj.toString().trim() : "";
	}

	public String trimOrEmpty(String str) {
		// Null becomes an empty string, so callers can chain the replace methods without a null
		// check.
		return str != null ? str.trim() : "";
	}
	
}
