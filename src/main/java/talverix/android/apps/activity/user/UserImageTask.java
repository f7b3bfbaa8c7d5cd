/*
 * Loads a user's login picture off the main thread and hands it to a callback. The background step
 * reads the image blob from the login-codes table, decodes it, and falls back to a placeholder
 * drawable. The main-thread step passes the result and the user code to the callback or shows an
 * error dialog. The error field carries a background failure over to the main thread.
 */
package talverix.android.apps.activity.user;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;

import talverix.android.apps.Constants;
import talverix.android.apps.R;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.util.BitmapWrapper;
import talverix.android.apps.util.callback.Callback2;
import talverix.android.font.BitmapUtils;

class UserImageTask extends AsyncTask<Object, Integer, Object> {

	final UserLoginActivity activity;
	final Callback2 callback;
	final String userCode;
	private Exception error;

	UserImageTask(UserLoginActivity activity, Callback2 callback,
			String userCode) {
		super();
		this.activity = activity;
		this.callback = callback;
		this.userCode = userCode;
	}

	@Override
	protected Object doInBackground(Object[] data) {
		// The code looked up is the first execute argument, not the userCode field that
		// deliverImage later reports.
		return loadUserImage((String) data[0]);
	}
	
	@Override
	protected void onPostExecute(Object bitmap) {
		deliverImage((BitmapWrapper) bitmap);
	}

	protected BitmapWrapper loadUserImage(String... params) {
		Cursor c = null;
		try {
			Uri uri = Constants.tableUri(Constants.tableOf(Constants.TABLE_SYS_USERS_LOGIN_CODES));
			String[] columns = new String[] { "login_image" , "role_code" };
			// Only the first matching row is read.
			String selection = Constants.tableOf(Constants.TABLE_SYS_USERS_LOGIN_CODES) + ".login_code =  ? \n";
			String[] selectionArgs = new String[] { params[0] };
			ContentResolver cr = activity.activity.getContentResolver();
			c = cr.query(uri, columns, selection, selectionArgs, null);
			Bitmap bmp = null;
			if (c.moveToNext()) {
				bmp = BitmapUtils.decodeByteArray(c.getBlob(c
						.getColumnIndexOrThrow("login_image")));
			}
			// A missing row and a null decode result both end up with the placeholder image.
			if (bmp == null) {
				bmp = ((BitmapDrawable) activity.activity.getResources().getDrawable(
						R.drawable.ic_login_no_image)).getBitmap();
			}
			return new BitmapWrapper(bmp, true);
		} catch(Exception ex) {
			// Any failure, including a null cursor, is recorded here so that deliverImage shows an
			// error dialog instead of calling back with null.
			error = ex;
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	protected void deliverImage(BitmapWrapper bmp) {
		if (error == null) {
			callback.handle(userCode, bmp);
		} else {
			LogUtils.showErrorDialog(activity.activity, "__setUserImage", error, true);
		}
	}

}
