package com.drasazo.boostwsvpn.Utils;

import android.content.Context;

import com.drasazo.boostwsvpn.R;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Builds a socket factory whose only trust anchor is the bundled certificate, so system CAs are
 * not trusted by it.
 */
public class SSLSocket {

    public SSLSocketFactory getSSLSocketFactory(Context context) {
        try {

            // Локальный сертификат X.509, который поставляется вместе с приложением
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            InputStream inputStream = context.getResources().openRawResource(R.raw.drasazo); // этот файл хранится в папке РЕСУРСЫ
            Certificate certificate = certificateFactory.generateCertificate(inputStream);
            inputStream.close();

// Создание хранилища ключей, содержащего наш сертификат
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // load(null, null) creates an empty keystore; setCertificateEntry throws on one that
            // was never loaded.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", certificate);

// Создайте TrustManager, который доверяет CA в нашем KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

// Создайте SSLSocketFactory, который использует наш TrustManager
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered, and null randomness selects
            // the default source.
            sslContext.init(null, tmf.getTrustManagers(), null);
            return sslContext.getSocketFactory();

        } catch (Exception e) {

            // Any failure returns null, so callers must check for null before use.
            return null;

        }
    }
}
