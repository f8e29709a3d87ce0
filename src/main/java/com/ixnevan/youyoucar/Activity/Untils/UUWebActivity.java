/*
 * Web page host that adds a one-time code to the page URL before loading it. onCreate reloads the
 * debug flag, user and secret from storage, then reads title and URL from the intent. It then
 * attaches a WebSSLFragment that uses WebBridge and calls get_web_code. When the code arrives, it
 * is appended to the URL as a query parameter and the fragment loads the result. WebBridge
 * registers two JS handlers that open the oil-card and phone order screens.
 */
package com.ixnevan.youyoucar.Activity.Untils;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.webkit.WebView;

import com.ixnevan.youyoucar.Data.ApplicationData;
import com.ixnevan.youyoucar.Fragment.WebSSLFragment;
import com.ixnevan.youyoucar.Helper.ParamsBuilder;
import com.ixnevan.youyoucar.Helper.ResolveDataHelperLib;
import com.ixnevan.youyoucar.R;
import com.torveria.lzclib.Activity.WebActivity;
import com.torveria.lzclib.Data.WebViewJavascriptInterface;
import com.torveria.lzclib.Fragment.WebFragment;
import com.torveria.lzclib.Helper.LzcDbHelper;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.JsBridge.CallBackFunction;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.lzclib.View.ParentView;

import org.json.JSONObject;

public class UUWebActivity extends WebActivity {

    /**
     * The page URL from startWeb's "params" extra, before the code is added.
     */
    private String url;
    private ParentView parentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // reload debug flag, user and secret
        ApplicationData.setDebug(StringManagerUtil.equal(LzcDbHelper.getString(this, "isDebug", null), "true"));
        ApplicationData.reLoadUser();
        ApplicationData.reLoadSecret();

        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        setContentView(R.layout.activity_uuweb);


        setTitleState();

        // Must precede initView, which uses title for the title bar.
        initIntentData();

        initView();

        // Runs after initView, because the callbacks use parentView and the fragment created
        // there.
        requestUrl();
    }

    private void requestUrl() {
        RequestParams requestParams = new ParamsBuilder(context).setMethodType("user").setMethod("get_web_code").build();

        // No bean is given, so the result arrives as a raw JSONObject.
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, null, requestParams);
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object obj) {
                JSONObject jsonObject = (JSONObject) obj;
                parentView.setstaus(ParentView.Staus.Normal);
                // url comes from startWeb's url and must not be null.
                String finalUrl = url;
                // The separator depends on an existing query: "/p?a=1" becomes "/p?a=1&code=X",
                // and "/p" becomes "/p?code=X". optString gives "" when "code" is missing.
                if (finalUrl.contains("?")) {
                    finalUrl += "&code=" + jsonObject.optString("code");
                } else {
                    finalUrl += "?code=" + jsonObject.optString("code");
                }
                // fragment is the WebSSLFragment attached in initView.
                fragment.startLoadUrl(new WebFragment.Data(finalUrl));
            }

            @Override
            public void onFail(String msg) {
                parentView.setstaus(ParentView.Staus.Error);
            }
        });
        resolveDataHelperLib.StartGetData();

    }

    /**
     * Puts the URL under "params" and the title under "title", the keys that initIntentData reads.
     */
    public static void startWeb(Context mContext, String url, String title) {
        Intent intent = new Intent(mContext, UUWebActivity.class);
        intent.putExtra("params", url);
        intent.putExtra("title", title);
        mContext.startActivity(intent);
    }

    private void initIntentData() {
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("params");
    }

    private void initView() {

        bindTitle(true, title, -1);

        FragmentManager fm = getSupportFragmentManager();
        // 开启Fragment事务
        FragmentTransaction transaction = fm.beginTransaction();
        // 初始化fragment
        fragment = new WebSSLFragment();

        // The fragment starts with no URL, only the bridge class name; the page loads later in
        // requestUrl.
        WebFragment.Data data = new WebFragment.Data();
        data.interfaceClass = WebBridge.class.getName();
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        fragment.setArguments(args);

        transaction.add(R.id.web_content, fragment);
        // 提交事务
        transaction.commitAllowingStateLoss();

        parentView = findViewById(R.id.out_parent);
        // Retry after a failed code request: shows loading and asks for a fresh code.
        parentView.setReFreshDataListener(new ParentView.ReFreshDataListener() {
            @Override
            public void refreshData() {
                parentView.setstaus(ParentView.Staus.Loading);
                requestUrl();
            }
        });
    }


    /**
     * Static JS bridge. The handlers pass the page's data string to ItemsOrderBaseActivity.order
     * with the matching screen class, and they never call the CallBackFunction.
     */
    public static class WebBridge extends WebViewJavascriptInterface {
        @Override
        public void onFinishSetting(WebView mWebView) {
            //油卡充值
            jsBridgeHelper.registerHandler("mall_buy_direct_charge_ucard",
                    (String data, CallBackFunction function) -> chargeOil(data)
            );

            //充值话费
            jsBridgeHelper.registerHandler("mall_buy_direct_charge_phone",
                    (String data, CallBackFunction function) -> chargePhone(data)
            );
        }


        private void chargePhone(String data) {
            // Opens PayPhoneItemsActivity for the data the page sent.
            ItemsOrderBaseActivity.order(context, data, PayPhoneItemsActivity.class);
        }

        private void chargeOil(String data) {
            // Opens PayOilCardItemsActivity the same way.
            ItemsOrderBaseActivity.order(context, data, PayOilCardItemsActivity.class);
        }


    }


}
