/*
 * Runs the phone side of a reverse QR login. It reads a token from the "url" extra, asks
 * ReverseQRLoginUtil for the scan status, and compares the scanned account with the locally
 * logged-in one. That comparison decides whether to poll for the login at once, offer an account
 * switch, or report the account as already logged in. Polling results arrive through login()
 * callbacks and the "scanLoginSuccess" event. Each result maps to a Type that setLayout renders.
 * Some results also start a countdown on mHandler that rewrites the back-button labels and
 * finishes the activity at zero. token and scannedAccount are shared state and must be set before
 * login() polls; every exit path stops polling.
 */
package com.sw.sma.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welbera.base.base.BaseActivity
import com.welbera.base.viewModel.BaseViewModel
import com.sw.cas.CASInfoUtil
import com.sw.cas.CASUtil
import com.sw.cas.ReverseQRLoginUtil
import com.sw.sma.R
import com.privolin.config.Api

class QRLoginTempActivity : BaseActivity<BaseViewModel>() {
    /**
     * Each value selects exactly one branch in setLayout. SCAN_SUCCEED is used both when nobody is
     * logged in locally and after the user confirms an account switch.
     */
    private enum class Type {//登录情况
        SCAN_SUCCEED,//扫码成功
        SCAN_SUCCEED_REPEAT,//重复请求
        SCAN_SUCCEED_ISLOGIN,//扫码成功，页面继续切换账号
        SCAN_FAIL,//扫码失败
        SCAN_SUCCEED_SELF_ISLOGIN,//扫码成功，账号已登录无需重登
        LOGIN_SUCCEED,//登录成功
        LOGIN_FAIL//登录失败
    }

    companion object {
        //打开此页面
        fun openActivity(url: String) {
            val intent = Intent()
            intent.setClass(ActivityUtils.getTopActivity() as Context, QRLoginTempActivity::class.java)
            intent.putExtra("url", url)
            ActivityUtils.startActivity(intent)
        }
    }

    /**
     * The layout must define every id that hideAllViews and setLayout look up.
     */
    override fun initLayout(): Int {
        return R.layout.activity_q_r_login_temp
    }

    override fun initViewModel(): Class<BaseViewModel>? {
        return BaseViewModel::class.java
    }

