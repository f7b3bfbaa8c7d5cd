/*
 * Passes a picked color to the dialog caller's listener, then dismisses the dialog, in that order.
 */
package talverix.android.trends.dialog;

class PickerListener implements ColorPickerDialog.OnColorPickedListener {
    final ColorPickerDialog owner;
    PickerListener(ColorPickerDialog owner) {
        this.owner = owner;
    }
    
    @Override
    public void onColorPicked(int color) {
        owner.listener.onColorPicked(color);
        owner.dismiss();
    }
}
