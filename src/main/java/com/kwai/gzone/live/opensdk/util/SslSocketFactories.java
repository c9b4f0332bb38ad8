/*
 * Creates the two SSL socket factories that SslSocketInterceptor chooses between.
 * createTlsSocketFactory uses the platform's default key and trust managers.
 * createTrustedSocketFactory trusts only three CA certificates read from the app's raw resources,
 * so servers must chain to one of them. createSocketFactory wraps it, and like
 * createTlsSocketFactory it returns null when setup fails.
 */
package com.kwai.gzone.live.opensdk.util;

import com.kwai.gzone.live.opensdk.LivePlaySDK;
import com.kwai.gzone.live.opensdk.R;
import com.velbeno.utility.CloseableUtil;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class SslSocketFactories {
  public static SSLSocketFactory createTlsSocketFactory() {
    try {
      SSLContext sc = SSLContext.getInstance("TLS");
      // Null managers make the SSLContext fall back to the platform defaults.
      sc.init(null, null, null);
      return sc.getSocketFactory();
    } catch (KeyManagementException | NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    return null;
  }

  public static SSLSocketFactory createSocketFactory() {
    try {
      return createTrustedSocketFactory();
    } catch (CertificateException | IOException | KeyStoreException | KeyManagementException | NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    return null;
  }

  public static SSLSocketFactory createTrustedSocketFactory()
      throws CertificateException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException, IOException {
    KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
    // Loading with null gives an empty store; no system certificates are added.
    trustStore.load(null, null);

    addCertificate(trustStore, R.raw.in_ca, "in_ca");
    addCertificate(trustStore, R.raw.out_ca, "out_ca");
    addCertificate(trustStore, R.raw.root_ca, "root_ca");

    TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    trustManagerFactory.init(trustStore);

    SSLContext sc = SSLContext.getInstance("TLS");
    sc.init(null, trustManagerFactory.getTrustManagers(), null);
    return sc.getSocketFactory();
  }

  /**
   * Needs the LivePlaySDK context. A certificate that fails to read or parse is skipped, so the
   * store may hold fewer than three, and the stream is closed either way.
   */
  private static void addCertificate(KeyStore trustStore, int id, String alias) {
    InputStream certIn = null;
    try {
      CertificateFactory certFactory = CertificateFactory.getInstance("X.509");

      certIn = LivePlaySDK.get().getContext().getResources().openRawResource(id);
      Certificate certificate = certFactory.generateCertificate(certIn);
      trustStore.setCertificateEntry(alias, certificate);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      CloseableUtil.closeQuietly(certIn);
    }
  }
}
