// Stand-in for the JPush SDK's UPSRegisterCallBack (no registry serves JPush).
package cn.jpush.android.ups;

public interface UPSRegisterCallBack {
    void onResult(TokenResult result);
}
