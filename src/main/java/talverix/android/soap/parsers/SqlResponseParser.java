/*
 * Parses an XML SQL response with SAX into in-memory result sets, together with their column
 * metadata, form layout and table info. Each element's full path is looked up in tagsByPath to get
 * a ResponseTag. startElement builds structures from attributes (columns, headers, form parts, row
 * arrays), and endElement fills them from element text, so metadata has to close before any row is
 * converted. A ResultSetBuilder collects one result's columns, rows, totals, links and texts and
 * turns them into a DBMemoryResultSet, and each form sqltable gets its own builder, stacked on
 * resultSetStack. A root flagged gzip carries Base64 gzip data, which endElement unpacks to a temp
 * file that the constructor then parses a second time.
 */
package talverix.android.soap.parsers;

import talverix.android.font.Base64Codec;
import talverix.android.errors.DbException;
import talverix.android.errors.SqlStateException;
import talverix.android.jdbc.data.BlobRef;
import talverix.android.jdbc.data.ColumnMetadata;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.jdbc.data.LegendEntry;
import talverix.android.jdbc.data.ResultSetHeaderInfo;
import talverix.android.jdbc.memory.DBMemoryResultSet;
import talverix.android.jdbc.sqlite.TableSync;
import talverix.android.log.LogUtils2;
import talverix.android.market.R;
import talverix.android.soap.SoapInvoker;
import talverix.android.soap.SoapResponse;
import talverix.android.soap.parsers.deserializers.AbstractDeserializer;
import talverix.android.soap.parsers.objects.ClickableItem;
import talverix.android.soap.parsers.objects.DbCheckRule;
import talverix.android.soap.parsers.objects.ForeignKeyInfo;
import talverix.android.soap.parsers.objects.SoapObjectItem;
import talverix.android.soap.parsers.objects.TableInfo;
import talverix.android.soap.parsers.objects.query.ChoiceItem;
import talverix.android.soap.parsers.objects.definition.Column;
import talverix.android.soap.parsers.objects.definition.ColumnList;
import talverix.android.soap.parsers.objects.definition.ObjectDefinition;
import talverix.android.soap.parsers.objects.definition.Option;
import talverix.android.soap.parsers.objects.definition.Parameter;
import talverix.android.soap.parsers.objects.definition.Tab;
import talverix.android.util.file.FileUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Stack;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * currentPath, attributes, soapFault, soapContext and the text helpers (getText, clearText,
 * pushText, popText) are inherited from BaseSoapParser, whose startElement and endElement run
 * first so that these are current for each element.
 */
public class SqlResponseParser extends BaseSoapParser {
	/**
	 * Maps each full element path to its ResponseTag, so a lookup matches only the exact path; any
	 * other path gives null and is handled by the unknown-element branches.
	 */
	static HashMap tagsByPath;

	static {
		// Fills the lookup once per class load from every enum constant, keyed by its path.
		tagsByPath=new HashMap();
		ResponseTag[] tags=ResponseTag.values();
		for (int i=0; i<tags.length; i++) {
			tagsByPath.put(tags[i].path, tags[i]);
		}
	}

	/**
	 * Each constant is one supported element, identified by its whole path from the root, so a
	 * local name such as sqltable or column means a different tag at a different depth.
	 */
	public enum ResponseTag {
		TAG_SQLRESPONSE                  ("/sqlresponse"),
		TAG_SQLRESPONSE_GFXTYPE          ("/sqlresponse/gfxtype"),
		TAG_SQLRESPONSE_VIEWTYPE         ("/sqlresponse/viewtype"),
		TAG_SQLRESPONSE_VIEWMODE         ("/sqlresponse/viewmode"),
		TAG_SQLRESPONSE_ATTRIBUTES       ("/sqlresponse/attributes"),
		TAG_SQLRESPONSE_ATTRIBUTES_GFXX  ("/sqlresponse/attributes/ch_gfxx"),
		TAG_SQLRESPONSE_ATTRIBUTES_GFXI  ("/sqlresponse/attributes/ch_gfxi"),
		TAG_SQLRESPONSE_ATTRIBUTES_LBLY  ("/sqlresponse/attributes/ch_lbly"),
		TAG_SQLRESPONSE_SQLINFO          ("/sqlresponse/sqlinfo"),
		TAG_SQLRESPONSE_SQLINFO_STDOUT   ("/sqlresponse/sqlinfo/stdout"),
		TAG_SQLRESPONSE_SQLINFO_STDERR   ("/sqlresponse/sqlinfo/stderr"), 
		TAG_SQLRESPONSE_SQLINFO_SQLSTMT  ("/sqlresponse/sqlinfo/sqlstmt"),
		TAG_SQLRESPONSE_SQLINFO_SQLSORT  ("/sqlresponse/sqlinfo/sqlsort"),
		TAG_SQLRESPONSE_SQLINFO_SQLTYPE  ("/sqlresponse/sqlinfo/sqltype"),
		TAG_SQLRESPONSE_SQLINFO_SQLUSER  ("/sqlresponse/sqlinfo/sqluser"),
		TAG_SQLRESPONSE_SQLINFO_SQLLANG  ("/sqlresponse/sqlinfo/sqllang"),
		TAG_SQLRESPONSE_SQLINFO_SQLDBMS  ("/sqlresponse/sqlinfo/sqldbms"),
		TAG_SQLRESPONSE_SQLINFO_SQLENGINE("/sqlresponse/sqlinfo/sqlengine"),
		TAG_SQLRESPONSE_SQLINFO_SQLTIME  ("/sqlresponse/sqlinfo/sqltime"),
		TAG_SQLRESPONSE_SQLINFO_SQLCOUNT ("/sqlresponse/sqlinfo/sqlcount"),
		TAG_SQLRESPONSE_SQLINFO_SQLSERIAL("/sqlresponse/sqlinfo/sqlserial"),
		TAG_SQLRESPONSE_SQLINFO_SQLMAXROWS("/sqlresponse/sqlinfo/sqlmaxrows"), 
		TAG_SQLRESPONSE_SQLINFO_SQLTABLES("/sqlresponse/sqlinfo/sqltables"), 
		TAG_SQLRESPONSE_SQLINFO_SQLTABLE ("/sqlresponse/sqlinfo/sqltables/sqltable"), 
		TAG_SQLRESPONSE_SQLINFO_SQLCHECK ("/sqlresponse/sqlinfo/sqltables/sqltable/sqlcheck"), 
		TAG_SQLRESPONSE_SQLINFO_FOREIGNKEY ("/sqlresponse/sqlinfo/sqltables/sqltable/foreignkey"), 
		TAG_SQLRESPONSE_HEADERS                  ("/sqlresponse/headers"),
		TAG_SQLRESPONSE_HEADERS_HEADER           ("/sqlresponse/headers/header"),
		TAG_SQLRESPONSE_METADATA                 ("/sqlresponse/metadata"),
		TAG_SQLRESPONSE_METADATA_COLUMN          ("/sqlresponse/metadata/column"),
		TAG_SQLRESPONSE_METADATA_COLUMN_STYLE    ("/sqlresponse/metadata/column/style"),
		TAG_SQLRESPONSE_METADATA_COLUMN_CHOICE   ("/sqlresponse/metadata/column/choice"),
		TAG_SQLRESPONSE_FORM                     ("/sqlresponse/form"),
		TAG_SQLRESPONSE_FORM_TABS                ("/sqlresponse/form/tabs"),
		TAG_SQLRESPONSE_FORM_TABS_TAB            ("/sqlresponse/form/tabs/tab"),
		TAG_SQLRESPONSE_FORM_BUTTONS             ("/sqlresponse/form/buttons"),
		TAG_SQLRESPONSE_FORM_BUTTONS_BUTTON      ("/sqlresponse/form/buttons/button"),
		TAG_SQLRESPONSE_FORM_BUTTONS_BUTTON_INPUT("/sqlresponse/form/buttons/button/input"),
		TAG_SQLRESPONSE_FORM_LAYOUT              ("/sqlresponse/form/layout"),
		TAG_SQLRESPONSE_FORM_LAYOUT_BOX          ("/sqlresponse/form/layout/box"),
		TAG_SQLRESPONSE_FORM_LAYOUT_BOX_FORMDATA ("/sqlresponse/form/layout/box/formdata"),
		TAG_SQLRESPONSE_FORM_LAYOUT_BOX_FORMDATA_FIELD("/sqlresponse/form/layout/box/formdata/field"),
		TAG_SQLRESPONSE_FORM_LAYOUT_BOX_SQLTABLE ("/sqlresponse/form/layout/box/sqltable"),
		TAG_SQLRESPONSE_FORM_LAYOUT_ICONS        ("/sqlresponse/form/layout/icons"),
		TAG_SQLRESPONSE_FORM_LAYOUT_ICONS_ICON   ("/sqlresponse/form/layout/icons/icon"),
		TAG_SQLRESPONSE_ROWSET                   ("/sqlresponse/rowset"),
		TAG_SQLRESPONSE_ROWSET_R                 ("/sqlresponse/rowset/r"),
		TAG_SQLRESPONSE_ROWSET_R_C               ("/sqlresponse/rowset/r/c"),
		TAG_SQLRESPONSE_ROWSET_R_C_ITEM          ("/sqlresponse/rowset/r/c/item"),
		TAG_SQLRESPONSE_ROWSET_R_C_KEY           ("/sqlresponse/rowset/r/c/key"),
		TAG_SQLRESPONSE_ROWSET_R_C_VALUE         ("/sqlresponse/rowset/r/c/value"),
		TAG_SQLRESPONSE_ROWSET_R_C_LINKS         ("/sqlresponse/rowset/r/c/links"),
		TAG_SQLRESPONSE_ROWSET_R_C_LINKS_LINK    ("/sqlresponse/rowset/r/c/links/link");

