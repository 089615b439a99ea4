/*
 * Device-side helpers for the management-server code. The package-name and empty-string checks
 * pass straight through, and deleteSerializeData rewrites the user's local key store without one
 * algorithm's entries.
 */
package quatetix.saas.mobileshield.sdk.postinfo.utils;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;

/**
 * Local helpers of the management-server calls.
 */
public class PostInfoLocalUtils {

    public static String getPackageName(Context context) {
        return BusinessLocalPublicUtils.getPackageName(context);
    }

    public static boolean parameterIsEmptyOrNull(String s) {
        return s == null || s.isEmpty();
    }

    /** Removes the user's public key, private key and signing certificate of this algorithm from the device. */
    public static void deleteSerializeData(Context context, String loginid, String alg, int algLength) {
        Map<Object, Object> keys = BusinessLocalPublicUtils.getKeys(context, loginid);
        String sdPath = BusinessLocalPublicUtils.getSDPath();
        // Without a stored map or an external storage path nothing is touched, so the file below
        // is not deleted either.
        if (keys == null || sdPath == null) {
            return;
        }
        Map<Object, Object> rest = new HashMap<>(keys);
        // The names match BusinessModelSM2impl's: with alg "SM2" and algLength 256 they become
        // PUBKEYSM2256, DenrandomSM2256 and SignCertSM2256, while other algorithms' entries stay
        // in rest.
        for (String name : new String[]{"PUBKEY", "Denrandom", "SignCert"}) {
            rest.remove(name + alg + algLength);
        }
        new File(sdPath + File.separator + "Android" + File.separator + getPackageName(context) + File.separator
                + "Data" + File.separator + "Data" + File.separator + loginid, "sdkgenerate.Data").delete();
        BusinessLocalPublicUtils.serializeDataAndroid11(context, loginid, rest);
    }
}
