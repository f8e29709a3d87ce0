/*
 * Oil-card top-up order screen built on ItemsOrderBaseActivity. onCreate binds the views, wires
 * the listeners and calls init(). onResume then refills the two card slots from the cached user
 * and selects one slot with a posted click. Each slot's click handler writes cardnumber, cardtype
 * and oilCardType, and createOrder reads these when next is pressed. createOrder posts to
 * getRequestUrl() behind a progress dialog and, on success, passes the returned PayMsg to next(),
 * which opens PayItemActivity.
 */
package com.ixnevan.youyoucar.Activity.Untils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnevan.youyoucar.Data.ApplicationData;
import com.ixnevan.youyoucar.Data.PayMsg;
import com.ixnevan.youyoucar.Helper.ParamsBuilder;
import com.ixnevan.youyoucar.Helper.ResolveDataHelperJavaLib;
import com.ixnevan.youyoucar.R;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Helper.ResolveDataSingle;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.DialogUtil;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.lzclib.View.ParentView;

/**
 * Oil-card top-up order screen. It has two card slots and one is selected at a time. The selected
 * slot sets both the card number sent with the order and oilCardType.
 */
public class PayOilCardItemsActivity extends ItemsOrderBaseActivity {

    private ImageView choicetag1;
    private ImageView choicetag2;
    private TextView oil_card1;
    private TextView oil_card2;
    private TextView cardmoney;
    private TextView cardusername;
    private TextView cardnumber;
    private TextView cardtype;
    private TextView user_bind_phone;
    private Button next;
    /**
     * Defaults to "1", the first slot. It is changed only by the two slot click handlers, and
     * createOrder reads it to pick ucard_type.
     */
    private String oilCardType = "1";
    private View card_type1;
    private View card_type2;
    private ParentView parentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_oil_items_card);


        setTitleState();

        // title_text gets a click listener below that opens EditOilCardActivity. changeCardState
        // also clicks it in code when neither card is set.
        bindTitle(true, "油卡充值", "修改油卡");

        // Must run before title_text listeners and initListener, because those dereference the
        // view fields that initView assigns.
        initView();

        title_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, EditOilCardActivity.class);
                startActivity(intent);
            }
        });


        initListener();

        init();
    }

    public void createOrder() {

        // The dialog is closed in both resolveFinish and onFail, so any path through the request
        // ends it.
        DialogUtil.showDialog(context, "正在创建订单！");

        RequestParams params = new ParamsBuilder(context).setPath(getRequestUrl()).build();


        // itemsId comes from the base class.
        params.put("charge_id", itemsId);
        params.put("phone", ApplicationData.getUser().getUser_phone());
        // The code sent is the opposite of oilCardType: "1" goes out as ucard_type "2", and "2" as
        // "1". Keep the two sides in step when changing either one.
        params.put("ucard_type", oilCardType.equals("1") ? "2" : "1");
        // The number is read from the displayed text, which holds whatever the last slot click
        // copied. If no slot has been clicked yet, it is the layout's initial text.
        params.put("ucard_number", cardnumber.getText().toString());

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
        // The response is resolved as a single bean into the PayMsg passed to the helper, and
        // resolveFinish casts it back to PayMsg.
        resolveDataHelperJavaLib.setDateType(ResolveDataSingle.Date_Type_Bean);

        resolveDataHelperJavaLib.StartGetData();
    }

    @Override
    protected String getRequestUrl() {
        return "/japi/mall/buy_direct_charge_ucard.json";
    }

    @Override
    protected ParentView getParentView() {
        return parentView;
    }

    @Override
    protected void next(PayMsg paymsg) {
        // Passes the item's getLeiji() value from itemsMsg on to the payment screen.
        PayItemActivity.startPay(context, paymsg, itemsMsg.getLeiji());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running on every resume means the slots reload after the user comes back from
        // EditOilCardActivity with changed cards.
        changeCardState();
    }

    private void changeCardState() {
        oil_card1.setText(ApplicationData.getUser().getUcard_sy());
        oil_card2.setText(ApplicationData.getUser().getUcard_sh());

        // CheckNull is applied to both card numbers of the cached user; only when both are empty
        // does the editor open.
        if (StringManagerUtil.CheckNull(ApplicationData.getUser().getUcard_sy()) && StringManagerUtil.CheckNull(ApplicationData.getUser().getUcard_sh())) {
            // no card bound yet: open the card editor
            title_text.post(new Runnable() {
                @Override
                public void run() {
                    title_text.performClick();
                }
            });
        } else {
            // The slot-2 click is queued before the slot-1 click, so when both cards exist, slot 1
            // ends up selected. Example: sy "A", sh "B" gives the slot-2 click then the slot-1
            // click, so cardnumber is "A" and oilCardType is "1". If only sh is set, slot 1 is
            // hidden and slot 2 stays selected.
            if (StringManagerUtil.CheckNull(ApplicationData.getUser().getUcard_sh())) {
                card_type2.setVisibility(View.GONE);
            } else {
                card_type2.setVisibility(View.VISIBLE);
                card_type2.post(new Runnable() {
                    @Override
                    public void run() {
                        card_type2.performClick();
                    }
                });
            }
            if (StringManagerUtil.CheckNull(ApplicationData.getUser().getUcard_sy())) {
                card_type1.setVisibility(View.GONE);
            } else {
                card_type1.setVisibility(View.VISIBLE);
                card_type1.post(new Runnable() {
                    @Override
                    public void run() {
                        card_type1.performClick();
                    }
                });
            }
        }

    }

    private void initListener() {
        // Slot 1: shows its tick, hides the other one, and copies oil_card1's text into
        // cardnumber.
        card_type1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choicetag2.setVisibility(View.INVISIBLE);
                choicetag1.setVisibility(View.VISIBLE);
                cardtype.setText("中国石油");
                cardnumber.setText(oil_card1.getText());
                oilCardType = "1";
            }
        });

        // Slot 2 mirrors slot 1, setting oilCardType to "2".
        card_type2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choicetag1.setVisibility(View.INVISIBLE);
                choicetag2.setVisibility(View.VISIBLE);
                cardtype.setText("中国石化");
                cardnumber.setText(oil_card2.getText());
                oilCardType = "2";
            }
        });

        // Name and phone are set once in onCreate, so unlike the card numbers they are not
        // refreshed on resume.
        cardusername.setText(ApplicationData.getUser().getTrue_name());

        user_bind_phone.setText(ApplicationData.getUser().getUser_phone());

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                createOrder();
            }
        });

    }

    /**
     * Only looks up views; no listeners or data are set here.
     */
    private void initView() {

        next = findViewById(R.id.next);
        cardmoney = findViewById(R.id.card_money);
        cardusername = findViewById(R.id.card_user_name);
        cardnumber = findViewById(R.id.card_number);
        cardtype = findViewById(R.id.card_type);
        choicetag2 = findViewById(R.id.choice_tag2);
        oil_card2 = findViewById(R.id.oil_card2);
        choicetag1 = findViewById(R.id.choice_tag1);
        oil_card1 = findViewById(R.id.oil_card1);
        user_bind_phone = findViewById(R.id.user_bind_phone);
        card_type1 = findViewById(R.id.card_type1);
        card_type2 = findViewById(R.id.card_type2);
        parentView = findViewById(R.id.parent_view);
    }
}
