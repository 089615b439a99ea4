/*
 * Handles WeChat SDK responses after the parent callback activity has processed them. A successful
 * login authorization is passed on as a code for an OpenID request. Other successful results and
 * all failures only show a toast.
 */
package com.pribelio.third_auth_login.wechat

import android.text.TextUtils
import android.widget.Toast

import com.blankj.utilcode.util.GsonUtils
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.umeng.socialize.weixin.view.WXCallbackActivity
import com.pribelio.third_auth_login.ThirdAuthLoginUtil
import com.pribelio.third_auth_login.ThirdAuthLoginUtil.Type

open class BaseWXEntryActivity : WXCallbackActivity() {
    /**
     * 微信回调结果会走到这一步
     */
    override fun onResp(resp: BaseResp) {
        super.onResp(resp)
        // Serializing and reparsing as WXResp reads the state and code fields whatever concrete
        // response type arrives.
        val wxResp = GsonUtils.fromJson(GsonUtils.toJson(resp), WXResp::class.java)

        // errCode 为 0 表示操作成功
        if (0 == resp.errCode) {
            // 没有 state 时不处理
            if (TextUtils.isEmpty(wxResp.state)) {
                return
            }
            // Only this exact state counts as a login. Any other non-empty state is treated as a
            // share.
            if ("wechat_sdk_login_auth" == wxResp.state) {
                //登录授权
                Toast.makeText(this, "授权成功", Toast.LENGTH_LONG).show()
                ThirdAuthLoginUtil.getInstance().requestOpenId(Type.WECHAT, wxResp.code)
            } else {
                //分享回调
                Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show()

            }
        } else {
            // Any non-zero errCode shows this message, including errors that are not
            // cancellations.
            Toast.makeText(this, "操作取消", Toast.LENGTH_LONG).show()
        }
    }
}