		/**
		 * Absolute slash-separated path of the element, used as the key in tagsByPath.
		 */
		private String path;

		ResponseTag(String path) {
			this.path=path;
		}
	}

	/**
	 * Collects everything needed for one result set while its elements stream by; a new one is
	 * created for the main response and for each nested form sqltable, and createResultSet turns
	 * it into a DBMemoryResultSet at the end.
	 */
	class ResultSetBuilder {
		private ArrayList headers;
		private ColumnMetadata metadata;
		private String typeName;
		private ArrayList rows;
		/**
		 * Counts every row element processed, including rows handed to a callback rather than
		 * stored, and is the key for totals and columnTexts.
		 */
		private int rowIndex;
		/**
		 * Row index to Boolean.TRUE for rows flagged istotal or sum; convertRow skips conversion
		 * errors on these rows.
		 */
		private HashMap totals;
		/**
		 * Stored-row position to the per-column link arrays of that row; only rows that had links
		 * get an entry.
		 */
		private HashMap rowLinks;
		/**
		 * Row index to an array of per-column texts, currently the icon names of cells in form
		 * responses.
		 */
		private HashMap columnTexts;
		/**
		 * One attribute map per metadata column, in order; styles and choices hold one slot per
		 * entry at the same index.
		 */
		private ArrayList columns;
		private ArrayList choices;
		private ArrayList styles;

		public ResultSetBuilder(String typeName) {
			this.typeName=typeName;
			rows=new ArrayList();
			rowIndex=0;
			totals=new HashMap();
			rowLinks=new HashMap();
			columnTexts=new HashMap();
			columns=new ArrayList();
			choices=new ArrayList();
			styles=new ArrayList();
		}

		/**
		 * Writes into the enclosing parser's icons map rather than a per-builder one, so icons
		 * from any builder reach every result set created afterward.
		 */
		public void putIcon(String key, byte[] value) {
			icons.put(key, value);
		}

		/**
		 * Creates the row's array on first use, sized to the current column count. For example,
		 * with 4 columns, row 2 and columnIndex 1 the result is columnTexts {2: [null, text, null,
		 * null]}.
		 */
		public void setColumnText(int columnIndex, String text) {
			String[] values=(String[])columnTexts.get(rowIndex);
			if (values == null) {
				values=new String[columns.size()];
				columnTexts.put(rowIndex, values);
			}
			values[columnIndex]=text;
		}

		/**
		 * Needs the column, style, choice and header lists to be complete, so it runs when the
		 * metadata element ends.
		 */
		public void buildMetadata() throws SQLException {
			metadata=new ColumnMetadata(columns, styles, choices, headers);
		}

		/**
		 * Fails when no metadata element was closed for this builder; otherwise it wraps rows,
		 * totals, links, texts and the shared icon map in an in-memory result set.
		 */
		public ExtendedResultSet createResultSet() throws SQLException  {
			if (metadata == null) throw new SQLException("No metadata received for ResultSet of type '"+typeName+"'");
			LogUtils2.logMemory(this, "getResultSet", "Generating SQLResponse ResultSet type '"+typeName+"' with "+rows.size()+" row(s) "+metadata.getColumnCount()+" column(s) with icons="+icons);
			DBMemoryResultSet rs=new DBMemoryResultSet(metadata, rows, totals, rowLinks, columnTexts, icons);
			System.gc();
			LogUtils2.logMemory(this, "getResultSet", "ResultSet generated and Gc completed");
			return rs;
		}
	}

