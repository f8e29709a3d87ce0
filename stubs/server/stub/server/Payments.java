// Stand-in of the app's backend server (the real one can't be had): top-ups and their payment.
// Oil-card and phone-bill top-ups, repaying the credit line and buying mall items each make an
// order; it is paid with the credit line (settled here against the user's credit), or through
// WeChat Pay or Alipay. Those two are billing services that can't be had: no notice of payment
// ever comes from them, so such an order stays unpaid whatever the app reports. Also the oil-card
// numbers of user/edit_ucard.
package stub.server;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Payments {
    /** The app id and merchant of the WeChat Pay account (the placeholder id of the app's manifest). */
    static final String WX_APP_ID = "wx0000000000000001";
    static final String WX_MCH_ID = "1000000001";
    static final String ALI_APP_ID = "2020000000000001";
    /** Key of the orders' signatures for WeChat Pay and Alipay. */
    private static final String PAY_KEY = Crypto.randomHex(16);

    /** An order. kind: "oil", "phone", "mall" or "repay"; price in yuan, as number text. */
    public static class Order {
        public final String uuid = Crypto.randomHex(16);
        public final String rechargeUuid = Crypto.randomHex(16);
        public final String kind;
        public final String price;
        /** What is topped up: the oil card's or the phone's number ("白条还款" for a repayment). */
        public final String target;
        /** The buyer, or null for a mall order until it is paid (the /japi calls carry no token). */
        public Store.User user;
        public Store.Product product;
        /** The phone number topped up, or null. */
        public String phone;
        /** The oil card's company, "2" China Petroleum, "1" Sinopec; null for other kinds. */
        public String ucardType;
        /** "unpaid", "paid" or "cancelled". */
        public String status = "unpaid";
        /** The statuses the app reported with payment/upload_pay_status, in order. */
        public final List<String> reports = new ArrayList<>();

        Order(String kind, String price, String target, Store.User user) {
            this.kind = kind;
            this.price = price;
            this.target = target;
            this.user = user;
        }
    }

    static void register(Server server) {
        server.api("user/edit_ucard", call -> {
            Store.User user = call.user();
            if (call.param("ucard_sy") != null) user.ucardSy = call.need("ucard_sy");
            else user.ucardSh = call.need("ucard_sh");
            return null;
        });
        server.api("oil_card/recharge", call -> {
            String type = call.need("ucard_type");
            if (!type.equals("1") && !type.equals("2")) throw new Fail("油卡类型错误");
            Order order = add(call, new Order("oil", amount(call.need("price")), call.need("ucard_number"), call.user()));
            order.ucardType = type;
            return payMsg(order, call.user());
        });
        server.api("recharge/phone_recharge", call -> {
            Order order = add(call, new Order("phone", amount(call.need("price")), phone(call), call.user()));
            order.phone = order.target;
            return payMsg(order, call.user());
        });
        server.api("applybn/repayment", call -> {
            Store.User user = call.user();
            BigDecimal total = new BigDecimal(user.credit.get("total"));
            if (total.signum() <= 0) throw new Fail("没有需要还款的金额");
            return payMsg(add(call, new Order("repay", total.toPlainString(), "白条还款", user)), user);
        });
        server.open("/japi/appp/direct_charge_info.json", call -> {
            Store.Product product = product(call);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("charge_id", product.id);
            data.put("charge_type", product.type);
            data.put("charge_title", product.title);
            data.put("charge_img", product.img);
            data.put("charge_price", product.price);
            data.put("charge_discount", product.originalPrice);
            data.put("charge_sell_price", product.sellPrice);
            data.put("charge_num", product.stock);
            data.put("charge_info", product.info);
            data.put("charge_status", product.stock > 0 ? "1" : "0");
            data.put("time_add", product.timeUp);
            data.put("charge_stage", product.stage);
            data.put("charge_stage_price", product.stagePrice);
            return data;
        });
        server.open("/japi/mall/buy_direct_charge_ucard.json", call -> {
            Store.Product product = forSale(call, "ucard");
            Order order = new Order("mall", product.sellPrice, call.need("ucard_number"), call.store.userByPhone(call.need("phone")));
            order.product = product;
            order.ucardType = call.need("ucard_type");
            return payMsg(add(call, order), order.user);
        });
        server.open("/japi/mall/buy_direct_charge_phone.json", call -> {
            Store.Product product = forSale(call, "phone");
            Order order = new Order("mall", product.sellPrice, phone(call), null);
            order.product = product;
            order.phone = order.target;
            return payMsg(add(call, order), null);
        });
        server.api("payment/cancel_order", call -> {
            unpaid(call, call.need("uuid")).status = "cancelled";
            return null;
        });
        server.api("payment/upload_pay_status", call -> {
            Order order = unpaid(call, call.need("uuid"));
            String status = call.need("status");
            order.reports.add(status);
            if (status.equals("1")) throw new Fail("订单未支付");
            return null;
        });
        server.api("payment/wx_payment", call -> {
            Order order = unpaid(call, call.need("uuid"));
            Map<String, Object> data = new TreeMap<>();
            data.put("appId", WX_APP_ID);
            data.put("partnerId", WX_MCH_ID);
            data.put("prepayId", "wx" + order.uuid);
            data.put("packageValue", "Sign=WXPay");
            data.put("nonceStr", Crypto.randomHex(16));
            data.put("timeStamp", Server.now());
            data.put("sign", sign(data));
            return data;
        });
        server.api("payment/ali_payment", call -> {
            Order order = unpaid(call, call.need("uuid"));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("app_id", ALI_APP_ID);
            Map<String, Object> biz = new LinkedHashMap<>();
            biz.put("out_trade_no", order.uuid);
            biz.put("total_amount", order.price);
            biz.put("subject", title(order));
            biz.put("product_code", "QUICK_MSECURITY_PAY");
            data.put("biz_content", Json.write(biz));
            data.put("charset", "utf-8");
            data.put("format", "json");
            data.put("method", "alipay.trade.app.pay");
            data.put("sign_type", "HMAC-SHA256");
            data.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            data.put("version", "1.0");
            data.put("sign", sign(data));
            return data;
        });
        // The credit line pays the top-up (named by its recharge uuid) at once.
        server.api("payment/bn_payment", call -> {
            Order order = null;
            for (Order o : call.store.orders.values()) if (o.rechargeUuid.equals(call.need("uuid"))) order = o;
            if (order == null) throw new Fail("订单不存在");
            unpaid(call, order.uuid);
            Store.User user = call.user();
            if (order.kind.equals("repay")) throw new Fail("还款不能使用白条");
            if (!"2".equals(user.apply.get("applybn_status"))) throw new Fail("白条未开通");
            BigDecimal price = new BigDecimal(order.price);
            BigDecimal balance = new BigDecimal(user.credit.get("credit_blance"));
            if (balance.compareTo(price) < 0) throw new Fail("白条余额不足");
            user.credit.put("credit_blance", text(balance.subtract(price)));
            for (String amount : new String[]{"reckoning", "accrual", "total"}) {
                user.credit.put(amount, text(new BigDecimal(user.credit.get(amount)).add(price)));
            }
            settle(order, user);
            return null;
        });
    }

    private static Order add(Call call, Order order) {
        call.store.orders.put(order.uuid, order);
        return order;
    }

    /** The order, refused unless it waits for payment. */
    private static Order unpaid(Call call, String uuid) {
        Order order = call.store.orders.get(uuid);
        if (order == null) throw new Fail("订单不存在");
        if (order.status.equals("paid")) throw new Fail("订单已支付");
        if (order.status.equals("cancelled")) throw new Fail("订单已取消");
        return order;
    }

    /** The top-up is paid with the credit line: it goes to the payer's records. */
    private static void settle(Order order, Store.User payer) {
        order.status = "paid";
        if (order.user == null) order.user = payer;
        if (order.product != null) order.product.stock--;
        Map<String, String> record = new LinkedHashMap<>();
        record.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        record.put("title", title(order));
        record.put("target", order.target);
        record.put("price", order.price + "元");
        record.put("way", "白条");
        order.user.payLog.add(record);
    }

    private static String title(Order order) {
        if (order.product != null) return order.product.title;
        if (order.kind.equals("oil")) return order.ucardType.equals("2") ? "中国石油油卡充值" : "中国石化油卡充值";
        return order.kind.equals("phone") ? "手机话费充值" : "白条还款";
    }

    /**
     * The PayMsg of an order: the order, its top-up, the bought item and the payment ways. Rates
     * are "1" (full price) or "-1" (not offered): the credit line pays neither itself nor anyone
     * without an approved one.
     */
    private static Map<String, Object> payMsg(Order order, Store.User user) {
        Map<String, Object> orderJson = new LinkedHashMap<>();
        orderJson.put("uuid", order.uuid);
        Map<String, Object> recharge = new LinkedHashMap<>();
        recharge.put("uuid", order.rechargeUuid);
        recharge.put("price", order.price);
        recharge.put("phone", order.phone);
        boolean credit = !order.kind.equals("repay") && (user == null || "2".equals(user.apply.get("applybn_status")));
        Map<String, Object> payment = new LinkedHashMap<>();
        payment.put("type_id", order.kind);
        payment.put("type_name", title(order));
        payment.put("wx_pay", "1");
        payment.put("ali_pay", "1");
        payment.put("bn_pay", credit ? "1" : "-1");
        payment.put("wx_price", order.price);
        payment.put("ali_price", order.price);
        payment.put("bn_price", order.price);
        payment.put("pay_msg", "请在30分钟内完成支付");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("order", orderJson);
        data.put("recharge", recharge);
        if (order.product != null) {
            Map<String, Object> charge = new LinkedHashMap<>();
            charge.put("charge_title", order.product.title);
            charge.put("charge_price", order.product.price);
            data.put("charge", charge);
        }
        data.put("payment", payment);
        return data;
    }

    private static Store.Product product(Call call) {
        Store.Product product = call.store.product(call.need("charge_id"));
        if (product == null) throw new Fail("商品不存在");
        return product;
    }

    private static Store.Product forSale(Call call, String type) {
        Store.Product product = product(call);
        if (!product.type.equals(type)) throw new Fail("商品类型错误");
        if (product.stock <= 0) throw new Fail("商品已售完");
        return product;
    }

    private static String phone(Call call) {
        String phone = call.need("phone");
        if (!phone.matches("1\\d{10}")) throw new Fail("手机号格式不正确");
        return phone;
    }

    /** A positive amount in yuan, as plain number text. */
    private static String amount(String price) {
        try {
            BigDecimal amount = new BigDecimal(price);
            if (amount.signum() > 0) return text(amount);
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new Fail("充值金额错误");
    }

    private static String text(BigDecimal amount) {
        return amount.stripTrailingZeros().toPlainString();
    }

    /** The signature of an order for WeChat Pay or Alipay: HMAC-SHA256 of "k1=v1&k2=v2…", keys sorted. */
    private static String sign(Map<String, Object> fields) {
        StringBuilder base = new StringBuilder();
        for (Map.Entry<String, Object> entry : new TreeMap<>(fields).entrySet()) {
            if (base.length() > 0) base.append('&');
            base.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return Crypto.hmac(PAY_KEY, base.toString()).toUpperCase();
    }
}
