/*
 * Small static helpers: relative paths become full URLs on the app's configured base addresses,
 * and status codes become display labels or colour resources. checkPermission gates a feature on
 * the stored user's state and toasts the first unmet condition.
 */
package com.ixnevan.youyoucar.Untils;

import android.content.Context;

import com.ixnevan.youyoucar.Data.ApplicationData;
import com.ixnevan.youyoucar.Data.PayState;
import com.ixnevan.youyoucar.R;
import com.torveria.lzclib.Untils.DialogUtil;
import com.torveria.lzclib.Untils.StringManagerUtil;

public class UUPauUntil {

    public static String formatImgUrl(String url){
        // Only strings containing "http" pass through unchanged; for example, "img/a.png" becomes
        // the image base URL plus "img/a.png".
        if(url==null || !(url.contains("http") || url.contains("https"))){
            return ApplicationData.getImgBaseUrl()+url;
        }
        return url;
    }
    public static String formatBaseUrl(String url){
        if(url==null || !(url.contains("http") || url.contains("https"))){
            return ApplicationData.getImgBaseUrl()+url;
        }
        return url;
    }
    /**
     * Codes "0" to "4" map to upload and review labels, and any other value yields an empty
     * string.
     */
    public static String StateToStr(String state){
        if(StringManagerUtil.equal(state,"0")){
            return "未上传";
        }else if(StringManagerUtil.equal(state,"1")){
            return "已上传";
        }else if(StringManagerUtil.equal(state,"2")){
            return "通过审核";
        }else if(StringManagerUtil.equal(state,"3")){
            return "审核失败";
        }else if(StringManagerUtil.equal(state,"4")){
            return "审核中";
        }
        return "";
    }

    /**
     * Codes outside "0" to "2" return 0 rather than a colour resource id.
     */
    public static int getColorByProgressState(String state){
        if(StringManagerUtil.equal(state,"0")){
            return R.color.pay_state1;
        }else if(StringManagerUtil.equal(state,"1")){
            return R.color.pay_state2;
        }else if(StringManagerUtil.equal(state,"2")){
            return R.color.pay_state3;
        }
        return 0;
    }

    public static String formatWebUrl(String url){
        if(!(url.contains("http") || url.contains("https"))){
            // The slash is added when absent, so "pay/list" and "/pay/list" give the same URL.
            if(!url.startsWith("/")){
                url="/"+url;
            }
            return ApplicationData.getRequestUrl()+url;
        }
        return url;
    }


    public static boolean checkPermission(Context context, PayState payState){
        boolean f=false;
        if(payState==null || context==null){
            return false;
        }
        // Identity status "2" is checked before the phone binding, so at most one toast appears.
        if(!StringManagerUtil.equal(payState.getId_status(),"2")){
            DialogUtil.ShowToast(context,"暂时不能使用，你未通过实名认证!");
        }else {
            if(StringManagerUtil.CheckNull(ApplicationData.getUser().getUser_phone())){
                DialogUtil.ShowToast(context,"暂时不能使用，你必须先绑定手机号!");
            }else {
                f=true;
            }
        }
        return f;
    }


}
