// Stand-in of the app's backend server (the real one can't be had): its plain HTML pages: the
// user's pages opened with a get_web_code code (messages, credit line, top-up records), about,
// help, news articles, the agreement, and the mall product pages, whose buy button calls the
// app's JS bridge handler with the product's charge id.
package stub.server;

import java.util.Map;

public class WebPages {

    static void register(Server server) {
        server.page("/html/message", call -> {
            Store.User user = user(call);
            StringBuilder body = new StringBuilder();
            for (Store.Message message : user.messages) {
                body.append("<h3>").append(escape(message.title)).append(message.read ? "" : " (未读)").append("</h3><p>")
                        .append(escape(message.text)).append("</p>");
                message.read = true;
            }
            return html("消息", body.length() == 0 ? "<p>暂无消息</p>" : body.toString());
        });
        server.page("/html/white_note", call -> {
            Store.User user = user(call);
            String status = user.apply.get("applybn_status");
            String state = "2".equals(status) ? "已开通" : "1".equals(status) ? "审核中" : "3".equals(status) ? "审核未通过" : "未申请";
            StringBuilder body = new StringBuilder("<p>白条状态：" + state + "</p>");
            if ("2".equals(status)) {
                body.append("<p>分期金额：").append(escape(user.credit.get("credit_money"))).append("元</p>")
                        .append("<p>分期余额：").append(escape(user.credit.get("credit_blance"))).append("元</p>")
                        .append("<p>剩余总额：").append(escape(user.credit.get("total"))).append("元</p>");
            }
            return html("我的白条", body.toString());
        });
        server.page("/html/pay_log", call -> {
            Store.User user = user(call);
            StringBuilder body = new StringBuilder();
            for (Map<String, String> record : user.payLog) {
                body.append("<p>");
                for (String value : record.values()) body.append(escape(value)).append(' ');
                body.append("</p>");
            }
            return html("充值记录", body.length() == 0 ? "<p>暂无充值记录</p>" : body.toString());
        });
        server.page("/html/about", call -> html("关于", "<p>优优车：油卡充值、话费充值、白条分期与商城。</p>"));
        server.page("/html/help", call -> html("帮助中心",
                "<h3>如何充值油卡？</h3><p>先绑定手机号并通过实名认证，再在首页选择油卡充值。</p>"
                        + "<h3>如何开通白条？</h3><p>在首页点击“申请白条”，按步骤上传资料并签名。</p>"));
        server.page("/html/news", call -> {
            Store.Article article = call.store.article(call.param("article_id"));
            if (article == null) throw new Fail("文章不存在");
            return html(article.title, "<p>" + escape(article.time) + "</p><p>" + escape(article.text) + "</p>");
        });
        server.page("/phonecenter/sys/xieyi.html", call -> html("用户协议",
                "<p>一、用户应提供真实、准确的身份、车辆与银行卡信息。</p>"
                        + "<p>二、白条额度与分期按审核结果确定，用户应按期还款。</p>"
                        + "<p>三、平台对用户资料保密，仅用于审核与服务。</p>"));
        server.page("/html/goods", call -> {
            Store.Product product = call.store.product(call.param("home_id"));
            if (product == null) throw new Fail("商品不存在");
            String handler = product.type.equals("ucard") ? "mall_buy_direct_charge_ucard" : "mall_buy_direct_charge_phone";
            return html(product.title, "<p>面值：" + escape(product.price) + "元</p>"
                    + "<p>售价：" + escape(product.sellPrice) + "元（原价" + escape(product.originalPrice) + "元）</p>"
                    + "<p>分期：" + escape(product.stage) + "期 X " + escape(product.stagePrice) + "元</p>"
                    + "<p>" + escape(product.info) + "</p>"
                    + "<p>库存：" + product.stock + "</p>"
                    + "<button onclick=\"LzcJsBridge.callHandler('" + handler + "', '" + escape(product.id)
                    + "')\">立即购买</button>");
        });
    }

    /** The user of the page's code param (from user/get_web_code). */
    private static Store.User user(Call call) {
        Store.User user = call.store.webCodes.get(call.param("code"));
        if (user == null) throw new Fail("请先登录");
        return user;
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + escape(title)
                + "</title></head><body><h2>" + escape(title) + "</h2>" + body + "</body></html>";
    }

    static String escape(String text) {
        if (text == null) return "";
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}
