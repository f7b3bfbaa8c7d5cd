package talverix.android.soap.parsers;

import talverix.android.font.StringUtils;
import talverix.android.errors.ChainedException;
import talverix.android.errors.DbException;
import talverix.android.errors.SqlStateException;
import talverix.android.log.LogUtils2;
import talverix.android.soap.SoapInvoker;
import talverix.android.soap.SoapResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base SOAP parser for parsing common soap responses.
 */
class BaseSoapParser extends DefaultHandler {

	protected SoapInvoker soapContext;

	/**
	 * Path of the last start tag, for available attributes just refer to
	 * the attributes map.
	 */
	protected String currentPath;

	/**
	 * Root tag of the response, like Body or Schema.
	 */
    protected String rootTag;

	/**
	 * Map of the currently opened tag's attributes.
	 */
	protected HashMap attributes = new HashMap();

	/**
	 * Replaceable stack of content.
	 */
	protected Stack contentStack = new Stack();

	/**
	 * Collects the character data of elements. Subclasses clear it at each start and end so that a
	 * leaf element's text is only its own.
	 */
	private StringBuilder textBuffer = new StringBuilder(512);

	/**
	 * Stack of traversed paths.
	 */
	protected Stack pathStack = new Stack();

    /**
     * false until the root tag of the response is entered, then becomes true
     */
    protected boolean inRoot;

	/**
	 * 1 indicates parsing regular content, 2 parsing error part, 3 parsing SOAP fault
	 */
	protected int errorState;


    /**
     * If a server error is detected and it is properly translated, here we will
     * store the throwable representing that error.
     */
    protected DbException soapFault;

    private String sqlStatement;

    private String errorTrace;


	/**
	 * A base constructor for all parsers.
	 *
	 * @param soapContext the {@link SoapInvoker} for the context and data passed on.
	 * @param rootTag the tag which identifies the parser root,
	 * other tags before it will be ignored.
	 */
	public BaseSoapParser(SoapInvoker soapContext, String rootTag) {
	    this.soapContext=soapContext;
	    this.rootTag=rootTag;
	    // Without a root tag every element is in scope from the document's first element.
	    this.inRoot= rootTag==null;
	}

	/**
	 * Base constructor for all parsers.
	 *
	 * @param soapContext the {@link SoapInvoker} for the context and data passed on.
	 */
	public BaseSoapParser(SoapInvoker soapContext) {
		this(soapContext, null);
	}

	protected void reportResponseError(boolean fromCache, InputStream content) {
		SoapResponse resp = soapContext.getApplication().getOverride();
		// A 200 status with content means the body was not of the expected kind, so the fault
		// names the request rather than a missing response.
		if( content!=null && resp.getStatusCode() == HttpURLConnection.HTTP_OK ) {
			setFault( new ChainedException("Unexpected response type "+resp.getRequestName(), null) );
		} else {
            String addr = resp.getDescription();
            Exception ex = resp.getError();
    		// With caching on, the message tells a failed local cache lookup apart from a missing
    		// live response.
    		if( soapContext.isCacheEnabled() ) {
    		    if( fromCache )
    		        setFault( new ChainedException( addr+" - And no data available in local cache", ex) );
    		    else
    		        setFault( new ChainedException( addr+" - No active response received", ex) );
    		} else {
    			setFault( new ChainedException(addr+" - No response received", ex) );
    		}
		}
	}

