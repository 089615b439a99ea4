/*
 * Reads the PUBKEY and Denrandom per-item files from the
 * <root>/Android/<id>/<alg><keyBits>/<name>.Data layout, which has no package folder. Their values
 * are gathered into a map supplied by the caller. Deserialization admits only HashMap and String,
 * and nothing is written back to storage.
 */
package quatetix.saas.mobileshield.sdk.business.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;
import java.util.Map;

public class MoveKeyUtils {

    /**
     * Reads from the folder named by the second argument. Denrandom is put under both its suffixed
     * key and the bare "Denrandom" key. Across successive calls on one map, the bare key keeps the
     * last value found, e.g. the RSA 2048 value after SM2 256.
     */
    public static void getMap(Context context, String newUserID,String olduserID, String alg, int footKeyIndex, Map<String, String> map) {
        HashMap<String, String> objectPubTmp = (HashMap<String, String>) readSerializeData(context, newUserID, "PUBKEY", alg, footKeyIndex);
        if (objectPubTmp != null && objectPubTmp.size() > 0) {
            map.put("PUBKEY" + alg + footKeyIndex, objectPubTmp.get("PUBKEY"));
        }
        HashMap<String, String> objectTmp = (HashMap<String, String>) readSerializeData(context, newUserID, "Denrandom", alg, footKeyIndex);
        if (objectTmp != null && objectTmp.size() > 0) {
            map.put("Denrandom" + alg + footKeyIndex, objectTmp.get("Denrandom"));
            map.put("Denrandom", objectTmp.get("Denrandom"));
        }
    }

    /**
     * Any class other than HashMap or String throws InvalidClassException, which readSerializeData
     * turns into null.
     */
    private static ObjectInputStream openMapStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName();
                if (!HashMap.class.getName().equals(name) && !String.class.getName().equals(name)) {
                    throw new InvalidClassException(name, "Unexpected serialized class");
                }
                return super.resolveClass(desc);
            }
        };
    }

    /**
     * The path is <root>/Android/<publicKey>/<alg><footKeyIndex>/<fileName>.Data. Returns null
     * when storage is unmounted, the file is absent, or deserialization fails.
     */
    private synchronized static Object readSerializeData(Context context, String publicKey, String fileName, String alg, int footKeyIndex) {
        String sdPath = BusinessLocalPublicUtils.getSDPath();
        if (sdPath == null)
            return null;
        String absPath = sdPath + File.separator + "Android";
        String savePath = absPath + File.separator + publicKey
                + File.separator + alg + footKeyIndex;
        File file = new File(savePath + File.separator + fileName + ".Data");
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                ObjectInputStream ois = openMapStream(fis);
                Object object = ois.readObject();
                fis.close();
                ois.close();
                return object;
            } catch (IOException | ClassNotFoundException e) {
                return null;
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return null;
    }
}
