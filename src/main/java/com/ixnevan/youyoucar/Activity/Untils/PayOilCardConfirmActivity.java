/*
 * The oil card recharge confirmation screen, reached from PayOilCardActivity.startPay with a
 * PayOilConfirmMsg and the server's PayMsg. initData calls init(payMsg), replaces the amount with
 * the server's recharge price and binds the message to views. It keeps the base cancel behaviour,
 * so back sends cancel_order.
 */
package com.ixnevan.youyoucar.Activity.Untils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnevan.youyoucar.Data.PayMsg;
import com.ixnevan.youyoucar.Data.PayOilConfirmMsg;
import com.ixnevan.youyoucar.R;

public class PayOilCardConfirmActivity extends PayActivityBase {

	private PayOilConfirmMsg payOilConfirmMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_oil_card_confirm);
		cancelToastAuto = false;
		setTitleState();
		bindTitle(true, "油卡充值", -1);
		initData();
		initPayHelper();
	}

	private void initData() {
		payOilConfirmMsg = (PayOilConfirmMsg) getIntent()
				.getSerializableExtra("payOilConfirmMsg");
		PayMsg payMsg = (PayMsg) getIntent().getSerializableExtra("payMsg");
		init(payMsg);
		// The displayed amount comes from the server's recharge price, not the form's text; a
		// price of 200 is shown as "￥200元".
		payOilConfirmMsg.setCard_money("￥" + payMsg.getRecharge().getPrice()
				+ "元");
		payOilConfirmMsg.BeanBindToView(getWindow().getDecorView(), R.id.class);
	}

	public static void startPay(Context context,
			PayOilConfirmMsg payOilConfirmMsg, PayMsg payMsg) {
		Intent intent = new Intent(context, PayOilCardConfirmActivity.class);
		intent.putExtra("payOilConfirmMsg", payOilConfirmMsg);
		intent.putExtra("payMsg", payMsg);
		context.startActivity(intent);

	}

}
