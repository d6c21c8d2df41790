/*
 * Checks small utilities under the Robolectric App: SoftwareData reads the version and channel
 * meta-data from the manifest and counts days of use, Config falls back to a default for a missing
 * key, JSONObjectTool returns defaults for null, missing or wrongly typed values, and ApkUtil
 * reports absent packages.
 */
package com.lf.controler.tools;

import com.lf.app.App;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

/** SoftwareData, Config, JSONObjectTool and ApkUtil. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = App.class)
public class ToolsTest {

    @Test
    public void softwareDataReadsTheManifestAndCountsDays() {
        assertEquals("5.5", SoftwareData.getAppliactionVersion(App.mContext));
        assertEquals("huawei", SoftwareData.getMetaData("UMENG_CHANNEL", App.mContext));
        // A fresh install has counted no days; two opens on the same day count as one.
        assertEquals(0, SoftwareData.getUserDays(App.mContext));
        SoftwareData.userOpen(App.mContext);
        SoftwareData.userOpen(App.mContext);
        assertEquals(1, SoftwareData.getUserDays(App.mContext));
    }

    @Test
    public void configGivesTheDefaultForMissingKeys() {
        assertEquals("d", Config.getConfig().getString("no_such_key", "d"));
        try {
            // Without a default, a missing key throws instead of returning a value.
            Config.getConfig().getString("no_such_key");
            fail();
        } catch (Exception expected) {
            // no value
        }
    }

    @Test
    public void jsonObjectToolDefaults() throws Exception {
        JSONObjectTool tool = new JSONObjectTool("{\"a\":\"x\",\"n\":null,\"list\":[1]}");
        assertEquals("x", tool.getString("a", null));
        // A JSON null yields the given default, here null, just as a missing key does.
        assertNull(tool.getString("n", null));
        assertNull(tool.getString("missing", null));
        assertEquals(1, tool.getJSONArray("list", null).length());
        JSONArray empty = new JSONArray();
        // A string asked for as an array returns the default object itself, not a copy.
        assertSame(empty, tool.getJSONArray("a", empty));
    }

    @Test
    public void apkUtil() {
        assertFalse(ApkUtil.isInstall(App.mContext, "com.example.not.installed"));
        assertNull(ApkUtil.getApkInfo(App.mContext));
    }
}
