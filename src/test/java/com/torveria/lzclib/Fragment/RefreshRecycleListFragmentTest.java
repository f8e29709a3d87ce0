package com.torveria.lzclib.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.torveria.lzclib.Adapter.RecycleListAdapter;
import com.torveria.lzclib.Data.Bean;
import com.torveria.lzclib.Data.OkHttpInstance;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Helper.ResolveDataSingle;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Log.LogManager;
import com.torveria.lzclib.R;
import com.torveria.lzclib.View.ParentView;
import com.torveria.lzclib.View.RecycleView;
import com.torveria.lzclib.View.RefreshNestScrollParentView;
import com.torveria.lzclib.View.RefreshScrollViewHeadWrapper;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RefreshRecycleListFragmentTest {

    public static class Row extends Bean {
        public String name;
    }

    static class RowAdapter extends RecycleListAdapter<Row> {
        RowAdapter(Context context) {
            super(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new TextView(context)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(list.get(position).name);
        }
    }

    /** The layout a list page would inflate, built in code (onFinishInflate called by hand). */
    static class Parent extends RefreshNestScrollParentView {
        Parent(Context context) {
            super(context);
        }

        void inflated() {
            onFinishInflate();
        }
    }

    public static class RowsFragment extends RefreshRecycleListFragment<Row> {
        String url;
        RowAdapter adapter;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Context context = getActivity();
            adapter = new RowAdapter(context);
            Parent parent = new Parent(context);
            parent.setId(R.id.parent_view);
            NestedScrollView scroll = new NestedScrollView(context);
            LinearLayout box = new LinearLayout(context);
            RefreshScrollViewHeadWrapper wrapper = new RefreshScrollViewHeadWrapper(context);
            recyclerView = new RecycleView(context);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            wrapper.addView(recyclerView);
            box.addView(wrapper);
            scroll.addView(box);
            parent.addView(scroll);
            parent.inflated();
            initView(parent);
            GetData();
            return parent;
        }

        @Override
        public void GetData() {
            ResolveDataSingle<List<Row>> request = new ResolveDataSingle<List<Row>>(getActivity(), new Row(), new RequestParams()) {
                @Override
                protected String getHTTP(Context context) {
                    return url;
                }

                @Override
                protected void putCommentParams(RequestParams params) {
                }

                @Override
                protected Object resolveJsonComment(String json) throws Exception {
                    return new JSONArray(json);
                }
            };
            request.setDateType(ResolveDataSingle.Date_Type_List);
            request.setOnResolveDataFinish(new onResolveDataFinish<List<Row>>() {
                @Override
                public void resolveFinish(List<Row> rows) {
                    onSuccessDo(rows);
                }

                @Override
                public void onFail(String error) {
                    onFailDeal();
                }
            });
            request.StartGetData();
        }

        @Override
        public RecycleListAdapter<Row> getAdapter() {
            return adapter;
        }
    }

    private HttpServer server;

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void loadsRowsThenAFailedPullRefreshKeepsThem() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/rows", exchange -> {
            // First call: two rows; later calls fail.
            boolean first = calls.incrementAndGet() == 1;
            byte[] out = "[{\"name\":\"oil\"},{\"name\":\"tyre\"}]".getBytes("UTF-8");
            exchange.sendResponseHeaders(first ? 200 : 500, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        OkHttpInstance.InitOkHttpClient(RuntimeEnvironment.getApplication());
        LogManager.getInstance().initLog(RuntimeEnvironment.getApplication());

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RowsFragment fragment = new RowsFragment();
        fragment.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/rows";
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertEquals(ParentView.Staus.Loading, fragment.parentView.getStaus());

        waitFor(() -> fragment.parentView.getStaus() == ParentView.Staus.Normal);
        assertEquals(2, fragment.adapter.getItemCount());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertEquals(2, fragment.recyclerView.getChildCount());
        assertEquals("tyre", ((TextView) fragment.recyclerView.getChildAt(1)).getText().toString());

        // Pull down from the top: the second request fails, the rows and Normal stay.
        View parent = fragment.parentView;
        long t = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 60, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 300, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 300, 0));
        waitFor(() -> calls.get() == 2 && OkHttpInstance.getClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(ParentView.Staus.Normal, fragment.parentView.getStaus());
        assertEquals(2, fragment.adapter.getItemCount());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
