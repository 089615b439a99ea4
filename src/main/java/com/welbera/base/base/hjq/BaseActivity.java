/*
 * During onCreate it sets the layout when getLayoutId is positive, then calls initViewInterFace
 * and then initData, so the first can find views and the second can use them. It also adds helpers
 * for starting and finishing activities, plus a main-thread handler whose pending posts are
 * dropped in onDestroy.
 */
package com.welbera.base.base.hjq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Activity 基类: 设置布局，再调用 initViewInterFace 和 initData
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Bound to the main looper, so post runs the action on the UI thread whichever thread calls
     * it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** 布局 id，0 表示没有布局 */
    public abstract int getLayoutId();

    /** 标题栏 id，0 表示没有标题栏 */
    public abstract int getTitleId();

    public boolean isSupportSwipeBack() {
        return false;
    }

    public abstract void initViewInterFace();

    public abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A zero or negative id sets no content, so initViewInterFace then finds no layout views.
        if (getLayoutId() > 0) {
            setContentView(getLayoutId());
        }
        initViewInterFace();
        initData();
    }

    /** 布局的根 View，没有布局时为内容容器 */
    public View getContentView() {
        ViewGroup content = findViewById(android.R.id.content);
        // With a layout set, its root is the content container's first child; without one, the
        // container itself is returned.
        return content.getChildCount() > 0 ? content.getChildAt(0) : content;
    }

    public Activity getActivity() {
        return this;
    }

    /** 在主线程执行 */
    public boolean post(Runnable r) {
        return mHandler.post(r);
    }

    public void startActivity(Class<? extends Activity> cls) {
        startActivity(new Intent(this, cls));
    }

    /** 启动界面并关闭当前界面 */
    public void startActivityFinish(Class<? extends Activity> cls) {
        startActivity(cls);
        finish();
    }

    /** 设置结果并关闭当前界面 */
    public void finishResult(int resultCode) {
        setResult(resultCode);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Removes every queued post so none of them runs after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
