/*
 * A splash Activity that moves on only when two conditions both hold: the minimum time posted in
 * onCreate has passed, and no registered step is still pending. The timer runnable and
 * loadProgressDone both call checkGoToNext, so whichever finishes last triggers goToNext. goToNext
 * starts the configured Activity once and finishes this one. Subclasses set the target and
 * register their steps, then report each step as done from their own loading code.
 */
package com.lf.view.tools.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;

/**
 * 欢迎页：至少停留 setShortTime 给的时间，并等所有 addLoadProgressName 加入的步骤都
 * loadProgressDone 之后，打开 setGoToClass 给的页面并关闭自己。goToNext() 可直接跳过等待。
 */
public class BaseWelcomeActivity extends Activity {
    /** 默认最短停留时间，毫秒 */
    private int mShortTime = 2000;
    private String mGoToClassName;
    private Bundle mGoToExtras;
    /** 还没完成的步骤 */
    private ArrayList<String> mLoadProgressNames = new ArrayList<>();
    private boolean mTimeUp = false;
    private boolean mGone = false;
    /**
     * Created with the Activity on the main thread, so the timer runnable and the checks it
     * triggers run on that thread.
     */
    private Handler mHandler = new Handler();

    private Runnable mShortTimeRunnable = new Runnable() {
        @Override
        public void run() {
            mTimeUp = true;
            checkGoToNext();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no steps registered, the page leaves right after this delay, which is 2000 ms by
        // default.
        mHandler.postDelayed(mShortTimeRunnable, mShortTime);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the runnable stops a pending timer from opening the next page after this one is
        // destroyed.
        mHandler.removeCallbacks(mShortTimeRunnable);
    }

    /**
     * 最短停留时间，要在 super.onCreate 之前设置
     *
     * @param shortTime 毫秒
     */
    protected void setShortTime(int shortTime) {
        mShortTime = shortTime;
    }

    /**
     * @param className 之后打开的 Activity 的完整类名
     * @param extras    带给它的参数，可为 null
     */
    protected void setGoToClass(String className, Bundle extras) {
        mGoToClassName = className;
        mGoToExtras = extras;
    }

    /**
     * 加入一个要等待的步骤
     */
    protected void addLoadProgressName(String name) {
        // A name is stored once even if added twice, so a single loadProgressDone clears it. A
        // step added after the time is up with an empty list comes too late, because goToNext has
        // already run.
        if (!mLoadProgressNames.contains(name)) {
            mLoadProgressNames.add(name);
        }
    }

    /**
     * 一个步骤完成；时间已到且没有其它步骤时进入下一页
     */
    protected void loadProgressDone(String name) {
        // An unknown name removes nothing, but a check still runs.
        mLoadProgressNames.remove(name);
        checkGoToNext();
    }

    /**
     * 进入下一页并关闭欢迎页，只进行一次
     */
    protected void goToNext() {
        if (mGone) {
            return;
        }
        mGone = true;
        // When goToNext is called directly to skip ahead, the timer is stopped too.
        mHandler.removeCallbacks(mShortTimeRunnable);
        // With no target class set, the page simply finishes.
        if (mGoToClassName != null) {
            Intent intent = new Intent();
            // The class is resolved inside this app's own package.
            intent.setClassName(this, mGoToClassName);
            if (mGoToExtras != null) {
                intent.putExtras(mGoToExtras);
            }
            startActivity(intent);
        }
        finish();
    }

    private void checkGoToNext() {
        // Nothing happens on a page that is already finishing, for example after the back key was
        // pressed.
        if (mTimeUp && mLoadProgressNames.isEmpty() && !isFinishing()) {
            goToNext();
        }
    }
}
