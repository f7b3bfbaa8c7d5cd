/*
 * Builds a HashMap from item elements that each hold a key and then a value, both typed by their
 * type attribute. A basic key is converted at its end tag and pushed on the stack, and the value's
 * end tag pops it and stores the pair. A value of a map or list type is handed to a nested
 * deserializer one level deeper, and its result is stored under the popped key once that value
 * element closes. A repeated key overwrites the earlier entry.
 */
package talverix.android.soap.parsers.deserializers;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MapDeserializer extends AbstractDeserializer
{
    private HashMap map = new HashMap();
    /**
     * Key and value end tags are accepted only between an item's start and end tags; outside one
     * they throw SAXException.
     */
    private boolean inItem;

    @Override
    public Object getValue()
    {
        return getMap();
    }

    public MapDeserializer( int level )
    {
        super( level );
    }
    
    public HashMap getMap()
    {
        return map;
    }
    
    @Override
	public void startElement( String uri, String localName, String qName, Attributes attributes ) throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);
        String tag = localName != null && localName.length() != 0 ? localName : qName;
        if( this.delegate != null )
            delegate.startElement(uri, localName, qName, attributes);
        else if( tag.equals("item" ))
            inItem = true;  
        else if( tag.equals("value" ))
        {
            // The type attribute comes from the value tag, so a missing type attribute fails in
            // getTypeName.
            String typeName = getTypeName();
           
            delegate = createDeserializer( typeName, level + 1 );
            if( delegate  == null )
            {
                // basic types are deserialized at the end tag
                
            }
        }
        else if( tag.equals("key" ))
            ;
        else
            throw new SAXException("unexpected start tag '"+tag+"'" );
    	// The text is cleared on every start tag, including the key tag, so only the key's own
    	// characters are converted.
    	resetText();
    }
    
    @Override
	public void endElement(String uri, String localName, String qName) throws SAXException
    {
        super.endElement(uri, localName, qName);
        String tag = localName != null && localName.length() != 0 ? localName : qName;
        if( this.delegate != null )
        {
            if( isRoot() )
            {
                // The key must come before the value; otherwise the stack is empty and Stack.pop
                // throws EmptyStackException.
                Object key = popValue();
                Object value = delegate.getValue();
                map.put( key, value );
                delegate = null;                                
            } 
            
            else 
            	delegate.endElement(uri, localName, qName);
        }
        else if( depth >= 0 )
        {
            // An end tag that drops the depth below 0 belongs to an enclosing element and is
            // ignored by the check above.
            if( tag.equals("item" ))
                inItem = false;
            else if( inItem && tag.equals("key" ))
            {
                // The key is pushed rather than stored, because the map entry can be made only
                // once its value is known.
                Object value  =deserializeValue( getTypeName(), this.text.toString() );
                pushValue( value );
            }
            else if( inItem && tag.equals("value" ))
            {
                // The pop pairs this value with the key pushed by the same item.
                Object key = popValue();
                Object value = deserializeValue( getTypeName(), this.text.toString() );
                map.put( key, value );
            }
            else 
            	throw new SAXException("unexpected end tag '"+tag+"'");

            resetText();
        }
    }
}
