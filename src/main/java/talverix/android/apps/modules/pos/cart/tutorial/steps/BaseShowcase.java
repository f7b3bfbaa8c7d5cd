/*
 * Shared base for the cart tutorials. The constructor builds a dark ShowcaseView that first
 * highlights the document-type view, with titles and texts looked up through DICConfig. onClick
 * calls showStep for the current step and then increments step. Subclasses switch on that counter
 * to retarget the overlay and may leave coordinates in targetX and targetY for targets that read
 * them lazily.
 */
package talverix.android.apps.modules.pos.cart.tutorial.steps;

import android.app.Activity;
import android.view.View;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import talverix.android.apps.R;
import talverix.android.apps.config.DICConfig;

public abstract class BaseShowcase implements View.OnClickListener
{
        protected int step;
        protected ShowcaseView showcaseView;
        protected Target target;
        /**
         * Coordinates computed by a subclass step and read by the point target classes when the
         * showcase asks for their point.
         */
        protected int targetX;
        protected int targetY;
        /**
         * The showcase View at the beginning of the tour.
         * @param cartActivity
         */
        public BaseShowcase(Activity cartActivity) {
                
				System.err.println("DemoTabletShowcaseViewStandardCart");
                showcaseView=new ShowcaseView.Builder(cartActivity)
            .setTarget(new ViewTarget(cartActivity.findViewById(R.id.pos_cart_ticket_tipdoc)))
            .setContentTitle(DICConfig.getLabel("demo_t_title_cart_document_type"))
            .setContentText(DICConfig.getLabel("demo_t_text_cart_document_type"))
            .setOnClickListener(this).setStyle(R.style.ShowcaseView_Dark).build();
				showcaseView.setButtonText("Finish");
			
        showcaseView.setButtonText(DICConfig.getLabel("demo_text_button_next"));                
        showcaseView.setShouldCentreText(true);
        showcaseView.setOnClickListener(new ShowcaseClickListener(this));               
        // No target is stored yet; subclass steps assign one as they compute positions.
        target=Target.NONE;
        // Starts at 1 because the built view already shows the document-type content that
        // subclasses use as step 0.
        step=1;
        }

		public abstract void showStep();
        public void advance(){ showStep(); }
        @Override
        public void onClick(View v) {advance(); step++;}
}
