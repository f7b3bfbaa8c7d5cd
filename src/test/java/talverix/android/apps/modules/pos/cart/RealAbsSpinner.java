package talverix.android.apps.modules.pos.cart;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implements;

/**
 * Lets a gallery or spinner select as the platform does (the selected view is reported after the
 * layout), instead of Robolectric's default shadow, which reports the selection at once with no
 * view yet.
 */
@Implements(AbsSpinner.class)
public class RealAbsSpinner extends org.robolectric.shadows.ShadowAdapterView {
}
