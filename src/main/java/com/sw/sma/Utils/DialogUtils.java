/*
 * Builds the app's dialogs: two cancelable system AlertDialogs with cancel and confirm buttons,
 * and several FullscreenDialog screens inflated from layouts for tips, option choices, alternative
 * logins, a scan-login animation and signing verification. Each factory inflates its layout, wires
 * click listeners, sets the view as content and returns the dialog without showing it, so the
 * caller must call show(). The signing dialog reads per-user settings through ObjectSaveToSP and
 * reports its results on the LiveEventBus channels "zhiwenCheck" and "inputPwdSuccess" instead of
 * through a callback. The methods share no state; the only class-level value is a length constant.
 */
package com.sw.sma.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sw.sma.R;
import com.sw.sma.view.GestureCheckQjqActivity;

public class DialogUtils {
    /**
     * Default text length of 12 that PropertyHolder's constructor assigns to maxLength.
     */
    private static final int TEXT_SELECTOR_DEFAULT_LENGTH = 12;

    /**
     * Takes its message from a string resource id. Because the dialog is cancelable, the back key
     * closes it without calling either listener, and either listener may be null.
     */
    public static AlertDialog createCancelableMsgDialog(Context ctx, int msgId, DialogInterface.OnClickListener cancelClickListener, DialogInterface.OnClickListener confirmClickListener) {
        return new AlertDialog.Builder(ctx)
                .setCancelable(true)
                .setMessage(msgId)
                .setNegativeButton(R.string.dialog_cancel, cancelClickListener)
                .setPositiveButton(R.string.dialog_confirm, confirmClickListener)
                .create();
    }

    /**
     * Same dialog as the resource-id overload, but it shows a literal message string.
     */
    public static AlertDialog createCancelableMsgDialog(Context ctx, String message, DialogInterface.OnClickListener cancelClickListener, DialogInterface.OnClickListener confirmClickListener) {
        return new AlertDialog.Builder(ctx)
                .setCancelable(true)
                .setMessage(message)
                .setNegativeButton(R.string.dialog_cancel, cancelClickListener)
                .setPositiveButton(R.string.dialog_confirm, confirmClickListener)
                .create();
    }

