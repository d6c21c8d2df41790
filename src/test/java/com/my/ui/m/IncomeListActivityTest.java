/*
 * Checks the income list for one stub user, with account state released before and after the test.
 * First an order is applied for, then the income screen opens, waiting on the income loader's
 * broadcast. Its texts must include a paid rebate with a plus sign and an exchange with a minus
 * sign.
 */
package com.my.ui.m;

import com.lf.coupon.activity.AccountScreensTest;
import com.lf.coupon.activity.ApplyRebateActivity;
import com.lf.coupon.logic.account.CouponAccountManagerTest;
import com.lf.coupon.logic.money.IncomeDetailLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IncomeListActivityTest {

    /**
     * Releasing both before and after keeps the login and loaded state of other tests from leaking
     * into this one and out of it.
     */
    @Before
    @After
    public void release() {
        new AccountScreensTest().release();
    }

    /** J12: a rebate paid out shows "+ ￥", an exchange paid from the balance (exchanges.json) "- ￥" and the amount. */
    @Test
    public void incomeLinesWithTheirSigns() throws Exception {
        CouponAccountManagerTest.loginAs("stub_open_id_40004");
        // This applied order is the source of the "+ ￥7.92" rebate line that the next statement
        // expects.
        AccountScreensTest.applyFor(AccountScreensTest.open(ApplyRebateActivity.class, null, null), "20240601400001");
        assertTrue(AccountScreensTest.texts(AccountScreensTest.open(IncomeListActivity.class, null,
                IncomeDetailLoader.getInstance(RuntimeEnvironment.getApplication()).getAction())).containsAll(Arrays.asList(
                "返利到账：韩版宽松显瘦雪纺连衣裙女夏季新款中长款", "+ ￥7.92", "兑换：北欧风陶瓷马克杯 白色 1只", "- ￥5.0")));
    }
}
