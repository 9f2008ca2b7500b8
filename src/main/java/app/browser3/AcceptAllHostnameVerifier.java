/*
 * Hostname verifier that hands every check to HttpsURLConnection's default verifier and returns
 * its verdict unchanged. The static trace method has an empty body, and emptyString returns an
 * empty string.
 */
package app.browser3;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class AcceptAllHostnameVerifier implements HostnameVerifier {
    @Override
    public final boolean verify(String hostname, SSLSession session) {
        String[] strArr = WebViewActivity2.STORAGE_PERMISSIONS;
        // Delegate to the platform's standard hostname check
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }

    public static void trace(String tag, String message) {}

    public static String emptyString() {
        return "";
    }
}