	/**
	 * External entities are never loaded, they resolve to empty content.
	 */
	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		return new InputSource(new StringReader(""));
	}

	@Override
	public void startDocument() {
        // pass
    }

    @Override
	public void endDocument() {
		// The buffer is dropped after the document, so any later text call needs clearText first
		// to allocate a new one.
		textBuffer=null;
    }

    @Override
	public void startElement(String namespaceURI, String lname, String qname, Attributes attrs) throws SAXException {
        // Elements before the root, such as a SOAP Envelope, get a null path and are skipped. The
        // root itself is the first element pushed, so paths begin with "/" plus the root name.
        if(rootTag!=null && !inRoot)
            inRoot=lname.equals(rootTag);
        if(!inRoot) {
            currentPath=null;
        }else{
            // The map holds only the attributes of the most recently opened element; a nested
            // start replaces its parent's.
            attributes.clear();
            for(int i=0; i<attrs.getLength(); i++)
                attributes.put(attrs.getLocalName(i), XmlEscaper.escape(attrs.getValue(i)));
	    	pushTag(lname);
        }
	}

    @Override
	public void endElement(String namespaceURI, String lname, String qname) throws SAXException {
        if(inRoot) {
	    	// Closing the root empties the stack and sets inRoot to false, so later elements are
	    	// skipped until the root tag starts again.
	    	popPath();
        }else{
            currentPath=null;
        }
	}

    @Override
	public void characters(char[] ch, int start, int length) {
   	    // SAX may deliver one text node in several calls, and appending keeps them together.
   	    textBuffer.append(new String(ch, start, length)); // yes, even empty strigs
	}

    @Override
	public void processingInstruction(String target, String data) {
        // pass
    }

	/**
	 * Logs a warning for unhandled start tags.
	 */
	public void reportUnhandledStart() {
		LogUtils2.logWarning(this, "startElement["+rootTag+"]", "no handler for tag "+currentPath);
	}

	/**
	 * Logs a warning for unexpected start tags.
	 */
	public void reportUnexpectedStart() {
		LogUtils2.logWarning(this, "startElement["+rootTag+"]", "unexpected tag "+currentPath);
	}

	/**
	 * Logs a warning for unhandled end tags.
	 */
	public void reportUnhandledEnd() {
		LogUtils2.logWarning(this, "endElement["+rootTag+"]", "no handler for tag "+currentPath);
	}

	/**
	 * Logs a warning for unexpected end tags.
	 */
	public void reportUnexpectedEnd() {
		LogUtils2.logWarning(this, "endElement["+rootTag+"]", "unexpected tag "+currentPath);
	}

	public boolean hasFault() {
		return this.soapFault!=null;
	}

	public String getFaultMessage() {
		return soapFault!=null ? soapFault.toString() : null;
	}

	public DbException getFault() {
		return this.soapFault;
	}

	public boolean hasError() {
		return hasFault();
	}

	public DbException getException() {
		return getFault();
	}

	public void setFault(DbException fault) {
		this.soapFault = fault;
	}

	/**
	 * Get the 'type' attribute of the currently opened tag.<br>This will strip the namespace of
	 * the attribute value so "xsd:someType" becomes "someType". Returns an empty string
	 * if attribute is missing. To avoid this the attribute presence must be checked first calling
	 * {@link #isTrueAttribute(String)}.
	 *
	 * @return the "type" attribute of the last opened tag.
	 */
	protected final String getTypeName() {
	    String s = (String)attributes.get("type");
	    if( s==null )
	        return "";
	    // Only the text after the first colon is kept: "xsd:someType" gives "someType", and
	    // "a:b:c" gives "b:c".
	    int i = s.indexOf(':');
	    return i==-1?s:s.substring(i+1);
	}

	protected final boolean isTrueAttribute(String attributeName) {
	    return "true".equals(attributes.get(attributeName));
	}

	/**
	 * Reset the stack and content buffer.
	 */
	protected final void reset() {
	    pathStack.clear();
		contentStack.clear();
		clearText();
	}

	/**
	 * Push the current content buffer in the internal stack.
	 */
	protected final void pushText() {
		// Stores a snapshot of the current text; the buffer keeps its content.
		contentStack.push(textBuffer.toString());
	}

	/**
	 * Pop and restore the last pushed content buffer.
	 */
	protected final void popText() {
		// Replaces the current text with the last pushed one. Popping an empty stack throws
		// EmptyStackException.
		clearText();
		textBuffer.append( ((String)contentStack.pop()) );
	}

	/**
	 * Push a new tag being traversed.
	 *
	 * @param lname local name of the tag
	 */
	protected final void pushTag(String lname) {
		// For example, an empty stack and "Body" give "/Body", and then "return" gives
		// "/Body/return".
		if( pathStack.size()==0 ) {
			currentPath = "/" + lname;
		} else {
			currentPath = ((String)pathStack.peek()) + "/" + lname;
		}
		pathStack.push( currentPath );
	}

	/**
	 * Pop the last traversed path.
     *
     */
	protected final void popPath() {
		// After the pop, currentPath is the path of the element just closed, which endElement
		// handlers compare against.
		currentPath = (String)pathStack.pop();
		if( pathStack.size()==0 )
			inRoot = false;
	}

	/**
	 * Get the stack of traversed paths.
	 *
	 * @return Stack of traversed paths.
	 */
	protected final Stack getPathStack() {
		return pathStack;
	}

    /**
     * Enables the parsing of the root elements
     */
    protected final void enableRoot(){
        this.inRoot=true;
    }

    public String getText(){
	    return XmlEscaper.escape(textBuffer.toString());
    }

	protected final void clearText() {
		textBuffer=new StringBuilder();
	}

	/**
	 * Handles the start of <code>&lt;error&gt;</code> and <code>Fault</code> elements.
	 * <p>
	 * An error element switches to error mode, a Fault element to SOAP fault mode.
	 * While in one of these modes, or on entering one, the accumulated text is cleared.
	 *
	 * @param lname the name of a start element that is being parsed.
	 *
	 * @return true if the element was handled as error content and false otherwise.
	 */
	protected final boolean handleErrorStart(String lname) {
		// errorState starts at 0, which acts like 1. Once in error or fault mode, every nested
		// start returns true, so subclass handlers never see error content.
		if( errorState == 2 ) {
			// clear error text
			clearText();
		} else if( errorState == 3 ) {
			clearText();
		} else if( lname.equals( "error" ) ) {
			// start of error element
			errorState = 2;
			clearText();
		} else if( lname.equals( "Fault" ) ) {
			errorState = 3;
			clearText();
		}  else
			return false;
		return true;
	}

	protected final boolean handleErrorEnd(String lname) {
		// Error mode ends with the closing error element. Every other end inside it is consumed as
		// one error field.
		if( errorState == 2 ) {
			// processing standard error elements
			if( lname.equals( "error" ) ) {
				errorState = 1;
			} else {
				consumeErrorNode(lname);
			}
			clearText();
		} else if( errorState == 3 ) {
			if( lname.equals( "Fault" ) )
				errorState = 1;
			else
				consumeFaultNode(lname);
			clearText();
		} else
			return false;
		return true;
	}

	protected final void consumeFaultNode(String lname) {
		if(lname.equals( "Fault" ) || lname.equals("Body") || lname.equals( "Envelope" ) || lname.equals ( "faultcode" )) {
			// pass
		}else if ( lname.equals("faultstring") ){
		    // Only faultstring creates the fault. A stackTrace that ends before it has nowhere to
		    // go and is only logged.
		    soapFault=new SqlStateException(textBuffer.toString());
		}else if ( lname.equals("faultactor") || lname.equals("detail") ){
		    // pass
		}else if( lname.equals("stackTrace")) {
		    if(soapFault!=null)
			soapFault.setMessage(XmlEscaper.escape(textBuffer.toString()));
		    else 
			LogUtils2.logWarning(this, "consumeParseSOAPFaultNode", "unable to store stackTrace "+this.textBuffer);
		}else{
		    LogUtils2.logWarning(this, "consumeParseSOAPFaultNode", "unparseable Fault node "+lname);
		}
	}

	protected final void consumeErrorNode(String lname) {
		if( lname.equals("object") ) {
			// ignore end object node
		} else if( lname.equals( "sqlstmt" ) ) {
		    sqlStatement=textBuffer.toString();
        }else if( lname.equals( "errmessg" ) ) {
            // errmessg reads sqlstate and sqlcode from its own attributes, as it is the last
            // opened element. A blank or missing sqlcode gives 0, and a non-numeric one throws
            // NumberFormatException.
            String state = decodeString((String)attributes.get( "sqlstate" ));
            String code = decodeString((String)attributes.get( "sqlcode" ));
            soapFault=new DbException(textBuffer.toString(),state,(code!=null? Integer.parseInt(code) : 0) );
        }else if( lname.equals( "errtrace" ) ) {
                errorTrace = textBuffer.toString();
        }else if( lname.equals( "exception" ) ) {// store trace and statement here
            if(soapFault!=null){
                if(errorTrace!=null)
                    soapFault.setMessage(errorTrace);
                if(sqlStatement!=null)
                    soapFault.appendMessage(sqlStatement);
            }
		} else {
		    LogUtils2.logWarning(this, "consumeParseErrorNode", "unparseable error node "+lname);
		}
	}

    protected final static String decodeString(String  s){
        return StringUtils.nullIfBlank(s);
    }

    protected static final String stackTraceText(String trace){
        // Each trace line gets a fixed prefix and a tab, and the whole trace is framed by begin
        // and end markers.
        StringBuilder sb=new StringBuilder();
        sb.append("<BEGIN STACK TRACE PRODUCED IN REMOTE SERVER>\n");
        LineNumberReader r=new LineNumberReader(new StringReader(trace), 8192);
        String line;
        try {
            while((line=r.readLine())!=null)
                sb.append("\u0040\t"+line+"\n");
        } catch (IOException e) {
        sb.append(trace);
        }
        sb.append("<END>");
        return sb.toString();
    }

}
