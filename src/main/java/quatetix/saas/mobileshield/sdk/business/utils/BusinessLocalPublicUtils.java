/*
 * Provides byte, hex, Base64 and integer conversions, PKCS#1 type-1 padding, hashing and reading
 * of entries inside the installed APK, and storage of per-user key material as Java-serialized
 * HashMaps on external storage. Two storage layouts are used: a combined map per user in
 * sdkgenerate.Data under <root>/Android/<package>/Data/Data/<userID>, and per-item files named
 * <name>.Data in an <alg><keyBits> subfolder. Combined-map writes go through
 * serializeDataAndroid11, which reads the current map, merges the new entries and rewrites the
 * file. Readers such as getStringStringHashMap try the combined map first, fall back to the
 * per-item file, and on a hit copy entries over through saveAndroid10toAndroid11. The four static
 * synchronized file helpers all lock the class object, and both deserializers go through
 * openMapStream.
 */
package quatetix.saas.mobileshield.sdk.business.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;

import com.quatetix.engine.sm.SM4Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import quatetix.saas.R;
import quatetix.saas.mobileshield.sdk.business.define.BusinessModelSM2impl;

/**
 * 业务SDK本地功能
 */
public class BusinessLocalPublicUtils {
    /**
     * Key names. In the per-item layout PUBKEY_INFO and DENRAN_INFO are both the file name and the
     * map key inside that file. In the combined map the key name is followed by alg and key size,
     * e.g. "PUBKEY" + "RSA" + 2048 gives "PUBKEYRSA2048".
     */
    static final String PUBKEY_INFO = "PUBKEY";
    static final String ANDROID_ID = "ANDROIDID";
    static final String DENRAN_INFO = "Denrandom";
    static final String SIGN_CERT_INFO = "SignCert";
    /**
     * readYMDATA uses this as the per-item file name, while combined-map entries for that data are
     * keyed by bundleKey + type.
     */
    public static final String YMDATA = "YMDATA";
    /**
     * Static counter for generateSerialNumber. It lives only in memory, so each new process starts
     * the sequence again from 0.
     */
    public static int i;//序列号

    //生成本地唯一标识
    public static String generateSerialNumber(String apPreString, String subPreString) {
        // The counter runs 1..9999 and then wraps to 0. From the initial 0 the first call yields
        // 1, and the call after 9999 yields 0, so the suffix never needs more than four digits.
        if (i == 9999) {
            i = 0;
        } else {
            i++;
        }
        // Zero-pads the counter, e.g. 42 becomes "0042", so a result looks like
        // apPre_subPre_<epoch millis>_0042.
        String coreCodeString = codeAddOne("" + i, 4);
        return apPreString + "_" + subPreString + "_" + System.currentTimeMillis() + "_" + coreCodeString;
    }

    //生成自增序列
    public static String codeAddOne(String codeString, int codeLength) {
        // Left-pads with '0' until codeLength is reached, e.g. ("7", 4) gives "0007". Input that
        // is already that long or longer is returned unchanged.
        String codeEnd = codeString;
        while (codeEnd.length() < codeLength)
            codeEnd = "0" + codeEnd;
        return codeEnd;
    }

    /**
     * Reads b[0..3] as a little-endian int with b[0] as the lowest byte, e.g. {0x01, 0x02, 0, 0}
     * gives 513. The & 0xff masks stop negative bytes from sign-extending. Fewer than four
     * elements throws ArrayIndexOutOfBoundsException.
     */
    public static int byteToInt(byte[] b) {
        int i =
                (b[0] & 0xff) | ((b[1] & 0xff) << 8) | ((b[2] & 0xff) << 16) | ((b[3] & 0xff) << 24);
        return i;
    }

