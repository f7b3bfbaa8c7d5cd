/*
 * Parses a SOAP response whose Body carries one base64-encoded object, writes the decoded bytes to
 * a temporary file, and for xml objects runs a SqlResponseParser over that file. All the work
 * happens inside the constructor: it either records a fault through reportResponseError or runs
 * the SAX parse, whose startElement and endElement callbacks fill the object fields. So getFile,
 * getType, getSubParser and getResult are only meaningful once construction returns. Error and
 * Fault elements are routed to the base class error handling before any object path is examined.
 */
package talverix.android.soap.parsers;

import android.util.Log;

import talverix.android.font.Base64Codec;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.log.LogUtils2;
import talverix.android.market.R;
import talverix.android.soap.SoapInvoker;
import talverix.android.soap.SoapResponse;
import talverix.android.util.file.FileUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ObjectResponseParser extends BaseSoapParser {

    /**
     * Set only when the object type is xml; getResult reads from it and returns null otherwise.
     */
    private SqlResponseParser subParser;

    private String objectCode;
    private String objectType;
    private String objectLang;
    /**
     * Temporary file holding the decoded object; stays null if no object element was closed or the
     * temp file could not be created.
     */
    private File file;
    private boolean gzipped;

    public ObjectResponseParser(SoapInvoker soap, boolean fromCache, InputStream content)
    throws IOException, ParserConfigurationException, SAXException {
        // Tags before Body are skipped, so every tracked path starts with "/Body".
        super(soap, "Body");
        SAXParserFactory spf=SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        // External entities are switched off here as well as resolving to empty content through
        // the base resolveEntity.
        spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        SAXParser p=spf.newSAXParser();

        SoapResponse resp=soapContext.getApplication().getOverride();

	    // Content is parsed when it is HTTP 200, or non-200 but text/xml, so that a server error
	    // such as a 500 with a text/xml SOAP Fault still reaches handleErrorStart; a 500 with any
	    // other type goes straight to reportResponseError.
	    if (content == null || (resp.getStatusCode() != HttpURLConnection.HTTP_OK && !resp.matchesPrefix("text/xml"))) {
            reportResponseError(fromCache, content); // browse or cached
        }else{
        	if(soapContext.getListener()!=null)
        		soapContext.getListener().showStatus(
        			soapContext.getContext().getString( R.string.message_wait ),
        	    	soapContext.getContext().getString( R.string.message_parsing_obj )
        	    );
	        try {
	            // Parsing is synchronous, and the stream is closed in finally even when a
	            // SAXException propagates to the caller.
	            p.parse(content, this);
	        } finally {
	            content.close();
	        }
        }
    }

    public File getFile(){
        return this.file;
    }

    public SqlResponseParser getSubParser(){
        return this.subParser;
    }

    public ExtendedResultSet getResult(){
        return (subParser!=null? subParser.getResult(): null);
    }

    public String getType() {
        return this.objectType;
    }

    @Override
    public void startElement(String namespaceURI, String lname, String qname, Attributes attrs)
    throws SAXException {
    	// The base call must run first: it pushes the path and refreshes attributes, which the
    	// path checks and attribute reads below depend on.
    	super.startElement(namespaceURI, lname, qname, attrs);
	    if(handleErrorStart(lname))
		    return;
        // Null means the element lies outside Body, so there is nothing to handle.
        if(currentPath==null)
            return;
        if(currentPath.equals("/Body/executeResponse/return/objresponse")){
            this.clearText(); // this is needed for root nodes which have their own text content
        }else if(currentPath.equals("/Body/executeResponse/return/objresponse/object")){
            this.objectCode=(String)attributes.get("code");
            this.objectType=(String)attributes.get("type") ;
            this.objectLang=(String)attributes.get("lang");
            // Only the exact value "true" enables decompression; a missing or other value means
            // plain bytes.
            this.gzipped="true".equals(attributes.get("gzip"));
            // After this mapping, xml-softref objects take the xml path in endElement and are
            // parsed as SQL responses.
            if("xml-softref".equals(this.objectType)){ // xml caching
                this.objectType="xml";
            }
            this.clearText();
        }else if(currentPath.equals("/Body")){
            this.clearText(); // tipically empty
        }else if(currentPath.equals("/Body/executeResponse")){
            this.clearText(); // tipically empty
        }else if(currentPath.equals("/Body/executeResponse/return")){
            this.clearText(); // tipically empty
        }else{
            Log.w("SOAPOBJResponseParser", "unsupported start tag "+currentPath);
            this.clearText();
        }
    }

    @Override
    public void endElement(String namespaceURI, String lname, String qname)
    throws SAXException {
    	// The base call pops the path stack, leaving currentPath as the closing element's own
    	// path, e.g. "/Body/executeResponse/return/objresponse/object", which is what the checks
    	// below compare.
    	super.endElement(namespaceURI, lname, qname);
	    if(handleErrorEnd(lname))
		    return;
        if(currentPath==null)
            return;
        if(currentPath.equals("/Body/executeResponse/return/objresponse/object")){
            // An object without a type attribute is stored with type "dat" and is never handed to
            // the SQL parser.
            if(this.objectType==null) this.objectType="dat"; // default

            boolean xmlObject="xml".equals(this.objectType);

            // The accumulated text is run through XmlEscaper.escape by getText before base64
            // decoding.
            byte[] DecodeArray=Base64Codec.decode(getText());

            LogUtils2.logDebug(this, "endElement", this.objectCode+": response of "+DecodeArray.length+" decoded byte(s) received, type="+this.objectType+" gzip="+gzipped);

            //  The decoded object is stored in a temporary file, decompressing it when gzipped.
            //  xml objects are then parsed from that file as SQL responses.
            try {
                this.file=soapContext.getApplication().getFileManager().createTempFile(this.objectCode, this.objectType);

                LogUtils2.logDebug(this, "endElement", this.objectCode+": response base64 decoded to "+DecodeArray.length+" byte(s) will be stored to file "+this.file.getAbsolutePath());

                if(this.gzipped){
	            	if(soapContext.getListener()!=null)
	            		soapContext.getListener().showStatus(
	            			soapContext.getContext().getString( R.string.message_wait ),
	            	    	soapContext.getContext().getString( R.string.message_parsing_unzip )
		            	);
                    LogUtils2.logDebug(this, "endElement", this.objectCode+": decompression starts");
                    try {
                        // Failed decompression is rethrown as SAXException; that is not an
                        // IOException, so it passes the outer catch and aborts the whole parse.
                        FileUtils.copyToPrivateFile(new GZIPInputStream(new ByteArrayInputStream(DecodeArray)),this.file);
                    }catch (IOException de) {
                        LogUtils2.log("E", this, "endElement", "error decompressing response", de);
                        throw new SAXException(de);
                    }
                    LogUtils2.logDebug(this, "endElement", this.objectCode+": response decompressed from "+DecodeArray.length+" to "+this.file.length()+" byte(s)");
                }else{
                    FileUtils.copyToPrivateFile(new ByteArrayInputStream(DecodeArray),this.file);
                }
                if(xmlObject) {
                    try {
                        if(SoapInvoker.isDebug())
                            FileUtils.logFileContents(this.file);
                        // The sub-parser reads the file just written, so it must come after the
                        // copy; any failure there also aborts the parse.
                        subParser=new SqlResponseParser(soapContext,new BufferedInputStream(new FileInputStream(this.file),16384));
                    } catch (Exception se) {
                        throw new SAXException(se);
                    }
                }
            }
            catch (IOException e) {
                // Failures creating the temp file or copying uncompressed bytes are only logged,
                // so the constructor still returns, with no sub-parser for xml objects.
                LogUtils2.log("E", this, "endElement", this.objectCode+": unable to create temporary file", e);
            }


            this.clearText();
        }else if(currentPath.equals("/Body")){
            this.clearText(); // tipically empty
        }else if(currentPath.equals("/Body/executeResponse")){
            this.clearText(); // tipically empty
        }else if(currentPath.equals("/Body/executeResponse/return")){
            this.clearText(); // tipically empty
        }else if(currentPath.equals("/Body/executeResponse/return/objresponse")){
            this.clearText(); // tipically empty
        }else{
            Log.w("SOAPOBJResponseParser", "unsupported end tag "+currentPath);
            this.clearText();
        }
    }

}
