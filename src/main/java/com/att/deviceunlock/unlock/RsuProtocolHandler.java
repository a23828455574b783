/*
 * Carries out one remote unlock exchange. The constructor fixes the endpoint and, when
 * certificates are given, builds a socket factory that trusts just those. performUnlock gets a key
 * request from the DeviceUnlockManager singleton, posts it as Base64 in JSON with the IMEI and
 * IMSI, and hands the Base64-decoded reply to processMessage. A non-200 status raises
 * HttpCommunicationException and an unreadable body raises MalformedResponseException, and in both
 * cases processMessage is never reached.
 */
package com.att.deviceunlock.unlock;

import android.util.Base64;

import com.att.deviceunlock.unlock.exception.HttpCommunicationException;
import com.att.deviceunlock.unlock.exception.MalformedResponseException;
import com.att.deviceunlock.unlock.http.CertificateWrapper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Carries the RSU unlock between the device (DeviceUnlockManager) and the unlock server
 */
public class RsuProtocolHandler {
    /**
     * Appends /rsu/unlock to serverUrl, so a serverUrl with a trailing slash gives a double slash.
     */
    private URL unlockUrl;
    /**
     * Stays null when no certificates are passed, which tells performUnlock to keep the
     * connection's default factory.
     */
    private SSLSocketFactory sslSocketFactory;

    public RsuProtocolHandler(String serverUrl, ArrayList<CertificateWrapper> certificates) throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException, KeyManagementException {
        this.unlockUrl = new URL(serverUrl + "/rsu/unlock");

        // Trust the given certificates; with none, the platform's default trust
        if (!certificates.isEmpty()) {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // A KeyStore must be loaded before entries are added; load(null, null) starts an empty
            // in-memory store.
            keyStore.load(null, null);
            for (int i = 0; i < certificates.size(); i++) {
                // Index-based aliases keep entries distinct, since a repeated alias would
                // overwrite the earlier certificate.
                keyStore.setCertificateEntry("certificate" + i, certificates.get(i).getCertificate());
            }
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
            this.sslSocketFactory = sslContext.getSocketFactory();
        }
    }

    /**
     * Send the device's attestation request with the IMEI and IMSI to the unlock server,
     * and hand the server's answer to the device
     */
    public void performUnlock(String imei, String imsi) throws IOException, SimLockException, MalformedResponseException, HttpCommunicationException {
        DeviceUnlockManager deviceUnlockManager = DeviceUnlockManager.getInstance();
        byte[] request = deviceUnlockManager.createKeyRequest(imei.getBytes(StandardCharsets.UTF_8));

        JsonObject body = new JsonObject();
        body.addProperty("imei", imei);
        body.addProperty("imsi", imsi);
        // NO_WRAP keeps the encoded request on one line, without inserted line breaks.
        body.addProperty("request", Base64.encodeToString(request, Base64.NO_WRAP));

        HttpURLConnection connection = (HttpURLConnection) unlockUrl.openConnection();
        // An http URL gives a plain HttpURLConnection, which is used without the custom factory.
        if (sslSocketFactory != null && connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
        }

        byte[] response;
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }

            // Any status other than 200, including other 2xx codes, counts as failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new HttpCommunicationException("Unlock server answered " + connection.getResponseCode() + " " + connection.getResponseMessage());
            }

            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                JsonObject answer = new Gson().fromJson(reader, JsonObject.class);
                // A missing response field, an empty body, invalid JSON or bad Base64 each throw a
                // RuntimeException here, which is rethrown as MalformedResponseException.
                response = Base64.decode(answer.get("response").getAsString(), Base64.DEFAULT);
            } catch (RuntimeException e) {
                throw new MalformedResponseException("Unreadable answer from the unlock server: " + e);
            }
        } finally {
            // Runs on success and on every exception, so the connection is closed before
            // processMessage.
            connection.disconnect();
        }

        // Kept outside the try so failures here are not reported as server or parsing errors.
        deviceUnlockManager.processMessage(response);
    }
}
