package talverix.android.apps.modules.pos.cart.tutorial.steps;

import android.app.Activity;
import android.view.View;

import com.a.a.a.m;

import talverix.android.apps.R;
import talverix.android.apps.config.DICConfig;

/**
 * Common state for the cart tours: current step, the showcase view, current target and a saved
 * point for targets that read it.
 */
public abstract class BaseShowcase implements View.OnClickListener
{
        protected int step;
        protected m showcaseView;
        protected com.a.a.a.a.a target;
        protected int targetX;
        protected int targetY;
        /**
         * The showcase View at the beginning of the tour.
         * @param cartActivity
         */
        public BaseShowcase(Activity cartActivity) {
                
				System.err.println("DemoTabletShowcaseViewStandardCart");
                // The view is built already pointing at the document type control with its texts,
                // matching what step 0 shows.
                showcaseView=new m.a(cartActivity)
            .a(new com.a.a.a.a.c(cartActivity.findViewById(R.id.pos_cart_ticket_tipdoc)))
            .a(DICConfig.getLabel("demo_t_title_cart_document_type"))
            .b(DICConfig.getLabel("demo_t_text_cart_document_type"))
            .a(this).a(R.style.ShowcaseView_Dark).a();
				showcaseView.setButtonText("Finish");
			
        showcaseView.setButtonText(DICConfig.getLabel("demo_text_button_next"));                
        showcaseView.setShouldCentreText(true);
        showcaseView.setOnClickListener(new ShowcaseClickListener(this));               
        target=com.a.a.a.a.a.a;
        // Starts at 1 because the constructor has already shown the step 0 content.
        step=1;
        }

		public abstract void showStep();
        public void advance(){ showStep(); }
        @Override
        public void onClick(View v) {advance(); step++;}
}
