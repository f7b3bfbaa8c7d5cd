/*
 * Builds an ArrayList from a run of item elements, each typed by its type attribute. An item of a
 * map or list type gets a nested deserializer one level deeper, which receives every event until
 * that item closes, and its value is then appended. Any other item collects its text, which is
 * converted by deserializeValue at the end tag. This handler starts at depth 0 and sees only the
 * items, not its own wrapper element.
 */
package talverix.android.soap.parsers.deserializers;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ArrayDeserializer extends AbstractDeserializer
{
    /**
     * Items keep document order; a nested collection is added as the map or list object itself.
     */
    private ArrayList items = new ArrayList();

    @Override
    public Object getValue()
    {
        return getItems();
    }

    public ArrayDeserializer( int level )
    {
        super( level );
    }
    
    public ArrayList getItems()
    {
        return items;
    }
    
    @Override
	public void startElement( String uri, String localName, String qName, Attributes attributes ) throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);
        // A parser that is not namespace-aware leaves localName empty, so the qualified name is
        // used instead, with a warning.
        String tag = localName != null && localName.length() != 0 ? localName : qName;
        if( localName == null || localName.length() == 0 )
        {
            tag = qName;
            System.err.println("*** WARNING: used qNAME instead of localName = "+tag );
        }
        if( this.delegate != null )
        {
            delegate.startElement(uri, localName, qName, attributes);
        }
        else if( tag.equals("item" ))
        {
            String typeName = getTypeName();      

            // createDeserializer returns null for basic types, which leaves delegate null so that
            // the end tag converts the text.
            delegate = createDeserializer( typeName, level + 1 );
            if( delegate  == null )
            {
                // basic types are deserialized at the end tag
                
            }
        }
        else
            throw new SAXException("Unexpected tag "+tag+" for ArrayList deserializer" );
        // The text is reset on every start tag, so only the characters after the latest start tag
        // are converted.
        resetText();
    }
    @Override
	public void endElement(String uri, String localName, String qName) throws SAXException
    {
        super.endElement(uri, localName, qName);
        String tag = localName != null && localName.length() != 0 ? localName : qName;

        if( this.delegate != null )
        {
            // The depth is back to 0 only when the item that opened the delegate closes; deeper
            // end tags are passed on to the delegate.
            if( isRoot() )
            {
                Object value = delegate.getValue();
                this.items.add( value );
                delegate = null;                                
            } 
            
            else 
            	delegate.endElement(uri, localName, qName);
        }
        else if( depth >= 0 )
        {
            // getTypeName reads the attributes of the latest start tag. For a basic item that is
            // its own tag, because it has no child elements. An end tag that drops the depth below
            // 0 closes an enclosing element and is ignored.
            if( tag.equals("item" ))
            {
                Object value = deserializeValue( getTypeName(), this.text.toString() );
                this.items.add( value );
                resetText();
            }
            else 
            	throw new SAXException("Unexpected tag '"+tag+"' for ArrayList deserializer" );
        }
    }
}
