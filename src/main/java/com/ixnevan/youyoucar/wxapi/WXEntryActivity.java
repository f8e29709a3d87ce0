/*
 * Receives WeChat SDK responses through the inherited onResp and handles them by type. Share
 * results go to ShareManager, and authorization results become a WxAuthData event on the default
 * EventBus. Payment results are simply closed. After any of these three types the activity
 * finishes itself; any other type leaves it open.
 */
package com.ixnevan.youyoucar.wxapi;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.torveria.lzclib.Activity.WXEntryActivityDefault;
import com.torveria.lzclib.Helper.ShareManager;
import com.torveria.lzclib.Untils.DialogUtil;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends WXEntryActivityDefault {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResp(BaseResp baseResp) {
//根据返回的类型判断
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            ShareManager.onWXCallbackDo(this, baseResp);
            finish();
        }else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            handleAuth((SendAuth.Resp) baseResp);
            finish();
        }else if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            finish();
        }
    }

    private void handleAuth(SendAuth.Resp baseResp){
        // Only ERR_OK posts the code; any other result shows a toast with the numeric errCode
        // appended and posts nothing.
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            //用户同意
            WxAuthData data = new WxAuthData(baseResp.code);
            handleAuthSuccess(data);
        } else {
            DialogUtil.ShowToast(this, "获取授权失败！" + baseResp.errCode);
        }
    }

    private void handleAuthSuccess(WxAuthData data){
        EventBus.getDefault().post(data);
    }

    /**
     * Event carrying the authorization code to subscribers of this type on the default EventBus.
     * Its constructor is package-private, so only this package builds it.
     */
    public static class WxAuthData{
        public String code;

        WxAuthData(String code){
            this.code = code;
        }
    }
}
