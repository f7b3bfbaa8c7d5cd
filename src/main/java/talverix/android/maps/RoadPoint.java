/*
 * Holds one route step: coordinates, HTML instruction and distance text, plus label and note.
 */
package talverix.android.maps;

/**
 * A single routing data point.
 *
 */
public class RoadPoint
{
    String label;
    String instruction;
    String distance;
    String note;    
    double latitude;
    double longitude;
    
    @Override
    public String toString()
    {
       return "RoadPoint ("+label+","+instruction+","+note+")"; 
    }
}
