/*
 * Builds SOAP envelopes for the urn:SOAPOBJServer service by appending XML text to a SoapRequest,
 * sends them through the SoapInvoker base class, and wraps the returned stream in a parser suited
 * to the operation. Every operation except executeProcess goes through invokeCacheableGet.
 * executeProcess uses invokeNonCacheableGet, returns nothing and only checks the reply. Free-text
 * arguments such as conditions, map values and the command pass through escapeXml before they are
 * inserted.
 */
package talverix.android.soap;

import talverix.android.mainApplication;
import talverix.android.progress.ProgressListener;
import talverix.android.soap.parsers.ObjectFormParser;
import talverix.android.soap.parsers.ObjectResponseParser;
import talverix.android.soap.parsers.SoapResponseParser;
import talverix.android.soap.parsers.SqlResponseParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class SoapClient extends SoapInvoker {
		
	public SoapClient (mainApplication application, ProgressListener parentTask) {
		super (application, parentTask);
	}

	/**
	 * Sends a query call naming base_db and objcode; the reply stream goes straight into an
	 * ObjectFormParser, which reads it through this client.
	 */
	public ObjectFormParser getQuery(String base_db, String objcode) throws IOException, ParserConfigurationException, SAXException {
		SoapRequest req = new SoapRequest(this);
		// An XML declaration must be the very first text of a document, so this append has to stay
		// the first one made on the request.
		req.append("<?xml version='1.0' encoding='UTF-8'?>\n");
		req.append("<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
		req.append("<SOAP-ENV:Body>\n");
		// The element directly under Body names the operation that is called, and its child
		// elements carry that operation's arguments.
		req.append("<ns1:query xmlns:ns1='urn:SOAPOBJServer' SOAP-ENV:encodingStyle='http://xml.apache.org/xml-soap/literalxml'>\n");
		req.append("<database xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>"+base_db+"</database>\n");
		req.append("<objcode xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>"+objcode+"</objcode>\n");
		req.append("</ns1:query>\n");
        req.append("</SOAP-ENV:Body>\n");
        req.append("</SOAP-ENV:Envelope>\n");
        InputStream xml = invokeCacheableGet (req);	
    	return new ObjectFormParser (this, xml);
	}

	/**
	 * Sends a getBinary call for column colname of table tabname, filtered by qrycond, with the
	 * gzip flag passed through as an xsd:boolean; SqlResponseParser reads the reply.
	 */
	public SqlResponseParser getBinary(String base_db, String tabname, String colname, String qrycond, boolean gzip) {
		SoapRequest req = new SoapRequest(this);
		req.append("<?xml version='1.0' encoding='UTF-8'?>\n");
		req.append("<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
		req.append("<SOAP-ENV:Body>\n");
		req.append("<ns1:getBinary xmlns:ns1='urn:SOAPOBJServer' SOAP-ENV:encodingStyle='http://xml.apache.org/xml-soap/literalxml'>\n");
		req.append("<database xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>"+base_db+"</database>\n");
		req.append("<tabname xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>"+tabname+"</tabname>\n");
		req.append("<colname xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>"+colname+"</colname>\n");
		// qrycond is free text and is escaped, so that characters such as < or & in a condition
		// like a<5 do not end the element early or break the envelope.
		req.append("<qrycond xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>"+escapeXml(qrycond)+"</qrycond>\n");
        // Concatenating a boolean yields the literal text true or false, which is the lexical form
        // xsd:boolean expects.
        req.append("<gzip xsi:type='xsd:boolean' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>"+gzip+"</gzip>\n");
        req.append("</ns1:getBinary>\n");
        req.append("</SOAP-ENV:Body>\n");
        req.append("</SOAP-ENV:Envelope>\n");
        // getBinary declares no checked exceptions, so invokeCacheableGet and the
        // SqlResponseParser constructor can only fail here with unchecked ones.
        InputStream xml = invokeCacheableGet (req);	
    	return new SqlResponseParser (this, xml);
	}

	/**
	 * Sends a getInclude call for include within base_db and parses the reply with
	 * SqlResponseParser, in the same way as getBinary.
	 */
	public SqlResponseParser getInclude(String base_db, String include, String filter) {
		
		SoapRequest req = new SoapRequest(this);
		req.append("<?xml version='1.0' encoding='UTF-8'?>\n");
		req.append("<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
		req.append("<SOAP-ENV:Body>\n");
		req.append("<ns1:getInclude xmlns:ns1='urn:SOAPOBJServer' SOAP-ENV:encodingStyle='http://xml.apache.org/xml-soap/literalxml'>\n");
		req.append("<database xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>"+base_db+"</database>\n");
		req.append("<include xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>"+include+"</include>\n");
		// Only the filter passes through escapeXml; it is the free-text argument of this call.
		req.append("<filter xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>"+escapeXml(filter)+"</filter>\n");
        req.append("</ns1:getInclude>\n");
        req.append("</SOAP-ENV:Body>\n");
        req.append("</SOAP-ENV:Envelope>\n");
        InputStream xml = invokeCacheableGet (req);	
    	return new SqlResponseParser (this, xml);
	}
	
	/**
	 * Runs the execute operation for objcode. mapcols and vars may be null, and each then yields
	 * an empty map element. Their keys and values are cast to String as they are read, so any
	 * other type raises ClassCastException while the envelope is being built.
	 */
	public ObjectResponseParser execute(String base_db, String objcode, String qrycond, HashMap mapcols, HashMap vars, String itemIds, boolean gzip) throws IOException, ParserConfigurationException, SAXException {
		SoapRequest req = new SoapRequest(this);
		req.append("<?xml version='1.0' encoding='UTF-8'?>\n");
		req.append("<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
		req.append("<SOAP-ENV:Body>\n");
		req.append("<ns1:execute xmlns:ns1='urn:SOAPOBJServer' SOAP-ENV:encodingStyle='http://xml.apache.org/xml-soap/literalxml'>\n");
		req.append("<database xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>"+base_db+"</database>\n");
		req.append("<objcode xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>"+objcode+"</objcode>\n");
		// A null qrycond is sent as an empty cond element instead of being passed to escapeXml.
		req.append("<cond xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>"+(qrycond!=null ? escapeXml(qrycond) : "")+"</cond>\n");
		// Maps use the xml-soap Map encoding, with one item element per entry that holds a key and
		// a value. For example, {status=open} produces an item with key status and value open.
		req.append("<cols xmlns:ns2='http://xml.apache.org/xml-soap' xsi:type='ns2:Map' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
		if (mapcols!=null) {
    		// Items follow HashMap iteration order, which is unrelated to insertion order, so the
    		// order of items in the envelope is unspecified.
    		Iterator mapcols_itl = mapcols.keySet().iterator();
    		while (mapcols_itl.hasNext()) {
    			String key = (String) mapcols_itl.next();
    			String value = (String) mapcols.get(key);
    			req.append("<item>\n");
    			req.append("<key xsi:type='xsd:string'>"+key+"</key>\n");
    			// Only the value is escaped; the key text is appended as it is.
    			req.append("<value xsi:type='xsd:string'>"+escapeXml(value)+"</value>\n");
    			req.append("</item>\n");
    		}	    		
		}
		req.append("</cols>\n");
		
		// vars is encoded exactly like cols, in its own element with its own namespace prefix,
		// ns3.
		req.append("<vars xmlns:ns3='http://xml.apache.org/xml-soap' xsi:type='ns3:Map' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");

		if (vars!=null) {
    		Iterator vars_itl = vars.keySet().iterator();
    		while (vars_itl.hasNext()) {
    			String key = (String) vars_itl.next();
    			String value = (String) vars.get(key);
    			req.append("<item>\n");
    			req.append("<key xsi:type='xsd:string'>"+key+"</key>\n");
    			req.append("<value xsi:type='xsd:string'>"+escapeXml(value)+"</value>\n");
    			req.append("</item>\n");
    		}
		}

		req.append("</vars>\n");		
		// itemIds is sent in the type element. String concatenation turns a null itemIds into the
		// four-letter text null.
		req.append("<type xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>"+itemIds+"</type>\n");
		req.append("<gzip xsi:type='xsd:boolean' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>"+gzip+"</gzip>\n");
        req.append("</ns1:execute>\n");        
        req.append("</SOAP-ENV:Body>\n");
        req.append("</SOAP-ENV:Envelope>\n");	
        InputStream xml = invokeCacheableGet (req);
        return new ObjectResponseParser (this, true, xml);
	}

	/**
	 * Sends executeExist for coldata in tabname.colname under qrycond. Unlike query and execute,
	 * the operation element here uses the SOAP encoding style rather than literalxml.
	 */
	public HashMap executeExist(String base_db, String tabname, String colname, String coldata, String qrycond, boolean allow_multiple_rows, boolean docache) {
		SoapRequest req = new SoapRequest(this);
		req.append("<?xml version='1.0' encoding='UTF-8'?>\n");
		req.append("<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
		req.append("<SOAP-ENV:Body>\n"); 
		req.append("<ns1:executeExist xmlns:ns1='urn:SOAPOBJServer' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n"); 		
		req.append("<database xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>"+base_db+"</database>\n"); 
		req.append("<tabname xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>"+tabname+"</tabname>\n");
		req.append("<colname xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>"+colname+"</colname>\n"); 		
		req.append("<coldata xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>"+escapeXml(coldata)+"</coldata>\n");
		req.append("<qrycond xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>"+escapeXml(qrycond)+"</qrycond>\n"); 
    	// allow_multiple_rows and docache are sent as xsd:boolean text, true or false, in the
    	// allowmr and docache elements.
    	req.append("<allowmr xsi:type='xsd:boolean' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>"+allow_multiple_rows+"</allowmr>\n"); 
    	req.append("<docache xsi:type='xsd:boolean' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>"+docache+"</docache>\n"); 
    	req.append("</ns1:executeExist>\n");
        req.append("</SOAP-ENV:Body>\n");
        req.append("</SOAP-ENV:Envelope>\n");		

        InputStream xml = invokeCacheableGet (req);		
    	// A null stream from the invoker yields null without parsing. Otherwise the reply is
    	// parsed expecting a Map result, and that result is cast to HashMap, so a result of
    	// another type raises ClassCastException.
    	return xml!=null ? (HashMap) new SoapResponseParser (this, xml,"Map").getResultOrThrow() : null;
	}
	
	/**
	 * Sends executeProcess with a command, a string array, an int array and a map of string
	 * arrays. insdata and boundtypes must be non-null, because their lengths are read to build the
	 * arrayType attributes.
	 */
	public void executeProcess (String base_db, String server_obj, String bat, String[] insdata, int[] boundtypes, HashMap mapcols) {
		SoapRequest req = new SoapRequest (this);
    	
    	req.append("<?xml version='1.0' encoding='UTF-8'?>\n");
    	req.append("<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>\n");
    	req.append("<SOAP-ENV:Body>\n");
    	req.append("<ns1:executeProcess xmlns:ns1='urn:SOAPOBJServer' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    	req.append("<database xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>"+base_db+"</database>\n");
		req.append("<objcode  xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>"+server_obj+"</objcode>\n");
		// bat is the command text and is escaped like the other free-text arguments.
		req.append("<cmd      xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>"+escapeXml(bat)+"</cmd>\n");
		// The arrayType attribute declares the element count up front, for example xsd:string[3]
		// for three insdata entries, and writeArray then emits the entries inside the element.
		req.append("<arg_data xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:string["+insdata.length+"]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>");
		writeArray (req, insdata);
		req.append("</arg_data>\n");
		// boundtypes gets its own int array declaration, sized from its own length.
		req.append("<arg_type xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:int["+boundtypes.length+"]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
		writeArray (req, boundtypes);
		req.append("</arg_type>\n");
		req.append("<params xmlns:ns2='http://xml.apache.org/xml-soap' xsi:type='ns2:Map' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
		if (mapcols!=null) {
    		Iterator mapcols_itl = mapcols.keySet().iterator();
    		while (mapcols_itl.hasNext()) {
    			String pkey = (String) mapcols_itl.next();
    			// Each params value is cast to String[], so any other type fails the cast, and a
    			// null value fails when pdata.length is read.
    			String[] pdata = (String[]) mapcols.get(pkey);
    			req.append("<item>\n");
    			req.append("<key   xsi:type='xsd:string'>"+pkey+"</key>\n");
    			// Each map value is itself an encoded string array, declared with its own length
    			// and filled by writeArray.
    			req.append("<value xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:string["+pdata.length+"]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
    			writeArray (req, pdata);
    			req.append("</value>\n");
    			req.append("</item>\n");
    		}	    
		}
		req.append("</params>\n");
		
        req.append("</ns1:executeProcess>\n");
        req.append("</SOAP-ENV:Body>\n");
        req.append("</SOAP-ENV:Envelope>\n");
        InputStream xml = invokeNonCacheableGet (req);
        // The parsed result is discarded; getResultOrThrow is called only for its check of the
        // reply.
        new SoapResponseParser (this, xml).getResultOrThrow();
	}
}