    /**
     * 判断传入参数是否为空或null
     * @param inString 待判断字符串
     * @return
     */
    static boolean parameterIsEmptyOrNull(String inString) {
        if (inString == null || inString.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * 判断传入参数是否为空或null
     * @param intByte 待判断字节数组
     * @return
     */
    static boolean arrayIsEmptyOrNull(byte[] intByte) {
        if (intByte == null || intByte.length == 0) {
            return true;
        }
        return false;
    }

    /**
     * RSA公钥加密pkcs1Padding1加填
     *
     * @param bytes
     * @param nLen
     * @return
     */
    static byte[] pkcs1Padding1(byte[] bytes, int nLen) {
        // nLen is the modulus size in bits, rounded up to whole bytes, so 1024 gives 128. The
        // layout is 00 01 FF..FF 00 data. With 20 data bytes the 0x00 separator sits at index 107,
        // bytes 2..106 are 0xFF and the data fills 108..127.
        int noLen = (nLen + 7) / 8;
        byte[] padbits = new byte[noLen];
        padbits[0] = 0x00;
        padbits[1] = 0x01;
        int i = 2;
        for (; i < noLen - bytes.length - 1; i++)
            padbits[i] = (byte) 0xFF;
        // If bytes is longer than noLen - 2, this index is negative and an
        // ArrayIndexOutOfBoundsException is thrown. At exactly noLen - 2 the assignment overwrites
        // the 0x01 marker.
        padbits[noLen - bytes.length - 1] = 0x00;
        System.arraycopy(bytes, 0, padbits, noLen - bytes.length, bytes.length);
        return padbits;
    }

    /**
     * 去掉PKCS1 type 1 填充
     *
     * @param data
     * @return
     */
    static byte[] unPKCS1Padding1(byte[] data) {
        // Returns null unless the input starts with 00 01; data must hold at least two bytes.
        if (!(data[1] == 0x01 && data[0] == 0x00)) {
            return null;
        }
        int i = 2;
        // Skips the run of 0xFF padding. E.g. 00 01 FF FF 00 AB CD stops at i = 4 and yields AB
        // CD. If every byte after the header is 0xFF, the loop runs past the end and throws
        // ArrayIndexOutOfBoundsException.
        for (; data[i] == (byte) 0xff; i++)
            ;
        if (data[i] != 0x00) {
            return null;
        } else {
            // 再去掉0x00，得到最终解密数据
            byte[] newData = new byte[data.length - i - 1];
            System.arraycopy(data, i + 1, newData, 0, newData.length);
            data = newData;
            return data;
        }
    }

    /**
     * base64编码
     *
     * @param b
     * @return
     */
    public static String base64encode(byte[] b) {
        // NO_WRAP emits a single line with no line breaks, matching the flag base64decode uses.
        return Base64.encodeToString(b, Base64.NO_WRAP);
    }

    /**
     * base64解码
     *
     * @param data
     * @return
     */
    public static byte[] base64decode(String data) {
        // Malformed Base64 makes Base64.decode throw IllegalArgumentException, which becomes null
        // here, so callers must check for null.
        try {
            return Base64.decode(data, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /*
 * Get SD Path.
 */
    public static String getSDPath() {
        // Returns null unless external storage is mounted. Every storage path below is built from
        // this root, so all the storage methods return null or false in that case.
        File sdDir = null;
        boolean sdCardExist = android.os.Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState());
        // 判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();// 获取根目录
        }
        // 获取跟径
        return sdDir != null ? sdDir.getAbsolutePath() : null;
    }

    /*
     * from SD Read Serialize Data.
     */
    private synchronized static Object readSerializeDataAndroid11(Context context, String publicKey) {
        // Reads the combined per-user map from
        // <root>/Android/<package>/Data/Data/<publicKey>/sdkgenerate.Data. A missing file, an I/O
        // error or a class outside the openMapStream allow-list all give null. An empty file also
        // gives null, because ObjectInputStream throws EOFException on it.
        String sdPath = BusinessLocalPublicUtils.getSDPath();
        if (sdPath == null)
            return null;
        String absPath = getAbsPath(context, sdPath);
        String savePath = absPath + File.separator + publicKey;
        File file = new File(savePath
                + File.separator + "" + "sdkgenerate.Data");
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
                if (fis != null)
                    try {
                        fis.close();
                    } catch (IOException e2) {
                    }
            }
        }
        return null;
    }

    /**
     * Package-specific base folder <root>/Android/<package>/Data/Data used by the combined layout.
     */
    private static String getAbsPath(Context context, String sdPath) {
        String packageName = getPackageName(context);
        return getAbsPath(sdPath, packageName, "Data");
    }

    /**
     * Resolves only java.util.HashMap and java.lang.String. Any other class named in the stream,
     * including key or value types other than String, raises InvalidClassException. Callers catch
     * that as an IOException and return null.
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
     * Arguments are (root, package, last folder), giving <root>/Android/<package>/Data/<data>.
     */
    private static String getAbsPath(String sdPath, String packageName, String data) {
        String absPath = sdPath + File.separator + "Android"
                + File.separator + packageName + File.separator + "Data" + File.separator + data;
        return absPath;
    }

    /*
     * To setDeserialize Datas.
     */
    public synchronized static boolean serializeDataAndroid11(Context context, String publicKey, Object objectMap) {
        // Writes by merging. The current map is read, objectMap's entries are laid over it (new
        // values win on duplicate keys), and the whole map is rewritten. objectMap must be a Map,
        // otherwise the unchecked cast throws ClassCastException, which is not caught here.
        String sdPath = BusinessLocalPublicUtils.getSDPath();
        if (sdPath == null)
            return false;
        String packageName = getPackageName(context);
        String absPath = getAbsPath(sdPath, packageName, "Data");
        String savePath = absPath + File.separator + publicKey;
        File filePath = new File(savePath);
        // Creates the user folder on the first save and returns false if it can't be made.
        if (!filePath.exists()) {
            if (!filePath.mkdirs()) {
                return false;
            }
        }
        File file = new File(savePath
                + File.separator + "" + "sdkgenerate.Data");
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // A freshly created empty file reads back as null below, so the first save starts from
            // an empty map.
            if (!file.exists())
                try {
                    if (!file.createNewFile()) {
                        return false;
                    }
                } catch (Exception e) {
                    System.out.println("createFile:" + e.getMessage());
                    return false;
                }
            // This read must happen before the FileOutputStream is opened, because opening
            // truncates the file and the old entries would be lost. Calling the synchronized
            // reader from here works because the class lock is reentrant.
            Map<Object, Object> dataOld = (Map<Object, Object>) readSerializeDataAndroid11(context, publicKey);
            Map<Object, Object> newData = new HashMap<>();
            if (dataOld != null) {
                newData.putAll(dataOld);
            }
            Map<Object, Object> d = (Map<Object, Object>) objectMap;
            newData.putAll(d);
            fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);
            // Returns true only after the flush succeeds; any IOException falls through to return
            // false.
            oos.writeObject(newData);
            oos.flush();
            return true;
        } catch (IOException e) {
            System.out.println("getFileData:" + e.getMessage());
        } finally {
            if (oos != null)
                try {
                    oos.close();
                } catch (IOException e2) {
                }
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e2) {
                }
        }
        return false;

    }

    /*
 * To setDeserialize Datas.
 */
    private synchronized static boolean serializeData(Context context, String publicKey, Object objectMap, String fileName,
                                                      String alg, int footKeyIndex) {
        // Writes objectMap as is, with no merge, to
        // <root>/Android/<package>/Data/Data/<publicKey>/<alg><footKeyIndex>/<fileName>.Data,
        // replacing any earlier content.
        String sdPath = BusinessLocalPublicUtils.getSDPath();
        if (sdPath == null)
            return false;
        String packageName = getPackageName(context);
        String absPath = getAbsPath(sdPath, packageName, "Data");
        String savePath = absPath + File.separator + publicKey + File.separator
                + alg + footKeyIndex;
        File filePath = new File(savePath);
        if (!filePath.exists()) {
            if (!filePath.mkdirs()) {
                return false;
            }
        }
        File file = new File(savePath
                + File.separator + fileName + ".Data");
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            if (!file.exists())
                try {
                    if (!file.createNewFile()) {
                        return false;
                    }
                } catch (Exception e) {
                    return false;
                }
            fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(objectMap);
            oos.flush();
            return true;
        } catch (IOException e) {
        } finally {
            if (oos != null)
                try {
                    oos.close();
                } catch (IOException e2) {
                }
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e2) {
                }
        }
        return false;

    }

    /*
     * from SD Read Serialize Data.
     */
    private synchronized static Object readSerializeData(Context context, String publicKey, String fileName, String alg,
                                                         int footKeyIndex) {
        // Reads one per-item file, <fileName>.Data, from the <publicKey>/<alg><footKeyIndex>
        // folder. Returns null when storage is unmounted, the file is absent, or deserialization
        // fails.
        String sdPath = BusinessLocalPublicUtils.getSDPath();
        if (sdPath == null)
            return null;
        String packageName = getPackageName(context);
        String absPath = getAbsPath(sdPath, "Data", packageName);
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
                if (fis != null)
                    try {
                        fis.close();
                    } catch (IOException e2) {
                    }
            }
        }
        return null;
    }

    // 计算安装包内文件的SHA-512哈希值
    static byte[] hashFile(Context context, String fileName)
            throws IOException {
        // Opens the installed APK from getPackageCodePath as a zip archive. An archive that can't
        // be opened throws IOException to the caller. A missing entry, a directory entry or a
        // hashing failure returns null instead. The finally block closes the ZipFile on every
        // path.
        ZipFile file = new ZipFile(context.getPackageCodePath());
        try {
            ZipEntry entry = file.getEntry(fileName);
            if (entry == null || entry.isDirectory()) {
                return null;
            } else {
                InputStream is = file.getInputStream(entry);
                try {
                    byte[] result = getHash(is, "SHA-512");
                    return result;
                } catch (Exception e) {
                    return null;
                }
            }
        } finally {
            file.close();
        }

    }

    // 读取安装包内文件
    static String readFile(Context context, String fileName)
            throws IOException {
        // Returns "" for a missing or directory entry, and also when the entry size is 0 or
        // unknown (-1). Lines are joined with their terminators dropped, so "a\nb" becomes "ab".
        // Decoding uses the platform default charset.
        StringBuilder data = new StringBuilder();
        ZipFile file = new ZipFile(context.getPackageCodePath());
        try {
            ZipEntry entry = file.getEntry(fileName);
            if (entry == null || entry.isDirectory()) {
                return "";
            } else {
                if (entry.getSize() > 0) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(
                            file.getInputStream(entry)));
                    try {
                        String line;
                        while ((line = in.readLine()) != null) {
                            data.append(line);
                        }
                    } finally {
                        in.close();
                    }
                }
            }
        } finally {
            file.close();
        }
        return data.toString();
    }

    private static byte[] getHash(InputStream is, String hashAlg)
            throws Exception {
        // Streams the input in 1 KB blocks through the MessageDigest for hashAlg, then closes the
        // stream. An unknown algorithm name throws NoSuchAlgorithmException.
        byte[] buffer = new byte[1024];
        MessageDigest md5 = MessageDigest.getInstance(hashAlg);
        int numRead = 0;
        while ((numRead = is.read(buffer)) > 0) {
            md5.update(buffer, 0, numRead);
        }
        is.close();
        return md5.digest();
    }

    static String encrypt(String key, String apPassword) {
        // Each call builds a fresh SM4Utils with apPassword as the secret key and hex string mode
        // off, then calls encryptData_ECB on key. decrypt is configured the same way and calls
        // decryptData_ECB.
        SM4Utils sm4 = new SM4Utils();
        sm4.setSecretKey(apPassword);
        sm4.setHexString(false);
        return sm4.encryptData_ECB(key);
    }

    static String decrypt(String key, String apPassword) {
        SM4Utils sm4 = new SM4Utils();
        sm4.setSecretKey(apPassword);
        sm4.setHexString(false);
        return sm4.decryptData_ECB(key);
    }

    public static Map<Object, Object> getKeys(Context context, String userID) {
        // Returns the whole combined map for userID, or null when it is absent or unreadable.
        return ((Map<Object, Object>) readSerializeDataAndroid11(context, userID));
    }

    public static boolean saveAndroid10toAndroid11(Context context, String userID) {
        // Copies ANDROIDID and the per-item PUBKEY and Denrandom values for SM2 256, RSA 1024 and
        // RSA 2048 into the combined map. Returns true whatever serializeDataAndroid11 reports.
        // The ANDROIDID stored here is getId's result, which includes the package-name suffix when
        // did_with_name is set.
        Map<String, String> map = new HashMap<>();
        String id = getId(context, userID);
        map.put("ANDROIDID", id);
        getMap(context, userID, "SM2", 256, map);
        getMap(context, userID, "RSA", 1024, map);
        getMap(context, userID, "RSA", 2048, map);
        serializeDataAndroid11(context, userID, map);
        return true;
    }

    public static Map<String, String> moveKeyAndroid10toAndroid11(Context context, String oldUserID, String newUserID) {
        // Collects keys from the MoveKeyUtils layout, whose path is
        // <root>/Android/<id>/<alg><size>, reading the folder named by oldUserID. The keys are
        // only returned; nothing is written here.
        Map<String, String> map = new HashMap<>();
        MoveKeyUtils.getMap(context, oldUserID, newUserID, "SM2", 256, map);
        MoveKeyUtils.getMap(context, oldUserID, newUserID, "RSA", 1024, map);
        MoveKeyUtils.getMap(context, oldUserID, newUserID, "RSA", 2048, map);
        return map;
    }

    private static void getMap(Context context, String userID, String alg, int footKeyIndex, Map<String, String> map) {
        // Each per-item map holds its value under the bare name (PUBKEY or Denrandom). Here the
        // value is re-keyed with alg and size, e.g. RSA 1024 gives "DenrandomRSA1024". Missing or
        // empty files add nothing.
        HashMap<String, String> objectPubTmp = (HashMap<String, String>) readSerializeData(context, userID, PUBKEY_INFO, alg, footKeyIndex);
        if (objectPubTmp != null && objectPubTmp.size() > 0) {
            map.put(PUBKEY_INFO + alg + footKeyIndex, objectPubTmp.get(PUBKEY_INFO));
        }
        HashMap<String, String> objectTmp = (HashMap<String, String>) readSerializeData(context, userID, DENRAN_INFO, alg, footKeyIndex);
        if (objectTmp != null && objectTmp.size() > 0) {
            map.put(DENRAN_INFO + alg + footKeyIndex, objectTmp.get(DENRAN_INFO));
        }
    }

    /**
     * 保存公钥
     *
     * @param pubkey           公钥数据
     * @param alg         标示 RSA or SM2
     * @param footKeyIndex 私钥长度 1024 or 2048 or 256
     */
    static boolean savePubKey(Context context, String userID, String pubkey, String alg, int footKeyIndex) {
        // Saved in the combined map under PUBKEY + alg + footKeyIndex; other entries are kept by
        // the merge.
        Map<String, String> pubkeyMap = new HashMap<>();
        pubkeyMap.put(PUBKEY_INFO + alg + footKeyIndex, pubkey);
        return serializeDataAndroid11(context, userID, pubkeyMap);
    }

    /**
     * 保存ANDROIDID
     *
     * @param androidID androidID
     */
    static boolean saveANDROIDID(Context context, String userID, String androidID) {
        // Replaces any earlier ANDROIDID entry, while other entries are kept by the merge.
        Map<String, String> pubkeyMap = new HashMap<>();
        pubkeyMap.put(ANDROID_ID, androidID);
        return serializeDataAndroid11(context, userID, pubkeyMap);
    }

    /**
     * 保存设备标识码映射码
     *
     * @param bundleKey bundleKey
     * @param value value
     */
    public static boolean saveYMDATA(Context context, String bundleKey, String value, String type) {
        // bundleKey serves both as the user folder and as the key prefix, so the entry is stored
        // as bundleKey + type inside <bundleKey>/sdkgenerate.Data.
        Map<String, String> pubkeyMap = new HashMap<>();
        pubkeyMap.put(bundleKey + type, value);
        return serializeDataAndroid11(context, bundleKey, pubkeyMap);
    }

    /**
     * 读取设备标识码映射码
     *
     * @param bundleKey bundleKey
     */
    public static HashMap<String, String> readYMDATA(Context context, String bundleKey, String type) {
        // When the combined map holds bundleKey + type, the whole map is returned, not a single
        // entry. Otherwise the per-item YMDATA file in the <type>256 folder is read. If it is
        // non-empty, its entries are merged into the combined map unchanged. That per-item map, or
        // null, is returned.
        HashMap<String, String> objectMap = (HashMap<String, String>) readSerializeDataAndroid11(context, bundleKey);
        if (objectMap != null && objectMap.size() > 0 && objectMap.containsKey(bundleKey + type)) {
            return objectMap;
        } else {
            HashMap<String, String> oldMap = (HashMap<String, String>) readSerializeData(context, bundleKey, YMDATA, type, 256);
            if (oldMap != null && oldMap.size() > 0) {
                serializeDataAndroid11(context, bundleKey, oldMap);
            }
            return oldMap;
        }
    }

    /**
     * 读取公钥
     *
     * @param alg         标示 RSA or SM2
     * @param footKeyIndex 私钥长度 1024 or 2048 or 256
     */
    static HashMap<String, String> readPubKey(Context context, String userID, String alg, int footKeyIndex) {
        return getStringStringHashMap(context, PUBKEY_INFO, userID, alg, footKeyIndex);
    }

    /**
     * 读取ANDROIDID
     */
    static String readANDROIDID(Context context, String userID) {
        // Returns null when the combined file is absent or holds no ANDROIDID entry.
        HashMap<String, String> objectMap = (HashMap<String, String>) readSerializeDataAndroid11(context, userID);
        return objectMap != null ? objectMap.get(ANDROID_ID) : null;
    }

    /**
     * 保存denrandom
     *
     * @param denrandomData sk
     * @param alg         标示 RSA or SM2
     * @param footKeyIndex 私钥长度 1024 or 2048 or 256
     */
    static boolean saveDenRandom(Context context, String userID, String denrandomData, String alg, int footKeyIndex) {
        Map<String, String> pubkeyMap = new HashMap<>();
        // The key is Denrandom + alg + footKeyIndex, e.g. "DenrandomSM2256".
        pubkeyMap.put(DENRAN_INFO + alg + footKeyIndex, denrandomData);
        return serializeDataAndroid11(context, userID, pubkeyMap);
    }

    /**
     * 读取denrandom
     * @param alg
     * @param footKeyIndex
     * @return
     */
    static HashMap<String, String> readDenRandom(Context context, String userID, String alg, int footKeyIndex) {
        return getStringStringHashMap(context, DENRAN_INFO, userID, alg, footKeyIndex);
    }

    private static HashMap<String, String> getStringStringHashMap(Context context, String dataType, String userID, String alg, int footKeyIndex) {
        // Looks up dataType + alg + footKeyIndex; e.g. readPubKey(ctx, u, "SM2", 256) checks
        // "PUBKEYSM2256". On a hit the entire combined map is returned, so callers must pick their
        // key out of it.
        HashMap<String, String> retMap = new HashMap<>();
        HashMap<String, String> objectMap = (HashMap<String, String>) readSerializeDataAndroid11(context, userID);
        if (objectMap != null && objectMap.size() > 0 && objectMap.containsKey(dataType + alg + footKeyIndex)) {
            return objectMap;
        } else {
            // Falls back to the per-item file. A hit yields a one-entry map under the suffixed key
            // and triggers saveAndroid10toAndroid11, which copies ANDROIDID, PUBKEY and Denrandom
            // entries but not SignCert ones. A miss returns that null or empty map.
            HashMap<String, String> oldMap = (HashMap<String, String>) readSerializeData(context, userID, dataType, alg, footKeyIndex);
            if (oldMap != null && oldMap.size() > 0) {
                retMap.put(dataType + alg + footKeyIndex, oldMap.get(dataType));
                saveAndroid10toAndroid11(context, userID);
            } else {
                return oldMap;
            }
        }
        return retMap;
    }

    /**
     * 保存签名证书
     *
     * @param data        签名证书数据
     * @param alg         标示 RSA or SM2
     * @param footKeyIndex 私钥长度 1024 or 2048 or 256
     */
    static boolean saveSignCert(Context context, String userID, String data, String alg, int footKeyIndex) {
        Map<String, String> pubkeyMap = new HashMap<>();
        // The key is SignCert + alg + footKeyIndex in the combined map.
        pubkeyMap.put(SIGN_CERT_INFO + alg + footKeyIndex, data);
        return serializeDataAndroid11(context, userID, pubkeyMap);
    }

    /**
     * 获取签名证书
     * @param alg
     * @param footKeyIndex
     * @return
     */
    static HashMap<String, String> readSignCert(Context context, String userID, String alg, int footKeyIndex) {
        return getStringStringHashMap(context, SIGN_CERT_INFO, userID, alg, footKeyIndex);
    }

    /**
     * 字节数组转换成16进制字符串
     * @param src
     * @return
     */
    public static String bytesToHexString(byte[] src) {
        // Produces two lowercase, zero-padded hex digits per byte, e.g. {0x0A, (byte) 0xFF} gives
        // "0aff". Null or empty input gives null, not "".
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * 16进制字符串转换为字节数组
     * @param hexString
     * @return 字节数组
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || "".equals(hexString)) {
            return null;
        }
        // Upper-casing lets charToByte match lower-case input. The length is halved with integer
        // division, so an odd-length string loses its last character, e.g. "ABC" gives the single
        // byte 0xAB.
        hexString = hexString.toUpperCase(Locale.ROOT);
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            // Characters outside 0-9 and A-F are not rejected. charToByte returns -1 for them, so
            // "G1" becomes (byte) 0xF1 and "1G" becomes (byte) 0xFF.
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * 利用字符串转换
     * @param c
     * @return
     */
    private static byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    public static void saveFileStream(byte[] fileByte, String filePathName) throws Exception {
        // Creates the file if needed but not its parent folders. FileOutputStream truncates, so
        // existing content is replaced rather than appended.
        File apkFile = new File(filePathName);
        if (!apkFile.exists() && !apkFile.createNewFile()) {
            throw new Exception("create file failed");
        }
        FileOutputStream fos = new FileOutputStream(apkFile);
        try {
            fos.write(fileByte);
        } finally {
            fos.close();
        }
    }

    public static List<String> getUserList(Context context) {
        // Each subfolder of <root>/Android/<package>/Data/Data is a user folder made by the save
        // methods, so its name is returned as a user ID. Returns null when storage is unmounted or
        // the folder is missing or unreadable, and an empty list when the folder has no
        // subfolders.
        String sdPath = BusinessLocalPublicUtils.getSDPath();
        if (sdPath == null)
            return null;
        List<String> list = new ArrayList<>();
        String packageName = getPackageName(context);
        String s = getAbsPath(sdPath, packageName, "Data");
        File file = new File(s);
        if (file.listFiles() == null) {
            return null;
        }
        for (File listFile : file.listFiles()) {
            if (listFile.isDirectory()) {
                list.add(listFile.getName());
            }
        }
        return list;
    }

    public static String getLocalMsString(Context context, String userID, String appID) {
        // Returns null for a null context or for a null or empty appID or userID.
        if (context == null || appID == null || "".equals(appID) || userID == null || "".equals(userID)) {
            return null;
        }
        // Makes sure an ANDROIDID entry exists. When none is stored, the value returned by getId
        // is saved, overwriting the raw value getId itself stored.
        String id = readANDROIDID(context, userID);
        if (id == null || id.isEmpty()) {
            id = getId(context, userID);
            saveANDROIDID(context, userID, id);
        }
        try {
            BusinessModelSM2impl businessModelSM2 = new BusinessModelSM2impl(context, "", "");
            // The id's bytes, in the platform default charset, go through SM3Data. The last 10
            // characters of the upper-case hex form are kept, giving "MS" + appID + 10 hex digits.
            // Any exception returns null, including one from a digest too short for the substring.
            byte[] b = businessModelSM2.SM3Data(id.getBytes());
            String mID = bytesToHexString(b).toUpperCase();
            mID = mID.substring(mID.length() - 10, mID.length());
            return "MS" + appID + mID;
        } catch (Exception e) {
        }
        return null;
    }

    public static String getId(Context context, String userID) {
        if (context == null) {
            return "";
        }
        // did_with_name is read from a boolean resource and stays false if the resource can't be
        // read.
        boolean did_with_name = false;
        try {
            did_with_name = context.getResources().getBoolean(R.bool.did_with_name);
        } catch (Exception e) {
        }
        // A stored ANDROIDID is used first. Otherwise Settings.Secure.ANDROID_ID is read and saved
        // before any suffix is added.
        String id = readANDROIDID(context, userID);
        if (id == null || id.isEmpty()) {
            id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            saveANDROIDID(context, userID, id);
        }
        // The package name is appended on every call but is not stored by this method, e.g. "abc"
        // in package "x.y" gives "abcx.y".
        if (did_with_name) {
            id += context.getPackageName();
        }
        return id;
    }

    public static String getPackageName(Context context) {
        // Falls back to "NoPackageName" when there is no context or no package info. That string
        // then becomes a folder name in every storage path.
        if (context == null || context.getPackageName() == null) {
            return "NoPackageName";
        }
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return info != null ? info.packageName : "NoPackageName";
    }

    static boolean localKeyExist(Context context, String publicKey, String alg, int footKeyIndex) {
        // True if both per-item files, Denrandom.Data and PUBKEY.Data under
        // <publicKey>/<alg><footKeyIndex>, exist. Also true if the combined map holds both
        // Denrandom + alg + footKeyIndex and PUBKEY + alg + footKeyIndex. Only file existence and
        // key presence are checked, never the values.
        String sdPath = BusinessLocalPublicUtils.getSDPath();
        if (sdPath == null) {
            return false;
        }
        String packageName = getPackageName(context);
        String absPath = getAbsPath(sdPath, packageName, "Data");
        String filePathName = absPath + File.separator + publicKey + File.separator
                + alg + footKeyIndex;
        File descPubVerifyParam = new File(filePathName
                + File.separator + DENRAN_INFO + ".Data");
        File localPubkey = new File(filePathName
                + File.separator + PUBKEY_INFO + ".Data");
        File generate = new File(absPath + File.separator + publicKey
                + File.separator + "sdkgenerate.Data");
        Map<Object, Object> keys = generate.exists() ? getKeys(context, publicKey) : null;
        return (descPubVerifyParam.exists() && localPubkey.exists())
                || (keys != null && keys.containsKey(DENRAN_INFO + alg + footKeyIndex)
                && keys.containsKey(PUBKEY_INFO + alg + footKeyIndex));
    }

    /**
     * 返回手机型号和版本字符串
     * @return
     */
    public static String getBrandSysSdkVersion(){
        StringBuilder builder=new StringBuilder();
        builder.append(Build.MODEL);
        builder.append("_");
        builder.append(Build.VERSION.RELEASE);
        String resultString = builder.toString();
        // A string longer than 255 characters is cut to 254, e.g. a 300-character model and
        // release string keeps its first 254.
        if (resultString.length() > 255) {

            resultString = resultString.substring(0, 255 - 1);
        }
        return resultString;
    }

    //整形转换成网络传输的字节流（字节数组）型数据
    public static byte[] intTo4Byte_LE(int num) {
        // Little-endian, so 0x12345678 gives {0x78, 0x56, 0x34, 0x12}; byteArrayToInt_LE and
        // byteToInt read it back.
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(num).array();
    }
    //字节数组型数据转换成int
    public static int byteArrayToInt_LE(byte[] byteArray) {
        // Uses only the first four bytes; fewer than four throws BufferUnderflowException.
        return ByteBuffer.wrap(byteArray).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    /**
     * Same little-endian order as intTo4Byte_LE, built by shifting: (num >> 24) & 0xFF supplies
     * the highest byte at index 3.
     */
    public static byte[] intToBytes(int num) {
        byte[] arrayOfByte = new byte[4];
        arrayOfByte[0] = ((byte) (num & 0xFF));
        arrayOfByte[1] = ((byte) (num >> 8 & 0xFF));
        arrayOfByte[2] = ((byte) (num >> 16 & 0xFF));
        arrayOfByte[3] = ((byte) (num >> 24 & 0xFF));
        return arrayOfByte;
    }
}
