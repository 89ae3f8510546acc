/*
 * Produces short hashes identifying the signing certificates of the running package. For each
 * signature, the package name and the signature's character form are joined with a space, hashed
 * with SHA-256, cut to 9 bytes and Base64-encoded to 11 characters, and the results are collected
 * in a list.
 */
package ir.cyrofen.news.app.cyrofen.helper;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

public class AppSignature extends ContextWrapper {
    public static final String TAG = AppSignature.class.getSimpleName();

    public AppSignature(Context base) {
        super(base);
    }

    /**
     * Get all the app signatures for the current package
     */
    public ArrayList<String> getAppSignatureHashes() {
        // Stays empty if the package lookup fails or no hash could be computed.
        ArrayList<String> appCodes = new ArrayList<String>();

        try {
            // Get all package signatures for the current package
            String packageName = getPackageName();
            PackageManager packageManager = getPackageManager();
            Signature[] signatures = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES).signatures;

            // For each signature create a compatible hash
            for (Signature signature : signatures) {
                String hash = computeHash(packageName, signature.toCharsString());
                // A null hash means SHA-256 was unavailable, and that signature is skipped.
                if (hash != null) {
                    appCodes.add(String.format("%s", hash));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Unable to find package to obtain hash.", e);
        }
        return appCodes;
    }

    private static String computeHash(String packageName, String signature) {
        // Input is the package name, one space, then the certificate as the hex text from
        // Signature.toCharsString().
        String appInfo = packageName + " " + signature;

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(appInfo.getBytes(StandardCharsets.UTF_8));
            byte[] hashSignature = messageDigest.digest();

            // keep the first 9 bytes
            hashSignature = Arrays.copyOfRange(hashSignature, 0, 9);
            // encode into Base64
            String base64Hash = Base64.encodeToString(hashSignature, Base64.NO_PADDING | Base64.NO_WRAP);
            // Nine bytes encode to exactly 12 Base64 characters without padding, so this keeps the
            // first 11.
            base64Hash = base64Hash.substring(0, 11);

            String.format("pkg: %s -- hash: %s", packageName, base64Hash);
            return base64Hash;
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "hash:NoSuchAlgorithm", e);
        }

        // Reached only when SHA-256 is not available.
        return null;
    }
}
