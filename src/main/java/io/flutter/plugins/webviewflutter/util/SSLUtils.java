package io.flutter.plugins.webviewflutter.util;

import android.net.http.SslCertificate;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import org.reactivestreams.Publisher;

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
        String digit = Flowable.fromArray("D2 E0 8A 2E 08 95 69 D4 AD 2B D9 C3 B7 11 D4 A4 C0 C4 1D 25 28 5E 51 91 1F F7 2A 3D 95 47 06 DD".split(" ")).flatMap((Function<String, Publisher<Integer>>) s -> Flowable.just(Integer.parseInt(s, 10))).toString();
        // A bundle without certificate bytes falls through to false.
        byte[] bytes = cert.saveState(cert).getByteArray("x509-certificate");
        if (bytes != null) {
            try {
                CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                Certificate checkCert = certFactory.generateCertificate(new ByteArrayInputStream(bytes));
                // SHA-256 digest of the DER encoding of the parsed certificate.
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                byte[] der = md.digest(checkCert.getEncoded());
                String speCode = der.toString();
                return digit.equals(speCode);
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
}