    /**
     * 服务端返回
     */
    public static FullscreenDialog createSingleButtonDialogWithJson(Context ctx, String text, final View.OnClickListener listener) {
        // Declared final so the anonymous click listener below can dismiss it.
        final FullscreenDialog dialog = new FullscreenDialog(ctx, R.style.FullScreenDialog);
        View view = LayoutInflater.from(ctx).inflate(R.layout.layout_tips_single_button_dialog, null);
        TextView textTv = view.findViewById(R.id.text);
        JSONObject jsonObject;
        try {
            // If text is a JSON object, its "resultMessage" field replaces the text, so
            // {"resultMessage":"Done"} shows "Done". A present object without that key yields null
            // and shows an empty label. Any parse exception leaves the raw text in place.
            jsonObject = JSONObject.parseObject(text);
            String resultMessage = jsonObject.getString("resultMessage");
            text = resultMessage;
        } catch (Exception e) {
        }
        textTv.setText(text);
        final TextView confirmBtn = view.findViewById(R.id.confirm_btn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first and only then calls the optional listener, passing the confirm
                // button as the clicked view.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * Two-option chooser. The two labels act as option buttons and run the caller's listeners
     * directly, so those listeners must dismiss the dialog if they need it closed. The confirm
     * button only dismisses.
     */
    public static FullscreenDialog createSingleChoose(Context ctx, String text, String text1, final View.OnClickListener listener, final View.OnClickListener listener1) {
        final FullscreenDialog dialog = new FullscreenDialog(ctx, R.style.FullScreenDialog);
        View view = LayoutInflater.from(ctx).inflate(R.layout.layout_choose, null);
        TextView textTv = view.findViewById(R.id.text1);
        TextView textTv1 = view.findViewById(R.id.text2);
        textTv.setText(text);
        textTv1.setText(text1);

        textTv.setOnClickListener(listener);
        textTv1.setOnClickListener(listener1);
        final TextView confirmBtn = view.findViewById(R.id.confirm_btn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * Three-option variant. Here the confirm button also gets a caller listener directly, so no
     * code in this method dismisses the dialog; every listener owns that step.
     */
    public static FullscreenDialog createSingleChoose(Context ctx,
                                                      String text,
                                                      String text1,
                                                      String text2,
                                                      final View.OnClickListener listener,
                                                      final View.OnClickListener listener1,
                                                      final View.OnClickListener listener2,
                                                      final View.OnClickListener confirmListener
    ) {
        final FullscreenDialog dialog = new FullscreenDialog(ctx, R.style.FullScreenDialog);
        View view = LayoutInflater.from(ctx).inflate(R.layout.layout_choose3, null);
        TextView textTv = view.findViewById(R.id.text1);
        TextView textTv1 = view.findViewById(R.id.text2);
        TextView textTv2 = view.findViewById(R.id.text3);
        textTv.setText(text);
        textTv1.setText(text1);
        textTv2.setText(text2);

        textTv.setOnClickListener(listener);
        textTv1.setOnClickListener(listener1);
        textTv2.setOnClickListener(listener2);
        final TextView confirmBtn = view.findViewById(R.id.confirm_btn);
        confirmBtn.setOnClickListener(confirmListener);
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * Plain-text form of the JSON variant above: the text is shown as given, and the confirm
     * button dismisses and then calls the optional listener.
     */
    public static FullscreenDialog createSingleButtonDialog(Context ctx, String text, final View.OnClickListener listener) {
        final FullscreenDialog dialog = new FullscreenDialog(ctx, R.style.FullScreenDialog);
        View view = LayoutInflater.from(ctx).inflate(R.layout.layout_tips_single_button_dialog, null);
        TextView textTv = view.findViewById(R.id.text);
        textTv.setText(text);
        final TextView confirmBtn = view.findViewById(R.id.confirm_btn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        dialog.setContentView(view);
        return dialog;
    }

    //签字
    public static FullscreenDialog createSingleDialog(Context ctx, String title,String text,Object object) {
        // Signing-verification dialog. Its layout depends on how many of the stored fingerprint,
        // gesture and face settings are non-empty for the current user: none, exactly one, or
        // several.
        final FullscreenDialog dialog = new FullscreenDialog(ctx, R.style.FullScreenDialog);
        View view = LayoutInflater.from(ctx).inflate(R.layout.layout_pwd_dialog, null);
        TextView tvTitle = view.findViewById(R.id.title);
        tvTitle.setText(title);
        TextView textTv = view.findViewById(R.id.text);


        // The current user name, stored under "CAS_INFO", becomes the key for reading that user's
        // three verification settings. Each is read as a String, and an empty or null value counts
        // as disabled.
        String userName = (String) ObjectSaveToSP.getObjectFromShare(ctx, "CAS_INFO", "UserName");

         String fingerPrint = (String) ObjectSaveToSP.getObjectFromShare(ctx, userName, "FingerPrint");

         String shoushi = (String)ObjectSaveToSP.getObjectFromShare(ctx, userName, "GestureOpen");

         String face = (String)ObjectSaveToSP.getObjectFromShare(ctx, userName, "Face");
        TextView openFingerPrint = view.findViewById(R.id.user_pwd);
        LinearLayout faceLayout = view.findViewById(R.id.face_li);
         LinearLayout gestureLayout = view.findViewById(R.id.shoushi_li);
         LinearLayout fingerPrintLayout = view.findViewById(R.id.zhiwen_li);
        LinearLayout confirm = view.findViewById(R.id.confirm_li);
        InputKeyWordView keyWordView = view.findViewById(R.id.ipv_sms_code);
        // msysType counts the enabled methods. type keeps the last enabled one in the order
        // fingerprint (2), gesture (1), face (0), so face wins; for example, fingerprint plus face
        // gives type 0. type is only read when exactly one method is enabled.
        int type = 0;
        int msysType = 0;
        if (!StringUtils.isEmpty(fingerPrint)) {
            msysType++;
            type = 2;//指纹
        }
        if (!StringUtils.isEmpty(shoushi)) {
            msysType++;
            type = 1;//手势
        }
        if (!StringUtils.isEmpty(face)) {
            msysType++;
            type = 0;//面容
        }

        //0: 都没开启
        if (msysType == 0) {
            faceLayout.setVisibility(View.GONE);
             gestureLayout.setVisibility(View.GONE);
            fingerPrintLayout.setVisibility(View.GONE);
            confirm.setVisibility(View.GONE);
            textTv.setText(text);
        }else if(msysType == 1){
            confirm.setVisibility(View.VISIBLE);
            openFingerPrint.setVisibility(View.VISIBLE);
            keyWordView.setVisibility(View.GONE);
            String montent="";
            switch (type){
                case 0:
                    montent="为了保证数据安全,请使用面容进行加签";
                    break;
                case 1:
                    montent="为了保证数据安全,请使用手势进行加签";
                    break;
                case 2:
                    montent="为了保证数据安全,请使用指纹进行加签";
                    break;
            }
            textTv.setText(montent);

            String finalMontent = montent;
            // The toggle switches modes based on the confirm row's visibility. In password mode
            // the label offers the enabled method ("使用指纹", "使用手势" or "使用面容") and the caller's text
            // returns. In method mode the label offers the password ("使用密码") and the method
            // message returns.
            openFingerPrint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (confirm.getVisibility()==View.VISIBLE){
                        confirm.setVisibility(View.GONE);
                        keyWordView.setVisibility(View.VISIBLE);
                        if (!StringUtils.isEmpty(fingerPrint)) {
                            openFingerPrint.setText("使用指纹");
                        }
                        if (!StringUtils.isEmpty(shoushi)) {
                            openFingerPrint.setText("使用手势");
                        }
                        if (!StringUtils.isEmpty(face)) {
                            openFingerPrint.setText("使用面容");
                        }
                        textTv.setText(text);

                    }else {
                        confirm.setVisibility(View.VISIBLE);
                        keyWordView.setVisibility(View.GONE);
                        openFingerPrint.setText("使用密码");
                        textTv.setText(finalMontent);
                    }

                }
            });
        }else{
            // With two or more methods enabled, confirm is hidden and a row is shown for each
            // enabled method, so the user picks one directly.
            confirm.setVisibility(View.GONE);
            textTv.setText(text);
            if (!StringUtils.isEmpty(fingerPrint)) {
                fingerPrintLayout.setVisibility(View.VISIBLE);
            }
            if (!StringUtils.isEmpty(shoushi)) {
                gestureLayout.setVisibility(View.VISIBLE);
            }
            if (!StringUtils.isEmpty(face)) {
                faceLayout.setVisibility(View.VISIBLE);
            }
        }



        // Posts the stored fingerprint value on "zhiwenCheck" for an observer elsewhere. The
        // dialog stays open.
        fingerPrintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveEventBus.get("zhiwenCheck", String.class).post(fingerPrint);
            }
        });

        gestureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires ctx to be an Activity; any other Context throws
                // ClassCastException when the gesture row is tapped.
                GestureCheckQjqActivity.Companion.openActivity((Activity) ctx,null,null,false);
            }
        });

        faceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Fires on every edit. Only when the input reaches KEY_WORD_LENGTH characters is the value
        // posted on "inputPwdSuccess" and the dialog dismissed; shorter input does nothing.
        keyWordView.setOnKeyWordChangedListener(new InputKeyWordView.OnKeyWordChangedListener() {
            @Override
            public void onkeyWordChange(String keyWord, InputKeyWordView keyWordView) {
                if (keyWord.length() == InputKeyWordView.KEY_WORD_LENGTH){
                    LiveEventBus.get("inputPwdSuccess", String.class).post(keyWord);
                    dialog.dismiss();
                }
            }
        });

        final TextView confirmBtn = view.findViewById(R.id.confirm_btn);
        // Chooses by priority fingerprint, then gesture, then face, the reverse of type's
        // precedence. In the single-method mode where this row is visible, only one setting is
        // non-empty, so the order does not change the result. The gesture path starts the activity
        // with a plain Intent rather than openActivity.
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtils.isEmpty(fingerPrint)) {
                    LiveEventBus.get("zhiwenCheck", String.class).post(fingerPrint);
                }else{
                    if (!StringUtils.isEmpty(shoushi)) {
                        ctx.startActivity(new Intent(ctx, GestureCheckQjqActivity.class));
                    }else{
                        if (!StringUtils.isEmpty(face)){

                        }
                    }
                }
            }
        });

        // Cancel and close only dismiss, so neither LiveEventBus channel receives anything when
        // the user backs out.
        TextView confirm_cancel = view.findViewById(R.id.confirm_cancel);
        confirm_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * The four listeners map in order to the rows with ids mLayoutScanLogin, fingerprint_light,
     * pwd_light and message_light. These rows do not dismiss the dialog themselves; tapping
     * other_login_li or cancel does.
     */
    public static FullscreenDialog createOtherLoginDialog(Context ctx,
                                                          boolean canBio,
                                                          final View.OnClickListener listener,
                                                          final View.OnClickListener listener1,
                                                          final View.OnClickListener listener2,
                                                          final View.OnClickListener listener3
    ) {
        final FullscreenDialog dialog = new FullscreenDialog(ctx, R.style.FullScreenDialog);
        View view = LayoutInflater.from(ctx).inflate(R.layout.other_login_dialog, null);
        view.findViewById(R.id.other_login_li).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        LinearLayout pc_light = view.findViewById(R.id.mLayoutScanLogin);
        LinearLayout fingerprint_light = view.findViewById(R.id.fingerprint_light);
        LinearLayout pwdLogin = view.findViewById(R.id.pwd_light);
        LinearLayout messageLogin = view.findViewById(R.id.message_light);
        TextView cancel = view.findViewById(R.id.cancel);
        pc_light.setOnClickListener(listener);
        fingerprint_light.setOnClickListener(listener1);
        pwdLogin.setOnClickListener(listener2);
        messageLogin.setOnClickListener(listener3);
        // When canBio is false the fingerprint row is hidden, so its listener, though attached,
        // cannot be reached.
        if (!canBio) {
            fingerprint_light.setVisibility(View.GONE);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * Shows an animated GIF resource with a confirm button that only dismisses.
     */
    public static FullscreenDialog createScanLoginDialog(final Context ctx) {
        final FullscreenDialog dialog = new FullscreenDialog(ctx, R.style.FullScreenDialog);
        View view = LayoutInflater.from(ctx).inflate(R.layout.scan_login_dialog, null);
        TextView confirmBtn = view.findViewById(R.id.confirm_btn);
        ImageView gifImageView = view.findViewById(R.id.gif_img);
        // Glide.with(ctx) ties the GIF load to the given context's lifecycle.
        Glide.with(ctx).asGif().load(R.mipmap.scan_login_alert).into(gifImageView);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * The field initializer sets maxLength to -1, but the constructor always replaces it with
     * TEXT_SELECTOR_DEFAULT_LENGTH (12); flag starts false.
     */
    static class PropertyHolder {
        int maxLength = -1;
        boolean flag = false;

        public PropertyHolder() {
            this.maxLength = TEXT_SELECTOR_DEFAULT_LENGTH;
        }
    }

    public interface TextEditorDialogListener {
        void onConfirm(String key, String name, String value, int index, String tag, boolean isInit);
    }
}