    override fun initView() {
        // mLayout_back_button also carries the countdown label. Tapping it closes at once without
        // cancelLogin, and onDestroy then stops any polling.
        findViewById<Button>(R.id.mLayout_back_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        }
        )
        // The waiting layout is shown first. Only after logout succeeds are the login form params
        // requested again and polling started for scannedAccount.
        findViewById<Button>(R.id.mLayout_confirm_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The waiting layout is shown before logout completes. login() runs with the token
                // and scannedAccount already set in onCreate.
                setLayout(Type.SCAN_SUCCEED)
                CASUtil.logOut(object:CASUtil.OnLogOutCallBack{
                    override fun onSuccess() {
                        CASUtil.requestLoginFormParams(Api.getInstance().LOGIN_SERVICE_URL, getActivity() as Activity)
                        login()
                    }
                })

            }
        }
        )
        // Declining the switch only closes the page. No polling has been started in this state, so
        // there is nothing to cancel.
        findViewById<Button>(R.id.mLayout_cancel_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        }
        )

        // cancelLogin comes before stopLoopQuery. This matches the title bar's left click and
        // onBackPressed.
        findViewById<TextView>(R.id.cancel_textview).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ReverseQRLoginUtil.getInstance().cancelLogin()
                ReverseQRLoginUtil.getInstance().stopLoopQuery()
                finish()
            }
        })
        // This button sits in backTop_layout, which only SCAN_SUCCEED_SELF_ISLOGIN shows. The
        // countdown rewrites its label too.
        findViewById<Button>(R.id.mLayout_backTop_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        val fxTitleBar: TitleBar = findViewById(R.id.fxTitleBar)
        fxTitleBar.setOnTitleBarListener(object : OnTitleBarListener {
            override fun onTitleClick(v: View?) {

            }

            override fun onRightClick(v: View?) {

            }

            // The left title action behaves like cancel_textview: it cancels the login, stops
            // polling and closes.
            override fun onLeftClick(v: View?) {
                ReverseQRLoginUtil.getInstance().cancelLogin()
                ReverseQRLoginUtil.getInstance().stopLoopQuery()
                finish()
            }

        })
    }

    override fun initLiveData() {
        // ReverseQRLoginUtil ends a confirmed login by posting this event, not by calling onSuccess.
        LiveEventBus.get<Any>("scanLoginSuccess").observe(this, Observer {
            setLayout(Type.LOGIN_SUCCEED)
            mTime = 1
            mHandler.removeCallbacks(mRunnable)
            mHandler.postDelayed(mRunnable, 1000)
        })
    }

    var currentAccount: String = ""
    var scannedAccount: String = ""
    var token: String = ""
    /**
     * Built once when the object is created, while currentAccount and scannedAccount are still "". The switch
     * prompt in setLayout builds its text from the current values instead.
     */
    var switch_alert_text = "当前账号为 " + currentAccount + " 是否切换为\n" + scannedAccount
    var subtitle_wait_confirm = "请在电脑上点击确认以登录"
    var subtitle_refresh_QR = "请在电脑上刷新二维码，重新扫描"

    /**
     * Seconds left for mRunnable. Each path that starts a countdown resets it before posting: 1 on
     * success, 3 on a web-side cancel or an already-logged-in account.
     */
    private var mTime = 3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requested as soon as the page opens, before the scan status is known. Confirming a
        // switch requests it again after logout.
        CASUtil.requestLoginFormParams(Api.getInstance().LOGIN_SERVICE_URL, this)
        val intent = getIntent()
        // The activity must be started with a "url" extra, as openActivity does; otherwise !!
        // throws.
        val url = intent.getStringExtra("url")!!
        token = getToken(url)
        ReverseQRLoginUtil.getInstance().initScanStatus(token, object : ReverseQRLoginUtil.OnInitScanStatusCallBack {
            // A userName of "10010" is treated as a repeated request and shows the already-used
            // layout. Any other value becomes scannedAccount.
            override fun onSuccess(userName: String) {
                LogUtils.d("initScanStatus onSuccess userName = " + userName)
                if (userName.equals("10010")) {//重复请求
                    setLayout(Type.SCAN_SUCCEED_REPEAT)
                } else {
                    scannedAccount = userName
                    // Not logged in: poll immediately. Logged in as another account: wait for the
                    // switch prompt. Logged in as the same account: show that no login is needed
                    // and close after 3 seconds.
                    if (CASInfoUtil.getInstance().isLogin()) {
                        currentAccount = CASInfoUtil.getInstance().getLoginInfo()
                        if (!currentAccount.equals(scannedAccount)) {//和本地账号比较一下
                            setLayout(Type.SCAN_SUCCEED_ISLOGIN)
                        } else {//账号已登录
                            setLayout(Type.SCAN_SUCCEED_SELF_ISLOGIN)
                            mTime = 3
                            mHandler.removeCallbacks(mRunnable)
                            mHandler.postDelayed(mRunnable, 1000)
                        }
                    } else {
                        setLayout(Type.SCAN_SUCCEED)
                        login()
                    }
                }
            }

            // No polling starts here, so only the back button remains.
            override fun onFail() {
                setLayout(Type.SCAN_FAIL)
                LogUtils.e("initScanStatus onFail")
            }


        })


    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing mRunnable stops a pending countdown from touching views or calling finish on a
        // destroyed activity.
        ReverseQRLoginUtil.getInstance().stopLoopQuery()
        mHandler.removeCallbacks(mRunnable)
    }

    /**
     * Polls with token and scannedAccount, so both must be set first. Success closes after a 1-second
     * countdown and a web-side cancel after 3. A failure or timeout waits for the back button.
     */
    fun login() {
        ReverseQRLoginUtil.getInstance().startLoopQuery(this, token, scannedAccount, object : ReverseQRLoginUtil.OnLoginCallBack {
            override fun onSuccess() {
                setLayout(Type.LOGIN_SUCCEED)
                mTime = 1
                mHandler.removeCallbacks(mRunnable)
                mHandler.postDelayed(mRunnable, 1000)
            }

            // msg is shown ahead of the refresh prompt; an empty msg leaves only the prompt.
            override fun onFail(msg: String) {
                setLayout(Type.LOGIN_FAIL, msg)
            }

            // This literal must match the one setLayout checks under LOGIN_FAIL. If it differs,
            // the generic 登录失败 text is shown instead of the PC-cancel text.
            override fun onCancel() {
                setLayout(Type.LOGIN_FAIL, "网页端已取消登录")
                mTime = 3
                mHandler.removeCallbacks(mRunnable)
                mHandler.postDelayed(mRunnable, 1000)
            }

            // Unlike onCancel, no countdown starts, so the page stays until the user leaves.
            override fun onTimeOut() {
                setLayout(Type.LOGIN_FAIL, "登录超时")
            }

            // Nothing changes on screen; the waiting layout set before login() stays.
            override fun onConfirm() {
            }

        })

    }


    private fun getToken(url: String): String {
        // Splits on '&', ',' or '?'. For "x?a=1&token=abc" the parts are "x", "a=1" and
        // "token=abc", so the result is "abc". The first part starting with token= wins, and "" is
        // returned when none matches.
        val parameters = url.split("[&,?]".toRegex()).toTypedArray()
        for (string in parameters) {
            if (string.startsWith("token=")) {
                return string.replaceFirst("token=", "")
            }
        }
        return ""
    }

    /**
     * Created on the thread that builds the activity, so posted runs can set button text directly.
     */
    private var mHandler = Handler()
    private val mRunnable = object : Runnable {
        override fun run() {
            // Trace with mTime = 3: the label shows (3), then (2), then (1), one second apart. On
            // the next run mTime is 0 and the activity finishes, about four seconds after the
            // first post.
            if (mTime == 0) {
                finish()
                return
            }
            val button: Button = findViewById(R.id.mLayout_back_button)
            button.text = "返回首页（" + mTime + "）"
            val button2: Button = findViewById(R.id.mLayout_backTop_button)
            button2.text = "返回首页（" + mTime + "）"
            mTime--
            mHandler.postDelayed(this, 1000)
        }
    }

    /**
     * 根据类型加载视图
     */
    @SuppressLint("SetTextI18n")
    private fun setLayout(type: Type, msg: String = "") {
        // Wrapped in runOnUiThread so the login callbacks can call setLayout whatever thread they
        // run on. hideAllViews runs first, then the branch reveals only its own views. msg is used
        // only by LOGIN_FAIL.
        runOnUiThread(object : Runnable {
            override fun run() {
                hideAllViews()
                when (type) {
                    Type.SCAN_SUCCEED -> {
                        val imageView1: ImageView = findViewById(R.id.img1)
                        imageView1.visibility = (View.VISIBLE)
                        findViewById<ImageView>(R.id.img1).setImageResource(R.drawable.icon_user_header_true)
                        val textView1: TextView = findViewById(R.id.mLayout_scan_status)
                        textView1.visibility = (View.VISIBLE)
                        findViewById<TextView>(R.id.mLayout_scan_status).setText("扫码成功")
                        val textView2: TextView = findViewById(R.id.mLayout_subtitle)
                        textView2.visibility = (View.VISIBLE)
                        val textView3: TextView = findViewById(R.id.mLayout_username)
                        textView3.visibility = (View.VISIBLE)
                        findViewById<TextView>(R.id.mLayout_subtitle).setText("${subtitle_wait_confirm}")
                        // scannedAccount is set in onCreate before any path reaches this branch.
                        findViewById<TextView>(R.id.mLayout_username).setText("待登录账号：" + scannedAccount)
                        val layout: LinearLayout = findViewById(R.id.cancel_login_layout)
                        layout.visibility = (View.VISIBLE)
                    }
                    Type.SCAN_SUCCEED_ISLOGIN -> {
                        val imageView1: ImageView = findViewById(R.id.img1)
                        imageView1.visibility = (View.VISIBLE)
                        findViewById<ImageView>(R.id.img1).setImageResource(R.drawable.icon_user_header_true)
                        val textView1: TextView = findViewById(R.id.mLayout_scan_status)
                        textView1.visibility = (View.VISIBLE)
                        findViewById<TextView>(R.id.mLayout_scan_status).setText("扫码成功")
                        val layout: LinearLayout = findViewById(R.id.switchAccount)
                        layout.visibility = (View.VISIBLE)
                        val textView2: TextView = findViewById(R.id.mLayout_switch_alert)
                        // Built here so it uses the currentAccount and scannedAccount values current at
                        // display time.
                        textView2.setText("当前账号为 " + currentAccount + " 是否切换为\n" + scannedAccount)
                    }
                    Type.SCAN_FAIL -> {
                        val imageView1: ImageView = findViewById(R.id.img1)
                        imageView1.visibility = (View.VISIBLE)
                        findViewById<ImageView>(R.id.img1).setImageResource(R.drawable.fail)
                        val textView1: TextView = findViewById(R.id.mLayout_scan_status)
                        textView1.visibility = (View.VISIBLE)
                        findViewById<TextView>(R.id.mLayout_scan_status).setText("扫码失败")
                        val textView2: TextView = findViewById(R.id.mLayout_subtitle)
                        textView2.visibility = (View.VISIBLE)
                        findViewById<TextView>(R.id.mLayout_subtitle).setText(subtitle_refresh_QR)

                        // The back button is the only way out of a scan failure.
                        val button: Button = findViewById(R.id.mLayout_back_button)
                        button.visibility = (View.VISIBLE)

                    }
                    Type.SCAN_SUCCEED_SELF_ISLOGIN -> {
                        val imageView1: ImageView = findViewById(R.id.img1)
                        imageView1.visibility = (View.VISIBLE)
                        findViewById<ImageView>(R.id.img1).setImageResource(R.drawable.icon_user_header_true)
                        val textView1: TextView = findViewById(R.id.mLayout_scan_status)
                        textView1.visibility = (View.VISIBLE)
                        findViewById<TextView>(R.id.mLayout_scan_status).setText("扫码成功")
                        val textView2: TextView = findViewById(R.id.mLayout_subtitle)
                        textView2.visibility = (View.VISIBLE)
                        // currentAccount was read from CASInfoUtil just before this state was
                        // chosen.
                        findViewById<TextView>(R.id.mLayout_subtitle).setText(currentAccount + " 已登录\n无需重复登录")
                        val imageView2: LinearLayout = findViewById(R.id.backTop_layout)
                        imageView2.visibility = (View.VISIBLE)
                    }
                    Type.LOGIN_FAIL -> {
                        val imageView1: ImageView = findViewById(R.id.img1)
                        imageView1.visibility = (View.VISIBLE)
                        findViewById<ImageView>(R.id.img1).setImageResource(R.drawable.fail)
                        val textView1: TextView = findViewById(R.id.mLayout_scan_status)
                        textView1.visibility = (View.VISIBLE)
                        // Only the onCancel path passes this text. It clears the status title and
                        // shows its own PC-side message.
                        if (msg.equals("网页端已取消登录")) {
                            findViewById<TextView>(R.id.mLayout_scan_status).setText("")
                            val textView2: TextView = findViewById(R.id.mLayout_subtitle)
                            textView2.visibility = (View.VISIBLE)
                            findViewById<TextView>(R.id.mLayout_subtitle).setText("PC端已取消登录")
                        } else {
                            findViewById<TextView>(R.id.mLayout_scan_status).setText("登录失败")
                            val textView2: TextView = findViewById(R.id.mLayout_subtitle)
                            textView2.visibility = (View.VISIBLE)
                            // Example: for the timeout, msg is "登录超时", so the text becomes
                            // "登录超时，\n" followed by subtitle_refresh_QR.
                            val text = when (msg) {
                                "" -> {
                                    subtitle_refresh_QR
                                }
                                else -> {
                                    msg + "，\n" + subtitle_refresh_QR
                                }
                            }
                            findViewById<TextView>(R.id.mLayout_subtitle).setText(text)
                        }
                        // Also shown after a web-side cancel, where the countdown then labels it
                        // (3), (2), (1).
                        val button: Button = findViewById(R.id.mLayout_back_button)
                        button.visibility = (View.VISIBLE)
                    }
                    Type.LOGIN_SUCCEED -> {
                        // The back buttons stay hidden here, but the countdown started by the
                        // caller still updates their labels and finishes the page.
                        val imageView1: ImageView = findViewById(R.id.img1)
                        imageView1.visibility = (View.VISIBLE)
                        findViewById<ImageView>(R.id.img1).setImageResource(R.drawable.icon_user_header_true)
                        val textView1: TextView = findViewById(R.id.mLayout_scan_status)
                        textView1.visibility = (View.VISIBLE)
                        findViewById<TextView>(R.id.mLayout_scan_status).setText("登录成功")
                    }
                    Type.SCAN_SUCCEED_REPEAT -> {
                        // Reached only when initScanStatus returns "10010". No polling has
                        // started, so leaving needs only the back button.
                        val imageView1: ImageView = findViewById(R.id.img1)
                        imageView1.visibility = (View.VISIBLE)
                        findViewById<ImageView>(R.id.img1).setImageResource(R.drawable.fail)
                        val textView1: TextView = findViewById(R.id.mLayout_scan_status)
                        textView1.visibility = (View.VISIBLE)
                        findViewById<TextView>(R.id.mLayout_scan_status).setText("扫码失败")
                        val textView2: TextView = findViewById(R.id.mLayout_subtitle)
                        textView2.visibility = (View.VISIBLE)
                        findViewById<TextView>(R.id.mLayout_subtitle).setText("二维码已被使用")
                        val button: Button = findViewById(R.id.mLayout_back_button)
                        button.visibility = (View.VISIBLE)

                    }
                }
            }
        })
    }

    /*隐藏所有元素*/
    private fun hideAllViews() {
        // Hides the views setLayout toggles. A view a branch shows but that is not hidden here
        // stays visible after the next state change.
        val imageView1: ImageView = findViewById(R.id.img1)
        imageView1.visibility = (View.GONE)
        val textView1: TextView = findViewById(R.id.mLayout_scan_status)
        textView1.visibility = (View.GONE)
        val textView2: TextView = findViewById(R.id.mLayout_subtitle)
        textView2.visibility = (View.GONE)
        val button: Button = findViewById(R.id.mLayout_back_button)
        button.visibility = (View.GONE)
        val layout: LinearLayout = findViewById(R.id.switchAccount)
        layout.visibility = (View.GONE)
        val layout1: LinearLayout = findViewById(R.id.cancel_login_layout)
        layout1.visibility = (View.GONE)
        val imageView2: LinearLayout = findViewById(R.id.backTop_layout)
        imageView2.visibility = (View.GONE)
    }

    override fun onBackPressed() {
        // Like the other cancel paths, it cancels the login before stopping the poll. onDestroy
        // then calls stopLoopQuery again.
        super.onBackPressed()
        ReverseQRLoginUtil.getInstance().cancelLogin()
        ReverseQRLoginUtil.getInstance().stopLoopQuery()
        finish();
    }
}
