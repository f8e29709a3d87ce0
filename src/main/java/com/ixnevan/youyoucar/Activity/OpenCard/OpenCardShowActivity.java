/*
 * Fetches the saved data for all six application steps and binds each result into this screen's
 * views, then lets the user accept the agreement and go on to signing. GetData fires six requests
 * through getDataAndBind at once, and the shared succeedCount shows the content only when all six
 * have succeeded. Any failure shows the error state, and refreshing starts a whole new round. The
 * next button is enabled and disabled with the agreement checkbox and opens SignActivity.
 */
package com.ixnevan.youyoucar.Activity.OpenCard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ixnevan.youyoucar.Data.AgentData;
import com.ixnevan.youyoucar.Data.BankCard;
import com.ixnevan.youyoucar.Data.CardMode;
import com.ixnevan.youyoucar.Data.DriverCard;
import com.ixnevan.youyoucar.Data.IdCard;
import com.ixnevan.youyoucar.Data.UserBaseMsg;
import com.ixnevan.youyoucar.Helper.ParamsBuilder;
import com.ixnevan.youyoucar.Helper.ResolveDataHelperLib;
import com.ixnevan.youyoucar.R;
import com.ixnevan.youyoucar.Untils.UUPauUntil;
import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.lzclib.Activity.WebActivity;
import com.torveria.lzclib.Data.Bean;
import com.torveria.lzclib.Fragment.WebFragment;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.View.ParentView;

public class OpenCardShowActivity extends TitleBaseActivity {
    private View xieyi;
    private ParentView parent_view;
    private View next;
    /**
     * Successful replies in the current round, changed only by the callbacks on the main thread.
     */
    private int succeedCount = 0;
    private CheckBox checkbox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_card_show);
        setTitleState();
        bindTitle(true, "优优白条", -1);
        initView();
        GetData();
    }

    private void GetData() {
        // Reset so that a refresh after an error counts the new round from zero.
        succeedCount = 0;
        AgentData agentData = new AgentData();
        IdCard idCard = new IdCard();
        DriverCard driverCard = new DriverCard();
        BankCard bankCard = new BankCard();
        UserBaseMsg userBaseMsg = new UserBaseMsg();
        CardMode cardMode = new CardMode();
        // Each bean is new, so earlier results are never merged; the replies may come back in any
        // order.
        getDataAndBind("get_agent", agentData);
        getDataAndBind("get_real", idCard);
        getDataAndBind("get_driver", driverCard);
        getDataAndBind("get_bank_card", bankCard);
        getDataAndBind("get_baseinfo", userBaseMsg);
        getDataAndBind("get_mode", cardMode);
    }

    /**
     * Sends method met with type "applybn", parses the reply into bean, and on success the bean
     * writes its fields into views of the whole window, looked up through the R.id class.
     */
    public void getDataAndBind(String met, Bean bean) {
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, bean, new ParamsBuilder(context).setMethodType("applybn").setMethod(met).build());
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object data) {
                bean.BeanBindToView(getWindow().getDecorView(), R.id.class);
                succeedCount++;
                // 6 must match the number of getDataAndBind calls in GetData. If one request
                // fails, the other five bring the count to only 5, so the error state stays until
                // a refresh.
                if (succeedCount == 6) {
                    parent_view.setstaus(ParentView.Staus.Normal);
                }

            }

            @Override
            public void onFail(String code) {
                parent_view.setstaus(ParentView.Staus.Error);
            }
        });
        resolveDataHelperLib.StartGetData();
    }

    private void initView() {
        parent_view = findViewById(R.id.parent_view);
        parent_view.setReFreshDataListener(new ParentView.ReFreshDataListener() {
            @Override
            public void refreshData() {
                // Shows loading before the six requests are sent again.
                parent_view.setstaus(ParentView.Staus.Loading);
                GetData();
            }
        });
        next = findViewById(R.id.next);
        xieyi = findViewById(R.id.xieyi);
        xieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.showWeb(context, new WebFragment.Data(UUPauUntil.formatBaseUrl("/phonecenter/sys/xieyi.html")), "用户协议");
            }
        });
        checkbox = findViewById(R.id.checkbox);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Next follows the checkbox, so signing can start only while the agreement is
                // ticked.
                next.setEnabled(isChecked);
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context, SignActivity.class);
                startActivity(intent);
            }
        });
    }


}