	/**
	 * Reads timestamps written with a literal Z and millis, interpreted in GMT; it is static and
	 * shared, so convertRow locks on it because SimpleDateFormat is not thread-safe.
	 */
	private static SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
	static {dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));}

	/**
	 * Icon name to decoded image bytes, shared by all builders of this parser.
	 */
	private HashMap icons=new HashMap();
	/**
	 * Holds the outer builders while a nested form sqltable is being parsed; each sqltable end
	 * pops one back.
	 */
	private Stack resultSetStack=new Stack();

	/**
	 * Result being built for the open response; flushResult moves it to resultSets and clearResult
	 * drops it.
	 */
	private SoapSqlca currentResult;
	/**
	 * The view and chart settings are filled as their elements end and are applied only to the
	 * main result set when the root ends.
	 */
	private String viewType;
	private int viewMode;
	private String gfxType;
	private String chartLabelY;
	private String chartGfxX;
	private String chartGfxI;
	/**
	 * Stays null until flushResult first runs; while null, callers get a single result through
	 * getResult.
	 */
	private ArrayList resultSets;

	/**
	 * Set from the root's gzip attribute; when true, the root's text is compressed data, not a
	 * response.
	 */
	private boolean gzipped;
	private TableSync callback;
	/**
	 * Set only after a gzipped root has been unpacked; the constructor parses it a second time and
	 * then deletes it.
	 */
	private File tempFile;
	/**
	 * Non-null while a cell with a type attribute is open; all nested elements and characters go
	 * to it until it reports isRoot.
	 */
	private AbstractDeserializer subHandler;
	private ResultSetBuilder currentResultSet;
	/**
	 * Value produced by the last sub-handler, used by the cell end in place of its text.
	 */
	private Object pendingValue;
	/**
	 * Path entries taken off the stack when a form sqltable starts, restored when its nested root
	 * closes.
	 */
	private ArrayList savedPath;
	/**
	 * Form of the current response, non-null once a form element starts; tabs, buttons and cell
	 * icons all refer to it.
	 */
	private ObjectDefinition currentForm;
	//rowset
	private Object[] rowValues;
	/**
	 * Index of the next cell in rowValues; reset at each row start and advanced at each cell end.
	 */
	private int columnIndex;
	//sqlinfo
	private TableInfo sqlTable;
	//row links
	private ArrayList linkList;
	/**
	 * Links of the row being parsed, one array slot per column, allocated at the first links
	 * element of a row and cleared once the row is stored.
	 */
	private ClickableItem[][] rowLinks;

	/**
	 * Parses nothing; it only reports status and 100 percent progress to the listener, if there is
	 * one.
	 */
	public SqlResponseParser(SoapInvoker soapContext) {
		super(soapContext, "sqlresponse");
		if (soapContext.getListener() != null) {
			soapContext.getListener().showStatus(soapContext.getContext().getString(R.string.message_wait), "Transaction stored");
			soapContext.getListener().setProgress(100);
		}
	}

	public SqlResponseParser(SoapInvoker soapContext, InputStream xmlData) {
		this(soapContext, xmlData, true);
	}

	public SqlResponseParser(SoapInvoker soapContext, InputStream xmlData, boolean throwsErrors) {
		this(soapContext, xmlData, throwsErrors, null);
	}

	/**
	 * Parses the stream at once, so all results and faults are available when the constructor
	 * returns. Any exception, checked or not, is rethrown unchanged through sneakyThrow.
	 */
	public SqlResponseParser(SoapInvoker soapContext, InputStream xmlData, boolean throwsErrors, TableSync callback) {
		super(soapContext, "sqlresponse");
		try {
			SAXParserFactory factory=SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			try {
				// Turns off loading of external entities; a parser that rejects these features
				// throws, which is ignored, and parsing goes on with its defaults.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (Exception unsupported) {
				// the platform parser may not support these features
			}
			SAXParser saxParser=factory.newSAXParser();

			this.callback=callback;
			SoapResponse response=soapContext.getApplication().getOverride();
			// Parses only when there is data and the override response is HTTP 200 or matches
			// text/xml; otherwise reportResponseError gets the throwsErrors flag.
			if (xmlData != null && (response.getStatusCode() == HttpURLConnection.HTTP_OK || response.matchesPrefix("text/xml"))) {
				if (soapContext.getListener() != null) soapContext.getListener().showStatus(soapContext.getContext().getString(R.string.message_wait), soapContext.getContext().getString(R.string.message_parsing_sql));
				try {
					saxParser.parse(xmlData, this);
				}
				finally {
					xmlData.close();
				}
				// A gzipped root leaves tempFile set; the second pass runs on the unpacked XML
				// with parser state reset first.
				if (tempFile != null) {
					reset();
					int size=(int)tempFile.length();
					if (soapContext.getListener() != null) soapContext.getListener().showStatus(soapContext.getContext().getString(R.string.message_wait), soapContext.getContext().getString(R.string.message_parsing_unzip));
					// Buffer is half the file length, so a file of 1,000,000 bytes is read through
					// a 500,000-byte buffer.
					InputStream is=new BufferedInputStream(new FileInputStream(tempFile), size/2);
					try {
						saxParser.parse(is, this);
					}
					finally {
						is.close();
						tempFile.delete();
					}
				}
			}
			else reportResponseError(throwsErrors, xmlData);
			// Hands any fault gathered during parsing to the table sync callback.
			if (soapFault != null && this.callback != null) this.callback.setError(soapFault);
		}
		catch (Throwable e) {throw sneakyThrow(e);}
	}

	/**
	 * Drops the references to the current result and builder so their rows can be collected, then
	 * asks for a collection.
	 */
	public void clearResult() {
		currentResult=null;
		currentResultSet=null;
		System.gc();
	}

	public boolean hasResult() {return currentResult != null;}

	/**
	 * A stored fault takes priority and is thrown; otherwise the result set of the open response,
	 * or null if none is open.
	 */
	public ExtendedResultSet getResult() {
		try {
			if (getFault() != null) throw getFault();
			else return currentResult != null ? currentResult.getResultSet() : null;
		}
		catch (Throwable e) {throw sneakyThrow(e);}
	}
	
	/**
	 * Returns one entry per flushed result; without a list it wraps getResult in a one-element
	 * array, which may hold null.
	 */
	public ExtendedResultSet[] getResults() throws SQLException {
		if(hasResults()) {
			ExtendedResultSet[] results = new ExtendedResultSet[resultSets.size()];
			for(int i=0; i<resultSets.size(); i++)
				results[i] = ((SoapSqlca)resultSets.get(i)).getResultSet();
			return results;
		}
		else return new ExtendedResultSet[] {getResult()};
	}

	/**
	 * Throws the stored fault first; true only once flushResult has created the list.
	 */
	public boolean hasResults() throws DbException {
		if (getFault() != null) throw getFault();
		else return resultSets != null;
	}

	/**
	 * These getters read currentResult directly, so calling them when no result is open, such as
	 * after clearResult, throws NullPointerException.
	 */
	public Date getDate() {return currentResult.getDate();}

	public String getSqlStmt() {return currentResult.getDbms();}
	public String getSqlUser() {return currentResult.getHead();}
	public int getRowCount() {return currentResult.getRowCount();}
	public String getSqlSort() {return currentResult.getResponse();}
	public String getSqlLang() {return currentResult.getRequestName();}
	public String getSqlDbms() {return currentResult.getNamespace();}
	public int getSqlCount() {return currentResult.getColumnCount();}
	public long getSqlSerial() {return currentResult.getTimestamp();}
	public String getTitle() {return currentResult.getContent();}

	/**
	 * Characters inside a typed cell go to its deserializer instead of the text buffer.
	 */
	@Override
	public void characters(char ch[], int start, int length) {
		if (subHandler != null) subHandler.characters(ch, start, length);
		else super.characters(ch, start, length);
	}

	/**
	 * Runs after the base class has updated currentPath and attributes; error elements are handled
	 * there and a null currentPath stops any further handling.
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		super.startElement(uri, localName, qName, atts);
		if (handleErrorStart(localName)) return;
		if (currentPath == null) return;
		// Inside a typed cell the element belongs to the deserializer, and the text so far is
		// dropped.
		if (subHandler != null) {
			subHandler.startElement(uri, localName, qName, atts);
			clearText();
		}
		else {
			ResponseTag tag=(ResponseTag)tagsByPath.get(currentPath);
			if (tag == null) {
				// Unknown children of attributes are expected because endElement stores them by
				// local name; other unknown paths are reported.
				if (!currentPath.startsWith("/sqlresponse/attributes/")) reportUnexpectedStart();
				clearText();
			}
			else {
				switch (tag) {
				case TAG_SQLRESPONSE:
					// A gzipped root only collects its Base64 text; no result is built until the
					// unpacked file is parsed.
					gzipped="true".equals(attributes.get("gzip"));
					if (gzipped) return;
					// Any result already open is first moved to resultSets, then a fresh builder
					// and SoapSqlca are created for this response.
					flushResult();
					currentResultSet=new ResultSetBuilder("main");
					currentResult=new SoapSqlca(soapContext.getCurrentRequest(), currentResultSet.typeName);
					currentResult.parseHeaders(attributes);
					// A zero row count in the headers falls back to the row count of the request.
					if (currentResult.getRowCount() == 0) {
						// no row count received: use the requested one
						currentResult.setRowCount(soapContext.getRowCount());
					}
					break;
				case TAG_SQLRESPONSE_GFXTYPE: break;
				case TAG_SQLRESPONSE_VIEWTYPE: break;
				case TAG_SQLRESPONSE_VIEWMODE: break;
				case TAG_SQLRESPONSE_ATTRIBUTES: break;
				case TAG_SQLRESPONSE_ATTRIBUTES_GFXX: break;
				case TAG_SQLRESPONSE_ATTRIBUTES_GFXI: break;
				case TAG_SQLRESPONSE_ATTRIBUTES_LBLY: break;
				case TAG_SQLRESPONSE_SQLINFO: break;
				case TAG_SQLRESPONSE_SQLINFO_STDOUT: break;
				case TAG_SQLRESPONSE_SQLINFO_STDERR: break;
				case TAG_SQLRESPONSE_SQLINFO_SQLSTMT: break;
				case TAG_SQLRESPONSE_SQLINFO_SQLSORT: break;
				case TAG_SQLRESPONSE_SQLINFO_SQLTYPE: break;
				case TAG_SQLRESPONSE_SQLINFO_SQLUSER: break;
				case TAG_SQLRESPONSE_SQLINFO_SQLLANG: break;
				case TAG_SQLRESPONSE_SQLINFO_SQLDBMS: break;
				case TAG_SQLRESPONSE_SQLINFO_SQLENGINE: break;
				case TAG_SQLRESPONSE_SQLINFO_SQLTIME: break;
				case TAG_SQLRESPONSE_SQLINFO_SQLCOUNT: break;
				case TAG_SQLRESPONSE_SQLINFO_SQLSERIAL: break;
				case TAG_SQLRESPONSE_SQLINFO_SQLMAXROWS: break;
				case TAG_SQLRESPONSE_SQLINFO_SQLTABLES: break;
				case TAG_SQLRESPONSE_SQLINFO_SQLTABLE: 
					// Stays open until the sqltable end, so sqlcheck and foreignkey elements, both
					// handled at their end, can be attached to it.
					sqlTable=new TableInfo((String)attributes.get("table"), (String)attributes.get("bestrowid"), isTrueAttribute("insert"), isTrueAttribute("delete"), isTrueAttribute("update"));
					break;
				case TAG_SQLRESPONSE_SQLINFO_SQLCHECK: break;
				case TAG_SQLRESPONSE_SQLINFO_FOREIGNKEY: break;
				case TAG_SQLRESPONSE_HEADERS: break;
				case TAG_SQLRESPONSE_HEADERS_HEADER:
					// A render attribute selects the full chart header; its number, up_is and
					// icon_style must be integers or parsing throws NumberFormatException, while a
					// missing zero_axis gives false.
					if (attributes.containsKey("render")) {
						addHeader((Integer.parseInt((String)attributes.get("number"))), 
								(String)attributes.get("label"), 
								(String)attributes.get("render"), 
								decodeString((String)attributes.get("colors")), 
								decodeString((String)attributes.get("series")), 
								(Integer.parseInt((String)attributes.get("up_is"))), 
								(Integer.parseInt((String)attributes.get("icon_style"))), 
								Boolean.valueOf((String)attributes.get("zero_axis")).booleanValue(),
								decodeString((String)attributes.get("growth_from")), 
								decodeString((String)attributes.get("hide_expr")));
					}
					else addHeader((Integer.parseInt((String)attributes.get("number"))), (String)attributes.get("label"));
					break;
				case TAG_SQLRESPONSE_METADATA: break;
				case TAG_SQLRESPONSE_METADATA_COLUMN:
					// Stores a copy of the attributes and adds null style and choice slots,
					// keeping the three lists index-aligned.
					currentResultSet.columns.add(new HashMap(attributes));
					currentResultSet.styles.add(null);
					currentResultSet.choices.add(null);
					break;
				case TAG_SQLRESPONSE_METADATA_COLUMN_STYLE: 
					// Styles attach to the last column started; for example, after three columns a
					// style goes to slot 2, whose list is created on first use.
					ArrayList list=(ArrayList)currentResultSet.styles.get(currentResultSet.styles.size()-1);
					if (list == null) {
						list=new ArrayList();
						currentResultSet.styles.set(currentResultSet.styles.size()-1, list);
					}
					list.add(new LegendEntry((String)attributes.get("label"),
							decodeString((String)attributes.get("fgcolor")), decodeString((String)attributes.get("bgcolor")), 
							Double.parseDouble(((String)attributes.get("opacity"))), 
							Double.parseDouble(((String)attributes.get("min"))), 
							Double.parseDouble(((String)attributes.get("max"))),
							(String)attributes.get("icon-image"),
							isTrueAttribute("hide-values")));
					break;
				case TAG_SQLRESPONSE_METADATA_COLUMN_CHOICE: 
					// Choices follow the same rule as styles: they go into the last column's list,
					// created on first use.
					ArrayList list2=(ArrayList)currentResultSet.choices.get(currentResultSet.choices.size()-1);
					if (list2 == null) {
						list2=new ArrayList();
						currentResultSet.choices.set(currentResultSet.choices.size()-1, list2);
					}
					list2.add(new ChoiceItem((String)attributes.get("type"), 
							(String)attributes.get("key"), (String)attributes.get("value"),
							false));
					break;
				case TAG_SQLRESPONSE_FORM: 
					// The form is attached to the result right away, and the tab, button and field
					// cases below add to it as they arrive.
					currentForm=new ObjectDefinition();
					currentResult.setResultMeta(currentForm);
					break;
				case TAG_SQLRESPONSE_FORM_TABS: break;
				case TAG_SQLRESPONSE_FORM_TABS_TAB:
					currentForm.addRelation(new Tab(attributes));
					break;
				case TAG_SQLRESPONSE_FORM_BUTTONS:break;
				case TAG_SQLRESPONSE_FORM_BUTTONS_BUTTON:
					currentForm.addOption(new Option(attributes));
					break;
				// Inputs belong to the last button started.
				case TAG_SQLRESPONSE_FORM_BUTTONS_BUTTON_INPUT: 
					((Option)currentForm.getOptions().get(currentForm.getOptions().size()-1)).addParameter(new Parameter(attributes));
					break;
				case TAG_SQLRESPONSE_FORM_LAYOUT:break;
				case TAG_SQLRESPONSE_FORM_LAYOUT_BOX:
					currentForm.addTab(new Tab(attributes));
					break;
				// The field list and its fields belong to the last tab in the form's tab list.
				case TAG_SQLRESPONSE_FORM_LAYOUT_BOX_FORMDATA: 
					((Tab)currentForm.getTabs().get(currentForm.getTabs().size()-1)).setColumns(new ColumnList(currentForm));
					break;
				case TAG_SQLRESPONSE_FORM_LAYOUT_BOX_FORMDATA_FIELD:
					((Tab)currentForm.getTabs().get(currentForm.getTabs().size()-1)).getColumns().addColumn(new Column(attributes));
					break;
				// Saves the outer builder, starts a new one for the table, and cuts the path stack
				// down to its bottom entry. For example, stack [A,B,C,D] becomes [A] and savedPath
				// becomes [A,B,C,D].
				case TAG_SQLRESPONSE_FORM_LAYOUT_BOX_SQLTABLE: 
					//push de currentResultSet
					resultSetStack.push(currentResultSet);
					savedPath=new ArrayList();
					currentResultSet=new ResultSetBuilder("sqltable");
					Stack stack=getPathStack();
					LogUtils2.logDebug(this, "startElement", "Begin[1] Processing sqltable path "+stack);
					while(stack.size() > 1) savedPath.add(0, stack.pop());
					savedPath.add(0, stack.peek());
					LogUtils2.logDebug(this, "startElement", "Begin[2] Processing sqltable path "+stack);
					LogUtils2.logDebug(this, "startElement", "Begin[3] Processing sqltable backup is "+savedPath);
					break;
				case TAG_SQLRESPONSE_FORM_LAYOUT_ICONS: break;
				case TAG_SQLRESPONSE_FORM_LAYOUT_ICONS_ICON:
					// Icons are decoded from Base64 into the shared icon map.
					currentResultSet.putIcon((String)attributes.get("name"), Base64Codec.decode((String)attributes.get("data")));
					break;
				case TAG_SQLRESPONSE_ROWSET: break;
				// Row arrays are sized from the column elements, so a row that comes before
				// metadata gets an empty array.
				case TAG_SQLRESPONSE_ROWSET_R: 
					columnIndex=0;
					// Rows are sized from the column elements, so metadata must come before
					// rowset. Totals are keyed by the index of this row.
					rowValues=new Object[currentResultSet.columns.size()];
					if (attributes.size() > 0) {
						if ("true".equals(attributes.get("istotal")) || "true".equals(attributes.get("sum")))
							currentResultSet.totals.put(currentResultSet.rowIndex, Boolean.TRUE);
						// Marks that the server truncated the rows at the row limit.
						if ("true".equals(attributes.get("maxrows"))) currentResult.setMaxRowsReached();
					}
					break;
				case TAG_SQLRESPONSE_ROWSET_R_C:
					// A type attribute hands the whole cell to a deserializer chosen from the type
					// name.
					if (attributes.containsKey("type")) subHandler=AbstractDeserializer.createDeserializer(getTypeName());
					if (currentForm != null) {
						// In form responses, an icon attribute records the icon name for this row
						// and column.
						String iconName=(String)attributes.get("icon");
						if (iconName != null) currentResultSet.setColumnText(columnIndex, iconName);
					}
					break;
				case TAG_SQLRESPONSE_ROWSET_R_C_LINKS: 
					// Saves the cell text so that link elements do not erase it; popText at the
					// links end brings it back.
					pushText(); 
					// The row's link array is created at the first links element of the row and is
					// sized to the column count.
					if (rowLinks == null) {
						linkList=new ArrayList();
						rowLinks=new ClickableItem[currentResultSet.columns.size()][];
					}
					break;
				case TAG_SQLRESPONSE_ROWSET_R_C_LINKS_LINK: 
					// cond and vars are escaped with XmlEscaper before they are stored in the
					// link.
					linkList.add(new SoapObjectItem((String)attributes.get("code"), (String)attributes.get("type"), (String)attributes.get("name"), 
							XmlEscaper.escape((String)attributes.get("cond")), XmlEscaper.escape((String)attributes.get("vars")))); 
					break;
				default: 
					reportUnhandledStart(); break;
				}
				// Each known element starts with an empty text buffer.
				clearText();
			}
		}
	}

	/**
	 * The base class records the element first; a null currentPath stops any further handling.
	 */
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		if (handleErrorEnd(localName)) return;
		if (currentPath == null) return;

		// Elements inside a typed cell go to the deserializer, and only the end of the cell itself
		// is handled here, after its value is kept in pendingValue.
		if (subHandler != null) {
			if (!subHandler.isRoot()) {
				subHandler.endElement(uri, localName, qName); 
				return;
			}
			else {
				pendingValue=subHandler.getValue();
				subHandler=null;
			}
		}
		ResponseTag tag=(ResponseTag)tagsByPath.get(currentPath);
		// The nested sqltable content ends with the root path; restoring savedPath turns [A] back
		// into [A,A,B,C,D] and popping gives D, so this end is handled as the sqltable end.
		if (tag == ResponseTag.TAG_SQLRESPONSE && savedPath != null && savedPath.size() > 0) {
			Stack stack=getPathStack();
			LogUtils2.logDebug(this, "startElement", "End[1] processing sqltable, path="+stack
					+" backup="+savedPath);
			while(savedPath.size() > 0) stack.push(savedPath.remove(0));
			tag=(ResponseTag)tagsByPath.get(stack.pop());
			enableRoot();
			LogUtils2.logDebug(this, "startElement", "End[2] processing sqltable, path="+stack
					+" ID="+tag);
		}
		if (tag == null) {
			// Rollback elements have no tag; errmessg and errtrace are taken from their attributes
			// and text.
			if (currentPath.startsWith("/sqlresponse/sqlinfo/rollbacks")) {
				if (currentPath.equals("/sqlresponse/sqlinfo/rollbacks/atomic")) {
					LogUtils2.logWarning(this, "endElement", "atomic transaction rollback id="+attributes.get("id")+" ref="+attributes.get("ref"));
				}
				else if (currentPath.startsWith("/sqlresponse/sqlinfo/rollbacks/atomic/exception")) {
					if (localName.equals("errmessg")) {
						String state=decodeString((String)attributes.get("sqlstate"));
						String code=decodeString((String)attributes.get("sqlcode"));
						// A missing sqlcode gives code 0; only the first exception becomes
						// soapFault.
						SqlStateException ee=new SqlStateException(getText(), state, code != null ? Integer.parseInt(code) : 0);
						LogUtils2.logWarning(this, "endElement", "atomic transaction exception: "+ee);
						if (soapFault == null) soapFault=ee;
					}
					else if (localName.equals("errtrace")) {
						// Traces are added to the fault's message, so they are kept only when an
						// errmessg came first.
						String trace=stackTraceText(getText());
						if (soapFault != null) soapFault.appendMessage(trace);
					}
					else LogUtils2.logWarning(this, "endElement", "unparseable end SOAPSQLResponse node "+currentPath+"="+getText());
				}
				else {
					LogUtils2.logWarning(this, "endElement", "unparseable end SOAPSQLResponse node "+currentPath+"="+getText());
				}
			}
			else if (currentPath.startsWith("/sqlresponse/attributes/")) {
				// Any child of attributes is stored on the result under its local name.
				currentResult.setValue(localName, getText());
			}
			else reportUnexpectedEnd();
			clearText();
		}
		else {
			// Set by the links end so that the text popText restored stays for the enclosing cell.
			boolean done=false;
			switch(tag) {
			case TAG_SQLRESPONSE:
				// The root's text is Base64 gzip; it is unpacked to a temp file, which the
				// constructor parses after this parse returns.
				if (gzipped) try {
					byte[] input=Base64Codec.decode(getText());
					LogUtils2.logWarning(this, "endElement", "Response is compressed, starting decompression of "+attributes.get("size")+" bytes input-length="+input.length+" bytes");
					GZIPInputStream zipStream=new GZIPInputStream(new ByteArrayInputStream(input));
					tempFile=soapContext.getApplication().getFileManager().createTempFile("sqlresponse", ".xml");
					if (SoapInvoker.isDebug()) LogUtils2.logDebug(this, "endElement", "Decompresion to "+tempFile);
					FileUtils.copyToFile(zipStream, tempFile);
					if (SoapInvoker.isDebug()) LogUtils2.logDebug(this, "endElement", "Total decompresed file size is "+tempFile.length()+" bytes");
				} catch (IOException ee) {throw new SAXException("Error in sqlresponse decompression", ee);}
				else {
					// A response without columns builds no result set; with a callback the rows
					// have already been handed over.
					if (currentResultSet.columns.size() > 0) try {
						if (callback == null) {
							ExtendedResultSet rs=currentResultSet.createResultSet();
							if (rs != null) try {
								// Pending local transactions are replayed on the new set, one
								// ExecuteSqlParser per transaction string, in order.
								applyCacheChanges((DBMemoryResultSet)rs);
							}
							catch (Exception e) {
								LogUtils2.log("E", this, "endElement", "Error while updating cache changes", e);
								throw new SAXException("Error while updating cache changes", e);
							}
							rs.setViewMode(viewMode);
							rs.setViewType(viewType);
							rs.setLayout(gfxType);
							rs.setEncoding(chartLabelY);
							rs.setTitle(chartGfxX);
							// parseBoolean gives true only for "true" in any case; a null value
							// gives false.
							rs.setHasHeader(Boolean.parseBoolean(chartGfxI));
							currentResult.setResultSet(rs);
						}

						// Once a list exists, this result is added to it too, so getResults
						// returns it.
						if (hasResults()) flushResult();
					}
					catch (SQLException e) { currentResult.setError(e); }
				}
				break;
			// The view settings are plain text; viewmode is trimmed before parsing and must be an
			// integer.
			case TAG_SQLRESPONSE_GFXTYPE: gfxType=getText(); break;
			case TAG_SQLRESPONSE_VIEWTYPE: viewType=getText(); break;
			case TAG_SQLRESPONSE_VIEWMODE: viewMode=Integer.parseInt(getText().trim()); break;
			case TAG_SQLRESPONSE_ATTRIBUTES: break;
			case TAG_SQLRESPONSE_ATTRIBUTES_GFXX: chartGfxX=getText(); break;
			case TAG_SQLRESPONSE_ATTRIBUTES_GFXI: chartGfxI=getText(); break;
			case TAG_SQLRESPONSE_ATTRIBUTES_LBLY: chartLabelY=getText(); break;
			case TAG_SQLRESPONSE_SQLINFO: break;
			case TAG_SQLRESPONSE_SQLINFO_STDOUT: currentResult.setStdout(decodeString(getText())); break;
			case TAG_SQLRESPONSE_SQLINFO_STDERR: currentResult.setStderr(decodeString(getText())); break;
			case TAG_SQLRESPONSE_SQLINFO_SQLSTMT: currentResult.setSqlStmt(getText()); break;
			case TAG_SQLRESPONSE_SQLINFO_SQLSORT: currentResult.setSqlSort(decodeString(getText())); break;
			case TAG_SQLRESPONSE_SQLINFO_SQLTYPE: currentResult.setSqlType(getText());break;
			case TAG_SQLRESPONSE_SQLINFO_SQLUSER: currentResult.setSqlUser(getText()); break;
			case TAG_SQLRESPONSE_SQLINFO_SQLLANG: currentResult.setSqlLang(getText()); break;
			case TAG_SQLRESPONSE_SQLINFO_SQLDBMS: currentResult.setSqlDbms(getText()); break;
			case TAG_SQLRESPONSE_SQLINFO_SQLENGINE: currentResult.setSqlEngine(getText()); break;
			// The numeric sqlinfo values must parse as numbers, or NumberFormatException escapes
			// the handler.
			case TAG_SQLRESPONSE_SQLINFO_SQLTIME: currentResult.setSqlTime(Integer.parseInt(getText())); break;
			case TAG_SQLRESPONSE_SQLINFO_SQLCOUNT: currentResult.setSqlCount(Integer.parseInt(getText())); break;
			case TAG_SQLRESPONSE_SQLINFO_SQLSERIAL: currentResult.setSqlSerial(Long.parseLong(getText())); break;
			case TAG_SQLRESPONSE_SQLINFO_SQLMAXROWS: currentResult.setSqlMaxRows(Integer.parseInt(getText())); break;
			case TAG_SQLRESPONSE_SQLINFO_SQLTABLES: break;
			case TAG_SQLRESPONSE_SQLINFO_SQLTABLE:
				// Stores the table info under its table name and clears it for the next table.
				if (sqlTable != null) {
					currentResult.putObject(sqlTable.getTableName(), sqlTable);
					sqlTable=null;
				}
				break;
			case TAG_SQLRESPONSE_SQLINFO_SQLCHECK:
				// Needs the sqlTable opened at the sqltable start; a sqlcheck outside of one
				// throws NullPointerException.
				sqlTable.addColumn(new DbCheckRule((String)attributes.get("name"), (String)attributes.get("o_text"), (String)attributes.get("j_text"), isTrueAttribute("has_nulls")));
				break;
			case TAG_SQLRESPONSE_SQLINFO_FOREIGNKEY:
				sqlTable.addForeignKey(new ForeignKeyInfo((String)attributes.get("fk-name"), (String)attributes.get("fk-table"), (String)attributes.get("fk-cols"),
						(String)attributes.get("pk-name"), (String)attributes.get("pk-table"), (String)attributes.get("pk-cols")));
				break;
			case TAG_SQLRESPONSE_HEADERS: break;
			case TAG_SQLRESPONSE_HEADERS_HEADER: break;
			// Metadata has to be built here before any row ends, because convertRow reads it. The
			// callback is prepared with it at this point, before its first processRow.
			case TAG_SQLRESPONSE_METADATA: 
				try {
					currentResultSet.buildMetadata();
					if (callback != null) callback.prepare(currentResult, currentResultSet.metadata, getSqlStmt(), getRowCount(), currentResult.getPrimaryKeys(callback.getTableName()));
				}
				catch (Exception e) {throw new SAXException("Error while creating ExtendedResultSetMetaData", e);}
				break;
			case TAG_SQLRESPONSE_METADATA_COLUMN: break;
			case TAG_SQLRESPONSE_METADATA_COLUMN_STYLE: break;
			case TAG_SQLRESPONSE_METADATA_COLUMN_CHOICE: break;
			case TAG_SQLRESPONSE_FORM: break;
			case TAG_SQLRESPONSE_FORM_TABS: break;
			case TAG_SQLRESPONSE_FORM_TABS_TAB:break;
			case TAG_SQLRESPONSE_FORM_BUTTONS:break;
			case TAG_SQLRESPONSE_FORM_BUTTONS_BUTTON: break;
			case TAG_SQLRESPONSE_FORM_BUTTONS_BUTTON_INPUT: break;
			case TAG_SQLRESPONSE_FORM_LAYOUT: break;
			case TAG_SQLRESPONSE_FORM_LAYOUT_BOX: break;
			case TAG_SQLRESPONSE_FORM_LAYOUT_BOX_FORMDATA: break;
			case TAG_SQLRESPONSE_FORM_LAYOUT_BOX_FORMDATA_FIELD: break;
			case TAG_SQLRESPONSE_FORM_LAYOUT_BOX_SQLTABLE: 
				try {
					// The table's set is built with view mode 1 and attached to the form's last
					// tab, then the outer builder comes back from the stack.
					ExtendedResultSet rs=currentResultSet.createResultSet();
					rs.setViewMode(1);
					((Tab)currentForm.getTabs().get(currentForm.getTabs().size()-1)).setResultSet(rs);
				}
				catch (SQLException e) {throw new SAXException(e);}
				currentResultSet=(ResultSetBuilder)resultSetStack.pop();
				LogUtils2.logDebug(this, "startElement", "End[3] processing sqltable, restoring original ResultSet "+currentResultSet+" -> "+resultSetStack);
				break;
			case TAG_SQLRESPONSE_FORM_LAYOUT_ICONS: break;
			case TAG_SQLRESPONSE_FORM_LAYOUT_ICONS_ICON: break;
			case TAG_SQLRESPONSE_ROWSET: break;
			case TAG_SQLRESPONSE_ROWSET_R:
				try {
					// The row position passed is rows.size(), used only in error messages; totals
					// rows ignore conversion errors.
					convertRow(currentResultSet.metadata, currentResultSet.rows.size(), rowValues, currentResultSet.totals.containsKey(currentResultSet.rowIndex));
					if (callback != null) {
						// A callback that returns false stops the whole parse.
						if (!callback.processRow(rowValues)) throw new SAXException("Transaction cancelled");
					}
					else {
						// Links are keyed by the stored row's position, then cleared so the next
						// row starts without links.
						currentResultSet.rows.add(rowValues);
						if (rowLinks != null) {
							currentResultSet.rowLinks.put(currentResultSet.rows.size()-1, rowLinks);
							rowLinks=null;
						}
					}
					// Counts the row whether it was stored or passed to the callback.
					currentResultSet.rowIndex++;
				}
				catch (Exception e) {throw new SAXException("Unable to update or insert row "+currentResultSet.rowIndex+" "+Arrays.asList(rowValues), e);}
				break;
			case TAG_SQLRESPONSE_ROWSET_R_C:
				boolean hasExtraData=attributes.size() > 0;
				// Order of choice: an n attribute means SQL NULL and discards any pending value,
				// then a deserialized value, then raw text in raw SQL mode, then blob references
				// and mimetypes, and otherwise the text.
				if (((String)attributes.get("n")) != null) {rowValues[columnIndex++]=null; pendingValue=null;}
				else if (pendingValue != null) {rowValues[columnIndex++]=pendingValue; pendingValue=null;}
				else if (currentResult.isRawSql()) rowValues[columnIndex++]=getText();
				else if (hasExtraData) {
					// A tabname marks a blob left on the server; its reference gets the 1-based
					// row number, so rowIndex 0 gives row 1.
					if (attributes.get("tabname") != null) rowValues[columnIndex++]=new BlobRef(soapContext.getApplication(), currentResultSet.rowIndex+1, 
							currentResult.getDbms(), decodeString((String)attributes.get("tabname")), 
							decodeString((String)attributes.get("colname")), decodeString((String)attributes.get("qrycond")));
					else if (attributes.get("mimetype") != null) {
						// The mimetype of the cell is stored as the result's content.
						rowValues[columnIndex++]=getText();
						currentResult.setContent((String)attributes.get("mimetype"));
					}
					else rowValues[columnIndex++]=getText();
				}
				else rowValues[columnIndex++]=getText();
				break;
			case TAG_SQLRESPONSE_ROWSET_R_C_LINKS: 
				// columnIndex still points at this cell because it advances only at the cell end,
				// so the links land in the right column.
				rowLinks[columnIndex]=(ClickableItem[])linkList.toArray(new ClickableItem[linkList.size()]); 
				linkList.clear(); 
				popText(); 
				done=true; 
				break;
			case TAG_SQLRESPONSE_ROWSET_R_C_LINKS_LINK: break;
			default: 
				reportUnhandledEnd(); 
				break;
			}
			// Every other end empties the text buffer.
			if (!done) clearText();
		}
	}

	/**
	 * Headers are created on first use; this form carries the chart rendering details.
	 */
	private void addHeader(int number, String label, String render, String colors, String series, int up_is, int icon_style, boolean zero_axis, String growth_from, String hide_expr) {
		if (currentResultSet.headers == null) currentResultSet.headers=new ArrayList();
		currentResultSet.headers.add(new ResultSetHeaderInfo(number, label, render, colors, series, up_is, icon_style, zero_axis, growth_from, hide_expr));
	}

	/**
	 * Short header with only a number and a label.
	 */
	private void addHeader(int number, String label) {
		if (currentResultSet.headers == null) currentResultSet.headers=new ArrayList();
		currentResultSet.headers.add(new ResultSetHeaderInfo(number, label));
	}


	/**
	 * Moves the open result into resultSets; does nothing when none is open.
	 */
	private void flushResult() {
		if (currentResult != null) {
			if (resultSets == null) resultSets=new ArrayList();
			resultSets.add(currentResult);
			currentResult=null;
		}
	}

	/**
	 * Does nothing without a soapContext or pending transactions.
	 */
	private void applyCacheChanges(DBMemoryResultSet rs) throws IOException, SQLException, ParserConfigurationException, SAXException {
		if (soapContext != null) {
			String[] txs=soapContext.getPendingTransactions();
			if (txs != null) for (int i=0; i<txs.length; i++) {
				new ExecuteSqlParser(soapContext, txs[i]).applyToResultSet(rs);
			}
		}
	}

	/**
	 * Converts the string values of a row to the Java types of its columns.
	 * Conversion errors are ignored when ignoreErrors is set.
	 */
	private static void convertRow(ResultSetMetaData metadata, int row, Object[] v, boolean ignoreErrors) throws SQLException {
		// Metadata columns are 1-based while the row array is 0-based, so column i is read from
		// v[i-1].
		for (int i=1; i<=metadata.getColumnCount(); i++) {
			int index=i-1;
			try {
				switch(metadata.getColumnType(i)) {
				case Types.CLOB: break;
				case Types.REF: break;
				case Types.JAVA_OBJECT: break;
				case Types.STRUCT: break;
				case Types.ARRAY: break;
				case Types.CHAR: break;
				case Types.NCHAR: break;
				case Types.NVARCHAR: break;
				case Types.LONGNVARCHAR: break;
				case Types.LONGVARCHAR: break;
				case Types.VARCHAR: break;
				default: 
					// Only values that are still strings are converted; nulls, deserialized
					// objects and blob references pass unchanged.
					if (v[index] instanceof String) {
						String txt=(String)v[index];
						switch(metadata.getColumnType(i)) {
						// For integer types, text ending in Infinity becomes a Float infinity, so
						// "-Infinity" in a BIGINT column is stored as Float.NEGATIVE_INFINITY
						// instead of a Long.
						case Types.BIGINT: 
							try{ v[index]=Long.parseLong(txt); }
							catch(NumberFormatException ex) {
								if (txt.endsWith("Infinity")) v[index]=txt.startsWith("-") ? Float.NEGATIVE_INFINITY : Float.POSITIVE_INFINITY;
								else throw ex;
							}
							break;
						case Types.BOOLEAN: v[index]=Boolean.valueOf(txt); break;
						// Decimal, numeric and double columns fall back to Double infinities
						// instead.
						case Types.DECIMAL: 
							try{v[index]=new BigDecimal(txt);}
							catch(NumberFormatException ex) {
								if (txt.endsWith("Infinity")) {
									v[index]=txt.startsWith("-") ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
								}
								else throw ex;
							}
							break;
						case Types.INTEGER: 
							try{v[index]=Integer.parseInt(txt);}
							catch(NumberFormatException ex) {
								if (txt.endsWith("Infinity")) {
									v[index]=txt.startsWith("-") ? Float.NEGATIVE_INFINITY : Float.POSITIVE_INFINITY;
								}
								else throw ex;
							}
							break;
						case Types.NUMERIC: 
							try{v[index]=new BigDecimal(txt);}
							catch(NumberFormatException ex) {
								if (txt.endsWith("Infinity")) {
									v[index]=txt.startsWith("-") ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
								}
								else throw ex;
							}
							break;
						case Types.SMALLINT: 
							try{v[index]=Short.parseShort(txt);}
							catch(NumberFormatException ex) {
								if (txt.endsWith("Infinity")) {
									v[index]=txt.startsWith("-") ? Float.NEGATIVE_INFINITY : Float.POSITIVE_INFINITY;
								}
								else throw ex;
							}
							break;
						case Types.TINYINT: 
							try{v[index]=Short.parseShort(txt);}
							catch(NumberFormatException ex) {
								if (txt.endsWith("Infinity")) {
									v[index]=txt.startsWith("-") ? Float.NEGATIVE_INFINITY : Float.POSITIVE_INFINITY;
								}
								else throw ex;
							}
							break;
						case Types.DATALINK: break;
						case Types.DISTINCT: break;
						case Types.DOUBLE: 
							try{v[index]=Double.parseDouble(txt);}
							catch(NumberFormatException ex) {
								if (txt.endsWith("Infinity")) {
									v[index]=txt.startsWith("-") ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
								}
								else throw ex;
							}
							break;
						case Types.FLOAT: 
							try{v[index]=Float.parseFloat(txt);}
							catch(NumberFormatException ex) {
								if (txt.endsWith("Infinity")) {
									v[index]=txt.startsWith("-") ? Float.NEGATIVE_INFINITY : Float.POSITIVE_INFINITY;
								}
								else throw ex;
							}
							break;
						case Types.REAL: 
							try{v[index]=Float.parseFloat(txt);}
							catch(NumberFormatException ex) {
								if (txt.endsWith("Infinity")) {
									v[index]=txt.startsWith("-") ? Float.NEGATIVE_INFINITY : Float.POSITIVE_INFINITY;
								}
								else throw ex;
							}
							break;
						// Time values use the shared GMT format and are read under its lock.
						case Types.TIME: synchronized (dateFormat) {v[index]=new Time(dateFormat.parse((String)v[index]).getTime());} break; 
						case Types.DATE: synchronized (dateFormat) {v[index]=new java.sql.Date(dateFormat.parse((String)v[index]).getTime());} break;
						case Types.TIMESTAMP: synchronized (dateFormat) {v[index]=new Timestamp(dateFormat.parse((String)v[index]).getTime());} break;
						// Binary columns hold Base64 text and are decoded to byte arrays.
						case Types.BINARY: v[index]=Base64Codec.decode(txt); break;
						case Types.LONGVARBINARY: v[index]=Base64Codec.decode(txt); break;
						case Types.VARBINARY: v[index]=Base64Codec.decode(txt); break;
						case Types.BLOB: v[index]=Base64Codec.decode(txt); break;
						// OTHER columns are converted only when their class name is
						// java.lang.Boolean; any other class keeps the text.
						case Types.OTHER: 
							// OTHER columns whose class is Boolean
							if (metadata.getColumnClassName(i).equals("java.lang.Boolean")) {
								v[index]=Boolean.valueOf(txt); 
							}
						}
					}
					break;
				}
			}
			catch (NumberFormatException e) {
				// Number and date errors become an SQLException with the row, column and whole row
				// unless ignoreErrors is set, in which case the value stays text.
				if (!ignoreErrors) throw new SQLException(e.toString()+" at row "+row+" column "+index+" data=["+v[index]+"] "+Arrays.asList(v));
			}
			catch (ParseException e) {
				if (!ignoreErrors) throw new SQLException(e.toString()+" at row "+row+" column "+index+" data=["+v[index]+"] "+Arrays.asList(v));
			}
		}
	}

	/**
	 * T is inferred as RuntimeException at the call site, so checked exceptions are thrown without
	 * being declared. The cast is erased, so the original throwable passes through unchanged, and
	 * the return type lets callers write throw sneakyThrow(e), although the method never returns.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
