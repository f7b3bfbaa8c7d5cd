/*
 * Base activity that sets up the action bar for screens of the current user: a localized title, a
 * logo, and, when someone is logged in, their login image as a round logo with their name as
 * subtitle. Subclasses must call the three-argument onCreate themselves, since it does not
 * override the framework's onCreate(Bundle). The user code, login code and login name are read
 * there, so the getters return null until it has run. The Home button acts as Back, and
 * getEmptyView builds a placeholder view.
 */
package talverix.android.apps.modules;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import talverix.android.apps.Constants;
import talverix.android.apps.DbmsProvider;
import talverix.android.apps.R;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.config.USRConfig;
import talverix.android.font.BitmapUtils;

import java.lang.reflect.Field;

public class BaseActivity extends Activity
{
	/**
	 * Filled in by onCreate; still null before that runs.
	 */
	public String m_user_code = null;
	public String m_login_code = null;
	protected String m_login_name = null;

	protected void onCreate(Bundle savedInstanceState, String title_name, int logo_res)
	{
		super.onCreate(savedInstanceState);
		ActionBar actionbar = this.getActionBar();
		actionbar.setHomeButtonEnabled(true);
		actionbar.setDisplayShowTitleEnabled(true);
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setLogo(logo_res);
		actionbar.setTitle(DICConfig.getLabel(title_name));
		
		m_user_code = USRConfig.getString("user_code");
		m_login_code = DbmsProvider.getLoginCode(this);		
		m_login_name = DbmsProvider.getPosUserName(this);
		// The round image and the subtitle only appear for a logged-in user; otherwise the logo
		// stays the logo_res resource.
		if (m_login_code != null)
		{
			// The login code is passed as a bound selection argument, and only the first matching
			// row's login_image blob is used.
			Cursor cursor = this.getContentResolver().query(Constants.tableUri(Constants.tableOf(Constants.TABLE_SYS_USERS_LOGIN_CODES))
									, new String[] {"login_image"}
									, Constants.tableOf(Constants.TABLE_SYS_USERS_LOGIN_CODES) + "." + "login_code" + " =  ? \n"
									, new String[] {m_login_code}
									, null);
			Bitmap map = null;
			if (cursor.moveToNext())
			{
				byte[] bytes = cursor.getBlob(cursor.getColumnIndexOrThrow("login_image"));
				map = BitmapUtils.decodeByteArray(bytes);
			}
			cursor.close();
			// The logo stays logo_res when no row matched or the blob did not decode to a bitmap.
			if (map != null)
			{
				// Square, circular logo built from the user's login image
				int size = 0;
				// Crop size is the shorter side minus 10, so a 200x150 image becomes 140x140. A
				// shorter side of 10 px or less would give a size of 0 or below, which
				// createScaledBitmap does not accept, so such an image keeps its shorter side.
				if (map.getWidth() > map.getHeight())
					size = map.getHeight() - 10;
				else
					size = map.getWidth() - 10;
				if (size <= 0)
					size = Math.min(map.getWidth(), map.getHeight());
				// The whole image is scaled, without filtering, to size by size, so a 200x150
				// image is squeezed to 140x140 rather than trimmed.
				map = Bitmap.createScaledBitmap(map, size, size, false);
	            RoundedBitmapDrawable round_draw = RoundedBitmapDrawableFactory.create(getResources(), map);
	            // A radius of half the side turns the square into a full circle, for example 70
	            // for a 140 side.
	            round_draw.setCornerRadius(size / 2f);
	            round_draw.setAntiAlias(true);	            
	            actionbar.setLogo(round_draw);	            
			}
			this.getActionBar().setSubtitle(" (" + m_login_name + ")");
		}
		
		// Force the overflow menu to show even on devices with a hardware menu key
	    try
	    {
	        ViewConfiguration config = ViewConfiguration.get(this);
	        // This private static flag tells the framework whether a hardware menu key exists. If
	        // it is absent or inaccessible, the exception is caught and printed, and the activity
	        // still starts.
	        Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
	        if (menuKeyField != null)
	        {
	            menuKeyField.setAccessible(true);
	            menuKeyField.setBoolean(config, false);
	        }
	    }
	    catch (Exception ex)
	    {
	        ex.printStackTrace();
	    }
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Any item other than Home returns false and is left unhandled here.
		boolean bRtn = false;
		switch (item.getItemId())
		{
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			onBackPressed();
			bRtn = true;
			break;
		default:
			break;
		}
		return bRtn;
	}

	
	@Override
	public void setTitle(CharSequence title)
	{
		// Writes straight to the action bar, where onCreate also puts the localized label.
		this.getActionBar().setTitle(title);
	}
	
	public String getUserCode()
	{
		return m_user_code;
	}
	
	public String getLoginCode()
	{
		return m_login_code;
	}

	public String getLoginName()
	{
		return m_login_name;
	}
	
	/**
	 * The text is centered under the empty-list icon, filling the width but only as tall as its
	 * content, inside a FrameLayout that the caller attaches.
	 */
	public View getEmptyView(Context context, String text)
	{
		FrameLayout framelayout = new FrameLayout(context);				
		
		TextView mEmptyView = new TextView(context);		
		mEmptyView.setText(text);
		mEmptyView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_sfa_empty_task_list), null, null);
		mEmptyView.setGravity(Gravity.CENTER);
		
		FrameLayout.LayoutParams layout_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		framelayout.addView(mEmptyView, layout_params);
		
		return framelayout;
	}
	
}
