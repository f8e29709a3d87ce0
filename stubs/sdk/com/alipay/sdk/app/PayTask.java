// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), which cannot be had here.
// There is no Alipay app or SDK on this machine, so no order is ever paid: every order comes back
// unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Pays a signed order string; blocks, so call it off the main thread. The answer holds
     * "resultStatus": "9000" means paid.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        return result;
    }
}
