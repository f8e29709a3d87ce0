// Stand-in of the app's backend server (the real one can't be had): the data it holds, in memory
// only: key-exchange sessions, users, SMS codes, web-page codes, error reports, orders,
// uploaded photos, and the catalogue (mall products, news articles, adverts and their pictures, oil
// prices, the system bulletin).
// Requests run one at a time under this object's lock; tests read it the same way.
package stub.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class Store {
    /** token -> session of a key exchange. */
    public final Map<String, Session> sessions = new HashMap<>();
    public final List<User> users = new ArrayList<>();
    /** phone -> SMS code sent and not used yet. */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** code of user/get_web_code -> its user, for the web pages. */
    public final Map<String, User> webCodes = new HashMap<>();
    /** errInfo texts of appmanage/error/upload. */
    public final List<String> errorReports = new ArrayList<>();
    /** uuid -> order of a top-up, repayment or mall item (see Payments). */
    public final Map<String, Payments.Order> orders = new LinkedHashMap<>();
    /** Uploaded photos by name, served at /upload/image?name=… (see CreditApplication). */
    public final Map<String, byte[]> images = new HashMap<>();
    public final List<Product> products = new ArrayList<>();
    public final List<Article> articles = new ArrayList<>();
    public final List<Advert> adverts = new ArrayList<>();
    /** Oil prices: province pinyin -> {"93#": price, "97#": price}. */
    public final Map<String, Object> oilToday = new LinkedHashMap<>();
    public final Map<String, Object> oilYesterday = new LinkedHashMap<>();
    /** The newest release of the app, offered by the version check; null means none. */
    public Release release;
    /** System notice shown once by the app; empty means none. */
    public String bulletin = "";
    private int lastUserId;

    public static class Session {
        public final String clientSecret;
        public final String serverSecret;
        public User user;

        Session(String clientSecret, String serverSecret) {
            this.clientSecret = clientSecret;
            this.serverSecret = serverSecret;
        }
    }

    public static class Release {
        public final String version;
        public final boolean force;
        public final String notes;
        public final byte[] file;

        Release(String version, boolean force, String notes, byte[] file) {
            this.version = version;
            this.force = force;
            this.notes = notes;
            this.file = file;
        }
    }

    public static class User {
        public final String id;
        public String phone;
        /** The WeChat account (the code wx_login was given), for WeChat users. */
        public String wx;
        public String nickname;
        public String headimgurl;
        public String trueName;
        public String idName;
        public String ucardSy;
        public String ucardSh;
        /** Credit-line application: the step statuses of applybn/status ("0" = not uploaded). */
        public final Map<String, String> apply = new LinkedHashMap<>();
        /** Each step's data (its status key in apply -> fields), and the review progress (audit_status). */
        public final Map<String, Map<String, Object>> applyData = new HashMap<>();
        public final List<Map<String, String>> audit = new ArrayList<>();
        /** Credit-line amounts of user/bank_note, as number text. */
        public final Map<String, String> credit = new LinkedHashMap<>();
        public final List<Message> messages = new ArrayList<>();
        /** Top-up records (pay_log page): each a map of display fields. */
        public final List<Map<String, String>> payLog = new ArrayList<>();

        User(String id) {
            this.id = id;
            for (String step : Arrays.asList("agent_status", "id_status", "driver_status", "bank_card_status",
                    "base_status", "mode_status", "applybn_status", "bt_status")) {
                apply.put(step, "0");
            }
            for (String amount : Arrays.asList("credit_money", "credit_blance", "reckoning", "accrual",
                    "service_charge", "total")) {
                credit.put(amount, "0");
            }
            messages.add(new Message("欢迎使用", "欢迎使用优优车，绑定手机并完成实名认证后即可充值。"));
        }

        /** The fields of the app's User bean. */
        public Map<String, Object> toJson() {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("user_phone", phone);
            json.put("nickname", nickname);
            json.put("headimgurl", headimgurl);
            json.put("true_name", trueName);
            json.put("id_name", idName);
            json.put("ucard_sy", ucardSy);
            json.put("ucard_sh", ucardSh);
            return json;
        }

        public int unread() {
            int count = 0;
            for (Message message : messages) if (!message.read) count++;
            return count;
        }
    }

    public static class Message {
        public final String title;
        public final String text;
        public boolean read;

        public Message(String title, String text) {
            this.title = title;
            this.text = text;
        }
    }

    /** A mall product: a direct top-up (type "ucard" oil card, "phone" phone bill) sold in stages. */
    public static class Product {
        public final String id;
        public final String type;
        public final String title;
        public final String img;
        /** Face value, selling price and price before discount, in yuan. */
        public final String price;
        public final String sellPrice;
        public final String originalPrice;
        /** Number of monthly stages and the price of one. */
        public final String stage;
        public final String stagePrice;
        public final String info;
        public final String timeUp;
        public final String timeMaturity;
        public int stock;

        public Product(String id, String type, String title, String img, String price, String sellPrice,
                       String originalPrice, String stage, String stagePrice, String info,
                       String timeUp, String timeMaturity, int stock) {
            this.id = id;
            this.type = type;
            this.title = title;
            this.img = img;
            this.price = price;
            this.sellPrice = sellPrice;
            this.originalPrice = originalPrice;
            this.stage = stage;
            this.stagePrice = stagePrice;
            this.info = info;
            this.timeUp = timeUp;
            this.timeMaturity = timeMaturity;
            this.stock = stock;
        }
    }

    public static class Article {
        public final String id;
        public final String title;
        public final String img;
        public final String time;
        public final String text;

        public Article(String id, String title, String img, String time, String text) {
            this.id = id;
            this.title = title;
            this.img = img;
            this.time = time;
            this.text = text;
        }
    }

    /** An advert of the home page (type "") or of the mall (type "2"); link is a path on this server or "". */
    public static class Advert {
        public final String type;
        public final String img;
        public final String link;

        public Advert(String type, String img, String link) {
            this.type = type;
            this.img = img;
            this.link = link;
        }
    }

    public Store() {
        products.add(new Product("1", "ucard", "油卡直充1000元 分10期", "/img/product_1.png", "1000", "960",
                "1000", "10", "100", "中石油、中石化油卡均可充值，每月到账100元，共10期。", "2024-01-01", "2030-12-31", 100));
        products.add(new Product("2", "phone", "话费直充100元", "/img/product_2.png", "100", "98",
                "100", "1", "100", "全国三网手机号均可充值，一次到账。", "2024-01-01", "2030-12-31", 100));
        articles.add(new Article("1", "本周油价调整", "/img/article_1.png", "2024-05-20",
                "国内汽柴油价格每吨上调，92号汽油每升上涨约0.05元。"));
        articles.add(new Article("2", "油卡充值优惠活动", "/img/article_2.png", "2024-05-18",
                "本月通过商城购买油卡直充可享96折优惠。"));
        adverts.add(new Advert("", "/img/advert_1.png", "/html/news?article_id=2"));
        adverts.add(new Advert("", "/img/advert_2.png", ""));
        adverts.add(new Advert("2", "/img/advert_3.png", "/html/goods?home_id=1"));
        // Both days' prices for every province key of the app's OilData, varying by province; beijing,
        // shanghai and guangdong keep their own below.
        String[] provinces = {"anhui", "aomen", "beijing", "chongqing", "fujian", "gansu", "guangdong", "guangxi",
                "guizhou", "hainan", "hebei", "heilongjiang", "henan", "hubei", "hunan", "jiangsu", "jiangxi", "jilin",
                "liaoning", "neimeng", "ningxia", "qinghai", "shaanxi", "shandong", "shanghai", "shanxi", "shenzhen",
                "sichuan", "taiwan", "tianjin", "xianggang", "xinjiang", "xizang", "yunnan", "zhejiang"};
        for (int i = 0; i < provinces.length; i++) {
            oilToday.put(provinces[i], prices((788 + i % 9) / 100.0, (838 + i % 7 * 3) / 100.0));
            oilYesterday.put(provinces[i], prices((786 + i % 5 * 2) / 100.0, (842 + i % 4) / 100.0));
        }
        oilToday.put("beijing", prices(7.95, 8.46));
        oilToday.put("shanghai", prices(7.91, 8.41));
        oilToday.put("guangdong", prices(7.96, 8.62));
        oilYesterday.put("beijing", prices(7.90, 8.49));
        oilYesterday.put("shanghai", prices(7.86, 8.44));
        oilYesterday.put("guangdong", prices(7.91, 8.65));
    }

    private static Map<String, Object> prices(double p93, double p97) {
        Map<String, Object> prices = new LinkedHashMap<>();
        prices.put("93#", p93);
        prices.put("97#", p97);
        return prices;
    }

    public synchronized User newUser() {
        User user = new User(String.valueOf(++lastUserId));
        users.add(user);
        return user;
    }

    public synchronized User userByPhone(String phone) {
        for (User user : users) if (phone.equals(user.phone)) return user;
        return null;
    }

    public synchronized User userByWx(String wx) {
        for (User user : users) if (wx.equals(user.wx)) return user;
        return null;
    }

    /** Sends a new SMS code to phone: the stand-in of the SMS is a line on System.out. */
    public synchronized String sendSms(String phone) {
        String code = Crypto.randomDigits(6);
        smsCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": code " + code);
        return code;
    }

    /** Refuses unless code is the unused code last sent to phone; a code serves once. */
    public synchronized void useSms(String phone, String code) {
        if (code == null || !code.equals(smsCodes.get(phone))) throw new Fail("验证码错误");
        smsCodes.remove(phone);
    }

    /**
     * A picture that the catalogue names (the real ones can't be had): a plain PNG square in a colour of its own,
     * or null for a name that the catalogue doesn't hold.
     */
    public synchronized byte[] picture(String path) throws IOException {
        List<String> pictures = new ArrayList<>();
        for (Product product : products) pictures.add(product.img);
        for (Article article : articles) pictures.add(article.img);
        for (Advert advert : adverts) pictures.add(advert.img);
        if (!pictures.contains(path)) return null;
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.getHSBColor(pictures.indexOf(path) / (float) pictures.size(), 0.6f, 0.85f));
        graphics.fillRect(0, 0, 240, 240);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    public synchronized Product product(String id) {
        for (Product product : products) if (product.id.equals(id)) return product;
        return null;
    }

    public synchronized Article article(String id) {
        for (Article article : articles) if (article.id.equals(id)) return article;
        return null;
    }
}
