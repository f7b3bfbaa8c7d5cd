/*
 * Runs the full cart tutorial as steps 0 to 10 of the shared step counter. Steps 0 and 1 point at
 * the document type and barcode input. Steps 2 to 4 point at the cart, family and article
 * containers, each with a point raised by a third of the container's height. Steps 5 to 8 target
 * views found by literal numeric ids, step 9 shows the thanks text with a finish button, and step
 * 10 hides the overlay.
 */
package talverix.android.apps.modules.pos.cart.tutorial.steps;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import talverix.android.apps.R;
import talverix.android.apps.config.DICConfig;

public class FullCartShowcase extends BaseShowcase
  {
  private Activity activity;
  public FullCartShowcase(Activity activity)
    {
    super(activity);
    this.activity=activity;
    }
  public void showStep()
    {
    // The three containers are looked up on every call, including for steps that do not use them.
    View adapterContainer=activity.findViewById(R.id.pos_cart_adapter_container);
    View familyContainer=activity.findViewById(R.id.pos_cart_gartfami_container);
    View articleContainer=activity.findViewById(R.id.pos_cart_articles_container);
    switch (step)
      {
      case 0:
        showcaseView.setShowcase(new ViewTarget(activity.findViewById(R.id.pos_cart_ticket_tipdoc)),true);
        showcaseView.setContentTitle(DICConfig.getLabel("demo_t_title_cart_document_type"));
        showcaseView.setContentText(DICConfig.getLabel("demo_t_text_cart_document_type"));
        showcaseView.setShouldCentreText(true);
        break;
      case 1:
        showcaseView.setShowcase(new ViewTarget(activity.findViewById(R.id.pos_cart_barcode_input)),true);
        showcaseView.setContentTitle(DICConfig.getLabel("demo_t_title_cart_barcode"));
        showcaseView.setContentText(DICConfig.getLabel("demo_t_text_cart_barcode"));
        showcaseView.setShouldCentreText(true);
        break;
      case 2:
        // The ViewTarget yields the container's centre, which is then raised by a third of its
        // height. With a centre y of 600 and a height of 300, (300*1)/3 is 100, giving y 500.
        target=new ViewTarget(adapterContainer);
        int x=target.getPoint().x;
        int y=target.getPoint().y-(adapterContainer.getHeight()*1/3);
        // The computed point is captured now, so later layout changes do not move this target.
        target=new CartPointTarget(this,x,y);
        showcaseView.setShowcase(target,true);
        showcaseView.setContentTitle(DICConfig.getLabel("demo_t_title_cart_cart"));
        showcaseView.setContentText(DICConfig.getLabel("demo_t_text_cart_cart"));
        showcaseView.setShouldCentreText(true);
        break;
      case 3:
        // The same centre-minus-a-third rule is applied to the family container.
        target=new ViewTarget(familyContainer);
        x=target.getPoint().x;
        y=target.getPoint().y-(familyContainer.getHeight()*1/3);
        target=new FamilyPointTarget(this,x,y);
        showcaseView.setShowcase(target,true);
        showcaseView.setContentTitle(DICConfig.getLabel("demo_t_title_cart_families"));
        showcaseView.setContentText(DICConfig.getLabel("demo_t_text_cart_families"));
        showcaseView.setShouldCentreText(true);
        break;
      case 4:
        target=new ViewTarget(articleContainer);
        // Unlike steps 2 and 3, the coordinates go into the shared targetX and targetY fields, and
        // ArticlePointTarget reads those fields each time it is asked for its point.
        targetX=target.getPoint().x;
        targetY=target.getPoint().y-(articleContainer.getHeight()*1/3);
        target=new ArticlePointTarget(this);
        showcaseView.setShowcase(target,true);
        showcaseView.setContentTitle(DICConfig.getLabel("demo_t_title_cart_article"));
        showcaseView.setContentText(DICConfig.getLabel("demo_t_text_cart_article"));
        showcaseView.setShouldCentreText(true);
       
        break;
      case 5:
        // Steps 5 to 8 find their views by literal numeric ids rather than by R.id constants.
        showcaseView.setShowcase(new ViewTarget(activity.findViewById(1013)),true);
        showcaseView.setContentTitle(DICConfig.getLabel("demo_t_title_cart_search"));
        showcaseView.setContentText(DICConfig.getLabel("demo_t_text_cart_search"));
        showcaseView.setShouldCentreText(true);
        break;
      case 6:
        showcaseView.setShowcase(new ViewTarget(activity.findViewById(1014)),true);
        showcaseView.setContentTitle(DICConfig.getLabel("demo_t_title_cart_total"));
        showcaseView.setContentText(DICConfig.getLabel("demo_t_text_cart_total"));
        showcaseView.setShouldCentreText(true);
        break;
      case 7:
        showcaseView.setShowcase(new ViewTarget(activity.findViewById(1012)),true);
        showcaseView.setContentTitle(DICConfig.getLabel("demo_t_title_cart_ticket"));
        showcaseView.setContentText(DICConfig.getLabel("demo_t_text_cart_ticket"));
        showcaseView.setShouldCentreText(true);
        break;
      case 8:
        showcaseView.setShowcase(new ViewTarget(activity.findViewById(1015)),true);
        showcaseView.setContentTitle(DICConfig.getLabel("demo_t_title_cart_login"));
        showcaseView.setContentText(DICConfig.getLabel("demo_t_text_cart_login"));
        showcaseView.setShouldCentreText(true);
        break;
      case 9:
        // The thanks step keeps the previous showcase target and only changes the text and the
        // button label.
        showcaseView.setContentTitle(DICConfig.getLabel("demo_title_thanks"));
        showcaseView.setContentText(DICConfig.getLabel("demo_text_thanks"));
        showcaseView.setButtonText(DICConfig.getLabel("demo_text_button_finish"));
        showcaseView.setShouldCentreText(true);
        break;
      case 10:
        // Step 10 blackens the background and hides the overlay; any later step falls to default
        // and does nothing.
        showcaseView.setBackgroundColor(Color.BLACK);
        showcaseView.hide();
        break;
      default:
        break;
      }
    }
  }
