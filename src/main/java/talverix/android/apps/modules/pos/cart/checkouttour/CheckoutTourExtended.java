/*
 * Runs the extended checkout tour: items, gallery, payment, close, print, gift and mail are steps
 * 0 to 6, thanks is step 7, and step 8 hides the overlay. displayStep looks up the return row, the
 * gallery and the views with ids 21 to 24 on every call. When a view is missing, it rewrites step
 * to one less than the next step to show, because the base onClick adds one after the display.
 */
package talverix.android.apps.modules.pos.cart.checkouttour;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import talverix.android.apps.R;
import talverix.android.apps.config.DICConfig;

public class CheckoutTourExtended extends CheckoutTour {

    private Activity activity;

    public CheckoutTourExtended(Activity activity, int startStep) {
        super(activity, startStep);
        this.activity = activity;
    }

    @Override
    public void displayStep() {
        View returnRow = activity.findViewById(R.id.return_row_id);
        View galleryView = activity.findViewById(R.id.cart_checkout_gallery);
        View closeTicketView = activity.findViewById(21);
        View printTicketView = activity.findViewById(22);
        View giftTicketView = activity.findViewById(24);
        View mailTicketView = activity.findViewById(23);

        switch (step) {
            case 0:
                pointProvider = new ViewTarget(activity.findViewById(R.id.cart_checkout_tabs_container));
                showcaseView.setShowcase(pointProvider, true);
                showcaseView.setContentTitle(DICConfig.getLabel("demo_t_title_chkout_items"));
                showcaseView.setContentText(DICConfig.getLabel("demo_t_text_chkout_items"));
                // With a return row, step stays 0 and becomes 1 (gallery). Without one, payment is
                // skipped. If there is a gallery, 0 becomes 1. If there is no gallery and no print
                // view, 2 becomes 3 (close). If there is no gallery but a print view exists, 3
                // becomes 4 (print).
                if (returnRow == null) {
                    if (galleryView == null) {
                        if (printTicketView == null) {
                            step = 2; // continue with close
                        }
                        else {
                            step = 3; // continue with print,gift,mail
                        }
                    }
                    else {
                        step = 0; // continue with gallery
                    }
                }
                break;
            case 1: // gallery
                // With no gallery, print is shown now and step is set to 4, so onClick moves to 5
                // (gift). With no gift view it moves to 6 (mail), and with neither gift nor mail
                // to 7 (thanks).
                if (galleryView == null) {
                    step = 4; // skip gallery
                    showcaseView.setShowcase(new ViewTarget(printTicketView), true);
                    showcaseView.setContentTitle(DICConfig.getLabel("demo_t_title_chkout_print"));
                    showcaseView.setContentText(DICConfig.getLabel("demo_t_text_chkout_print"));
                    if (giftTicketView == null) {
                        step++;
                        if (mailTicketView == null) {
                            step++;
                        }
                    }
                }
                else { // gallery visible: show it
                    showcaseView.setShowcase(new ViewTarget(galleryView), true);
                    showcaseView.setContentTitle(DICConfig.getLabel("demo_t_title_chkout_gallery"));
                    showcaseView.setContentText(DICConfig.getLabel("demo_t_text_chkout_gallery"));
                    // Without a return row the payment step is skipped: a step of 2 or 3 here
                    // becomes 3 (close) or 4 (print) after onClick.
                    if (returnRow == null) {
                        step = printTicketView == null ? 2 : 3; // skip payment, as in step 0
                    }
                }
                break;
            case 2: // Payment
                pointProvider = new ViewTarget(returnRow);
                // The point uses the y reported for the return row and sits stepOffset pixels left
                // of the row's width, e.g. a width of 720 gives x 670. ExtendedPaymentTargetPoint
                // reads these fields.
                targetY = pointProvider.getPoint().y;
                targetX = returnRow.getWidth() - stepOffset;

                pointProvider = new ExtendedPaymentTargetPoint(this);
                showcaseView.setShowcase(pointProvider, true);
                showcaseView.setContentTitle(DICConfig.getLabel("demo_t_title_chkout_payment"));
                showcaseView.setContentText(DICConfig.getLabel("demo_t_text_chkout_payment"));
                // With no close view, step becomes 4 after onClick (print). If the print view is
                // also missing, step 7 becomes 8, and the next click hides the overlay without
                // showing the thanks text.
                if (closeTicketView == null) {
                    step++;
                    if (printTicketView == null) {
                        step = 7;
                    }
                }
                break;
            case 3: // close
                showcaseView.setShowcase(new ViewTarget(closeTicketView), true);
                showcaseView.setContentTitle(DICConfig.getLabel("demo_t_title_chkout_close"));
                showcaseView.setContentText(DICConfig.getLabel("demo_t_text_chkout_close"));
                break;
            case 4: // print
                showcaseView.setShowcase(new ViewTarget(printTicketView), true);
                showcaseView.setContentTitle(DICConfig.getLabel("demo_t_title_chkout_print"));
                showcaseView.setContentText(DICConfig.getLabel("demo_t_text_chkout_print"));
                // If a gift view exists, onClick moves step to 5 (gift). Without one, step moves
                // to 6 (mail), or to 7 (thanks) when mail is also missing.
                if (giftTicketView == null) {
                    step++;
                    if (mailTicketView == null) {
                        step++;
                    }
                }
                break;
            case 5: // gift
                showcaseView.setShowcase(new ViewTarget(giftTicketView), true);
                showcaseView.setContentTitle(DICConfig.getLabel("demo_t_title_chkout_gift"));
                showcaseView.setContentText(DICConfig.getLabel("demo_t_text_chkout_gift"));
                break;
            case 6: // mail
                showcaseView.setShowcase(new ViewTarget(mailTicketView), true);
                showcaseView.setContentTitle(DICConfig.getLabel("demo_t_title_chkout_mail"));
                showcaseView.setContentText(DICConfig.getLabel("demo_t_text_chkout_mail"));
                break;
            case 7:
                showcaseView.setContentTitle(DICConfig.getLabel("demo_title_thanks"));
                showcaseView.setContentText(DICConfig.getLabel("demo_text_thanks"));
                // Relabels the button for the last visible step; the next click runs case 8, which
                // hides the overlay.
                showcaseView.setButtonText(DICConfig.getLabel("demo_text_button_finish"));
                break;
            case 8:
                showcaseView.setBackgroundColor(Color.BLACK);
                showcaseView.hide();
                break;
        }

    }

}
