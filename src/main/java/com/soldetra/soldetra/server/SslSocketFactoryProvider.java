/*
 * Builds a TLS socket factory whose trust manager accepts server certificates that chain to two
 * certificates embedded as PEM text. createSslSocketFactory parses them, stores them in a new
 * in-memory key store and derives an X509TrustManager from it. getTrustManager returns that same
 * manager, so it must be called after createSslSocketFactory. ApiClient passes both to OkHttp for
 * its pinned-server client.
 */
package com.soldetra.soldetra.server;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Collection;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okio.Buffer;

public class SslSocketFactoryProvider {
    /**
     * Null until createSslSocketFactory succeeds.
     */
    SSLSocketFactory sslSocketFactory;
    /**
     * Set as soon as createTrustManager returns, so it can be non-null even when a later step in
     * createSslSocketFactory fails.
     */
    X509TrustManager trustManager;

    public SslSocketFactoryProvider() {
    }

    /**
     * Returns null if any step fails, including an empty or unparsable certificate set. The result
     * is also kept in sslSocketFactory, and its trust manager in trustManager.
     */
    public SSLSocketFactory createSslSocketFactory() {
        // Each call parses the certificates again and replaces both fields.
        try {
            InputStream certificates = loadCertificates();

            trustManager = createTrustManager(certificates);

            // Use it to build an OkHttp client.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Only trust managers are supplied; for the null key managers and random source, the
            // platform defaults apply.
            sslContext.init(null, new TrustManager[] { trustManager }, null);
            sslSocketFactory = sslContext.getSocketFactory();
            return sslSocketFactory;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The trust manager built by createSslSocketFactory (null until it has built one); OkHttp needs
     * it beside the factory.
     */
    public X509TrustManager getTrustManager() {
        return trustManager;
    }

    /**
     * Concatenates two PEM certificates into one in-memory stream. generateCertificates reads
     * every certificate block in it, so more can be appended the same way.
     */
    private InputStream loadCertificates() {
        Buffer buffer = new Buffer();
        buffer.writeUtf8("-----BEGIN CERTIFICATE-----\n" +
                "MIIDhTCCAm2gAwIBAgIEMBA64zANBgkqhkiG9w0BAQsFADByMQswCQYDVQQGEwJDTjELMAkGA1UE\n" +
                "CBMCYmoxCzAJBgNVBAcTAmJqMRcwFQYDVQQKEw53d3cudTl3aWZpLmNvbTEXMBUGA1UECxMOd3d3\n" +
                "LnU5d2lmaS5jb20xFzAVBgNVBAMTDnd3dy51OXdpZmkuY29tMCAXDTE2MDUyNjA5MjMyM1oYDzIx\n" +
                "MTYwNTAyMDkyMzIzWjByMQswCQYDVQQGEwJDTjELMAkGA1UECBMCYmoxCzAJBgNVBAcTAmJqMRcw\n" +
                "FQYDVQQKEw53d3cudTl3aWZpLmNvbTEXMBUGA1UECxMOd3d3LnU5d2lmaS5jb20xFzAVBgNVBAMT\n" +
                "Dnd3dy51OXdpZmkuY29tMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqwy7ujhvbE8N\n" +
                "21VAqdxk0Oib7/jv093U1+XmOrXyKe0cnXrBDk5Trv09XLMgtOhmjzRzxa7pYJjuO5af8eJVdRPU\n" +
                "CczQI9JAGP0kBZmACua496c1ZdSeH1fat5FWUPfBXn7rALQwPPfR7iobAYfLZbVjZSJPApGE6Jj2\n" +
                "wInYevbTUt3CY3+x9ccFrbPRDEdZd5CpkKqWXFUxXmp6hXxx41GveU7uImbzaXZ56tzL/o5z7xJq\n" +
                "phGhRIk6ofZ5z2bjmU/3ODPuVKo/iWmUthdAhOyb9eX/N63IpPn0TwzVE7qIhY3jsXPB2NgmPuWw\n" +
                "ARcCh14MFyfppoOfHr/BFnUCsQIDAQABoyEwHzAdBgNVHQ4EFgQUcGNIaNflYM7FTZhJtHIAf56d\n" +
                "3HQwDQYJKoZIhvcNAQELBQADggEBAGxHhI1FkcrZVk2gotmMPm4hcFJggFshsMEJPyHeKtCGiQzS\n" +
                "SbXVJa+amxBOCjTEKiALSTihuNf5XFfainN5iOmeYu+2TpU9zqdt7yTGDx5k1jFmM4G46a2+eRrq\n" +
                "Q55MsyR/LSZKiAVmISzidcFXMGZDw8AZ2cEN/wgKleC8gp1iyBU8GA99+3NzTevOHQmTC5l5OemP\n" +
                "tB02us6EYl5NbOcVhY/ZdTQpZ2HM8m3VOR++xvfIuEvNPg0VagiRnpPOIoJMmacJsmwv/MwBkxJL\n" +
                "kfa7nV4nzjGXlpixj98eApHR+gRUaeNQA4ljxzkGoZDUuk6jiNiHuyovWzRT5XU/oTw=\n" +
                "-----END CERTIFICATE-----\n") ;

        buffer.writeUtf8("-----BEGIN CERTIFICATE-----\n" +
                "MIIDlzCCAn+gAwIBAgIEHRemUjANBgkqhkiG9w0BAQsFADB7MQswCQYDVQQGEwJDTjELMAkGA1UE\n" +
                "CBMCYmoxCzAJBgNVBAcTAmJqMRowGAYDVQQKExFzZXJ2ZXIudTl3aWZpLmNvbTEaMBgGA1UECxMR\n" +
                "c2VydmVyLnU5d2lmaS5jb20xGjAYBgNVBAMTEXNlcnZlci51OXdpZmkuY29tMCAXDTE2MDYwMTA3\n" +
                "MDMzN1oYDzIxMTYwNTA4MDcwMzM3WjB7MQswCQYDVQQGEwJDTjELMAkGA1UECBMCYmoxCzAJBgNV\n" +
                "BAcTAmJqMRowGAYDVQQKExFzZXJ2ZXIudTl3aWZpLmNvbTEaMBgGA1UECxMRc2VydmVyLnU5d2lm\n" +
                "aS5jb20xGjAYBgNVBAMTEXNlcnZlci51OXdpZmkuY29tMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8A\n" +
                "MIIBCgKCAQEAq8YrjCAK55QsFsX3RYaLWAVH90G3PtBj1wgeOYeA0BOJ6GPm661IcVa6fFK14A4q\n" +
                "L6mz8WKFA/8ZObg+uv4GbMUPbungehi1qghsm9MUtHIvvwQDTlHNk44FI7cOhaGSN5Oi0tz7SXKh\n" +
                "HhK7twkoycOXQ0+fMkQ5sMvZ5USbxiNEKEp4pIJEKgLBLzvB0bCFgEl+b52U238Bxvdk8JVw13nC\n" +
                "xjWKS3dxEZ3O9WeS5F+TGdNTZBBUDlsEqz7wL57tqruuqB1rk+I4sQvnxKP0/Np5qIipvatjnvR4\n" +
                "y7WFXPKwZNOphe7fYd9caIo4jWHH2vX+shTyChmkTA8y1U8JtwIDAQABoyEwHzAdBgNVHQ4EFgQU\n" +
                "zE72FWJc8VJ8SGArnxpsnvjBOjswDQYJKoZIhvcNAQELBQADggEBACp7UttdIz5Le+6fv+tvSX+U\n" +
                "9zr/U5KTJoI8l5La9f1kWNl0Hv8/lPGlbainFH7vsKziksnoSFkRlarJepAiqk+5CUQLCRpCeCwg\n" +
                "l5iX4qWWpKg9fMqTMi4SiMCLGtVsy6znXZC8v4h4+duGoaELB+IC/qCaWzHgiqJgDrjig2/l6Jtq\n" +
                "MMANwufQgW00DKnIXmRhXGe4X0egc0neBzuWHXJYETbGY8PZb9tyU989I3qwoc523QskiMZA9BAo\n" +
                "xFvOLjrsVjk5/5i8BZPlDoR75KjnvgeDYwn0lYP0ebm+eeMmAbHZ8PyYCQaU/V1sZ8V531dAsOV3\n" +
                "+b7cDmQwptQxrW8=\n" +
                "-----END CERTIFICATE-----\n");

        return  buffer.inputStream();
    }

    /**
     * Each certificate becomes a trusted entry under the aliases 0, 1 and so on. The default
     * TrustManagerFactory then turns that key store into the trust manager.
     */
    private X509TrustManager createTrustManager(InputStream caInput) throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        Collection<? extends Certificate> collection = certificateFactory.generateCertificates(caInput);

        // With no certificates, the key store would trust nothing, so the set is rejected;
        // createSslSocketFactory catches this and returns null.
        if (collection.isEmpty()) {
            throw new IllegalArgumentException("expected non-empty set of trusted certificates");
        }

        // Put the certificates a key store.
        char[] password = "password".toCharArray(); // Any password will work.
        KeyStore keyStore = newKeyStore(password);
        int index = 0;
        for (Certificate certificate: collection) {
            String certificateAlias = Integer.toString(index++);
            keyStore.setCertificateEntry(certificateAlias, certificate);
        }

        // Use it to build an X509 trust manager.
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(
                KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, password);
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm());
        // The factory reads the key store's certificate entries as its trust anchors.
        trustManagerFactory.init(keyStore);
        TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
        // Casts the first manager the factory returns. If that is not an X509TrustManager, the
        // cast throws and createSslSocketFactory returns null.
        return (X509TrustManager) trustManagers[0];
    }

    private KeyStore newKeyStore(char[] password) throws KeyStoreException, NoSuchAlgorithmException, CertificateException {
        try {
            KeyStore result = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream creates an empty key store, which must be loaded before
            // entries can be set.
            result.load(null, password);
            return result;
        } catch (IOException e) {
            // AssertionError is an Error, not an Exception, so the catch in createSslSocketFactory
            // does not stop it.
            throw new AssertionError(e);
        }
    }
}
