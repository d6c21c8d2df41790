package com.lf.app;

import com.lf.coupon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** App looks resources up by name in the app's package. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class AppTest {

    @Test
    public void resourcesByName() {
        assertEquals("http://127.0.0.1:8765", App.string("server_host"));
        assertEquals(R.id.simple_fenye_list, App.id("simple_fenye_list"));
        assertEquals(R.layout.base_layout_load, App.layout("base_layout_load"));
        assertEquals(0, App.id("no_such_id"));
        assertNotNull(App.drawable("main_logo"));
    }

    @Test
    public void processNameIsThePackageInTheMainProcess() {
        assertEquals(App.mContext.getPackageName(), App.getCurProcessName(App.mContext));
    }
}
