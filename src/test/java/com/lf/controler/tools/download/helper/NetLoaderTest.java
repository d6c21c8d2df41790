/*
 * Robolectric tests that drive NetLoader subclasses against the stub server and check the
 * broadcast each load sends. A success echoes every GET and POST param with baseloader_status
 * true, a failure carries a message, and the refresh time decides whether a second identical load
 * parses again. Each case builds a PathLoader for one URL and registers LoaderTestSupport on the
 * loader's action before loading. It then awaits one broadcast per load and stops the support
 * before the next case registers its own.
 */
package com.lf.controler.tools.download.helper;

import android.content.Intent;
import android.net.Uri;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.coupon.logic.data.LocalConsts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The broadcast contract, failures and refresh times of NetLoader. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class NetLoaderTest {

    /** Loads one stub server path and records what parse was given. */
    static class PathLoader extends NetLoader {
        private final String mUrl;
        /**
         * Holds objects[0] of each parse call. The tests compare it with the request's LoadParam
         * and count it to tell a fresh result from a reused one.
         */
        final ArrayList<Object> mParsed = new ArrayList<>();

        PathLoader(String url) {
            super(App.mContext);
            mUrl = url;
        }

        @Override
        protected DownloadCheckTask initDownloadTask() {
            DownloadCheckTask task = new DownloadCheckTask();
            task.mIsSimple = true;
            task.mUrl = mUrl;
            return task;
        }

        @Override
        public String parse(String previousResult, Object... objects) {
            // objects[0] is the request's LoadParam, as the first test asserts. It is recorded
            // before delegating, so the base parse result is returned unchanged.
            mParsed.add(objects[0]);
            return super.parse(previousResult, objects);
        }
    }

    /**
     * Pairs up alternating keys and values, so map("a", "1") holds a→1. An odd count makes
     * keyValues[i + 1] throw ArrayIndexOutOfBoundsException, a repeated key keeps its last value,
     * and no arguments give an empty map.
     */
    private static HashMap<String, String> map(String... keyValues) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    @Test
    public void broadcastCarriesEveryParamAndTheStatus() throws Exception {
        PathLoader loader = new PathLoader(LocalConsts.HOST + "/share/shortUrl.json");
        // The receiver is registered before loadWithParams so the broadcast cannot arrive before
        // anyone listens.
        LoaderTestSupport support = new LoaderTestSupport(loader.getAction());
        String link = "http://shop.example/item?id=1&from=app";
        // The first map becomes the GET params and the second the POST params, as the expected
        // LoadParam below mirrors with addParams and addPostParams.
        loader.loadWithParams(map("long_link", link), map("user_id", "7"));
        Intent intent = support.await();
        support.stop();
        assertTrue(intent.getBooleanExtra("baseloader_status", false));
        assertFalse(intent.hasExtra("message"));
        assertEquals(link, intent.getStringExtra("long_link"));
        assertEquals("7", intent.getStringExtra("user_id"));
        // parse got the request's LoadParam
        LoadParam expected = new LoadParam();
        expected.addParams("long_link", link);
        expected.addPostParams("user_id", "7");
        // A separately built LoadParam with the same entries equals the one parse received, and it
        // looks up the same LoadSuccess status in the loader.
        assertEquals(expected, loader.mParsed.get(0));
        assertEquals(NetLoader.EnumLoadingStatus.LoadSuccess, loader.getLoadingStatus(expected));
    }

    @Test
    public void failingRequestsCarryAMessage() throws Exception {
        // the server's own message
        PathLoader loader = new PathLoader(LocalConsts.HOST + "/share/shortUrl.json");
        LoaderTestSupport support = new LoaderTestSupport(loader.getAction());
        // Without long_link, the stub answers with its own failure message, which the broadcast
        // forwards while still echoing from_where.
        loader.loadWithParams(map("from_where", "x"));
        Intent intent = support.await();
        support.stop();
        assertFalse(intent.getBooleanExtra("baseloader_status", true));
        assertEquals("缺少参数 long_link", intent.getStringExtra("message"));
        assertEquals("x", intent.getStringExtra("from_where"));
        LoadParam failed = new LoadParam();
        failed.addParams("from_where", "x");
        assertEquals(NetLoader.EnumLoadingStatus.LoadFail, loader.getLoadingStatus(failed));

        // an unknown path: the fail reply of the 404
        PathLoader missing = new PathLoader(LocalConsts.HOST + "/no/such.json");
        support = new LoaderTestSupport(missing.getAction());
        // With no params, the unknown path gets the stub's not-found reply, and its text becomes
        // the message.
        missing.loadWithParams(map());
        intent = support.await();
        support.stop();
        assertFalse(intent.getBooleanExtra("baseloader_status", true));
        assertEquals("no such url: /no/such.json", intent.getStringExtra("message"));

        // nobody listening on the port
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();
        // Keeps the stub host from LocalConsts.HOST and swaps only the port.
        PathLoader down = new PathLoader("http://" + Uri.parse(LocalConsts.HOST).getHost() + ":" + closedPort + "/x.json");
        support = new LoaderTestSupport(down.getAction());
        down.loadWithParams(map());
        intent = support.await();
        support.stop();
        assertFalse(intent.getBooleanExtra("baseloader_status", true));
        assertEquals(App.mContext.getString(com.lf.base.R.string.core_load_net_fail), intent.getStringExtra("message"));
    }

    @Test
    public void refreshTimeDecidesWhenAResultIsReused() throws Exception {
        // search.json answers with max-age: a Server loader reuses the result
        PathLoader server = new PathLoader(LocalConsts.HOST + "/taobao/search.json");
        // The reply carries max-age, so with the Server refresh time the second identical load is
        // answered from the first result.
        server.setRefreshTime(new NetRefreshBean(NetEnumRefreshTime.Server));
        LoaderTestSupport support = new LoaderTestSupport(server.getAction());
        server.loadWithParams(map("word", "a"));
        support.await();
        server.loadWithParams(map("word", "a"));
        // The reused result still broadcasts success; the parse count of 1 below is what shows no
        // second fetch was parsed.
        assertTrue(support.await().getBooleanExtra("baseloader_status", false));
        support.stop();
        assertEquals(1, server.mParsed.size());

        // None (and no refresh time at all) fetch again
        PathLoader none = new PathLoader(LocalConsts.HOST + "/taobao/search.json");
        // With None, each load is fetched and parsed anew, hence two parse records for the same
        // params.
        none.setRefreshTime(new NetRefreshBean(NetEnumRefreshTime.None));
        support = new LoaderTestSupport(none.getAction());
        none.loadWithParams(map("word", "a"));
        support.await();
        none.loadWithParams(map("word", "a"));
        support.await();
        support.stop();
        assertEquals(2, none.mParsed.size());
    }
}
