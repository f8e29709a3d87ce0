package com.ixnevan.youyoucar.Data;

/**
 * What a pay screen needs: the order, the top-up (recharge), the bought item (charge) and the
 * offered payment channels. Nested beans are public static, because the lib builds them by
 * reflection.
 */
public class PayMsg extends UUPayBean {
    private Order order;
    private Recharge recharge;
    private Charge charge;
    private Payment payment;

    public Order getOrder() {
        return order;
    }

    public Recharge getRecharge() {
        return recharge;
    }

    public Charge getCharge() {
        return charge;
    }

    public Payment getPayment() {
        return payment;
    }

    public static class Order extends UUPayBean {
        private String uuid;

        public String getUuid() {
            return uuid;
        }
    }

    public static class Recharge extends UUPayBean {
        private String uuid;
        private String price;
        private String phone;

        public String getUuid() {
            return uuid;
        }

        public String getPrice() {
            return price;
        }

        public String getPhone() {
            return phone;
        }
    }

    public static class Charge extends UUPayBean {
        private String charge_title;
        private String charge_price;
    }
}
