/*
 * A purchase confirmation screen built on PayActivityBase. startPay passes the PayMsg and a
 * ready-made date_price string as intent extras. onCreate inflates the layout, binds those extras
 * and only then calls initPayHelper. Cancelling just closes the screen.
 */
package com.ixnevan.youyoucar.Activity.Untils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.ixnevan.youyoucar.Data.PayMsg;
import com.ixnevan.youyoucar.R;

public class PayItemActivity extends PayActivityBase {

	private TextView date_price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_items_confirm);
		cancelToastAuto = false;
		date_price = findViewById(R.id.date_price);
		setTitleState();
		bindTitle(true, "购买商品", -1);

		initData();
		initPayHelper();
	}

	private void initData() {
		// The PayMsg must be present in the intent, because init() and the order and charge
		// bindings below all dereference it.
		PayMsg payMsg = (PayMsg) getIntent().getSerializableExtra("payMsg");
		date_price.setText(getIntent().getStringExtra("date_price"));
		init(payMsg);
		payMsg.getOrder().BeanBindToView(getWindow().getDecorView(),
				R.id.class);
		payMsg.getCharge().BeanBindToView(getWindow().getDecorView(),
				R.id.class);

	}

	public static void startPay(Context context, PayMsg payMsg,
			String date_price) {
		Intent intent = new Intent(context, PayItemActivity.class);
		intent.putExtra("payMsg", payMsg);
		intent.putExtra("date_price", date_price);
		context.startActivity(intent);
	}

	/**
	 * The override means back and the left view close this screen without sending a cancel_order
	 * request.
	 */
	@Override
	protected void callCancelOrder() {
		finish();
	}

}
