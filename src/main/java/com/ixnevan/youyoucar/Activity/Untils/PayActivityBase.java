/*
 * A base screen for paying an order through one of three pay options, with the server recording
 * each step. A subclass calls init(payMsg) after setContentView, which binds the pay views and
 * hides options whose payment config is null. It then calls initPayHelper, which connects
 * PayHelper's result to changePayStatus and the title's left view to callCancelOrder. Tapping an
 * option asks the server for pay data and hands it to PayHelper, and the outcome is uploaded as
 * status "1" or "0". The back key and left view both route to callCancelOrder, and both that
 * method and changePayStatus only finish the screen while payMsg is still null.
 */
package com.ixnevan.youyoucar.Activity.Untils;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ixnevan.youyoucar.Activity.Main.MainActivity;
import com.ixnevan.youyoucar.Data.PayMsg;
import com.ixnevan.youyoucar.Data.WeiXinOrder;
import com.ixnevan.youyoucar.Fragment.CardFragment;
import com.ixnevan.youyoucar.Helper.ParamsBuilder;
import com.ixnevan.youyoucar.Helper.PayHelper;
import com.ixnevan.youyoucar.Helper.ResolveDataHelperLib;
import com.ixnevan.youyoucar.R;
import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.DialogUtil;
import com.torveria.lzclib.Untils.StringManagerUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class PayActivityBase extends TitleBaseActivity {

	/**
	 * pay_type1 starts the wx flow, pay_type2 the ali flow and pay_type3 the bn flow; each is
	 * hidden when its matching payment config is null.
	 */
	private View pay_type1, pay_type2,pay_type3;
	private TextView pay_warning_msg;
	private PayHelper payHelper;
	/**
	 * This is set only by init(), so it stays null until a subclass calls init().
	 */
	private PayMsg payMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * payHelper is created only here, so this must run before a user can tap the wx or ali option,
	 * because their server replies call payHelper.
	 */
	protected void initPayHelper() {

		payHelper = new PayHelper(this);
		payHelper.setCallBackResult(new PayHelper.CallBackResult() {

			@Override
			public void onBack(PayHelper.PayCallBack callBack) {
				// PayHelper reports each outcome here, and it is mirrored to the server as "1" or
				// "0" after the toast.
				if (callBack.succeed) {
					changePayStatus("1");
					DialogUtil.ShowToast(context, "支付成功！");
				} else {
					DialogUtil.ShowToast(context, callBack.msg);
					changePayStatus("0");
				}
			}
		});

		// The left title view cancels the order the same way the back key does, instead of just
		// closing the screen.
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callCancelOrder();
			}
		});
	}

	/**
	 * Both the success and the failure callback finish the screen, so it closes whatever the
	 * cancel_order request returns. Subclasses may override this to skip the request.
	 */
	protected void callCancelOrder() {
		if (payMsg == null) {
			finish();
		} else {
			DialogUtil.showDialog(context, "正在取消订单……");
			RequestParams params = new ParamsBuilder(context)
					.setMethodType("payment").setMethod("cancel_order").build();
			params.put("uuid", payMsg.getOrder().getUuid());

			ResolveDataHelperLib helper = new ResolveDataHelperLib(context,
					null, params);
			helper.setOnResolveDataFinish(new onResolveDataFinish() {

				@Override
				public void resolveFinish(Object result) {
					DialogUtil.dismissDialog();
					finish();
				}

				@Override
				public void onFail(String errorCode) {
					DialogUtil.dismissDialog();
					finish();
				}
			});
			helper.StartGetData();

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean return_state = false;
		// Returning true consumes the back key, so the default close does not run and
		// callCancelOrder decides when to finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return_state = true;
			callCancelOrder();
		} else
			return_state = super.onKeyDown(keyCode, event);
		return return_state;
	}

	/**
	 * Only status "1" with a successful upload posts CardFragment.ChangeState and opens
	 * MainActivity. A failed upload, or status "0", only dismisses the dialog and the screen stays
	 * open.
	 */
	protected void changePayStatus(String status) {

		if (payMsg == null) {
			finish();
		} else {

			DialogUtil.showDialog(context, "正在上传支付状态……");
			RequestParams params = new ParamsBuilder(context)
					.setMethodType("payment").setMethod("upload_pay_status")
					.build();
			params.put("uuid", payMsg.getOrder().getUuid());
			params.put("status", status);

			ResolveDataHelperLib helper = new ResolveDataHelperLib(context,
					null, params);
			helper.setOnResolveDataFinish(new onResolveDataFinish() {

				@Override
				public void resolveFinish(Object result) {
					DialogUtil.dismissDialog();
					if (status.equals("1")) {
						EventBus.getDefault().post(new CardFragment.ChangeState());
						Intent intent = new Intent();
						intent.setClass(context, MainActivity.class);
						startActivity(intent);

					}
				}

				@Override
				public void onFail(String errorCode) {
					DialogUtil.dismissDialog();
				}
			});
			helper.StartGetData();

		}

	}

	@Override
	protected void onDestroy() {
		if (payHelper != null) {
			payHelper.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Must run after setContentView, since it looks up views, and payMsg.getPayment() must be
	 * non-null. The options are hidden after the payment bean is bound, so a null wx, ali or bn
	 * config always ends with that option GONE.
	 */
	protected void init(PayMsg payMsg) {
		this.payMsg = payMsg;
		pay_type1 = findViewById(R.id.pay_type1);
		pay_type2 = findViewById(R.id.pay_type2);
		pay_type3 = findViewById(R.id.pay_type3);
		pay_type1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				apiWeixinPay();
			}
		});
		pay_type2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				apiZhiFubao();
			}
		});
		pay_warning_msg = findViewById(R.id.pay_warning_msg);
		pay_warning_msg.setText(StringManagerUtil.CheckEmpty(payMsg.getPayment().getPay_msg()));

		pay_type3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				apiWhiteNote();
			}
		});
		payMsg.getPayment().BeanBindToView(getWindow().getDecorView(), R.id.class);
		
		if(payMsg.getPayment().getWx_pay()==null)
			pay_type1.setVisibility(View.GONE);
		if(payMsg.getPayment().getAli_pay()==null)
			pay_type2.setVisibility(View.GONE);
		if(payMsg.getPayment().getBn_pay()==null)
			pay_type3.setVisibility(View.GONE);
	}

	/**
	 * Builds a key=value string joined by "&" in a fixed key order ending with sign. optString
	 * yields "" for a missing key, so {"app_id":"A","sign":"S"} gives
	 * "app_id=A&biz_content=&charset=&format=&method=&notify_url=&sign_type=&timestamp=&version=&sign=S".
	 */
	private String getAliSignData(JSONObject jsobj) {
		String signData = "";
		signData += "app_id=" + jsobj.optString("app_id");
		signData += "&biz_content=" + jsobj.optString("biz_content");
		signData += "&charset=" + jsobj.optString("charset");
		signData += "&format=" + jsobj.optString("format");
		signData += "&method=" + jsobj.optString("method");
		signData += "&notify_url=" + jsobj.optString("notify_url");
		signData += "&sign_type=" + jsobj.optString("sign_type");
		signData += "&timestamp=" + jsobj.optString("timestamp");
		signData += "&version=" + jsobj.optString("version");
		signData += "&sign=" + jsobj.optString("sign");
		return signData;
	}

	// ---------请求接口---------//
	private void apiZhiFubao() {

		DialogUtil.showDialog(context, "正在处理中……");
		RequestParams params = new ParamsBuilder(context)
				.setMethodType("payment").setMethod("ali_payment").build();
		params.put("uuid", payMsg.getOrder().getUuid());

		ResolveDataHelperLib helper = new ResolveDataHelperLib(context, null,
				params);
		helper.setOnResolveDataFinish(new onResolveDataFinish() {

			@Override
			public void resolveFinish(Object result) {
				// With a null result PayHelper is never called and only the dialog closes, so no
				// status is uploaded.
				if (result != null) {

					JSONObject jsobj = (JSONObject) result;
					payHelper.callZhifuBaoPay(getAliSignData(jsobj));
				}
				DialogUtil.dismissDialog();
			}

			@Override
			public void onFail(String errorCode) {
				DialogUtil.dismissDialog();
			}
		});
		helper.StartGetData();

	}

	/**
	 * Unlike the other options, this sends the recharge uuid, not the order uuid. On success it
	 * shows the success toast, posts ChangeState and opens MainActivity directly, with no
	 * PayHelper call or status upload. The parsed result is unused.
	 */
	private void apiWhiteNote() {
		DialogUtil.showDialog(context, "正在处理中……");
		ResolveDataHelperLib<WeiXinOrder> helper = new ResolveDataHelperLib<WeiXinOrder>(
				context, new WeiXinOrder(), new ParamsBuilder(context)
						.setMethodType("payment").setMethod("bn_payment")
						.build());
		helper.setOnResolveDataFinish(new onResolveDataFinish() {
			@Override
			public void resolveFinish(Object result) {
				DialogUtil.dismissDialog();
				DialogUtil.ShowToast(context, "充值成功！");
				EventBus.getDefault().post(new CardFragment.ChangeState());
				Intent intent = new Intent();
				intent.setClass(context, MainActivity.class);
				startActivity(intent);
			}

			@Override
			public void onFail(String errorCode) {
				DialogUtil.dismissDialog();
			}
		});
		helper.StartGetData(payMsg.getRecharge().getUuid());
	}
	/**
	 * The reply is parsed as a WeiXinOrder and passed to PayHelper, and the outcome comes back
	 * later through the onBack callback set in initPayHelper.
	 */
	private void apiWeixinPay() {
		DialogUtil.showDialog(context, "正在处理中……");
		ResolveDataHelperLib<WeiXinOrder> helper = new ResolveDataHelperLib<WeiXinOrder>(
				context, new WeiXinOrder(), new ParamsBuilder(context)
						.setMethodType("payment").setMethod("wx_payment")
						.build());
		helper.setOnResolveDataFinish(new onResolveDataFinish() {
			@Override
			public void resolveFinish(Object result) {
				DialogUtil.dismissDialog();
				WeiXinOrder weixinorder = (WeiXinOrder) result;
				payHelper.callWeiXinPay(weixinorder);
			}

			@Override
			public void onFail(String errorCode) {
				DialogUtil.dismissDialog();
			}
		});
		helper.StartGetData(payMsg.getOrder().getUuid());
	}
}
