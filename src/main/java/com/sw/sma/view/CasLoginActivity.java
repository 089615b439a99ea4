/*
 * Runs the account-and-password login screen for a CAS login URL, alongside WeChat, Alipay,
 * certificate, biometric and scan logins. onCreate takes linkName and originUrl from the intent
 * extras, falling back to Api defaults, then builds the views in initView. It then marks the user
 * as logged out, shows a loading dialog and asks CASUtil for the login form, which is tied to the
 * captcha ImageView. Results from the other login paths arrive as LiveEventBus events. Their
 * observers store "agree" and a numeric "lastLoginType" through SpUtils and usually finish the
 * activity. A "fontScale" preference sets the text sizes, the login button height and the
 * Resources configuration.
 */
package com.sw.sma.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.welbera.base.util.ActivityUtils;
import com.welbera.base.util.SpUtils;
import com.welbera.base.util.ToastUtils;
import com.welbera.base.util.progress.Utils;
import com.sw.cas.CASInfoUtil;
import com.sw.cas.CASUtil;
import com.sw.sma.R;
import com.sw.sma.Utils.CASBioLoginView;
import com.sw.sma.Utils.DialogUtils;
import com.sw.sma.Utils.EditViewUtils;
import com.sw.sma.Utils.MD5Encoder;
import com.sw.sma.Utils.MobileShieldError;
import com.sw.sma.Utils.ProtocolUtil;
import com.privolin.config.Api;
import com.pribelio.third_auth_login.ThirdAuthLoginUtil;
import com.pribelio.third_auth_login.ThirdAuthLoginView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertBaseDataBean;

/**
 * Handles the login, register and forgot-username/password taps itself through
 * View.OnClickListener, as wired up in initView.
 */
public class CasLoginActivity extends AppCompatActivity implements View.OnClickListener {

