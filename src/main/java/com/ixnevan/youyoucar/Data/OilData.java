package com.ixnevan.youyoucar.Data;

import com.torveria.lzclib.Untils.StringManagerUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OilData extends UUPayBean {
    /**
     * A public, mutable map shared by every instance. Any change to it alters province lookups
     * everywhere.
     */
    public static final HashMap<String, String> provinceKeys = CityMap();

    private String jsonStr;
    private double oilPrice2 = 0d;
    private double oilPrice3 = 0d;
    private double lastOilPrice2 = Double.NaN;
    private double lastOilPrice3 = Double.NaN;

    private boolean isUp2 = false;
    private boolean isUp3 = false;
    private String province = "";

    /**
     * The constructor removes every "省", "市" and "自治区" from the name, so "江苏省" becomes "江苏",
     * and a name that starts with a map key becomes that key, so "广西壮族自治区" becomes "广西". A
     * null or empty name leaves province as "", and lookups then fall back to "北京".
     */
    public OilData(String province) {
        if (!StringManagerUtil.CheckNull(province)) {
            this.province = toKey(province.replace("省", "").replace("市", "").replace("自治区", ""));
        }
    }

    /**
     * The map key that name starts with, or name itself when there is none.
     */
    private static String toKey(String name) {
        for (String key : provinceKeys.keySet()) {
            if (name.startsWith(key)) return key;
        }
        return name;
    }

    /**
     * data must be a JSONObject, or the cast throws. The raw text is stored before the cast.
     */
    @Override
    public Object resolveData(Object data) throws Exception {
        jsonStr = data.toString();
        JSONObject jsonObject = (JSONObject) data;
        getPrice(jsonObject, true);
        getPrice(jsonObject, false);

        // Missing keys or a missing yesterday leave NaN, and any comparison with NaN is false. So
        // isUp stays false unless both days parsed.
        isUp2 = oilPrice2 - lastOilPrice2 > 0;
        isUp3 = oilPrice3 - lastOilPrice3 > 0;
        return this;
    }

    /**
     * isToday true reads the "today" object and false reads "yesterday". If the province has no
     * map entry, or its value is not JSON text, the price fields keep their previous values (0 at
     * first for today's, NaN for yesterday's).
     */
    private void getPrice(JSONObject jsonObject, boolean isToday) throws Exception {
        JSONObject childObj;
        if (!jsonObject.isNull(isToday ? "today" : "yesterday")) {
            childObj = jsonObject.optJSONObject(isToday ? "today" : "yesterday");
            if (childObj != null && !StringManagerUtil.CheckNull(provinceKeys.get(StringManagerUtil.CheckNull(province) ? "北京" : province))) {
                String priceText = childObj.optString(provinceKeys.get(StringManagerUtil.CheckNull(province) ? "北京" : province));
                if (priceText != null) {
                    JSONObject prices;
                    try {
                        prices = new JSONObject(priceText);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }

                    if (isToday) {
                        this.oilPrice2 = prices.optDouble("93#");
                        this.oilPrice3 = prices.optDouble("97#");
                    } else {
                        this.lastOilPrice2 = prices.optDouble("93#");
                        this.lastOilPrice3 = prices.optDouble("97#");
                    }
                }
            }
        }
    }

    /**
     * Keys are the stripped province names, which is why the constructor and setProvince remove
     * the suffixes, and the parts after a key, before lookup.
     */
    private static final HashMap<String, String> CityMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("安徽", "anhui");
        map.put("澳门", "aomen");
        map.put("北京", "beijing");
        map.put("重庆", "chongqing");
        map.put("福建", "fujian");
        map.put("甘肃", "gansu");
        map.put("广东", "guangdong");
        map.put("广西", "guangxi");
        map.put("贵州", "guizhou");
        map.put("海南", "hainan");
        map.put("河北", "hebei");
        map.put("黑龙江", "heilongjiang");
        map.put("河南", "henan");
        map.put("湖北", "hubei");
        map.put("湖南", "hunan");
        map.put("江苏", "jiangsu");
        map.put("江西", "jiangxi");
        map.put("吉林", "jilin");
        map.put("辽宁", "liaoning");
        map.put("内蒙", "neimeng");
        map.put("宁夏", "ningxia");
        map.put("青海", "qinghai");
        map.put("陕西", "shaanxi");
        map.put("山东", "shandong");
        map.put("上海", "shanghai");
        map.put("山西", "shanxi");
        map.put("深圳", "shenzhen");
        map.put("四川", "sichuan");
        map.put("台湾", "taiwan");
        map.put("天津", "tianjin");
        map.put("香港", "xianggang");
        map.put("新疆", "xinjiang");
        map.put("西藏", "xizang");
        map.put("云南", "yunnan");
        map.put("浙江", "zhejiang");

        return map;
    }

    /**
     * The getters report NaN or infinite prices as 0.
     */
    private double dealDouble(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return 0d;
        else return value;
    }

    public double getOilPrice2() {
        return dealDouble(oilPrice2);
    }

    public double getOilPrice3() {
        return dealDouble(oilPrice3);
    }

    public double getLastOilPrice2() {
        return dealDouble(lastOilPrice2);
    }

    public double getLastOilPrice3() {
        return dealDouble(lastOilPrice3);
    }

    public boolean isUp2() {
        return isUp2;
    }

    public boolean isUp3() {
        return isUp3;
    }

    public String getProvince() {
        return province;
    }

    /**
     * Null, empty or equal input is ignored. The equality test compares raw input with the stored
     * stripped value. Prices are not re-read here; call resolveData again to refresh them.
     */
    public void setProvince(String province) {
        if (!StringManagerUtil.CheckNull(province) && !StringManagerUtil.equal(this.province,province)) {
            this.province = toKey(province.replace("省", "").replace("市", "").replace("自治区", ""));
        }
    }

    public String getJsonStr() {
        return jsonStr;
    }

    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }
}
