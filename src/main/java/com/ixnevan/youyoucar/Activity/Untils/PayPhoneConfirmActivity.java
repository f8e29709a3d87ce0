/*
 * Confirm screen for a phone recharge. It reads the PayMsg passed by startPay, hands it to the
 * PayActivityBase setup, shows the price, phone and order id from it, and then prepares the pay
 * helper.
 */
package com.ixnevan.youyoucar.Activity.Untils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.ixnevan.youyoucar.Data.PayMsg;
import com.ixnevan.youyoucar.R;

public class PayPhoneConfirmActivity extends PayActivityBase {

    private TextView price;
    private TextView phone_number;
    private TextView uuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_phone_confirm);


        setTitleState();

        bindTitle(true, "手机充值", -1);


        // The key "payMsg" must match the one used in startPay.
        PayMsg payMsg = (PayMsg) getIntent().getSerializableExtra("payMsg");

        // The base-class init gets the PayMsg before the views are filled and before initPayHelper
        // runs.
        init(payMsg);


        initView(payMsg);

        initPayHelper();
    }

    private void initView(PayMsg payMsg) {
        price = findViewById(R.id.price);
        phone_number = findViewById(R.id.phone_number);
        uuid = findViewById(R.id.uuid);

        // The price is wrapped in currency text: a price of "50" shows as "￥50元".
        price.setText("￥"+payMsg.getRecharge().getPrice()+"元");
        phone_number.setText(payMsg.getRecharge().getPhone());
        uuid.setText(payMsg.getOrder().getUuid());
    }

    /**
     * The only way shown to open this screen; the PayMsg travels as a Serializable extra.
     */
    public static void startPay(Context context, PayMsg paymsg) {
        Intent intent = new Intent(context, PayPhoneConfirmActivity.class);
        intent.putExtra("payMsg", paymsg);
        context.startActivity(intent);

    }

}
