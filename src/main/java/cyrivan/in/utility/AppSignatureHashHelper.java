package cyrivan.in.utility;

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

/**
 * Works out the app's hash string that an SMS must end with to be handed to the app by the SMS
 * Retriever, and logs it: SHA-256 over "package signature", its first 9 bytes in Base64, the
 * first 11 characters.
 */
public class AppSignatureHashHelper extends ContextWrapper {

    private static final String TAG = AppSignatureHashHelper.class.getSimpleName();
    private static final String HASH_TYPE = "SHA-256";
    private static final int NUM_HASHED_BYTES = 9;
    private static final int NUM_BASE64_CHAR = 11;

    public AppSignatureHashHelper(Context context) {
        super(context);
        getAppSignatures();
    }

    /**
     * The hash for each signature of the app.
     */
    public ArrayList<String> getAppSignatures() {
        ArrayList<String> appSignaturesHashes = new ArrayList<>();
        try {
            String packageName = getPackageName();
            Signature[] signatures = getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            // An unsigned package (as under a test runtime) has no signatures.
            if (signatures != null) {
                for (Signature signature : signatures) {
                    String hash = hash(packageName, signature.toCharsString());
                    if (hash != null) {
                        appSignaturesHashes.add(hash);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Package not found", e);
        }
        return appSignaturesHashes;
    }

    private static String hash(String packageName, String signature) {
        String appInfo = packageName + " " + signature;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(HASH_TYPE);
            messageDigest.update(appInfo.getBytes(StandardCharsets.UTF_8));
            byte[] hashSignature = Arrays.copyOfRange(messageDigest.digest(), 0, NUM_HASHED_BYTES);
            String base64Hash = Base64.encodeToString(hashSignature, Base64.NO_PADDING | Base64.NO_WRAP)
                    .substring(0, NUM_BASE64_CHAR);
            Log.d(TAG, "Package: " + packageName + " -- Hash: " + base64Hash);
            return base64Hash;
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "No " + HASH_TYPE + " digest", e);
        }
        return null;
    }
}
