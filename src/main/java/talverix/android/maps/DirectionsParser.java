/*
 * Builds a Route from Directions API XML as SAX reports it. startElement adds a RoadPoint for each
 * step and raises the location and distance flags. characters gathers element text. endElement
 * copies coordinates, instruction, distance and summary into the newest step or the route. Flags
 * and buffer persist across callbacks, so one instance serves one document.
 */
package talverix.android.maps;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class skims through a Google Directions API search result and extracts
 * the elements required to populate the Route object
 */
class DirectionsParser extends DefaultHandler
{
    boolean inStartLocation = false;
    /**
     * Only the first start_location to close is copied into a step; after that this stays true and
     * later ones are passed over.
     */
    boolean startLocationDone = false;
    boolean inEndLocation = false;
    boolean inStep;  
    boolean inDistance=false;//set while inside the <distance> element of a step

    /**
     * Filled in place while parsing and handed out by DirectionsApi.parseRoute afterwards.
     */
    Route route = new Route();
    private double lat;
    private double lng;
    private String text;
    public DirectionsParser()
    {
        super();
    }

    @Override
    public void startElement(String uri,String local,String raw,Attributes a)
    {
        if (local.equalsIgnoreCase("step"))
        {
            inStep=true;
            // Every field read later is written to the newest RoadPoint, so step data lands in the
            // step whose tag opened last.
            route.addStep();
        }
        else if (local.equalsIgnoreCase("end_location"))
        {
            inEndLocation=true;
        }
        else if (local.equalsIgnoreCase("start_location"))
        {
            inStartLocation=true;
        }
        else if ((inStep)&&(local.equalsIgnoreCase("distance")))
        {
            inDistance=true;
        }
        // Each start tag clears the buffer, so at an end tag it holds only the characters read
        // since the most recent start tag; for a nested element such as distance that is whatever
        // followed its last child's start tag.
        text=new String();  
    }

    @Override
    public void characters(char[] ch,int start,int length)
    {
        String chars=(new String(ch).substring(start,start+length));
        // SAX may split one element's text over several calls, so chunks are appended rather than
        // replaced.
        text=text.concat(chars);
    }

    @Override
    public void endElement(String uri,String local,String raw)
    {
         if ((inStep)&&(local.equalsIgnoreCase("step")))
             inStep=false;
         else if ((inStep)&&(inEndLocation||inStartLocation)&&(local.equalsIgnoreCase("lat")))
             lat=Double.parseDouble(text.trim());
         else if ((inStep)&&(inEndLocation||inStartLocation)&&(local.equalsIgnoreCase("lng")))
             lng=Double.parseDouble(text.trim());
         else if ((inStep)&&(local.equalsIgnoreCase("end_location")))
         {
             inEndLocation=false;
             // A step's end location overwrites any coordinates the step already held, including
             // the start location copied into the first step.
             route.getLastStep().latitude=lat;
             route.getLastStep().longitude=lng;
         }
         else if ((!startLocationDone)&&(local.equalsIgnoreCase("start_location")))
         {
             route.getLastStep().latitude=lat;
             route.getLastStep().longitude=lng;
             inStartLocation=false;
             startLocationDone=true;
         }
         else if (local.equalsIgnoreCase("html_instructions"))
         {
            route.getLastStep().instruction=text;
         }
         else if (local.equalsIgnoreCase("summary"))
             route.summary=text;
          else if (inStep && local.equalsIgnoreCase("distance"))
          {
              route.getLastStep().distance=text;
              inDistance=false;
          }
    }    
}
