package talverix.android.maps;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Utility class to generate (google) routes.
 *
 */
public class DirectionsApi
{
    /**
     * Parse a google route directions object 
     * @param in the input stream of parse
     * @return a non null route object
     */
    public static Route parseRoute(InputStream in)    
    {                
        DirectionsParser parser=new DirectionsParser();        
        try
        {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // DirectionsParser matches local names, which SAX reports only with namespace processing.
            factory.setNamespaceAware(true);
            try
            {
                // Turns off external entities so the response cannot pull in outside files or
                // URLs. If a parser rejects these features, parsing continues with its defaults.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (Exception e)
            {
                // the parser does not support these features
            }
            SAXParser sp=factory.newSAXParser();
            sp.parse(in, parser);
        }
        catch (Exception e)
        {
            // On a parse error, whatever steps were read so far are returned; the result is never
            // null.
            e.printStackTrace();
        }
        return parser.route;                        
    }    
    
    /**
     * Builds a url to fetch google directions
     * @param language the language to request the route
     * @param sLA latitude of the start point
     * @param sLN longitude of the start point
     * @param fLA latitude of the finish point
     * @param fLN longitude of the finish point
     * @return the request url
     */
    public static String buildUrl(String language,double sLA,double sLN,double fLA,double fLN )
    {
        // Produces e.g. ...xml?&origin=40.4,-3.7&destination=41.4,2.2&sensor=true&language=es.
        StringBuffer urlString = new StringBuffer();
        urlString.append("https://maps.googleapis.com/maps/api/directions/xml?");
        urlString.append("&origin=");// from
        urlString.append(Double.toString(sLA));
        urlString.append(",");
        urlString.append(Double.toString(sLN));
        urlString.append("&destination=");// to
        urlString.append(Double.toString(fLA));
        urlString.append(",");
        urlString.append(Double.toString(fLN));
        urlString.append("&sensor=true");
        urlString.append("&language=");
        urlString.append(language);
        return urlString.toString();        
    }
}
