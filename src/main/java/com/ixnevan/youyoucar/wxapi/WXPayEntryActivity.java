/*
 * Shows the payment result page for WeChat Pay callbacks. The launching intent is handed to an
 * IWXAPI, which calls back onResp. doResult then turns the error code into a
 * PayHelper.PayCallBack, posts it on the default EventBus and finishes.
 */
package com.ixnevan.youyoucar.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.ixnevan.youyoucar.Helper.PayHelper;
import com.ixnevan.youyoucar.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torveria.lzclib.Activity.TitleBaseActivity;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends TitleBaseActivity implements IWXAPIEventHandler
{

	private IWXAPI api;
	private String message = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
				cancelToastAuto = false;
				setContentView(R.layout.activity_pay_call_back_activity);
				setTitleState();
				bindTitle(true,"支付",-1);

				api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
				api.handleIntent(getIntent(), this);
				TextView t = findViewById(R.id.text_message);
				t.setText(message);
    	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// setIntent keeps getIntent pointing at the newest callback, and the api created in
		// onCreate is reused to handle it.
		setIntent(intent);
		api.handleIntent(intent, this);
		TextView t = findViewById(R.id.text_message);
		t.setText(message);
	}

	@Override
	public void onReq(BaseReq req)
	{
	}

	@Override
	public void onResp(BaseResp resp)
	{
		doResult(resp.errCode, resp.errStr);
	}

	private void doResult(int StateCode, String errStr){
		PayHelper.PayCallBack cb = new PayHelper.PayCallBack();
		cb.type = 1;
		// An errCode of 0 is the SDK's success code. Every other value, cancellation included, is
		// reported as a failure with the same fixed message.
		if(StateCode == 0) {
			cb.succeed = true;
		} else {
			cb.succeed = false;
			cb.msg = "支付失败";
		}
		EventBus.getDefault().post(cb);
		finish();
	}
}
