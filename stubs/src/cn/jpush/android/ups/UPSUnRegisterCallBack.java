// Stand-in for the JPush SDK's UPSUnRegisterCallBack (no registry serves JPush).
package cn.jpush.android.ups;

public interface UPSUnRegisterCallBack {
    void onResult(TokenResult result);
}
