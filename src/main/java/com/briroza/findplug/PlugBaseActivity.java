package com.briroza.findplug;

import android.app.Activity;

/**
 * 插件页面（FunctionSettingActivity）的基类。
 */
public class PlugBaseActivity extends Activity {
}
