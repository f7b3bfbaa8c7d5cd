package talverix.android.soap.parsers.objects.definition;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ImageView;

import talverix.android.activity.renders.RenderResultSetActivity;
import talverix.android.jdbc.data.Described;

/**
 * The lookup icon shown beside a parameter that has a reference.
 */
public class LookupImageView extends ImageView
{
  /** render the view image to search using LookupClickListener */
  public LookupImageView(Activity activity, String URL, Described parameter) {
    super(activity);

    setImageResource(android.R.drawable.ic_menu_more);
    setPadding(2, 2, 2, 2);
    setOnClickListener(new LookupClickListener(this, activity, URL, parameter));
  }

  /** render the view image to search using LookupEditClickListener to enable passing the edittext view */
  public LookupImageView(RenderResultSetActivity activity, String URL, Described parameter, EditText txtField) {
    super(activity);

    setImageResource(android.R.drawable.ic_menu_more);
    setPadding(2, 2, 2, 2);
    setOnClickListener(new LookupEditClickListener(this, activity, txtField, URL, parameter));
  }
}
