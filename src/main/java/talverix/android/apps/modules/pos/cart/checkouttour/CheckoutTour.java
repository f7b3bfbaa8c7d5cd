/*
 * Drives a step-numbered guided tour of the checkout screen on a ShowcaseView overlay. The
 * constructor picks the first highlighted target and step from the display width and the requested
 * start step. It also registers this object as the overlay's click handler. Each click runs the
 * subclass's displayStep for the current step and then adds one to step, so a subclass that wants
 * to skip ahead sets step to one less than the step it wants shown next. The protected targetX and
 * targetY fields are shared with the small Target classes, which read them whenever they are asked
 * for a point.
 */
package talverix.android.apps.modules.pos.cart.checkouttour;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import talverix.android.apps.R;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.util.SystemInfo;

public abstract class CheckoutTour implements View.OnClickListener {


    protected ShowcaseView showcaseView;
    /**
     * Index of the step the next click displays; displayStep may overwrite it before onClick
     * increments it.
     */
    protected int step;
    /**
     * Screen pixel coordinates read live by the point Target classes; as ints they are zero until
     * a branch assigns them.
     */
    protected int targetX;
    protected int targetY;
    protected Target pointProvider;
    /**
     * Horizontal inset in pixels from the right end of the return row, used to place the payment
     * point.
     */
    protected int stepOffset = 50;

    public CheckoutTour(Activity activity, int startStep) {
        // get window manager in order to calculate the size of the screen in pixels
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

        // Targets
        if (SystemInfo.isDisplayWidthGreaterThan(wm, 600)) // big screens mode

        {
            ViewTarget tabsTarget = new ViewTarget(activity.findViewById(R.id.cart_checkout_tabs_container));

            if (startStep == 3) { // Menus mode
                // Point at the far right of the screen at the action bar's height, e.g. (1080,
                // actionBarHeight) on a 1080-pixel display.
                targetX = wm.getDefaultDisplay().getWidth();
                targetY = activity.getActionBar().getHeight();

                MenusAppearedTargetPoint menusTarget = new MenusAppearedTargetPoint(this);

                showcaseView = new ShowcaseView.Builder(activity)
                        .setTarget(menusTarget).setContentTitle(DICConfig.getLabel("demo_text_menus_appeared"))
                        .setOnClickListener(this)
                        .setStyle(R.style.ShowcaseView_Dark).build();
                showcaseView.setButtonText(DICConfig.getLabel("demo_text_button_next"));
                showcaseView.setShouldCentreText(true);

                step = 3;
            } else {
                showcaseView = new ShowcaseView.Builder(activity)
                        .setTarget(tabsTarget).setContentTitle(DICConfig.getLabel("demo_t_title_chkout_items"))
                        .setContentText(DICConfig.getLabel("demo_t_text_chkout_items"))
                        .setOnClickListener(this)
                        .setStyle(R.style.ShowcaseView_Dark).build();
                showcaseView.setButtonText(DICConfig.getLabel("demo_text_button_next"));
                showcaseView.setShouldCentreText(true);
                step = startStep;
            }
        } else // small screens mode
        {
            if (startStep == 4) // Menus mode
            {
                // Integer math multiplies before it divides: a 1000-pixel display gives x = 666.
                targetX = wm.getDefaultDisplay().getWidth() * 2 / 3;
                targetY = activity.getActionBar().getHeight();
                MenusTargetPoint menusTarget = new MenusTargetPoint(this);

                showcaseView = new ShowcaseView.Builder(activity)
                        .setTarget(menusTarget).setContentTitle(DICConfig.getLabel("demo_m_title_chkout_menus"))
                        .setContentText(DICConfig.getLabel("demo_m_text_chkout_menus"))
                        .setOnClickListener(this)
                        .setStyle(R.style.ShowcaseView_Dark).build();
                showcaseView.setButtonText(DICConfig.getLabel("demo_text_button_next"));
                showcaseView.setShouldCentreText(true);
                step = 4;
            } else {
                // targetX and targetY are not set on this path, so this point reports their
                // current values, which are zero on a fresh tour.
                ItemsTargetPoint itemsTarget = new ItemsTargetPoint(this);

                showcaseView = new ShowcaseView.Builder(activity)
                        .setTarget(itemsTarget).setContentTitle(DICConfig.getLabel("demo_t_title_chkout_items"))
                        .setContentText(DICConfig.getLabel("demo_t_text_chkout_items"))
                        .setOnClickListener(this)
                        .setStyle(R.style.ShowcaseView_Dark).build();
                showcaseView.setButtonText(DICConfig.getLabel("demo_text_button_next"));
                showcaseView.setShouldCentreText(true);
                step = startStep;
            }
        }

        // Also sets a plain view click listener on the overlay; TourClickListener.onClick has an
        // empty body, so clicks reaching it leave step unchanged.
        showcaseView.setOnClickListener(new TourClickListener(this));
    }

    public void showCurrentStep() {
        displayStep();
    }

    public abstract void displayStep();

    @Override
    public void onClick(View v) {
        showCurrentStep();
        step++;
    }
}
