package talverix.android.soap.http;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;

import android.content.pm.PackageManager;
import android.os.Build;

import talverix.android.mainApplication;

/**
 * The SOAP client's session with the server: the session cookies that the server sets (kept by a
 * CookieManager that every HttpURLConnection of the app uses) and the client's identity sent with
 * each request. reset() forgets the cookies, so the next call opens a new server session.
 */
public class SoapSessionConfig
{
	private final CookieManager cookies;
	private final String userAgent;

	public SoapSessionConfig(mainApplication application)
	{
		cookies = new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER);
		CookieHandler.setDefault(cookies);
		String version = "0";
		try
		{
			version = application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e)
		{
			// keeps "0"
		}
		userAgent = application.getPackageName() + "/" + version + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
	}

	public void applyTo(HttpURLConnection connection)
	{
		connection.setRequestProperty("User-Agent", userAgent);
	}

	public void reset()
	{
		cookies.getCookieStore().removeAll();
	}
}
