package com.att.deviceunlock.unlock.http;

import java.security.cert.Certificate;

/**
 * One certificate that the connection to the unlock server trusts
 */
public class CertificateWrapper {
    private Certificate certificate;

    public CertificateWrapper(Certificate certificate) {
        this.certificate = certificate;
    }

    public Certificate getCertificate() {
        return certificate;
    }
}
