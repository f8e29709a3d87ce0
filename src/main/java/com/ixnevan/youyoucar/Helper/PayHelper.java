package com.ixnevan.youyoucar.Helper;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.ixnevan.youyoucar.Data.WeiXinOrder;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Starts a WeChat or Alipay payment. Both results arrive as a PayCallBack on EventBus (WeChat's
 * through WXPayEntryActivity) and go to the CallBackResult on the main thread, until destroy().
 */
public class PayHelper {
    private static final int TYPE_WEIXIN = 1;
    private static final int TYPE_ZHIFUBAO = 2;

    private final Activity activity;
    private CallBackResult callBackResult;

    public PayHelper(Activity activity) {
        this.activity = activity;
        EventBus.getDefault().register(this);
    }

    public void setCallBackResult(CallBackResult callBackResult) {
        this.callBackResult = callBackResult;
    }

    public void callWeiXinPay(WeiXinOrder order) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, order.getAppId());
        api.registerApp(order.getAppId());
        PayReq req = new PayReq();
        req.appId = order.getAppId();
        req.partnerId = order.getPartnerId();
        req.prepayId = order.getPrepayId();
        req.packageValue = order.getPackageValue();
        req.nonceStr = order.getNonceStr();
        req.timeStamp = order.getTimeStamp();
        req.sign = order.getSign();
        // When WeChat cannot be started no answer would ever come, so report the failure here.
        if (!api.sendReq(req)) {
            postResult(TYPE_WEIXIN, false);
        }
    }

    /**
     * @param orderInfo the order string signed by the server
     */
    public void callZhifuBaoPay(final String orderInfo) {
        // PayTask blocks until the payment ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String status = new PayTask(activity).payV2(orderInfo, true).get("resultStatus");
                postResult(TYPE_ZHIFUBAO, "9000".equals(status));
            }
        }).start();
    }

    private static void postResult(int type, boolean succeed) {
        PayCallBack callBack = new PayCallBack();
        callBack.type = type;
        callBack.succeed = succeed;
        if (!succeed) {
            callBack.msg = "支付失败";
        }
        EventBus.getDefault().post(callBack);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayCallBack(PayCallBack callBack) {
        if (callBackResult != null) {
            callBackResult.onBack(callBack);
        }
    }

    public void destroy() {
        EventBus.getDefault().unregister(this);
    }

    public interface CallBackResult {
        void onBack(PayCallBack callBack);
    }

    /**
     * A payment result. type 1 is WeChat, 2 Alipay; msg tells why it failed.
     */
    public static class PayCallBack {
        public int type;
        public boolean succeed;
        public String msg;
    }
}
