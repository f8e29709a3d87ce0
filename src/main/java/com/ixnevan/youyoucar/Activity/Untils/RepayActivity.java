/*
 * Repayment screen. It binds the WhitPayData passed to start into the layout, sets up the pay
 * helper, and fetches a repayment PayMsg from the applybn/repayment method. ParentView shows the
 * result: Normal on success, after which the PayMsg goes to the base init, and Error on failure.
 * Its refresh listener sets Loading and repeats the fetch.
 */
package com.ixnevan.youyoucar.Activity.Untils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnevan.youyoucar.Data.PayMsg;
import com.ixnevan.youyoucar.Data.WhitPayData;
import com.ixnevan.youyoucar.Helper.ParamsBuilder;
import com.ixnevan.youyoucar.Helper.ResolveDataHelperLib;
import com.ixnevan.youyoucar.R;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.View.ParentView;

public class RepayActivity extends PayActivityBase {

    private WhitPayData whitPayData;
    private ParentView parentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repay);

        // A PayActivityBase flag, set to false here before the rest of the setup.
        cancelToastAuto = false;

        setTitleState();

        bindTitle(true, "还款", -1);

        // Must follow setContentView, because the bean is bound into the decor view's children.
        initData();

        // parentView must be assigned before GetData, since both fetch callbacks dereference it.
        initView();

        initPayHelper();

        GetData();
    }

    private void GetData() {
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, new PayMsg(),
                new ParamsBuilder(context).setMethodType("applybn").setMethod("repayment").build());
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object obj) {
                parentView.setstaus(ParentView.Staus.Normal);
                PayMsg paymsg = (PayMsg) obj;
                // init(paymsg) runs only after a successful fetch; after a failure the user
                // retries through the ParentView refresh.
                init(paymsg);
            }

            @Override
            public void onFail(String msg) {
                parentView.setstaus(ParentView.Staus.Error);
            }
        });
        resolveDataHelperLib.StartGetData();
    }

    private void initData() {
        // The "bean" extra is the one set by start. Without it whitPayData is null and the next
        // line throws.
        whitPayData = (WhitPayData) getIntent().getSerializableExtra("bean");

        // Values are bound to views by matching against the generated R.id class.
        whitPayData.BeanBindToView(getWindow().getDecorView(), R.id.class);
    }

    private void initView() {
        parentView = findViewById(R.id.parent_view);
        parentView.setReFreshDataListener(new ParentView.ReFreshDataListener() {
            @Override
            public void refreshData() {
                // Shows the loading state before the repeat fetch; one of the callbacks then
                // replaces it.
                parentView.setstaus(ParentView.Staus.Loading);
                GetData();
            }
        });
    }

    /**
     * Entry point for this screen.
     */
    public static void start(Context context, WhitPayData whitPayData) {
        Intent intent = new Intent();
        intent.setClass(context, RepayActivity.class);
        intent.putExtra("bean", whitPayData);
        context.startActivity(intent);
    }
}
