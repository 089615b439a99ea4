// Stand-in for the UnionPay payment SDK's UPPayAssistEx (no registry serves it; a payment service is
// not rebuilt): the wallet counts as installed only when the UnionPay wallet app's package is on the
// device, and a payment is only handed to that app. On this host there is none: not installed,
// nothing paid.
package com.unionpay;

import android.content.Context;
import android.content.Intent;

public class UPPayAssistEx {
    public static final int PLUGIN_VALID = 0;
    public static final int PLUGIN_NOT_FOUND = -1;
    static final String WALLET_PACKAGE = "com.unionpay";

    public static boolean checkWalletInstalled(Context context, String mode, String merchantInfo) {
        return context.getPackageManager().getLaunchIntentForPackage(WALLET_PACKAGE) != null;
    }

    public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        Intent wallet = context.getPackageManager().getLaunchIntentForPackage(WALLET_PACKAGE);
        if (wallet == null) return PLUGIN_NOT_FOUND;
        context.startActivity(wallet.putExtra("tn", tn).putExtra("mode", mode).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return PLUGIN_VALID;
    }
}
