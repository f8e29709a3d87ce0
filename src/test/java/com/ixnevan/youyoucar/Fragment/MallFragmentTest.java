/*
 * Checks the mall list on the main screen after login: its rows and carousel, the pages they open,
 * a refresh that picks up server changes, and a refresh that fails once the server is stopped.
 */
package com.ixnevan.youyoucar.Fragment;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ixnevan.youyoucar.Activity.Main.MainActivity;
import com.ixnevan.youyoucar.Activity.Untils.UUWebActivity;
import com.ixnevan.youyoucar.AppTestSupport;
import com.ixnevan.youyoucar.Data.ApplicationData;
import com.ixnevan.youyoucar.R;
import com.torveria.lzclib.Fragment.WebFragment;
import com.torveria.lzclib.View.LoopViewPager;
import com.torveria.lzclib.View.ParentView;
import com.torveria.lzclib.View.RecycleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MallFragmentTest extends AppTestSupport {

    @Test
    public void productsAndAdvertsPulledToRefreshOpenTheirPages() {
        MainActivity main = AppTestSupport.startLoggedIn(server, "13800138000");
        final RecycleView list = main.findViewById(R.id.recycle_view);
        // The carousel head and the two products.
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3);
        AppTestSupport.waitFor(() -> main.findViewById(R.id.fit_loop).getVisibility() == View.VISIBLE);
        // Row 0 is the carousel head, so row 1 is the first product.
        View first = list.getChildAt(1);
        assertEquals("油卡直充1000元 分10期", ((TextView) first.findViewById(R.id.home_title)).getText().toString());
        assertEquals("￥960", ((TextView) first.findViewById(R.id.price_now)).getText().toString());

        first.performClick();
        Intent product = shadowOf(main).getNextStartedActivity();
        assertEquals(UUWebActivity.class.getName(), product.getComponent().getClassName());
        // The product row opens UUWebActivity on the goods page of home_id 1, with that path in
        // the params extra.
        assertEquals(ApplicationData.getRequestUrl() + "/html/goods?home_id=1", product.getStringExtra("params"));
        assertEquals("商品主页", product.getStringExtra("title"));

        ViewPager pager = ((LoopViewPager) main.findViewById(R.id.loop)).getViewPager();
        // The carousel advert opens a web page whose URL starts with the goods page of home_id 1
        // and also carries dataKey.
        pager.getChildAt(0).performClick();
        String url = ((WebFragment.Data) shadowOf(main).getNextStartedActivity().getSerializableExtra("data")).url;
        assertTrue(url, url.startsWith(ApplicationData.getRequestUrl() + "/html/goods?home_id=1&") && url.contains("dataKey="));

        synchronized (server.store) {
            // Removes the type 2 adverts and adds a third product, under the store's lock as the
            // server threads read it.
            server.store.adverts.removeIf(a -> a.type.equals("2"));
            server.store.products.add(new Store.Product("3", "phone", "话费直充50元", "/img/product_3.png", "50", "49",
                    "50", "1", "49", "", "2024-01-01", "2030-12-31", 10));
        }
        AppTestSupport.pullToRefresh(main.findViewById(R.id.parent_view));
        // Four rows: the head and three products.
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 4);
        // No mall adverts any more: the carousel is hidden.
        AppTestSupport.waitFor(() -> main.findViewById(R.id.fit_loop).getVisibility() == View.GONE);

        // A pull-to-refresh that fails keeps the rows on show.
        server.stop();
        ParentView parent = main.findViewById(R.id.parent_view);
        AppTestSupport.pullToRefresh(parent);
        // The refresh call fails against the stopped server; waiting for it, then checking status
        // and row count, shows the failure left the list as it was.
        AppTestSupport.waitForCalls();
        assertEquals(ParentView.Staus.Normal, parent.getStaus());
        assertEquals(4, list.getAdapter().getItemCount());
    }
}
