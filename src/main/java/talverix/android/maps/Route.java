package talverix.android.maps;

import java.util.ArrayList;

/**
 * Encapsulation of a "route". The route contains a list of points and related information like summary and a note.
 *
 */
@SuppressWarnings({"rawtypes","unchecked"})
public class Route
{
    /**
     * Direction summary 
     */
    public String summary;
    /**
     * Additional Information about the route
     */
    public String note;
    // Steps are kept in document order. getLastStep throws IndexOutOfBoundsException when the list
    // is empty.
    private ArrayList steps = new ArrayList();

    public void addStep()
    {
        steps.add(new RoadPoint());
    }

    public RoadPoint getLastStep()
    {
        return getStep(steps.size()-1);
    }

    public RoadPoint getStep(int index)
    {
        return (RoadPoint) steps.get(index);
    }

    public int getStepCount()
    {
        return steps.size();
    }
        
}
