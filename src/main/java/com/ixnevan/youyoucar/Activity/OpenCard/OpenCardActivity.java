/*
 * Shows the six steps of the credit application as a list, each with a status string taken from
 * one server reply, and opens the screen for a step when it is tapped. GetData asks for the
 * "status" method into a PayState, stores it in ApplicationData, and intResData turns it into the
 * adapter's list, where index 0 to 5 always stands for the same step. OpenCardMsg events from the
 * step screens mark a single row as "1" without asking the server again. The next button is
 * enabled when bt_status is "1" or when no row is "0" or "3". The activity registers for events in
 * initView and unregisters in onDestroy.
 */
package com.ixnevan.youyoucar.Activity.OpenCard;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.ixnevan.youyoucar.Adapter.OpenCardListAdapter;
import com.ixnevan.youyoucar.Business.OpenCardMsg;
import com.ixnevan.youyoucar.Data.ApplicationData;
import com.ixnevan.youyoucar.Data.PayState;
import com.ixnevan.youyoucar.Fragment.CardFragment;
import com.ixnevan.youyoucar.Helper.ParamsBuilder;
import com.ixnevan.youyoucar.Helper.ResolveDataHelperLib;
import com.ixnevan.youyoucar.R;
import com.ixnevan.youyoucar.Untils.UUPauUntil;
import com.ixnevan.youyoucar.ViewData.OpenCardListData;
import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.lzclib.Adapter.RecycleViewHeadAdapter;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.DialogUtil;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.lzclib.View.ParentView;
import com.torveria.lzclib.View.RecycleView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OpenCardActivity extends TitleBaseActivity {
    /**
     * The adapter's list is the only copy of the step statuses; the click handler, GetData and
     * onMessageEvent all read or change it by index.
     */
    private OpenCardListAdapter adapter;
    private RecycleView recycleView;
    private ParentView parentView;
    private View next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_card);
        setTitleState();
        bindTitle(true, "开通白条", -1);
        initView();
        GetData();
    }

    private void initView() {
        recycleView = findViewById(R.id.recycle_view);
        adapter = new OpenCardListAdapter(this);
        recycleView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        parentView = findViewById(R.id.parent_view);
        parentView.setReFreshDataListener(new ParentView.ReFreshDataListener() {
            @Override
            public void refreshData() {
                GetData();
            }
        });
        recycleView.setAdapter(adapter);
        // Registering here lets onMessageEvent receive results while step screens are open;
        // onDestroy must unregister to match.
        EventBus.getDefault().register(this);
        recycleView.setItemClickListener(new RecycleViewHeadAdapter.onItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Steps after the first two are locked until row 1 is no longer "0". For example,
                // tapping position 3 while row 1 is "0" shows a toast and returns before any
                // screen opens.
                if (position != 0 && position != 1 && adapter.getList().get(1).getStateStr().equals("0")) {
                    DialogUtil.ShowToast(context, "你必须先完成实名认证！");
                    return;
                }
                // Only rows whose status is "0" or "1" open a screen; any other status shows the
                // text from UUPauUntil.StateToStr followed by a refusal to edit.
                if (adapter.getList().get(position).getStateStr().equals("0") || adapter.getList().get(position).getStateStr().equals("1")) {
                    switch (position) {
                        case 0:
                            startActivity(new Intent(context, UpMsgVisitCodeActivity.class));
                            break;
                        case 1:
                            // Row 1 opens the create screen while its status is "0" and the
                            // display screen when it is "1".
                            startActivity(new Intent(context, adapter.getList().get(position).getStateStr().equals("0") ? IdCardCreate1Activity.class : IdCardShowActivity.class));
                            break;
                        case 2:
                            startActivity(new Intent(context, DriverCardActivity.class));
                            break;
                        case 3:
                            startActivity(new Intent(context, BankCardActivity.class));
                            break;
                        case 4:
                            startActivity(new Intent(context, UserBaseActivity.class));
                            break;
                        case 5:
                            startActivity(new Intent(context, CardModeActivity.class));
                            break;
                    }
                } else {
                    DialogUtil.ShowToast(context, UUPauUntil.StateToStr(adapter.getList().get(position).getStateStr()) + "不允许修改！");
                }
            }

            @Override
            public void onHeadClick(View view, int position) {

            }

            @Override
            public void onFootClick(View view, int position) {

            }
        });
        next = findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, OpenCardShowActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Runs at creation and again from the ParentView refresh listener; each call builds a fresh
     * list, so local changes made by events are replaced by the server's values.
     */
    private void GetData() {
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, new PayState(), new ParamsBuilder(context).setMethod("status").setMethodType("applybn").build());
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object data) {
                PayState payState = (PayState) data;
                ApplicationData.setPayState(payState);
                // bt_status decides the button first; the loop below can only enable it, never
                // disable it.
                next.setEnabled(StringManagerUtil.equal("1", payState.getBt_status()));
                parentView.setstaus(ParentView.Staus.Normal);
                adapter.setList(intResData(payState));
                adapter.notifyDataSetChanged();
                // Returns on the first row that is "0" or "3", leaving the state set above. For
                // example, statuses 1,1,2,1,1,1 reach the line after the loop and enable the
                // button.
                for (OpenCardListData listData : adapter.getList()) {
                    if (StringManagerUtil.equal(listData.getStateStr(), "0") || StringManagerUtil.equal(listData.getStateStr(), "3")) {
                        return;
                    }
                }
                next.setEnabled(true);
            }

            @Override
            public void onFail(String code) {
                // Any failure switches the view to its error state, from which the refresh
                // listener calls GetData again.
                parentView.setstaus(ParentView.Staus.Error);
            }
        });
        resolveDataHelperLib.StartGetData();
    }

    public static void startOpenCard(Context context) {
        Intent intent = new Intent(context, OpenCardActivity.class);
        context.startActivity(intent);
    }

    /**
     * Pairs names from open_car_list with icons from open_car_res_list by index, and attaches the
     * matching PayState field for indexes 0 to 5; names past index 5 add no row. The icon array
     * must be at least as long as the name array.
     */
    private List<OpenCardListData> intResData(PayState payState) {
        List<OpenCardListData> openCardList = new ArrayList<>();
        TypedArray typedArray = getResources().obtainTypedArray(R.array.open_car_res_list);
        int[] ress = new int[typedArray.length()];
        for (int i = 0; i < typedArray.length(); i++) {
            ress[i] = typedArray.getResourceId(i, 0);
        }
        // The TypedArray is recycled only after every id has been copied into ress.
        typedArray.recycle();
        String[] names = getResources().getStringArray(R.array.open_car_list);
        for (int i = 0; i < names.length; i++) {
            if (i == 0) {
                openCardList.add(new OpenCardListData(names[i], ress[i], payState.getAgent_status()));
            } else if (i == 1) {
                openCardList.add(new OpenCardListData(names[i], ress[i], payState.getId_status()));
            } else if (i == 2) {
                openCardList.add(new OpenCardListData(names[i], ress[i], payState.getDriver_status()));
            } else if (i == 3) {
                openCardList.add(new OpenCardListData(names[i], ress[i], payState.getBank_card_status()));
            } else if (i == 4) {
                openCardList.add(new OpenCardListData(names[i], ress[i], payState.getBase_status()));
            } else if (i == 5) {
                openCardList.add(new OpenCardListData(names[i], ress[i], payState.getMode_status()));
            }
        }
        return openCardList;
    }

    /**
     * Runs on the main thread because it changes views. The event's position must be a valid index
     * into the current list, and the row is set to "1" before CardFragment is told to refresh and
     * the button check is run again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OpenCardMsg openCardMsg) {
        adapter.getList().get(openCardMsg.getPosition()).setStateStr("1");
        adapter.notifyItemChanged(openCardMsg.getPosition());
        EventBus.getDefault().post(new CardFragment.ChangeState());
        for (OpenCardListData listData : adapter.getList()) {
            if (StringManagerUtil.equal(listData.getStateStr(), "0") || StringManagerUtil.equal(listData.getStateStr(), "3")) {
                return;
            }
        }
        next.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
