package talverix.android.soap.parsers.deserializers;

import talverix.android.font.Base64Codec;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Stack;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Abstract base class. Deserializer are handlers for SAX parsing. To manage embeded objects the hierarchy of deserializers are organized
 * using delegation, eg: the basic structure is a map but its objects can be map, etc
 */

public abstract class AbstractDeserializer extends DefaultHandler
{
    /**
     * Shared by all instances, one each for dateTime, date and time; parseDate sets the zone to
     * GMT before each parse.
     */
    protected static SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    protected static SimpleDateFormat isoDayFormat = new SimpleDateFormat("yyyy-MM-dd");
    protected static SimpleDateFormat isoTimeFormat = new SimpleDateFormat("HH:mm:ss");
    protected int depth;
    protected AbstractDeserializer delegate;
    protected StringBuilder text = new StringBuilder();
    protected Stack stack = new Stack();
    protected HashMap attributes = new HashMap();
    protected int level;
    
    /**
     * constructor 
     */
    
    public AbstractDeserializer( int level )
    {
        super();
        this.level = level;
    }
    
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        // Counts the elements this instance has seen open. Its own entries end when the count
        // returns to 0.
        this.depth++;
        // Only the latest start tag's attributes are kept. So getTypeName at an end tag reads the
        // last element started, which for a leaf element is the element itself.
        this.attributes.clear();
        for( int i=0;i<attributes.getLength();i++ )
            this.attributes.put(attributes.getLocalName( i ), attributes.getValue( i ));
        
     }
    
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        depth--;
    }    
    
    @Override
    public void characters(char[] ch, int start, int length) 
    {
        // While a nested value is open, its text goes only to the delegate.
        if( this.delegate != null )
             this.delegate.characters(ch, start, length );
        else
            this.text.append( new String( ch, start, length ) );
     }
    
    /**
     * Creates a deserializer for map and list types; returns null for any other type
     */
     
    public static AbstractDeserializer createDeserializer( String typeNameXML )
    {
    	return createDeserializer( typeNameXML, 1 );
    }
    
    public static AbstractDeserializer createDeserializer( String typeNameXML, int level )
    {
        AbstractDeserializer ret = null;
        // The namespace prefix is dropped, so "soapenc:Array" becomes "Array". Null means a basic
        // type, read from text at the end tag.
        String typeName = typeNameXML.substring(typeNameXML.indexOf( ':' ) + 1 );
       
        if( typeName.equals("HashMap") ) 
            ret = new MapDeserializer( level );
        else if(typeName.equals("Map") ) 
                ret = new MapDeserializer( level );
        else if(typeName.equals("HashMap") ) 
            ret = new MapDeserializer( level );
        else if(typeName.equals("ArrayList") )
            ret = new ArrayDeserializer( level );        
        else if(typeName.equals("Array") )
            ret = new ArrayDeserializer( level );       
        return ret;
    }
    
    /**
     * Get deserialized object if any (used to retrieve value from subdoclets)
     */
    
    public abstract Object getValue();
    
    /**
     * Deserialies a basic value (basically a string value) to its object 
     */

    public static Object deserializeValue( String dataTypeName, String value )
    {
        // Number parsing errors propagate to the caller. Boolean.valueOf gives false for anything
        // but "true" in any case. date, time and dateTime each use their own ISO pattern.
        Object ret = value;
        
        if( dataTypeName.equals("string") )
            ret = value;
        else if( dataTypeName.equals("boolean") )
            ret = Boolean.valueOf( value );
        else if( dataTypeName.equals("short") )
            ret = Short.parseShort( value );
        else if( dataTypeName.equals("int") )
            ret = Integer.parseInt( value );
        else if( dataTypeName.equals("long") )
            ret = Long.parseLong( value );
        else if( dataTypeName.equals("float") )
            ret = Float.parseFloat( value );
        else if( dataTypeName.equals("double") )
            ret = Double.parseDouble( value );
        else if( dataTypeName.equals("decimal") )
            ret = new BigDecimal( value );
        else if( dataTypeName.equals("base64Binary") )
        	ret = Base64Codec.decode( value );
        else if( dataTypeName.equals("date") )
            ret = parseDate( value, isoDayFormat );
        else if( dataTypeName.equals("time") )
            ret = parseDate( value, isoTimeFormat );
        else if( dataTypeName.equals("dateTime") )
            ret = parseDate( value, isoDateFormat );
        else
            throw new IllegalArgumentException("Unsupported deserializer of type '"+dataTypeName+"' to deserialize '"+value+"'" );
 
        return ret;
    }
    
    /**
     * return true if the deserializer is the root of the XML fragment it is deserializing
     */
    
    public boolean isRoot()
    {
        return this.depth==0; 
    }
    
    /**
     * Clears the text buffer
     */
    
    protected void resetText()
    {
        this.text = new StringBuilder();
    }
    
    /**
     * Pushes a value in the value stack
     */
    
    protected void pushValue( Object value )
    {
        this.stack.push( value );
    }
    
    /**
     * Pops the last value on the top of the value stack
     */
    
    protected Object popValue()
    {
        return this.stack.pop();    
    }
    
    /**
     * Get the type name form the type attribute ( namespace part is omitted. Eg; the type attribute string "xsd:string" returns "string" )
     */
    
    protected String getTypeName()
    {
        String type = (String)this.attributes.get( "type" );
        // With no prefix, indexOf gives -1 and the whole string is kept. A missing type attribute
        // throws NullPointerException.
        return type.substring( type.indexOf( ':' ) + 1);
    }
    
    protected void logDebug( String txt )
    {
        for( int i=0;i<this.level;i++)
            System.err.print(" ");
        System.err.println( getClass().getName()+"["+level+"/"+depth+"]: "+txt);
    }
    
    public static synchronized Date parseDate( String value, SimpleDateFormat format )
    {
        Date ret = null;
        
        // Null in gives null. An unparsable value gives the current time after printing the stack
        // trace.
        if( value == null )
        	ret = null;
        else
        {
        	format.setTimeZone( TimeZone.getTimeZone("GMT") );
        	try 
        	{
        		ret = format.parse( value );
        	} 
        	catch (ParseException e) 
        	{
        		e.printStackTrace();
        		ret = new Date();
        	}
        }
        return ret;
    }
}
