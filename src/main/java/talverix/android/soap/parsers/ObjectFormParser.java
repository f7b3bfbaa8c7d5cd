/*
 * Reads an object-form response from a stream into one QueryForm. Start tags of object, column and
 * variable capture their attributes at once, the last two as QueryColumn and QueryVar entries.
 * Choice entries are gathered while errorState is 17 and moved onto the most recent column or
 * variable at its end tag. histcol and histvar text fills one history map per histrow. The form
 * itself is built only at the end of object, so getForm returns null until then or when no stream
 * was given.
 */
package talverix.android.soap.parsers;

import talverix.android.log.LogUtils2;
import talverix.android.soap.SoapInvoker;
import talverix.android.soap.parsers.objects.query.ChoiceItem;
import talverix.android.soap.parsers.objects.query.QueryColumn;
import talverix.android.soap.parsers.objects.query.QueryForm;
import talverix.android.soap.parsers.objects.query.QueryVar;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ObjectFormParser extends BaseSoapParser
{

	/**
	 * Attribute values of the object element, held until its end tag builds the form.
	 */
	private String						dbms;
	private String						code;
	private boolean						autoValue;
	private String						lang;
	private String						jrepName;
	private String						numberFormat;
	private String						dateFormat;
	private String						timeFormat;
	private String						timestampFormat;
	private String						colorBlackField;
	private String						colorBlackVariableStd;
	private String						colorBlackVariableCons;
	private String						signedIntRegex;
	private String						signedFloatRegex;

	private QueryForm					form;

	/**
	 * Grow in document order; their arrays go into the form.
	 */
	private ArrayList columnList = new ArrayList ();
	private ArrayList variableList = new ArrayList ();
	/**
	 * Pending choices of the column or variable still open; emptied at its end tag.
	 */
	private ArrayList choiceList = new ArrayList ();

	/**
	 * Name-to-text map of the histrow being read; replaced with a new map after each histrow end.
	 */
	private HashMap historyRow = new HashMap ();
	private ArrayList historyRows = new ArrayList ();

	public ObjectFormParser (SoapInvoker aSoapInvoker, InputStream aIs) throws IOException, ParserConfigurationException, SAXException
	{
		super (aSoapInvoker);

		// create SAXParser
		SAXParserFactory factory = SAXParserFactory.newInstance ();
		factory.setNamespaceAware (true);
		factory.setFeature ("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature ("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature ("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		SAXParser parser = factory.newSAXParser ();

		// parse file
		if (aIs != null)
		{
			// Closed in finally so a parse failure still releases the stream; a null stream skips
			// parsing and leaves form null.
			try
			{
				parser.parse (aIs, this);
			} finally
			{
				aIs.close ();
			}
		}
	}

	public QueryForm getForm ()
	{
		return form;
	}

	@Override
	public void startElement (String aNamespaceUri, String aLocalName, String aFullName, Attributes aAttributes) throws SAXException
	{
		super.startElement (aNamespaceUri, aLocalName, aFullName, aAttributes);

		if (handleErrorStart (aLocalName))
		{
			return;
		}

		// errorState records the section being read: 11 response, 12 object, 13 and 14 columns and
		// column, 15 and 16 variables and variable, 17 choice, 18 history, 19 histrow. endElement
		// reads it to recognise choice entries.
		if (aLocalName.equals ("objresponse"))
		{
			errorState = 11;
		} else if (aLocalName.equals ("object"))
		{
			errorState = 12;
			dbms = (String) attributes.get ("dbms");
			code = (String) attributes.get ("code");
			lang = (String) attributes.get ("lang");
			// Boolean attributes are true only for the exact text "true"; a missing one gives
			// false.
			autoValue = "true".equals (attributes.get ("auto"));
			jrepName = decodeString ((String) attributes.get ("jrepname"));
			numberFormat = decodeString ((String) attributes.get ("number-format"));
			dateFormat = decodeString ((String) attributes.get ("date-format"));
			timeFormat = decodeString ((String) attributes.get ("time-format"));
			timestampFormat = decodeString ((String) attributes.get ("timestamp-format"));
			colorBlackField = decodeString ((String) attributes.get ("color-bgblack-field"));
			colorBlackVariableStd = decodeString ((String) attributes.get ("color-bgblack-variable-std"));
			colorBlackVariableCons = decodeString ((String) attributes.get ("color-bgblack-variable-cons"));
			signedIntRegex = decodeString (XmlEscaper.escape ((String) attributes.get ("regex_construct_signed_int")));
			signedFloatRegex = decodeString (XmlEscaper.escape ((String) attributes.get ("regex_construct_signed_float")));
		} else if (aLocalName.equals ("columns"))
		{
			errorState = 13;
		} else if (aLocalName.equals ("column"))
		{
			errorState = 14;
			// coltype and colcase go through Integer.parseInt, so a missing or non-numeric value
			// throws NumberFormatException and ends the parse.
			columnList.add (new QueryColumn ((String) attributes.get ("tabname"), (String) attributes.get ("colname"), XmlEscaper.escape ((String) attributes.get ("colmemo")), XmlEscaper.escape ((String) attributes
					.get ("coldesc")), Integer.parseInt ((String) attributes.get ("coltype")), decodeString ((String) attributes.get ("tab_dest")), decodeString ((String) attributes.get ("col_dest")), decodeString ((String) attributes
					.get ("srv_name")), decodeString (XmlEscaper.escape ((String) attributes.get ("qry_cond"))), decodeString ((String) attributes.get ("format")), Integer.parseInt ((String) attributes.get ("colcase")), "true".equals (attributes
					.get ("required")), decodeString ((String) attributes.get ("filter-column")), decodeString (XmlEscaper.escape ((String) attributes.get ("filter-condition"))), decodeString ((String) attributes.get ("filter-include"))));
		} else if (aLocalName.equals ("variables"))
		{
			errorState = 15;
		} else if (aLocalName.equals ("variable"))
		{
			errorState = 16;
			variableList.add (new QueryVar ((String) attributes.get ("varname"), XmlEscaper.escape ((String) attributes.get ("varmemo")), XmlEscaper.escape ((String) attributes.get ("vardesc")), Integer.parseInt ((String) attributes
					.get ("vartype")), decodeString ((String) attributes.get ("tab_dest")), decodeString ((String) attributes.get ("col_dest")), decodeString ((String) attributes.get ("srv_name")), decodeString (XmlEscaper.escape ((String) attributes
					.get ("qry_cond"))), decodeString ((String) attributes.get ("format")), Integer.parseInt ((String) attributes.get ("colcase")), decodeString (XmlEscaper.escape ((String) attributes.get ("default"))), "true".equals (attributes
					.get ("construct")), "true".equals (attributes.get ("multiple"))));
		} else if (aLocalName.equals ("choice"))
		{
			errorState = 17;
		} else if (aLocalName.equals ("history"))
		{
			errorState = 18;
		} else if (aLocalName.equals ("histrow"))
		{
			errorState = 19;
		} else if (aLocalName.equals ("histcol"))
		{
		} else if (aLocalName.equals ("histvar"))
		{
		} else if (aLocalName.equals ("Envelope") || aLocalName.equals ("Body") || aLocalName.equals ("queryResponse") || aLocalName.equals ("return"))
		{
		} else
		{
			LogUtils2.logWarning (this, "startElement", "unparseable start SOAPOBJServer node " + aLocalName);
		}

		// Each start clears the text buffer so histcol and histvar end tags see only their own
		// text.
		clearText ();
	}

	@Override
	public void endElement (String aNamespaceUri, String aLocalName, String aFullName) throws SAXException
	{
		super.endElement (aNamespaceUri, aLocalName, aFullName);

		if (handleErrorEnd (aLocalName))
		{
			return;
		}

		if (aLocalName.equals ("object"))
		{
			// jrepName falls back to code when its attribute is absent; the history rows, columns
			// and variables collected so far all go into the form.
			form = new QueryForm (historyRows, dbms, code, (jrepName != null) ? jrepName : code, lang, autoValue, (QueryColumn[]) columnList.toArray (new QueryColumn[columnList.size ()]), (QueryVar[]) variableList.toArray (new QueryVar[variableList.size ()]), numberFormat, dateFormat, timeFormat, timestampFormat,
					colorBlackField, colorBlackVariableStd, colorBlackVariableCons, signedIntRegex, signedFloatRegex);
			LogUtils2.logDebug (this, "endElement", "Parsed form " + form);
			// Restores the response-level state.
			errorState = 11;
		} else if (aLocalName.equals ("columns"))
		{
		} else if (aLocalName.equals ("variables"))
		{
		} else if (aLocalName.equals ("column"))
		{
			// remove(0) drains pending choices in arrival order onto the column just ended; a
			// column without choices adds none.
			while (choiceList.size () > 0)
			{
				((QueryColumn) columnList.get (columnList.size () - 1)).addOption ((ChoiceItem) choiceList.remove (0));
			}
			// Leaving 17 stops later unknown end tags from being taken as choices.
			errorState = 13;
		} else if (aLocalName.equals ("variable"))
		{
			// Same draining for the variable just ended.
			while (choiceList.size () > 0)
			{
				((QueryVar) variableList.get (variableList.size () - 1)).addOption ((ChoiceItem) choiceList.remove (0));
			}
			errorState = 15;
		} else if (aLocalName.equals ("history"))
		{
		} else if (aLocalName.equals ("histcol"))
		{
			// Keyed by the element's name attribute; a repeated name in one histrow keeps the last
			// text.
			historyRow.put (attributes.get ("name"), getText ());
		} else if (aLocalName.equals ("histvar"))
		{
			historyRow.put (attributes.get ("name"), getText ());
		} else if (aLocalName.equals ("histrow"))
		{
			// Inserting at index 0 stores rows newest first: histrows A, B, C end up as [C, B, A].
			historyRows.add (0, historyRow);
			historyRow = new HashMap ();
		} else if (aLocalName.equals ("objresponse"))
		{
			errorState = 1;
		} else if (aLocalName.equals ("Envelope") || aLocalName.equals ("Body") || aLocalName.equals ("queryResponse") || aLocalName.equals ("return"))
		{
		} else
		{
			// Any end tag not named above becomes a ChoiceItem while errorState is still 17 from a
			// choice start, built from the type, key, value and selected entries of attributes; in
			// any other state it is only logged.
			switch (errorState)
			{
			case 17:
				choiceList.add (new ChoiceItem ((String) attributes.get ("type"), (String) attributes.get ("key"), (String) attributes.get ("value"), "true".equals (attributes.get ("selected"))));
				break;

			default:
				LogUtils2.logWarning (this, "endElement", "unparseable end SOAPOBJServer node " + aLocalName);
				break;
			}
		}

		clearText ();
	}
}
