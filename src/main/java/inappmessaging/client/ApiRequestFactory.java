/*
 * Builds gRPC headers that identify the app and attaches them to a channel. The API key comes from
 * the FirebaseApp options, along with the package name and, when it can be obtained, a SHA-1
 * fingerprint of the signing certificate. buildHeaders gathers the headers, and newCall wraps a
 * channel with an interceptor that adds them to every call before passing it to e9.g_2.b.
 */
package inappmessaging.client;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import firebase.FirebaseApp;
import io.grpc.Channel;
import io.grpc.ClientInterceptors;
import io.grpc.Metadata;
import io.grpc.stub.MetadataUtils;

public class ApiRequestFactory {
    private final FirebaseApp config;

    public ApiRequestFactory(FirebaseApp config) {
        this.config = config;
    }

    /**
     * Returns null when the package is unknown, has no package info, has no signatures or has a
     * null first signature. Only the first signature is used.
     */
    public static String getAppSignature(PackageManager packageManager, String packageName) {
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (packageInfo == null) {
                return null;
            }
            Signature[] signatures = packageInfo.signatures;
            if (signatures != null && signatures.length != 0) {
                Signature signature = packageInfo.signatures[0];
                if (signature == null) {
                    return null;
                }
                return computeCertHash(signature);
            }
            return null;
        } catch (PackageManager.NameNotFoundException ignored) {
            return null;
        }
    }

    /**
     * Hashes the raw signature bytes with SHA-1 and returns the string that the o6 chain makes
     * from the digest. It returns null if SHA1 is not available.
     */
    private static String computeCertHash(Signature sig) {
        byte[] digestBytes = sig.toByteArray();
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] digest = md.digest(digestBytes);
            return o6.a_2.a().n().f(digest);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    public Metadata buildHeaders() {
        Metadata.Key<String> apiKeyKey = Metadata.Key.of("X-Goog-Api-Key", Metadata.ASCII_STRING_MARSHALLER);
        Metadata.Key<String> androidPackageKey = Metadata.Key.of("X-Android-Package", Metadata.ASCII_STRING_MARSHALLER);
        Metadata.Key<String> androidCertKey = Metadata.Key.of("X-Android-Cert", Metadata.ASCII_STRING_MARSHALLER);

        Metadata headers = new Metadata();
        String packageName = this.config.getApplicationContext().getPackageName();
        headers.put(apiKeyKey, this.config.getOptions().getApiKey());
        headers.put(androidPackageKey, packageName);
        String certFingerPrint = getAppSignature(this.config.getApplicationContext().getPackageManager(), packageName);
        // The cert header is left out when no fingerprint could be computed, and the API key and
        // package headers are still sent.
        if (certFingerPrint != null) headers.put(androidCertKey, certFingerPrint);

        return headers;
    }

    public e9.g_2.b_2 newCall(Channel channel, Metadata headers) {
        // Each call made through the wrapped channel carries the given headers.
        return e9.g_2.b(ClientInterceptors.intercept(channel, MetadataUtils.newAttachHeadersInterceptor(headers)));
    }
}
