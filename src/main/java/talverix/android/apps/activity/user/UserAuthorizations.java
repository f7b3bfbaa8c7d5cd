package talverix.android.apps.activity.user;

import android.app.Activity;
import android.database.Cursor;

import talverix.android.apps.Constants;
import talverix.android.apps.config.USRConfig;
import talverix.android.apps.log.LogUtils;

import java.util.HashMap;
import java.util.TreeSet;

/**
 * This class is used to check user authorization.
 * 
 */
public class UserAuthorizations {

	private static HashMap cache = new HashMap();
	
	private TreeSet authCodes = new TreeSet();
	
	public UserAuthorizations(Activity activity, String prefix, String userCode) {
		String roleCode;
		if (userCode != null & Constants.existsTable(activity.getContentResolver(), Constants.TABLE_SYS_USERS_LOGIN_CODES)) {
			Cursor c = activity.getContentResolver()
					.query(
							Constants.TABLE_SYS_USERS_LOGIN_CODES, 
							new String[] {"role_code"}, 
							"login_code = ?", 
							new String[]{userCode},
							null);
			roleCode = c.moveToNext() ? c.getString(c
					.getColumnIndexOrThrow("role_code")) : "";
			c.close();
		} else {
			roleCode = USRConfig.getString("role_code");
			LogUtils.debug(this, "init", "Loaded " + roleCode + " role for sys_user " + USRConfig.getString("user_code"));
		}
		if(roleCode == null){
			authCodes = null;
		}else{
			Cursor c = activity.getContentResolver()
				.query(
						Constants.TABLE_SYS_ROLES, 
						new String[] {"auth_code"}, 
						"role_code = ?", 
						new String[]{roleCode},
						null);
			while (c.moveToNext()) {
				authCodes.add(c.getString(c
					.getColumnIndexOrThrow("auth_code")));
			}
			c.close();
			LogUtils.debug(this, "init", "Loaded " + authCodes.size() + " roles");
		}
		
	}
	
	public boolean isAuthorized(String authCode){
		if(authCodes == null){
			return true;
		}else{
			return authCodes.contains(authCode);
		}
	}
	
	/**
	 * Use this class to check if the user is authorized to do something.
	 * This class caches user authorizations and only re-check them in case
	 * of the logged user change.
	 *  
	 * @param activity	the calling activity
	 * @param prefix	a prefix of the cache key
	 * @param userCode	the logged user code
	 * @param authCode	the authorization code
	 * @return true if user is authorized, false otherwise
	 */
	public static boolean checkAuthorized(Activity activity, String prefix, String userCode, String authCode) {
		String key;
		if (userCode == null) {
			key = prefix;
		} else {
			key = prefix + "." + userCode;
		}
		UserAuthorizations userAuth = (UserAuthorizations) cache.get(key);
		if (userAuth == null) {
			userAuth = new UserAuthorizations(activity, prefix, userCode);
			cache.put(key, userAuth);
		}
		return userAuth.isAuthorized(authCode);
	}

	public static void clearCache() {
		cache.clear();
	}
	
}
