/*
 * Shows the review progress of a card application and offers a re-apply action. GetData loads
 * applybn/status into a PayState. It enables Next only when applybn_status equals "3" and lists
 * audit_status in a vertical recycler. Next calls applybn/re_apply. On success it reopens
 * OpenCardActivity, posts CardFragment.ChangeState over EventBus and closes.
 */
package com.ixnevan.youyoucar.Activity.OpenCard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;

import com.ixnevan.youyoucar.Adapter.PayProgressAdapter;
import com.ixnevan.youyoucar.Data.PayState;
import com.ixnevan.youyoucar.Fragment.CardFragment;
import com.ixnevan.youyoucar.Helper.ParamsBuilder;
import com.ixnevan.youyoucar.Helper.ResolveDataHelperLib;
import com.ixnevan.youyoucar.R;
import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.DialogUtil;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.lzclib.View.ParentView;
import com.torveria.lzclib.View.RecycleView;

import org.greenrobot.eventbus.EventBus;

public class CardStateReviewActivity extends TitleBaseActivity {


    private RecycleView recycleView;
    private Button next;
    private PayProgressAdapter payProgressAdapter;

    private ParentView parentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_state_review);

        setTitleState();
        bindTitle(true, "审核进度", -1);

        initView();
        GetData();
    }

    private void initView() {
        parentView = findViewById(R.id.parent_view);
        next = findViewById(R.id.next);
        recycleView = findViewById(R.id.recycle_view);
        payProgressAdapter = new PayProgressAdapter(context);

        // Stacks progress entries vertically in a single list.
        recycleView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recycleView.setAdapter(payProgressAdapter);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callRestart();
            }
        });

        parentView.setReFreshDataListener(new ParentView.ReFreshDataListener() {
            @Override
            public void refreshData() {
                parentView.setstaus(ParentView.Staus.Loading);
                GetData();
            }
        });

    }

    private void callRestart(){
        DialogUtil.showDialog(context,"正在处理中……");

        // Sends applybn/re_apply with no extra parameters, under a blocking dialog that is
        // dismissed on both outcomes.
        ResolveDataHelperLib resolveDataHelperLib=new ResolveDataHelperLib(context,null,new ParamsBuilder(context).setMethodType("applybn").setMethod("re_apply").build());
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object o) {
                DialogUtil.dismissDialog();
                // The open-card flow is started and the fragment told to change state before this
                // screen finishes.
                OpenCardActivity.startOpenCard(context);
                EventBus.getDefault().post(new CardFragment.ChangeState());
                finish();
            }

            @Override
            public void onFail(String s) {
                DialogUtil.dismissDialog();
            }
        });
        resolveDataHelperLib.StartGetData();
    }

    private void GetData() {
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, new PayState(), new ParamsBuilder(context).setMethod("status").setMethodType("applybn").build());
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object data) {
                PayState payState = (PayState) data;
                // Any status other than "3" leaves the button disabled. The state is set on every
                // successful load, including refreshes.
                next.setEnabled(StringManagerUtil.equal(payState.getApplybn_status(),"3"));

                parentView.setstaus(ParentView.Staus.Normal);
                // The adapter is replaced with the server's audit list on each load and then
                // redrawn.
                payProgressAdapter.setList(payState.getAudit_status());
                payProgressAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(String code) {
                // A failed load shows the Error view. Its refresh listener sets Loading and calls
                // GetData again.
                parentView.setstaus(ParentView.Staus.Error);
            }
        });

        resolveDataHelperLib.StartGetData();
    }



    /**
     * Static launcher from any FragmentActivity. It passes no extras, because the screen loads
     * everything itself.
     */
    public static void start(FragmentActivity activity){
        Intent intent=new Intent();
        intent.setClass(activity,CardStateReviewActivity.class);
        activity.startActivity(intent);
    }
}