	public static final int REQ_CAS_LOGIN = 1;
	private static String[] PERMISSION = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE };
	private Context mContext;
	private EditText username;
	private EditText password;
	private CheckBox agree;
	private EditText checkCode;
	private ImageView getCode;
	private TextView reg;
	/**
	 * Starts false, so the password is masked; the eye icon flips it.
	 */
	private boolean isShowPassword;
	/**
	 * One watcher instance is attached to all three inputs, so any edit re-evaluates the whole
	 * form.
	 */
	private TextWatcher textWatcher = null;

	/**
	 * Snapshots taken when login is tapped; checkInput reads them instead of the EditTexts.
	 */
	String userString;
	String passString;
	String checkCodeString;

	private Intent intent;
	/**
	 * Stays "" until onCreate fills it from the extras or from Api's CAS login URL.
	 */
	private String linkName = "";
	private String originUrl = "";

	private ImageView mIvInputClean;
	private ImageView mIvInputClean2;
	private ImageView mIvInputClean3;

	private TitleBar mTitleBar;
	private ImageView showPassword;
	private TextView login;
	private TextView mTvForgetPassword;
	private TextView mTvForgetUsername;
	private ThirdAuthLoginView thirdAuthView;
	private TextView mTvBottomTips;
	/**
	 * Read once in onCreate and used to scale the agreement text sizes.
	 */
	private float fontScale;
	private CheckBox mCheckBoxUseTestAccount;

	/**
	 * Request codes for startActivityForResult, matched again in doActivityResult.
	 */
	private final int ACTION_REG = 1;
	private final int ACTION_FORGET_USERNAME = 2;
	private final int ACTION_FORGET_PASSWORD = 3;
	/**
	 * Only appears as a doActivityResult case; a RESULT_OK under this code finishes the login.
	 */
	private final int ACTION_CHECK_GESTURE = 500;

	/**
	 * Uses reflection to read the hidden Window styleable array, resolves it against this
	 * activity's theme, and passes the result to the hidden static
	 * ActivityInfo.isTranslucentOrFloating. Any reflection failure is printed and yields false.
	 */
	private boolean isTranslucentOrFloating(){
		boolean result = false;
		try {
			Class<?> styleableClass = Class.forName("com.android.internal.R$styleable");
			Field windowField = styleableClass.getField("Window");
			int[] styleableRes = (int[]) windowField.get(null);
			final TypedArray typedArray = obtainStyledAttributes(styleableRes);
			Method isTranslucentOrFloating = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
			isTranslucentOrFloating.setAccessible(true);
			result = (boolean) isTranslucentOrFloating.invoke(null, typedArray);
			isTranslucentOrFloating.setAccessible(false);
		}catch (Exception e){
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Sets the activity's private mActivityInfo.screenOrientation to -1, which is
	 * SCREEN_ORIENTATION_UNSPECIFIED. It returns true on success and false if reflection throws.
	 */
	private boolean fixOrientation(){
		try {
			Field field = Activity.class.getDeclaredField("mActivityInfo");
			field.setAccessible(true);
			ActivityInfo activityInfo = (ActivityInfo)field.get(this);
			activityInfo.screenOrientation = -1;
			field.setAccessible(false);
			return true;
		}catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On Android 8.0 only, a translucent or floating activity that asks for a fixed
		// orientation is rejected, so the fixed orientation is cleared before setContentView.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O){
			if (isTranslucentOrFloating()){
				fixOrientation();
			}
		}
		setContentView(R.layout.fragment_login);
		mContext = this;
		fontScale = (float) SpUtils.getParam(this,"fontScale",1f);
		// A missing key makes bundle.getString return null, and the isEmpty checks below then
		// supply the Api defaults.
		if (getIntent() != null){
			Bundle bundle = getIntent().getExtras();
			if (bundle != null){
				linkName = bundle.getString("linkName");
				originUrl = bundle.getString("originUrl");
			}
		}
		if (TextUtils.isEmpty(linkName)){
			linkName = Api.Companion.getInstance().getCAS_LOGIN_URL();
		}
		if (TextUtils.isEmpty(originUrl)){
			originUrl = Api.Companion.getInstance().getINDEX_URL();
		}
		// Must run before requestLoginFormParams, because getCode is first assigned inside
		// initView.
		initView();
		LogUtils.d("CASLoginActivity linkName = " + linkName + " originUrl = " + originUrl);
		CASInfoUtil.Companion.getInstance().setIsLogin(false);
		LiveEventBus.get("getUserInfo").post("");
		// In the shown code, the certificate success and error observers are what dismiss this
		// dialog.
		Utils.getInstance().showLoadingDialog(this);
		CASUtil.INSTANCE.requestLoginFormParams(linkName,this,getCode);
		// Shows a centred long toast asking the user to log in first, unless originUrl is exactly
		// the service URL.
		if (!originUrl.equals(Api.Companion.getInstance().getSERVICE_URL())){
			ToastUtils.Companion.setGravity(Gravity.CENTER,0,0);
			ToastUtils.Companion.showLong("此功能需要登录后使用，请先登录。");
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initView();
		LogUtils.d("CASLoginActivity linkName = " + linkName + " originUrl = " + originUrl);
		CASInfoUtil.Companion.getInstance().setIsLogin(false);
		LiveEventBus.get("getUserInfo").post("");
		Utils.getInstance().showLoadingDialog(this);
		CASUtil.INSTANCE.requestLoginFormParams(linkName,this,getCode);
		if (!originUrl.equals(Api.Companion.getInstance().getSERVICE_URL())){
			ToastUtils.Companion.setGravity(Gravity.CENTER,0,0);
			ToastUtils.Companion.showLong("此功能需要登录后使用，请先登录。");
		}
	}

	@Override
	public void onBackPressed() {
		// Posted before super.onBackPressed, so listeners learn the login was abandoned before the
		// activity finishes.
		LiveEventBus.get("closeLogin").post("");
		super.onBackPressed();
	}

	private void initView() {
		//titlebar
		mTitleBar = findViewById(R.id.mTitleBar);
		mTitleBar.setOnTitleBarListener(new OnTitleBarListener() {
			@Override
			public void onLeftClick(View v) {
				// Routes through onBackPressed so the title-bar back arrow also posts closeLogin.
				onBackPressed();
			}

			@Override
			public void onTitleClick(View v) {

			}

			@Override
			public void onRightClick(View v) {

			}
		});
		username = findViewById(R.id.personage_name);
		//账号输入限制
		username.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
		password = findViewById(R.id.personage_password);
		// The password starts masked.
		password.setTransformationMethod(PasswordTransformationMethod.getInstance());
		showPassword = findViewById(R.id.showPassword);
		login = findViewById(R.id.cas_login);
		login.setOnClickListener(this);
		// Scales the login button's layout height by the stored font scale.
		changeViewHeightSize(login);
		reg = findViewById(R.id.cas_reg);
		reg.setOnClickListener(this);
		mTvForgetPassword = findViewById(R.id.mTvForgetPassword);
		mTvForgetUsername = findViewById(R.id.mTvForgetUsername);
		mTvForgetPassword.setOnClickListener(this);
		mTvForgetUsername.setOnClickListener(this);
		checkCode = findViewById(R.id.input_code);
		EditViewUtils.getInstance().disableCopyAndPaste(username);
		EditViewUtils.getInstance().disableCopyAndPaste(password);
		EditViewUtils.getInstance().disableCopyAndPaste(checkCode);
		// Each tap on the captcha image asks CASUtil to load a fresh image into the same view.
		getCode = findViewById(R.id.get_code);
		getCode.setOnClickListener(view -> CASUtil.INSTANCE.requestVerifyCodeImage(getCode,this));
		mIvInputClean = findViewById(R.id.mIvInputClean);
		mIvInputClean2 = findViewById(R.id.mIvInputClean2);
		mIvInputClean3 = findViewById(R.id.mIvInputClean3);
		agree = findViewById(R.id.agree);
		mIvInputClean.setOnClickListener(v -> username.setText(""));
		mIvInputClean2.setOnClickListener(v -> password.setText(""));
		mIvInputClean3.setOnClickListener(v -> checkCode.setText(""));
		showPassword.setOnClickListener(view -> {
			isShowPassword = !isShowPassword;
			// HideReturnsTransformationMethod shows the plain text. Swapping the method moves the
			// cursor, so setSelection puts it back at the end.
			if (isShowPassword){
				password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				showPassword.setImageDrawable(getResources().getDrawable(R.mipmap.eyeopen));
			}else {
				password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				showPassword.setImageDrawable(getResources().getDrawable(R.mipmap.eyeclose));
			}
			password.setSelection(password.getText().length());
		});

		mCheckBoxUseTestAccount = findViewById(R.id.mCheckBoxUseTestAccount);
		// The checkbox exists only in test builds. Checking it fills in a fixed test account;
		// unchecking it also clears the captcha.
		if (Api.Companion.getInstance().isTest()){
			mCheckBoxUseTestAccount.setVisibility(View.VISIBLE);
			mCheckBoxUseTestAccount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
					if (b){
						username.setText("<TEST_USERNAME>");
						password.setText("<TEST_PASSWORD>");
					}else {
						username.setText("");
						password.setText("");
						checkCode.setText("");
					}
				}
			});
		}

		textWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// The login button is enabled only when all three fields are non-empty. For
				// example, user "a", password "b" and an empty captcha leave it disabled and
				// dimmed to alpha 0.3.
				if ((username.getText().length() > 0) && (password.getText().length() > 0 ) && (checkCode.getText().length() > 0)){
					login.setEnabled(true);
					login.setAlpha(1);
				}else {
					login.setEnabled(false);
					login.setAlpha((float) 0.3);
				}

				//输入框中有文字的时候显示清除按钮
				if (username.isFocused()){
					if (username.getText().length() > 0){
						mIvInputClean.setVisibility(View.VISIBLE);
					}else {
						mIvInputClean.setVisibility(View.GONE);
					}
				}
				if (password.isFocused()){
					if (password.getText().length() > 0){
						mIvInputClean2.setVisibility(View.VISIBLE);
					}else {
						mIvInputClean2.setVisibility(View.GONE);
					}
				}
				if (checkCode.isFocused()){
					if (checkCode.getText().length() > 0){
						mIvInputClean3.setVisibility(View.VISIBLE);
					}else {
						mIvInputClean3.setVisibility(View.GONE);
					}
				}
			}
			@Override
			public void afterTextChanged(Editable editable) {
			}
		};
		username.addTextChangedListener(textWatcher);
		password.addTextChangedListener(textWatcher);
		checkCode.addTextChangedListener(textWatcher);

		// Shows the clear icon only when the field gains focus with text in it; losing focus
		// always hides it.
		username.setOnFocusChangeListener((v, hasFocus) -> {
			if (hasFocus && (username.getText().length() > 0)) {
				mIvInputClean.setVisibility(View.VISIBLE);
			}
			else{
				mIvInputClean.setVisibility(View.GONE);
			}
		});
		password.setOnFocusChangeListener((v, hasFocus) -> {
			if (hasFocus && (password.getText().length() > 0)) {
				mIvInputClean2.setVisibility(View.VISIBLE);
			}
			else{
				mIvInputClean2.setVisibility(View.GONE);
			}
		});
		checkCode.setOnFocusChangeListener((v, hasFocus) -> {
			if (hasFocus && (checkCode.getText().length() > 0)) {
				mIvInputClean3.setVisibility(View.VISIBLE);
			}
			else{
				mIvInputClean3.setVisibility(View.GONE);
			}
		});

		// Restores the agreement tick from preferences, false by default. Every success path below
		// writes it back as true.
		agree.setChecked((boolean) SpUtils.getParam(this,"agree",false));
		intent = new Intent();
		intent.putExtra("linkName",linkName);
		intent.putExtra("originUrl",originUrl);
		// Prefills the last login name. setText fires the watcher, so the button state is
		// recomputed.
		username.setText(CASInfoUtil.Companion.getInstance().getLoginUserName());
		ThirdAuthLoginUtil.Companion.getInstance().initAuthLoginInfo(linkName, originUrl);

		mTvBottomTips = findViewById(R.id.mTvBottomTips);
		// Builds the agreement sentence from two grey plain segments at 12sp and two blue
		// clickable segments at 14sp, each times fontScale. For example, fontScale 1.2 gives
		// 14.4sp and 16.8sp, converted to pixels. updateDrawState removes the link underline.
		SpanUtils.with(mTvBottomTips)
				.append("我已阅读并同意")
				.setFontSize(ConvertUtils.sp2px(12f*fontScale))
				.setForegroundColor(Color.parseColor("#919191"))
				.append("《用户协议》")
				.setFontSize(ConvertUtils.sp2px(14f*fontScale))
				.setForegroundColor(Color.parseColor("#1294DF"))
				.setClickSpan(new ClickableSpan() {
					@Override
					public void updateDrawState(TextPaint ds) {
						ds.setUnderlineText(false);
					}
					@Override
					public void onClick(View widget) {
						ProtocolActivity.Companion.openActivity(ActivityUtils.getTopActivity(), ProtocolUtil.ProtocolType.USER);
					}
				})
				.append("与")
				.setFontSize(ConvertUtils.sp2px(12f*fontScale))
				.setForegroundColor(Color.parseColor("#919191"))
				.append("《隐私协议》")
				.setFontSize(ConvertUtils.sp2px(14f*fontScale))
				.setForegroundColor(Color.parseColor("#1294DF"))
				.setClickSpan(new ClickableSpan() {
					@Override
					public void updateDrawState(TextPaint ds) {
						ds.setUnderlineText(false);
					}
					@Override
					public void onClick(View widget) {
						ProtocolActivity.Companion.openActivity(ActivityUtils.getTopActivity(), ProtocolUtil.ProtocolType.PRIVACY);
					}
				})
				.create();

		// On certificate data, it dismisses the loader and reads the certificate serial number. It
		// builds the local string from the stored login info with type "2", then opens
		// MobileShieldLoginActivity.
		LiveEventBus.get("certBaseDataBeanSuccess").observe(this, new Observer<Object>() {
			@Override
			public void onChanged(@Nullable Object o) {
				Utils.getInstance().dismissLoadingDialog();
				CertBaseDataBean certBaseDataBean = (CertBaseDataBean) o;
				String seriealNum = certBaseDataBean.cert.seriealNum;
				String localMsString = BusinessLocalPublicUtils.getLocalMsString(CasLoginActivity.this,CASInfoUtil.Companion.getInstance().getLoginInfo(), "2");
				String path = linkName;
				// Inserts a flag after the first query mark. For example, ".../login?service=x"
				// becomes ".../login?_loginUser=1&service=x"; a URL without "login?" passes
				// through unchanged.
				String loginUserLinkName = linkName.replace("login?","login?_loginUser=1&");
				Intent intent = new Intent(CasLoginActivity.this,MobileShieldLoginActivity.class);
				intent.putExtra("msString",localMsString);
				intent.putExtra("seriealNum",seriealNum);
				intent.putExtra("linkName",loginUserLinkName);
				intent.putExtra("originUrl",originUrl);
				startActivity(intent);
			}
		});

		LiveEventBus.get("mobileShiledLoginSuccess").observe(this, new Observer<Object>() {
			@Override
			public void onChanged(@Nullable Object o) {
				// Records a certificate login as lastLoginType 4 and closes the screen.
				SpUtils.setParam(CasLoginActivity.this,"agree",true);
				SpUtils.setParam(CasLoginActivity.this,"lastLoginType", 4);
				finish();
			}
		});

		LiveEventBus.get("certBaseDataBeanError").observe(this, new Observer<Object>() {
			@Override
			public void onChanged(@Nullable Object o) {
				Utils.getInstance().dismissLoadingDialog();
				// The payload is a String error code that MobileShieldError maps to display text.
				String errorMessage = MobileShieldError.getErrorMessage((String) o);
				DialogUtils.createSingleButtonDialog(CasLoginActivity.this, errorMessage, null).show();
			}
		});

		LiveEventBus.get("scanLoginSuccess").observe(this, new Observer<Object>() {
			@Override
			public void onChanged(@Nullable Object o) {
				SpUtils.setParam(CasLoginActivity.this,"agree",true);
				// Records a scan login as lastLoginType 1 and closes the screen.
				SpUtils.setParam(CasLoginActivity.this,"lastLoginType", 1);
				finish();
			}
		});

		LiveEventBus.get("userPwdloginSuccess").observe(this, new Observer<Object>() {
			@Override
			public void onChanged(@Nullable Object o) {
				SpUtils.setParam(CasLoginActivity.this,"agree",true);
				// Records a password login as lastLoginType 0, but this observer does not finish
				// the activity itself.
				SpUtils.setParam(CasLoginActivity.this,"lastLoginType",0);
			}
		});

		LiveEventBus.get("scanQrCodeError").observe(this, new Observer<Object>() {
			@Override
			public void onChanged(@Nullable Object o) {
				DialogUtils.createScanLoginDialog(CasLoginActivity.this).show();
			}
		});

		thirdAuthView = findViewById(R.id.thirdAuthView);
		// WeChat and Alipay logins start only after isAgree passes.
		thirdAuthView.setWechat(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isAgree()){
					thirdAuthView.open(ThirdAuthLoginUtil.Type.WECHAT);
				}
			}
		});
		thirdAuthView.setAlipay(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isAgree()){
					thirdAuthView.open(ThirdAuthLoginUtil.Type.ALIPAY);
				}
			}
		});

		CASBioLoginView mCASBioLoginView = findViewById(R.id.mCASBioLoginView);
		// Hands the biometric view this activity and both URLs before it queries which biometric
		// type is enabled.
		mCASBioLoginView.initData(this,linkName,originUrl);
		mCASBioLoginView.getOpenBioType(this);
	}

	/**
	 * Returns the checkbox state; when it is unchecked, it shows a short toast asking the user to
	 * accept both agreements. Every caller aborts on false.
	 */
	public boolean isAgree(){
		if (agree.isChecked()){
			return true;
		}else {
			ToastUtils.Companion.showShort("请阅读并同意《用户协议》和《隐私协议》");
			return false;
		}
	}

	/**
	 * Any stored scale above 1 is clamped to 1.2, while values of 1 or below are used as is. For
	 * example, a 100px button becomes 120px at scale 1.5 and 80px at 0.8.
	 */
	private void changeViewHeightSize(View v) {
		float fontScale = (float) SpUtils.getParam(this,"fontScale",1f);
		if (fontScale > 1f){
			fontScale = 1.2f;
		}
		ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
		int newHeight = (int) (layoutParams.height * fontScale);
		layoutParams.height = newHeight;
		v.setLayoutParams(layoutParams);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.cas_login: {
				// Hides the keyboard first so the dialogs and toasts below are not covered.
				InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(view.getWindowToken(), 0);

				if (!isAgree()){
					return;
				}

				userString = username.getText().toString();
				passString = password.getText().toString();
				// Only the captcha is trimmed; the username and password are sent exactly as
				// typed.
				checkCodeString = checkCode.getText().toString().trim();

				if (checkInput()){
					// The password goes to CASUtil.login as an MD5 hash of the raw input, together
					// with the captcha ImageView and both URLs.
					CASUtil.INSTANCE.login(this,linkName,getCode,userString,MD5Encoder.getMD5Str(passString),checkCodeString,originUrl);
				}

				break;
			}
			case R.id.cas_reg: {
				Intent intent = new Intent(mContext, WebActivity.class);
				// The registration page is opened with "?isApp=1" appended to REG_URL.
				intent.putExtra("data", Api.Companion.getInstance().getREG_URL() + "?isApp=1");
				startActivityForResult(intent,ACTION_REG);
				break;
			}
			case R.id.mTvForgetPassword: {
				Intent intent = new Intent(mContext, WebActivity.class);
				intent.putExtra("data", Api.Companion.getInstance().getFORGET_PASSWORD_URL());
				startActivityForResult(intent,ACTION_FORGET_PASSWORD);
				break;
			}
			case R.id.mTvForgetUsername: {
				Intent intent = new Intent(mContext, WebActivity.class);
				intent.putExtra("data", Api.Companion.getInstance().getFORGET_USERNAME_URL());
				startActivityForResult(intent,ACTION_FORGET_USERNAME);
				break;
			}
			default: break;
		}
	}

	/**
	 * Checks the username first, then the password, showing one dialog for the first empty field.
	 * The captcha is left to the watcher's button gating.
	 */
	private boolean checkInput(){
		if (userString.isEmpty()){
			DialogUtils.createSingleButtonDialog(this, "请输入用户名/手机号", null).show();
			return false;
		}else if(passString.isEmpty()) {
			DialogUtils.createSingleButtonDialog(this, "请输入登录密码", null).show();
			return false;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		doActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the captcha every time the activity resumes, including after the web pages for
		// register or forgot-password close.
		CASUtil.INSTANCE.requestVerifyCodeImage(getCode,this);
	}

	//判断是否缺少权限
	private boolean isLacksOfPermission(String permission) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_DENIED) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	private void showRegOKTips() {
		ToastUtils.Companion.setGravity(Gravity.CENTER,0,0);
		ToastUtils.Companion.showShort("注册成功");
	}

	private void showForgetUsernameOKTips() {
		ToastUtils.Companion.setGravity(Gravity.CENTER,0,0);
		ToastUtils.Companion.showShort("找回用户名成功");
	}

	private void showForgetPasswordOKTips() {
		ToastUtils.Companion.setGravity(Gravity.CENTER,0,0);
		ToastUtils.Companion.showShort("找回密码成功");
	}

	/**
	 * The three web flows only show a toast on RESULT_OK. The gesture case needs a non-null data
	 * intent with extras. It passes "location" and both URLs back to the caller, records
	 * lastLoginType 3 and finishes.
	 */
	private void doActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case ACTION_REG:
				if (resultCode == RESULT_OK) {
					showRegOKTips();
				}
				break;
			case ACTION_FORGET_USERNAME:
				if (resultCode == RESULT_OK) {
					showForgetUsernameOKTips();
				}
				break;
			case ACTION_FORGET_PASSWORD:
				if (resultCode == RESULT_OK) {
					showForgetPasswordOKTips();
				}
				break;
			case ACTION_CHECK_GESTURE: {
				LogUtils.e("resultCode = " + resultCode);
				if (resultCode == RESULT_OK) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						Intent intent = new Intent();
						intent.putExtra("location",data.getStringExtra("location"));
						intent.putExtra("linkName",linkName);
						intent.putExtra("originUrl",originUrl);
						setResult(RESULT_OK, intent);
						SpUtils.setParam(this,"agree",true);
						SpUtils.setParam(this,"lastLoginType", 3);
						finish();
					}
				}
				break;
			}
			default:
				break;
		}
	}


	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		// When the system font scale is not the default, calling getResources re-applies the app's
		// own font scale and density before the new configuration is handled.
		if (newConfig.fontScale != 1)//非默认值
			getResources();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public Resources getResources() {//禁止app字体大小跟随系统字体大小调节
		Resources resources = super.getResources();
		Configuration configuration = resources.getConfiguration();
		if (resources.getConfiguration().fontScale != 1) {
			configuration = new Configuration();
			configuration.setToDefaults();
		}
		float fontScale = (float) SpUtils.getParam(this,"fontScale",1f);
		if (fontScale > 0.5) {
			configuration.fontScale = fontScale;
		}
		configuration.densityDpi = getDefaultDisplayDensity();
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		return resources;
	}

	/**
	 * 通过反射获取默认density
	 */
	public static int getDefaultDisplayDensity() {
		try {
			// 调用api获取
			Class<?> wmgCls = Class.forName("android.view.WindowManagerGlobal");
			Method mtd = wmgCls.getMethod("getWindowManagerService");
			mtd.setAccessible(true); // 私有的，需要设置可访问
			Object iwm = mtd.invoke(wmgCls); // 私有的，static，不需要实例

			mtd = iwm.getClass().getMethod("getInitialDisplayDensity", int.class);
			mtd.setAccessible(true); // 私有的，需要设置可访问

			// 方法的参数int类型的displayId。传0即可，表示默认显示器。
			Object ret = mtd.invoke(iwm, Display.DEFAULT_DISPLAY);
			return (int) ret;
		} catch (Exception e) {
			e.printStackTrace();
			// As DisplayUtil does, a failed lookup falls back to the current system density.
			return Resources.getSystem().getDisplayMetrics().densityDpi;
		}
	}
}
