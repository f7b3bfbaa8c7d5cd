/*
 * Reacts to a choice in the cube spinner of OlapSelectorFragment. It loads the chosen cube's
 * measures and dimensions into the fragment's views. It then reports the position to the hosting
 * SOAPOlapActivity, with a flag saying whether the choice should count as a change.
 */
package talverix.android.olap.ui;

import android.view.View;
import android.widget.AdapterView;

import talverix.android.activity.soap.SOAPOlapActivity;
import talverix.android.olap.Cube;

/**
 * Shows the measures and dimensions of the selected cube and tells the host activity.
 */
class OlapSelectorItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final OlapSelectorFragment owner;
    OlapSelectorItemSelectedListener(OlapSelectorFragment _owner) {
        owner=_owner;
    }
    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        Cube cube=((OlapSelectorFragment.CubeSpinnerAdapter)parent.getAdapter()).getCube(position);
        // Only a switch away from a cube already chosen counts here. The first selection
        // (selectedCube still null) and a reselection of the same cube do not.
        boolean changed=owner.selectedCube!=null&&owner.selectedCube!=cube;
        owner.selectedCube=cube;
        owner.measureView.setMeasures(cube.getMeasures());
        owner.dimensionView.setDimensions(cube.getDimensions());
        ((SOAPOlapActivity)owner.getActivity()).onCubeSelected(position,changed||owner.cubeTouched);
        // cubeTouched, set by OlapSelectorTouchListener, applies to this one selection only. It is
        // cleared so that a later selection made in code is not taken as the user's.
        owner.cubeTouched=false;
    }
    @Override
    public void onNothingSelected(AdapterView parent) {
    }
}
