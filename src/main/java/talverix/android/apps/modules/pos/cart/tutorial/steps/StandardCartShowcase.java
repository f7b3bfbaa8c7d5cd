/*
 * Runs the standard cart tutorial as steps 0 to 6: document type, families, articles, cart
 * container, the view with id 1012 shown with the menu labels, thanks, then hide. The family and
 * article steps copy the container's centre into targetX and targetY. They then use targets that
 * read those fields lazily, and the family target is shifted 25 left.
 */
package talverix.android.apps.modules.pos.cart.tutorial.steps;

import android.app.Activity;
import android.graphics.Color;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import talverix.android.apps.R;
import talverix.android.apps.config.DICConfig;

public class StandardCartShowcase extends BaseShowcase
  {
  private Activity activity;
  public StandardCartShowcase(Activity activity)
    {
    super(activity);
    this.activity=activity;
    }
  public void showStep()
    {
    switch (step)
      {
      case 0:
        showcaseView.setShowcase(new ViewTarget(activity.findViewById(R.id.pos_cart_ticket_tipdoc)),true);
        showcaseView.setContentTitle(DICConfig.getLabel("demo_t_title_cart_document_type"));
        showcaseView.setContentText(DICConfig.getLabel("demo_t_text_cart_document_type"));
        showcaseView.setShouldCentreText(true);
        break;
      case 1:
        // The family container's centre is stored, and FamilyOffsetTarget moves it left by 25. For
        // example, a centre of (400,200) is shown at (375,200).
        target=new ViewTarget(activity.findViewById(R.id.pos_cart_gartfami_container));
        targetX=target.getPoint().x;
        targetY=target.getPoint().y;
        target=new FamilyOffsetTarget(this);
        showcaseView.setShowcase(target,true);
        showcaseView.setContentTitle(DICConfig.getLabel("demo_t_title_cart_families"));
        showcaseView.setContentText(DICConfig.getLabel("demo_t_text_cart_families"));
        showcaseView.setShouldCentreText(true);
        break;
      case 2:
        // Here the article point is the container's centre with no shift, whereas FullCartShowcase
        // raises it by a third of the height.
        target=new ViewTarget(activity.findViewById(R.id.pos_cart_articles_container));
        targetX=target.getPoint().x;
        targetY=target.getPoint().y;
        target=new ArticleTarget(this);
        showcaseView.setShowcase(target,true);
        showcaseView.setContentTitle(DICConfig.getLabel("demo_t_title_cart_article"));
        showcaseView.setContentText(DICConfig.getLabel("demo_t_text_cart_article"));
        showcaseView.setShouldCentreText(true);
        break;
      case 3:
        // The cart container is targeted directly at its own centre, with no computed offset.
        showcaseView.setShowcase(new ViewTarget(activity.findViewById(R.id.pos_cart_adapter_container)),true);
        showcaseView.setContentTitle(DICConfig.getLabel("demo_t_title_cart_cart"));
        showcaseView.setContentText(DICConfig.getLabel("demo_t_text_cart_cart"));
        showcaseView.setShouldCentreText(true);
        break;    
      case 4:
        // The same numeric id 1012 serves as the ticket target in FullCartShowcase; here it
        // carries the menu title and text.
        showcaseView.setShowcase(new ViewTarget(activity.findViewById(1012)),true);
        showcaseView.setContentTitle(DICConfig.getLabel("demo_m_title_cart_menus"));
        showcaseView.setContentText(DICConfig.getLabel("demo_m_text_cart_menus"));
        showcaseView.setShouldCentreText(true);
        break;   
      case 5:
        // The thanks step keeps the previous target and switches the button text to the finish
        // label.
        showcaseView.setContentTitle(DICConfig.getLabel("demo_title_thanks"));
        showcaseView.setContentText(DICConfig.getLabel("demo_text_thanks"));
        showcaseView.setButtonText(DICConfig.getLabel("demo_text_button_finish"));
        showcaseView.setShouldCentreText(true);
        break;
      case 6:
        // Step 6 blackens the background and hides the overlay; higher steps hit default and do
        // nothing.
        showcaseView.setBackgroundColor(Color.BLACK);
        showcaseView.hide();
        break;
      default:
        break;
      }
    }
  }
