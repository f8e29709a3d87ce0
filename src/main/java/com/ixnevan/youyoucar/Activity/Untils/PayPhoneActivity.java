/*
 * Phone top-up screen that creates a recharge transaction. The number field is prefilled with the
 * user's phone, and a single-select TabView offers fixed amounts. The adapter's choice listener
 * stores the chosen amount in choiceMoney. On next, calcPayOrder checks the number, sends phone
 * and price to the phone_recharge method, and opens PayPhoneConfirmActivity with the returned
 * PayMsg.
 */
package com.ixnevan.youyoucar.Activity.Untils;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixnevan.youyoucar.Adapter.CardModeAdapter;
import com.ixnevan.youyoucar.Data.ApplicationData;
import com.ixnevan.youyoucar.Data.CardMode;
import com.ixnevan.youyoucar.Data.PayMsg;
import com.ixnevan.youyoucar.Helper.ParamsBuilder;
import com.ixnevan.youyoucar.Helper.ResolveDataHelperLib;
import com.ixnevan.youyoucar.R;
import com.ixnevan.youyoucar.Untils.PhoneUntil;
import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.DialogUtil;
import com.torveria.lzclib.View.TabView;

import java.util.ArrayList;
import java.util.List;

public class PayPhoneActivity extends TitleBaseActivity {

    private TabView tabView;
    private CardModeAdapter cardModeAdapter;
    private Button next;
    private EditText phonenumber;
    /**
     * Amount string of the last chosen CardMode, for example "50". It stays null until the
     * adapter's onChoice runs, and it is sent unchanged as the price.
     */
    private String choiceMoney;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_phone);

        setTitleState();

        bindTitle(true, "手机充值", -1);

        initView();

        initTabView();

    }


    private void initView() {
        next = findViewById(R.id.next);
        tabView = findViewById(R.id.mode_list);
        phonenumber = findViewById(R.id.phone_number);

        // Prefilled with the logged-in user's phone but editable, so another number can be topped
        // up.
        phonenumber.setText(ApplicationData.getUser().getUser_phone());

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calcPayOrder();

            }
        });
    }

    private void calcPayOrder() {
        String phone = phonenumber.getText().toString();
        // If the number fails the format check, a toast tells so, and no request is sent.
        if (!PhoneUntil.VerifyPhone(phone)) {
            DialogUtil.ShowToast(context, "手机号格式不正确!");
        } else {
            DialogUtil.showDialog(context, "正在创建交易……");


            // The request is built from a method and methodType rather than a path, and goes
            // through ResolveDataHelperLib.
            RequestParams params = new ParamsBuilder(context).setMethod("phone_recharge").setMethodType("recharge").build();


            params.put("phone", phone);
            params.put("price", choiceMoney);


            ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, new PayMsg(), params);
            resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
                @Override
                public void resolveFinish(Object obj) {
                    DialogUtil.dismissDialog();

                    PayMsg paymsg = (PayMsg) obj;

                    // On success the PayMsg goes straight to the confirm screen; this activity
                    // stays on the back stack.
                    PayPhoneConfirmActivity.startPay(context, paymsg);
                }

                @Override
                public void onFail(String msg) {
                    // On failure only the dialog is closed and the user stays on this screen.
                    DialogUtil.dismissDialog();
                }
            });
            resolveDataHelperLib.StartGetData();
        }
    }

    private void initTabView() {
        // The choices are a fixed list of nine amounts from 10 to 2000.
        List<CardMode> cardModes = new ArrayList<>();
        cardModes.add(new CardMode("10"));
        cardModes.add(new CardMode("20"));
        cardModes.add(new CardMode("30"));
        cardModes.add(new CardMode("50"));
        cardModes.add(new CardMode("100"));
        cardModes.add(new CardMode("300"));
        cardModes.add(new CardMode("500"));
        cardModes.add(new CardMode("1000"));
        cardModes.add(new CardMode("2000"));

        cardModeAdapter = new CardModeAdapter(context);
        cardModeAdapter.setCardModeList(cardModes);
        cardModeAdapter.setOnChoiceListener(new CardModeAdapter.onChoiceListener() {
            @Override
            public void onChoice(CardMode cardMode) {
                choiceMoney = cardMode.getMode_value();
            }
        });

        // Single select with no deselect-all, so one amount stays chosen. With four per line, the
        // nine amounts lay out as rows of 4, 4 and 1.
        tabView.setIsMultiSelect(false);
        tabView.setCanCancelAll(false);
        tabView.setAdjustMode(true);
        tabView.setAdjustLineCount(4);
        tabView.setAdapter(cardModeAdapter);
        tabView.initData();
        // Marks the first amount, "10", as chosen once the tabs are built.
        tabView.setChoice(0, true);
    }

}
