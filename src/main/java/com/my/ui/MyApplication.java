package com.my.ui;

import com.briroza.findplug.PlugApplication;

/**
 * The application: PlugApplication (clipboard finder) on top of App.
 */
public class MyApplication extends PlugApplication {

    /**
     * Entry lists the welcome screen preloads in one request: 6 the home banner, 7 the home entry
     * grid, 31 the welcome list (its skip text shows only while 31 has items).
     */
    public static final String ENTRY_IDS = "6,7,31";
}
