// Stand-in of the app's backend server (the real one can't be had): the data of the main screen's
// tabs: mall products and adverts, oil prices, the credit-line state and amounts, news, the unread
// message count, and the code that opens the user's web pages.
package stub.server;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers the routes behind the main screen's tabs. Each handler reads the shared Store through
 * the call and returns a LinkedHashMap or list for the server to write out, so JSON keys come out
 * in the order they are put. Handlers that call call.user() refuse a call whose session has no
 * signed-in user. Json.write drops null map values, which is how an empty bulletin or advert link
 * is left out of the answer.
 */
public class MainTabs {

    static void register(Server server) {
        server.open("/japi/mall/home.json", call -> {
            List<Object> items = new ArrayList<>();
            for (Store.Product product : call.store.products) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("home_id", product.id);
                item.put("home_title", product.title);
                item.put("home_img", product.img);
                item.put("home_url", "/html/goods?home_id=" + product.id);
                item.put("price_now", product.sellPrice);
                item.put("price_original", product.originalPrice);
                item.put("time_up", product.timeUp);
                item.put("time_maturity", product.timeMaturity);
                items.add(item);
            }
            return items;
        });
        server.api("oil/price/today", call -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("today", call.store.oilToday);
            data.put("yesterday", call.store.oilYesterday);
            return data;
        });
        server.api("applybn/status", call -> {
            // A copy of the user's apply map, so adding bulletin and audit_status here does not
            // change the stored application state.
            Map<String, Object> data = new LinkedHashMap<>(call.user().apply);
            // An empty bulletin becomes null, so the key is omitted from the JSON rather than sent
            // as "".
            data.put("bulletin", call.store.bulletin.isEmpty() ? null : call.store.bulletin);
            data.put("audit_status", call.user().audit);
            return data;
        });
        server.api("user/bank_note", call -> {
            Store.User user = call.user();
            Map<String, Object> data = new LinkedHashMap<>(user.credit);
            data.put("applybn_status", user.apply.get("applybn_status"));
            // A used credit line is due on the 10th of next month.
            if (new BigDecimal(user.credit.get("total")).signum() > 0) {
                // Counts one month ahead, then moves to day 10. Any day in May gives 10 June. On
                // 31 January, plusMonths first clamps to the end of February, and the day then
                // becomes 10 February.
                data.put("repayment_date", LocalDate.now().plusMonths(1).withDayOfMonth(10).toString());
            }
            return data;
        });
        server.api("article/list", call -> {
            List<Object> list = new ArrayList<>();
            for (Store.Article article : call.store.articles) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("article_id", article.id);
                item.put("article_title", article.title);
                item.put("article_img", article.img);
                item.put("time_add", article.time);
                list.add(item);
            }
            return list;
        });
        // type "2": the mall's adverts; no type: the home page's.
        server.api("advert/home_advert", call -> {
            // A missing type is treated as "", so it matches only adverts whose type is the empty
            // string, which are the home page's.
            String type = call.param("type") == null ? "" : call.param("type");
            List<Object> list = new ArrayList<>();
            for (Store.Advert advert : call.store.adverts) {
                if (!advert.type.equals(type)) continue;
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("img_url", advert.img);
                item.put("link_url", advert.link.isEmpty() ? null : call.base() + advert.link);
                list.add(item);
            }
            return list;
        });
        server.api("user/get_unread_msg", call -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("count", call.user().unread());
            return data;
        });
        server.api("user/get_web_code", call -> {
            // 8 random bytes give a 16-character hex code. It is stored in store.webCodes mapped
            // to the caller, and each call adds another entry for the same user.
            String code = Crypto.randomHex(8);
            call.store.webCodes.put(code, call.user());
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("code", code);
            return data;
        });
    }
}
