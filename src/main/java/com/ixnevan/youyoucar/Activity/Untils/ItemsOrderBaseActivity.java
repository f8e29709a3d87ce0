/*
 * Base screen for ordering a charge item: it reads the item id from the launching intent, fetches
 * that item's details from the server and binds them onto the layout. Subclasses supply the status
 * view and call init once their views exist; init installs a retry path and starts the first
 * fetch. The fetched ItemsMsg is kept in itemsMsg for subclasses, while next and getRequestUrl are
 * left for them to implement.
 */
package com.ixnevan.youyoucar.Activity.Untils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ixnevan.youyoucar.Data.ItemsMsg;
import com.ixnevan.youyoucar.Data.PayMsg;
import com.ixnevan.youyoucar.Helper.ParamsBuilder;
import com.ixnevan.youyoucar.Helper.ResolveDataHelperJavaLib;
import com.ixnevan.youyoucar.R;
import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Helper.ResolveDataSingle;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.View.ParentView;

public abstract class ItemsOrderBaseActivity extends TitleBaseActivity {

    /**
     * Set in onCreate from the "itemsId" extra, as put there by order; null if the screen was
     * started some other way.
     */
    protected String itemsId;
    protected ItemsMsg itemsMsg;
    /**
     * 进行下一步
     */
    protected abstract void next(PayMsg payMsg);

    protected abstract ParentView getParentView();

    protected abstract String getRequestUrl();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        itemsId=getIntent().getStringExtra("itemsId");
    }

    /**
     * Must run after the subclass has set its content view, because getParentView and the binding
     * in GetData both need the views.
     */
    public void init(){
        // A refresh from the status view switches to Loading and fetches again, which is how an
        // Error state gets retried.
        getParentView().setReFreshDataListener(() -> {
            getParentView().setstaus(ParentView.Staus.Loading);
            GetData();
        });
        GetData();
    }

    /**
     * activityClass should be a subclass of this activity, so that its onCreate reads the extra.
     */
    public static void order(Context context, String itemsId, Class activityClass){
        Intent intent=new Intent(context,activityClass);
        intent.putExtra("itemsId",itemsId);
        context.startActivity(intent);
    }

    /**
    * 获取当前充值项目数据
    * */
    public void GetData(){
        RequestParams requestParams=new ParamsBuilder(context)
                .setPath("/japi/appp/direct_charge_info.json")
                .build();
        requestParams.put("charge_id",itemsId);
        // The response is parsed into a fresh ItemsMsg as a single bean, per the data type set
        // below.
        ResolveDataHelperJavaLib resolveDataHelperJavaLib=new ResolveDataHelperJavaLib(context,new ItemsMsg(), requestParams);
        resolveDataHelperJavaLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object o) {
                getParentView().setstaus(ParentView.Staus.Normal);
                itemsMsg=(ItemsMsg)o;
                // Copies the bean's values onto views across the whole window, looked up with the
                // ids in R.id.
                itemsMsg.BeanBindToView(getWindow().getDecorView(),R.id.class);

            }

            @Override
            public void onFail(String s) {
                // itemsMsg keeps its previous value, which is null before any successful fetch.
                getParentView().setstaus(ParentView.Staus.Error);
            }
        });
        resolveDataHelperJavaLib.setDateType(ResolveDataSingle.Date_Type_Bean);
        resolveDataHelperJavaLib.StartGetData();
    }
}
