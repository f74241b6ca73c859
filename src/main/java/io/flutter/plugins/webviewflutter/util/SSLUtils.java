/*
 * Decides whether a WebView's SSL certificate matches one fixed certificate by hashing its encoded
 * form with SHA-256 and comparing the hex result to a constant; every failure path returns false.
 */
package io.flutter.plugins.webviewflutter.util;

import android.net.http.SslCertificate;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

public class SSLUtils
{
    /**
     * 验证SSL证书
     */
    public static boolean chkMySSLCNCert(SslCertificate cert) {
        // The pinned SHA-256 digest, as upper-case hex.
        String pinnedDigest = "D2 E0 8A 2E 08 95 69 D4 AD 2B D9 C3 B7 11 D4 A4 C0 C4 1D 25 28 5E 51 91 1F F7 2A 3D 95 47 06 DD".replace(" ", "");
        // SslCertificate exposes no encoded form directly, so the raw X.509 bytes are read from
        // its saved Bundle; a missing entry yields false.
        byte[] bytes = cert.saveState(cert).getByteArray("x509-certificate");
        if (bytes != null) {
            try {
                CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                Certificate checkCert = certFactory.generateCertificate(new ByteArrayInputStream(bytes));
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                byte[] digest = md.digest(checkCert.getEncoded());
                StringBuilder hex = new StringBuilder();
                for (byte b : digest) {
                    // %02X gives two upper-case digits per byte, so 0x0A becomes 0A, which matches
                    // the constant's format.
                    hex.append(String.format("%02X", b));
                }
                return pinnedDigest.equals(hex.toString());
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
}
