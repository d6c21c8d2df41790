/*
 * Trampoline activity: parses the "url" extra as an intent: URI and limits it to the package set
 * below. It starts that intent, then finishes whether or not the launch worked, so nothing of its
 * own stays on screen.
 */
package com.briroza.findplug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 中转页：把 extra "url" 当作 intent 链接在淘宝里打开，然后关闭自己。
 * 有的机型不允许从后台直接打开别的应用，先打开自己的页面再跳转。
 */
public class JumpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.setPackage("com.taobao.taobao");
            startActivity(intent);
        } catch (Exception e) {
            // 链接无法解析或未安装淘宝
        }
        finish();
    }
}
