/*
 * Applies one data change, received as an XML request, to an in-memory result set. The constructor
 * picks the root element by scanning the raw text. It then runs a SAX parse whose handlers map
 * each element path to a numeric id through elementPaths and collect the SQL text, bound values,
 * table, column names and key columns. applyToResultSet must be called only after that parse. For
 * executeSQL it tokenizes the collected UPDATE, INSERT or DELETE statement, while queued row
 * writes are replayed from the collected names and values; both paths end by rewinding the cursor
 * and clearing row state.
 */
package talverix.android.soap.parsers;

import talverix.android.font.StringUtils;
import talverix.android.errors.DbException;
import talverix.android.jdbc.memory.DBMemoryResultSet;
import talverix.android.log.LogUtils2;
import talverix.android.soap.SoapInvoker;
import talverix.android.soap.parsers.deserializers.AbstractDeserializer;

import java.io.IOException;
import java.io.StringReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ExecuteSqlParser extends BaseSoapParser
{

	/**
	 * Order matters to rootOf, which returns the first of these names found in the request text.
	 */
	private static final String[] ROW_OPERATIONS = { "executeInsert", "executeUpdate", "executeDelete" };
	/**
	 * Maps every accepted element path to an id that says what endElement does with it; several
	 * container paths share an id because only their items carry data. A path absent from this map
	 * is reported as unexpected by both handlers.
	 */
	static HashMap elementPaths = new HashMap ();

	static
	{
		elementPaths.put ("/executeSQL", new Integer (1));
		elementPaths.put ("/executeSQL/database", new Integer (2));
		elementPaths.put ("/executeSQL/sqlstmt", new Integer (3));
		elementPaths.put ("/executeSQL/sqltype", new Integer (4));
		elementPaths.put ("/executeSQL/sqltype/item", new Integer (5));
		elementPaths.put ("/executeSQL/sqldata", new Integer (6));
		elementPaths.put ("/executeSQL/sqldata/item", new Integer (7));
		elementPaths.put ("/executeSQL/gzip", new Integer (9));
		// The queued writes of SoapServerClient: database, table, dd_name/dd_type/dd_data and
		// pk_name/pk_type/pk_data arrays.
		for (String op : ROW_OPERATIONS)
		{
			elementPaths.put ("/" + op, new Integer (1));
			elementPaths.put ("/" + op + "/database", new Integer (2));
			// Ids 10 to 13 exist only for row writes: table name, data column names, key column
			// names and key values. The dd_data items reuse id 7, so their values land in the same
			// list as sqldata items and line up by index with the dd_name columns.
			elementPaths.put ("/" + op + "/table", new Integer (10));
			elementPaths.put ("/" + op + "/dd_name", new Integer (6));
			elementPaths.put ("/" + op + "/dd_name/item", new Integer (11));
			elementPaths.put ("/" + op + "/dd_type", new Integer (4));
			elementPaths.put ("/" + op + "/dd_type/item", new Integer (5));
			elementPaths.put ("/" + op + "/dd_data", new Integer (6));
			elementPaths.put ("/" + op + "/dd_data/item", new Integer (7));
			elementPaths.put ("/" + op + "/pk_name", new Integer (6));
			elementPaths.put ("/" + op + "/pk_name/item", new Integer (12));
			elementPaths.put ("/" + op + "/pk_type", new Integer (4));
			elementPaths.put ("/" + op + "/pk_type/item", new Integer (5));
			elementPaths.put ("/" + op + "/pk_data", new Integer (6));
			elementPaths.put ("/" + op + "/pk_data/item", new Integer (13));
		}
	}

	// the operation of a queued row write, or null for executeSQL
	private String operation;
	/**
	 * Only used in the not-found message of applyRowOperation.
	 */
	private String table;
	/**
	 * Filled from pk_name and pk_data items; entry i of keyColumns pairs with entry i of keyValues
	 * in the hasRow lookup.
	 */
	private ArrayList keyColumns = new ArrayList ();
	private ArrayList keyValues = new ArrayList ();

	/**
	 * Detects the operation from the raw text before parsing, because the base constructor needs
	 * the root tag. A name matches only when preceded by a namespace colon or by '<' and followed
	 * by a space, e.g. '<ns:executeDelete xmlns:ns=...>' yields executeDelete; with no match the
	 * root is executeSQL.
	 */
	private static String rootOf (String aPdu)
	{
		for (String op : ROW_OPERATIONS)
		{
			if (aPdu.indexOf (":" + op + " ") != -1 || aPdu.indexOf ("<" + op + " ") != -1)
			{
				return op;
			}
		}
		return "executeSQL";
	}

	/**
	 * Text of the sqlstmt element, set at its end tag; only executeSQL requests fill it.
	 */
	private String statement;
	/**
	 * Deserialized values in document order, from sqldata or dd_data items; index i belongs to
	 * columns entry i.
	 */
	private ArrayList values = new ArrayList ();

	/**
	 * For row writes these come from dd_name items; for executeSQL, applyToResultSet appends the
	 * names it reads from the statement.
	 */
	private ArrayList columns = new ArrayList ();

	public ExecuteSqlParser (SoapInvoker aSoapInvoker, String aPdu) throws IOException, ParserConfigurationException, SAXException
	{
		super (aSoapInvoker, rootOf (aPdu));
		// A null operation routes applyToResultSet to the SQL statement path.
		operation = "executeSQL".equals (rootTag) ? null : rootTag;

		if (SoapInvoker.isDebug())
		LogUtils2.logDebug (this, "init", "Parsing\n" + aPdu);

		// create SAXParser
		SAXParserFactory factory = SAXParserFactory.newInstance ();
		// External entities and external DTD loading are switched off so the parse reads only the
		// given text.
		factory.setNamespaceAware (true);
		factory.setFeature ("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature ("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature ("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		SAXParser parser = factory.newSAXParser ();

		// parse file
		parser.parse (new InputSource (new StringReader (aPdu)), this);

		if (SoapInvoker.isDebug())
		LogUtils2.logDebug (this, "init", "stmt=[" + statement + "] data=" + values);
	}

	public void applyToResultSet (DBMemoryResultSet aRs) throws SQLException
	{
		int t;
		if (operation != null)
		{
			applyRowOperation (aRs);
			return;
		}
		// Delimiters are returned as tokens so that ',', '=', '(' and ')' can be matched one by
		// one, and nextNonWhitespaceToken skips the whitespace ones. A statement with no tokens
		// changes nothing and only resets the cursor below.
		StringTokenizer tokens = new StringTokenizer (statement, " \t\n\r,=()", true);
		if (tokens.hasMoreTokens ())
		{
			String s = StringUtils.nextNonWhitespaceToken (tokens);
			if (s.equalsIgnoreCase ("UPDATE"))
			{
				s = StringUtils.nextNonWhitespaceToken (tokens);
				String tableName = s;
				StringUtils.expectToken (tokens, "SET");
				// Reads 'col = ?' pairs while each is followed by a comma; the first token that is
				// not a comma ends the SET list and is discarded.
				while (true)
				{
					s = StringUtils.nextNonWhitespaceToken (tokens);
					columns.add (s);
					StringUtils.expectToken (tokens, "=");
					StringUtils.expectToken (tokens, "?");
					s = StringUtils.nextNonWhitespaceToken (tokens);
					if (!s.equals (","))
					{
						break;
					}
				}
				// The WHERE column is appended last, so for 'UPDATE t SET a = ?, b = ? WHERE k =
				// ?' columns is [a, b, k] and the third value is the key.
				s = StringUtils.nextNonWhitespaceToken (tokens);
				columns.add (s);
				StringUtils.expectToken (tokens, "=");
				StringUtils.expectToken (tokens, "?");

				// Each column, key included, needs exactly one value from sqldata.
				if (columns.size () != values.size ())
				{
					throw new DbException ("Columns for update " + columns + " not match number of values in statement " + values);
				}

				String keyCol = (String) columns.get (columns.size () - 1);
				Object keyVal = values.get (columns.size () - 1);
				// No cursor move happens between this check and the writes below.
				if (!aRs.hasRow (new String[] { keyCol }, new Object[] { keyVal }))
				{
					throw new DbException ("No row to UPDATE " + tableName + " found for key column '" + keyCol + "' = '" + keyVal + "'");
				}

				// Stops before the last entry so the key column is only looked up, never written:
				// with values [1, 2, 7] this writes a=1 and b=2.
				for (t = 0; t < columns.size () - 1; t++)
				{
					LogUtils2.logDebug (this, "updateResultSet", "UPDATE " + tableName + " ROW " + aRs.getRow () + " SET " + (String) columns.get (t) + "=" + values.get (t));
					aRs.updateObject ((String) columns.get (t), values.get (t));
				}
			} else if (s.equalsIgnoreCase ("INSERT"))
			{
				StringUtils.expectToken (tokens, "INTO");
				s = StringUtils.nextNonWhitespaceToken (tokens);
				String tableName = s;

				// Only the column list is read; the VALUES part of the statement is never
				// tokenized, and values come from sqldata in the same order.
				StringUtils.expectToken (tokens, "(");
				while (tokens.hasMoreTokens ())
				{
					s = StringUtils.nextNonWhitespaceToken (tokens);
					if (s.equals (")"))
					{
						break;
					} else if (!s.equals (","))
					{
						columns.add (s);
					}
				}

				aRs.moveToInsertRow ();
				// Pairs column t with value t for every listed column; "(a, b, c)" writes a, b and
				// c.
				for (t = 0; t < columns.size (); t++)
				{
					LogUtils2.logDebug (this, "updateResultSet", "INSERT INTO " + tableName + " ROW " + aRs.getRow () + " SET " + (String) columns.get (t) + "=" + values.get (t));
					aRs.updateObject ((String) columns.get (t), values.get (t));
				}
				aRs.insertRow ();
				aRs.initFormats ();
			} else if (s.equalsIgnoreCase ("DELETE"))
			{
				StringUtils.expectToken (tokens, "FROM");
				s = StringUtils.nextNonWhitespaceToken (tokens);
				String tableName = s;

				StringUtils.expectToken (tokens, "WHERE");
				s = StringUtils.nextNonWhitespaceToken (tokens);
				String keyCol = s;

				StringUtils.expectToken (tokens, "=");
				// The key value is the literal token text after '=', not a bound value, so values
				// is not consulted for DELETE; 'WHERE id = 42' looks up the string "42".
				s = StringUtils.nextNonWhitespaceToken (tokens);
				String keyVal = s;

				if (!aRs.hasRow (new String[] { keyCol }, new Object[] { keyVal }))
				{
					throw new DbException ("No row to DELETE FROM " + tableName + " found for key column " + keyCol + " = " + keyVal);
				}

				LogUtils2.logDebug (this, "updateResultSet", "DELETE FROM " + tableName + " ROW " + keyCol + "=" + keyVal);
				aRs.deleteRow ();
			} else
			{
				throw new DbException ("Unsupported operation " + s);
			}
		}
		// Reached after any supported statement; an unsupported one throws before this reset.
		aRs.beforeFirst ();
		aRs.clearRowState ();
	}

	/**
	 * Replays a queued executeInsert, executeUpdate or executeDelete: the row is found by its key
	 * columns and values, the data columns are written.
	 */
	private void applyRowOperation (DBMemoryResultSet aRs) throws SQLException
	{
		String[] keys = (String[]) keyColumns.toArray (new String[keyColumns.size ()]);
		// Inserts ignore the key lists; all data columns go into a new row.
		if (operation.equals ("executeInsert"))
		{
			aRs.moveToInsertRow ();
			for (int t = 0; t < columns.size (); t++)
			{
				aRs.updateObject ((String) columns.get (t), values.get (t));
			}
			aRs.insertRow ();
			aRs.initFormats ();
		} else
		{
			// Updates and deletes need a row matching every key column; all key pairs are passed
			// to hasRow at once.
			if (!aRs.hasRow (keys, keyValues.toArray ()))
			{
				throw new DbException ("No row of " + table + " found for " + keyColumns + " = " + keyValues);
			}
			if (operation.equals ("executeDelete"))
			{
				aRs.deleteRow ();
			} else
			{
				// Unlike the SQL UPDATE path, every data column is written, since keys are held in
				// separate lists.
				for (int t = 0; t < columns.size (); t++)
				{
					aRs.updateObject ((String) columns.get (t), values.get (t));
				}
			}
		}
		aRs.beforeFirst ();
		aRs.clearRowState ();
	}

	@Override
	public void startElement (String aNamespaceUri, String aLocalName, String aFullName, Attributes aAttributes) throws SAXException
	{
		super.startElement (aNamespaceUri, aLocalName, aFullName, aAttributes);

		if (handleErrorStart (aLocalName))
		{
			return;
		}

		// currentPath comes from the base class; when it is null neither the path check nor
		// clearText runs.
		if (currentPath != null)
		{
			// Start tags only validate the path: every known id falls through to clearText, so the
			// text buffer starts empty for this element's content.
			Integer pid = (Integer) elementPaths.get (currentPath);
			if (pid != null)
			{
				switch (pid.intValue ())
				{
				case 1:
					break;
				case 2:
					break;
				case 3:
					break;
				case 4:
					break;
				case 5:
					break;
				case 6:
					break;
				case 7:
					break;
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
					break;

				// Reached only for an id in elementPaths that has no case here.
				default:
					reportUnhandledStart ();
					break;
				}
			} else
			{
				reportUnexpectedStart ();
			}

			clearText ();
		}
	}

	@Override
	public void endElement (String aNamespaceUri, String aLocalName, String aFullName) throws SAXException
	{
		super.endElement (aNamespaceUri, aLocalName, aFullName);

		if (handleErrorEnd (aLocalName))
		{
			return;
		}

		if (currentPath != null)
		{
			Integer pid = (Integer) elementPaths.get (currentPath);
			if (pid != null)
			{
				switch (pid.intValue ())
				{
				case 1:
					break;
				case 2:
					break;
				case 3:
					statement = getText ();
					break;
				case 4:
					break;
				case 5:
					break;
				case 6:
					break;
				case 7:
					// Converted from the element text with getTypeName() through
					// AbstractDeserializer before storing.
					values.add (AbstractDeserializer.deserializeValue (getTypeName (), getText ()));
					break;
				case 9:
					break;
				case 10:
					table = getText ();
					break;
				case 11:
					columns.add (getText ());
					break;
				case 12:
					keyColumns.add (getText ());
					break;
				case 13:
					keyValues.add (AbstractDeserializer.deserializeValue (getTypeName (), getText ()));
					break;

				default:
					reportUnhandledEnd ();
					break;
				}
			} else
			{
				reportUnexpectedEnd ();
			}

			clearText ();
		}
	}
}
