package com.sw.sma.Utils;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Watches the set of enrolled fingerprints: their ids are kept under SP "FP"/"ids" so that a
 * fingerprint added or removed since the last check can be told apart.
 */
public class FingerprintUtil {
    private static final FingerprintUtil instance = new FingerprintUtil();

    public static FingerprintUtil getInstance() {
        return instance;
    }

    /**
     * null = no fingerprint enrolled, false = the enrolled set changed since it was stored,
     * true = unchanged (the first check stores the current set).
     */
    public Boolean getFingerprintInfo(Context context) {
        if (context == null) return null;
        List<Integer> ids = getEnrolledIds(context);
        if (ids == null || ids.isEmpty()) return null;
        Object stored = ObjectSaveToSP.getObjectFromShare(context, "FP", "ids");
        if (stored == null) {
            ObjectSaveToSP.setObjectToShare(context, "FP", "ids", ids.toString());
            return true;
        }
        return stored.equals(ids.toString());
    }

    private List<Integer> getEnrolledIds(Context context) {
        try {
            FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            if (manager == null) return null;
            Method getEnrolled = FingerprintManager.class.getDeclaredMethod("getEnrolledFingerprints");
            List<?> fingerprints = (List<?>) getEnrolled.invoke(manager);
            if (fingerprints == null) return null;
            List<Integer> ids = new ArrayList<>();
            for (Object fingerprint : fingerprints) {
                Method getId = fingerprint.getClass().getMethod("getBiometricId");
                ids.add((Integer) getId.invoke(fingerprint));
            }
            return ids;
        } catch (Exception e) {
            return null;
        }
    }
}
