/*
 * Runs the basic checkout tour: steps 0 through 5 show content and step 6 hides the overlay.
 * displayStep looks up views on the activity each time it runs, so it reflects which rows and menu
 * items exist at that moment. It skips steps by rewriting step before the base onClick adds one.
 */
package talverix.android.apps.modules.pos.cart.checkouttour;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import talverix.android.apps.R;
import talverix.android.apps.config.DICConfig;

public class CheckoutTourBasic extends CheckoutTour {
    private Activity activity;

    public CheckoutTourBasic(Activity activity, int startStep) {
        super(activity, startStep);
        this.activity = activity;
    }

    @Override
    public void displayStep() {
        // May be null when the layout has no return row; step 1 then skips the payment and gallery
        // steps.
        View returnRow = activity.findViewById(R.id.return_row_id);

        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

        switch (step) {
            case 0: // View mode
                // Centre of the screen width at the action bar height, e.g. (540, h) on a
                // 1080-pixel display.
                targetX = wm.getDefaultDisplay().getWidth() / 2;
                targetY = activity.getActionBar().getHeight();

                pointProvider = new ViewModeTargetPoint(this);
                showcaseView.setShowcase(pointProvider, true);
                showcaseView.setContentTitle(DICConfig.getLabel("demo_m_title_chkout_view_mode"));
                showcaseView.setContentText(DICConfig.getLabel("demo_m_text_chkout_view_mode"));
                break;
            case 1:
                pointProvider = new ViewTarget(activity.findViewById(R.id.cart_checkout_tabs_container));
                showcaseView.setShowcase(pointProvider, true);
                showcaseView.setContentTitle(DICConfig.getLabel("demo_t_title_chkout_items"));
                showcaseView.setContentText(DICConfig.getLabel("demo_t_text_chkout_items"));
                // Without a return row, step becomes 3 and onClick raises it to 4, so the next
                // click shows menus. If view id 22 is also absent, step becomes 4, then 5, and the
                // thanks step follows.
                if (returnRow == null) {
                    step = 3;
                    // if print button hidden, go to last
                    if (activity.findViewById(22) == null) {
                        step = 4;
                    }
                }
                break;
            case 2:
                pointProvider = new ViewTarget(returnRow);
                // Uses the y the ViewTarget reports for the return row. x sits stepOffset (50)
                // pixels left of the row's width, e.g. a width of 720 gives 670.
                // PaymentTargetPoint then reports these fields.
                targetY = pointProvider.getPoint().y;
                targetX = returnRow.getWidth() - stepOffset;

                pointProvider = new PaymentTargetPoint(this);
                showcaseView.setShowcase(pointProvider, true);
                showcaseView.setContentTitle(DICConfig.getLabel("demo_t_title_chkout_payment"));
                showcaseView.setContentText(DICConfig.getLabel("demo_t_text_chkout_payment"));
                break;
            case 3:
                showcaseView.setShowcase(new ViewTarget(activity.findViewById(R.id.cart_checkout_gallery)), true);
                showcaseView.setContentTitle(DICConfig.getLabel("demo_t_title_chkout_gallery"));
                showcaseView.setContentText(DICConfig.getLabel("demo_t_text_chkout_gallery"));
                // close ticket menu item
                if (activity.findViewById(21) == null) {
                    step++;
                }
                break;
            case 4:
                // Same integer math as the constructor's small-screen menus point: a 1000-pixel
                // display gives x = 666.
                targetX = wm.getDefaultDisplay().getWidth() * 2 / 3;
                targetY = activity.getActionBar().getHeight();

                pointProvider = new MenuTargetPoint(this);
                showcaseView.setShowcase(pointProvider, true);
                showcaseView.setContentTitle(DICConfig.getLabel("demo_m_title_chkout_menus"));
                showcaseView.setContentText(DICConfig.getLabel("demo_m_text_chkout_menus"));
                break;
            case 5:
                showcaseView.setContentTitle(DICConfig.getLabel("demo_title_thanks"));
                showcaseView.setContentText(DICConfig.getLabel("demo_text_thanks"));
                // Relabels the button for the last visible step; the next click runs case 6.
                showcaseView.setButtonText(DICConfig.getLabel("demo_text_button_finish"));
                break;
            case 6:
                // A step above 6 matches no case, so displayStep then does nothing.
                showcaseView.setBackgroundColor(Color.BLACK);
                showcaseView.hide();
                break;
        }

    }

}
