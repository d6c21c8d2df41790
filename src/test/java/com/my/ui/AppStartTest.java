package com.my.ui;

import android.app.Activity;

import com.my.coupon.MyMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** The app starts from its launcher, passes the welcome and reaches the main screen with goods. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startReachesTheMainScreenWithGoods() throws Exception {
        Activity main = AppStart.start();
        assertTrue(main instanceof MyMainActivity);
        assertTrue(AppStart.goodsCount(main.getWindow().getDecorView()) > 20);
    }
}
