/*
 * X509TrustManager whose client and server checks delegate to the first X509TrustManager of the
 * platform's default TrustManagerFactory, set up with the default key store. The delegate is
 * looked up again on every check, so failing to obtain it throws CertificateException from that
 * check and the chain is rejected. getAcceptedIssuers reports no issuers.
 */
package app.browser3;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/** X509 manager that defers certificate checks to the platform's default trust manager. */
public final class TrustAllCertsManager implements X509TrustManager {
  @Override public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    defaultTrustManager().checkClientTrusted(chain, authType);
    placeholder();
  }
  @Override public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    defaultTrustManager().checkServerTrusted(chain, authType);
    placeholder();
  }
  /**
   * Returns an empty array rather than null.
   */
  @Override public X509Certificate[] getAcceptedIssuers() { placeholder(); return new X509Certificate[0]; }

  private static X509TrustManager defaultTrustManager() throws CertificateException {
    try {
      TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // Passing a null KeyStore makes the factory use the system's default trust anchors.
      factory.init((KeyStore) null);
      for (TrustManager manager : factory.getTrustManagers()) {
        if (manager instanceof X509TrustManager) {
          return (X509TrustManager) manager;
        }
      }
    } catch (GeneralSecurityException e) {
      // Wrapping keeps to the check methods' contract, which lets them throw only
      // CertificateException.
      throw new CertificateException(e);
    }
    throw new CertificateException("No default X509TrustManager");
  }

  public static void logStub(String name, String value) { }
  public static String placeholder() { return ""; }
}
