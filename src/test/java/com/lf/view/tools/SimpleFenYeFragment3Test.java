/*
 * Drives a SimpleFenYeFragment3 subclass inside a Robolectric FragmentActivity against the local
 * stub server's search endpoint. NameLoader builds the request task and maps each result object to
 * its goods_name string. NamesFragment creates that loader lazily and shows each string in a plain
 * TextView row, and PushedFragment adds an OperateLoader keyed on "word". Each test calls start,
 * which launches the stub server and attaches the fragment synchronously, then goToLoad, then
 * await. await polls the loader's status on the main looper until it leaves Loading, and it reads
 * mLoader directly, so it assumes getLoader has already run.
 */
package com.lf.view.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.controler.tools.download.helper.OperateLoader;
import com.lf.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** SimpleFenYeFragment3 shows the empty state when its list comes back empty. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SimpleFenYeFragment3Test {

    /** Goods names from the stub server's search, 20 a page. */
    static class NameLoader extends FenYeMapLoader2<String> {
        NameLoader(Context context) {
            super(context);
        }

        @Override
        protected DownloadCheckTask initDownloadTask() {
            DownloadCheckTask task = new DownloadCheckTask();
            task.mIsSimple = true;
            // The task targets the stub server on the loopback address and its default port, so
            // start must have launched StubServer before any load runs.
            task.mUrl = "http://127.0.0.1:" + StubServer.DEFAULT_PORT + "/taobao/search.json";
            return task;
        }

        @Override
        public String onParseBean(JSONObject json) {
            // optString does not throw when goods_name is missing, so a result without that key
            // still becomes a row.
            return json.optString("goods_name");
        }
    }

    public static class NamesFragment extends SimpleFenYeFragment3<String> {
        NameLoader mLoader;

        @Override
        protected FenYeMapLoader2<String> getLoader() {
            // The loader is created once and cached, so every caller, including await, sees the
            // same loader and the same loading status.
            if (mLoader == null) {
                mLoader = new NameLoader(getContext());
            }
            return mLoader;
        }

        @Override
        protected BaseFenYeModule getRVModule(LoadParam loadParam) {
            // Item clicks do nothing, and each row is a bare TextView whose text is the parsed
            // name.
            return new BaseFenYeModule(loadParam) {
                @Override
                public void onItemClick(android.view.View v, String data) {
                }

                @Override
                public RVBaseViewHolder getViewHolder(ViewGroup parent, Context context, int viewType) {
                    return new RVBaseViewHolder(new TextView(context)) {
                        @Override
                        public void onBindViewHolder(String data) {
                            ((TextView) mView).setText(data);
                        }
                    };
                }
            };
        }
    }

    /** Takes the goods pushed to it by their word. */
    public static class PushedFragment extends NamesFragment {
        @Override
        protected OperateLoader<String> getOperateLoader() {
            // Pushed items are keyed by the "word" value, and each one is built as "pushed "
            // followed by that value, so a push that got through would add a visible row.
            return new OperateLoader<String>() {
                @Override
                public String getMainKey() {
                    return "word";
                }

                @Override
                public String getData(String mainValue) {
                    return "pushed " + mainValue;
                }
            };
        }
    }

    private static NamesFragment start() throws Exception {
        return start(new NamesFragment());
    }

    private static NamesFragment start(NamesFragment fragment) throws Exception {
        // The server is started before the activity exists, so the fragment's first load can reach
        // it.
        StubServer.start(StubServer.DEFAULT_PORT);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its view and recycler view exist when
        // start returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** Lets the page arrive (bounded). */
    private static void await(NamesFragment fragment) throws InterruptedException {
        // The loop polls at most 500 times with 10 ms sleeps, about five seconds, because the
        // download finishes off the main looper. Each round drains the looper so that results
        // posted back get delivered.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (fragment.mLoader.getLoadingStatus(fragment.getLoadParam()) != NetLoader.EnumLoadingStatus.Loading) {
                // One more idle after the status changes lets callbacks posted along with the
                // result update the adapter before the caller asserts.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no answer from the stub server");
    }

    private static RecyclerView.Adapter adapter(NamesFragment fragment) {
        return fragment.getRecyclerView().getAdapter();
    }

    @Test
    public void showsTheEmptyStateWhenNothingComesBack() throws Exception {
        NamesFragment fragment = start();
        LoadParam param = new LoadParam();
        // The word is one the stub server returns no goods for, so the first page arrives empty.
        param.addParams("word", "没有这种商品xyz");
        fragment.goToLoad(param);
        assertEquals(0, fragment.getLoadModule().getStatus());   // "loading" while the page is on its way
        await(fragment);
        assertEquals(0, fragment.getItemCounts());
        // only the footer, filling the list, saying "nothing"
        assertEquals(1, adapter(fragment).getItemCount());
        RVLoadModule footer = fragment.getLoadModule();
        assertEquals(3, footer.getStatus());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, footer.getView().getLayoutParams().height);
        assertEquals(fragment.getString(com.lf.base.R.string.base_load_nodata),
                ((TextView) footer.getView().findViewById(com.lf.base.R.id.base_layout_load_text)).getText().toString());
    }

    @Test
    public void updatesKeepTheRowAndPushesAfterReleaseAreIgnored() throws Exception {
        // PushedFragment gives the fragment an OperateLoader, and with it a push path that can be
        // exercised after release.
        NamesFragment fragment = start(new PushedFragment());
        LoadParam param = new LoadParam();
        param.addParams("word", "面膜");
        fragment.goToLoad(param);
        await(fragment);
        // the same word with a key without value is no new parameter
        LoadParam same = new LoadParam();
        same.addParams("word", "面膜");
        same.addParams("sort", null);
        assertFalse(fragment.setLoadParam(same));
        // an updated item stays in the list
        String first = fragment.getItem(0);
        int rows = adapter(fragment).getItemCount();
        fragment.updateItem(first);
        assertEquals(first, fragment.getItem(0));
        assertEquals(rows, adapter(fragment).getItemCount());
        // an item pushed after release() is ignored
        fragment.release();
        // The broadcast uses the loader's own action and the add method, the form a push takes.
        fragment.getContext().sendBroadcast(new Intent(fragment.getLoader().getAction())
                .putExtra("word", "面膜").putExtra("method", OperateLoader.PARAM_METHOD_ADD));
        shadowOf(Looper.getMainLooper()).idle();
        // Expecting zero rows means neither the rows loaded before release nor the pushed item
        // remain in the adapter.
        assertEquals(0, adapter(fragment).getItemCount());
    }
}
