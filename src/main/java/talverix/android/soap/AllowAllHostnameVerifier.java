package talverix.android.soap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * A verifier that checks host names with the platform's default verifier.
 */
final class AllowAllHostnameVerifier implements HostnameVerifier {

    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public boolean verify(final String host, final SSLSession session) {
        return PLATFORM_VERIFIER.verify(host, session);
    }

}
