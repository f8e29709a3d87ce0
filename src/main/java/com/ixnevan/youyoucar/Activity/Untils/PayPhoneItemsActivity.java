/*
 * Phone top-up order screen for a mall charge item, built on ItemsOrderBaseActivity. initView
 * prefills the number and wires next to createOrder, which rejects an empty number. Otherwise
 * createOrder posts charge_id and phone to getRequestUrl() and passes the resolved PayMsg to
 * next(), which opens PayItemActivity.
 */
package com.ixnevan.youyoucar.Activity.Untils;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.ixnevan.youyoucar.Data.ApplicationData;
import com.ixnevan.youyoucar.Data.PayMsg;
import com.ixnevan.youyoucar.Helper.ParamsBuilder;
import com.ixnevan.youyoucar.Helper.ResolveDataHelperJavaLib;
import com.ixnevan.youyoucar.R;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Helper.ResolveDataSingle;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.DialogUtil;
import com.torveria.lzclib.Untils.STR;
import com.torveria.lzclib.View.ParentView;

public class PayPhoneItemsActivity extends ItemsOrderBaseActivity {

    private Button next;
    private EditText phonenumber;

    private ParentView parentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_item_phone);

        setTitleState();

        bindTitle(true, "手机充值", -1);

        initView();

        // Runs after initView, which assigns parentView, the view that getParentView returns.
        init();

    }

    @Override
    protected String getRequestUrl() {
        return "/japi/mall/buy_direct_charge_phone.json";
    }

    @Override
    protected ParentView getParentView() {
        return parentView;
    }

    @Override
    protected void next(PayMsg paymsg) {
        // Same hand-off as the oil-card screen: the PayMsg plus itemsMsg's getLeiji() value.
        PayItemActivity.startPay(context, paymsg,itemsMsg.getLeiji());
    }

    private void initView() {
        next = findViewById(R.id.next);
        phonenumber = findViewById(R.id.phone_number);

        // Prefilled with the user's phone but editable.
        phonenumber.setText(ApplicationData.getUser().getUser_phone());

        next.setOnClickListener((v) -> {

            createOrder();
        });

        parentView = findViewById(R.id.parent_view);
    }

    public void createOrder() {

        // Only emptiness is checked here; no format check is made before sending.
        if (STR.CheckNull(phonenumber.getText().toString())) {
            DialogUtil.ShowToast(context, "手机号不能为空！");
        } else {
            DialogUtil.showDialog(context, "正在创建订单！");

            RequestParams params = new ParamsBuilder(context).setPath(getRequestUrl()).build();

            params.put("charge_id", itemsId);
            // The number comes from the edit text, so an edited number is used instead of the
            // account phone.
            params.put("phone", phonenumber.getText().toString());

            ResolveDataHelperJavaLib resolveDataHelperJavaLib = new ResolveDataHelperJavaLib(context, new PayMsg(), params);
            resolveDataHelperJavaLib.setOnResolveDataFinish(new onResolveDataFinish() {
                @Override
                public void resolveFinish(Object obj) {
                    DialogUtil.dismissDialog();

                    PayMsg paymsg = (PayMsg) obj;

                    next(paymsg);
                }

                @Override
                public void onFail(String msg) {
                    DialogUtil.dismissDialog();
                }
            });
            // The response is resolved as a single bean into the PayMsg given to the helper.
            resolveDataHelperJavaLib.setDateType(ResolveDataSingle.Date_Type_Bean);
            resolveDataHelperJavaLib.StartGetData();
        }

    }
}
