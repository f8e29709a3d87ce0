/*
 * Lets the user choose one card mode from a server list and submit it. GetData loads the available
 * modes into the adapter behind a single-select TabView. Only then does getDataBind fetch the mode
 * already saved and preselect its tab. Choosing a tab stores the mode's id and value. Next posts
 * those to applybn/submit_mode, then sends OpenCardMsg(5) over EventBus and closes.
 */
package com.ixnevan.youyoucar.Activity.OpenCard;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixnevan.youyoucar.Adapter.CardModeAdapter;
import com.ixnevan.youyoucar.Business.OpenCardMsg;
import com.ixnevan.youyoucar.Data.CardMode;
import com.ixnevan.youyoucar.Helper.ParamsBuilder;
import com.ixnevan.youyoucar.Helper.ResolveDataHelperLib;
import com.ixnevan.youyoucar.R;
import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Helper.ResolveDataSingle;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.lzclib.View.ParentView;
import com.torveria.lzclib.View.TabView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CardModeActivity extends TitleBaseActivity {

    private TabView tabView;
    private Button next;
    /**
     * Written only by the adapter's onChoice. Next sends whatever these hold at click time.
     */
    private String currentId, currentMoney;
    private CardModeAdapter cardModeAdapter;
    private ParentView parentview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_mode);

        setTitleState();
        bindTitle(true, "优优白条", -1);

        initView();
        initListener();
        GetData();
    }

    /**
     * Must run after the adapter's list is set, because it matches the saved mode against that
     * list.
     */
    public void getDataBind(){
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, new CardMode(), new ParamsBuilder(context).setMethodType("applybn").setMethod("get_mode").build());
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object data) {
                CardMode savedMode = (CardMode) data;
                // Tab 0 is chosen first, so a tab stays selected when no mode matches. On the
                // first match, tab 0 is cleared and tab i is chosen. For example, a saved id equal
                // to item 2's id selects tab 2.
                tabView.setChoice(0, true);
                // The Normal state is shown only here, so the page stays in its prior state until
                // both requests succeed.
                parentview.setstaus(ParentView.Staus.Normal);
                for(int i=0;i<cardModeAdapter.getCardModeList().size();i++){
                    if(StringManagerUtil.equal(cardModeAdapter.getCardModeList().get(i).getMode_id(), savedMode.getMode_id())){

                        tabView.setChoice(0, false);
                        tabView.setChoice(i, true);
                        break;
                    }
                }
            }

            @Override
            public void onFail(String code) {
                parentview.setstaus(ParentView.Staus.Error);
            }
        });
        resolveDataHelperLib.StartGetData();
    }

    private void GetData() {
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, new CardMode(), new ParamsBuilder(context).setMethodType("bnmode").setMethod("list_available").build());
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object data) {
                List<CardMode> list=(List<CardMode>)data;
                // An empty list shows the Null state and skips getDataBind entirely.
                if(list.size()==0){
                    parentview.setstaus(ParentView.Staus.Null);
                }else{
                    cardModeAdapter.setCardModeList(list);
                    tabView.initData();

                    getDataBind();
                }
            }

            @Override
            public void onFail(String code) {
                parentview.setstaus(ParentView.Staus.Error);
            }
        });
        // Tells the helper to parse a list, which is why the result is cast to List<CardMode>.
        resolveDataHelperLib.setDateType(ResolveDataSingle.Date_Type_List);
        resolveDataHelperLib.StartGetData();
    }

    private void initListener() {

    }

    private void initView() {
        parentview = findViewById(R.id.parent_view);
        next = findViewById(R.id.next);
        tabView = findViewById(R.id.mode_list);

        parentview.setReFreshDataListener(new ParentView.ReFreshDataListener() {
            @Override
            public void refreshData() {
                parentview.setstaus(ParentView.Staus.Loading);
                GetData();
            }
        });


        cardModeAdapter = new CardModeAdapter(context);
        cardModeAdapter.setOnChoiceListener(new CardModeAdapter.onChoiceListener() {
            @Override
            public void onChoice(CardMode cardMode) {
                currentId=cardMode.getMode_id();
                currentMoney=cardMode.getMode_value();
            }
        });
        // The tab view is configured as single-select before the adapter is attached.
        tabView.setIsMultiSelect(false);
        tabView.setCanCancelAll(false);
        tabView.setAdjustMode(true);
        tabView.setAdapter(cardModeAdapter);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestParams requestParams=new ParamsBuilder(context).setMethod("submit_mode").setMethodType("applybn").build();
                // Sends the last chosen mode's id and value.
                requestParams.put("mode_id",currentId);
                requestParams.put("mode_value",currentMoney);

                ResolveDataHelperLib resolveDataHelperLib=new ResolveDataHelperLib(context,null,requestParams);
                resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
                    @Override
                    public void resolveFinish(Object o) {
                        // Posted before finish so that listeners learn this step completed.
                        EventBus.getDefault().post(new OpenCardMsg(5));
                        finish();
                    }

                    @Override
                    public void onFail(String s) {

                    }
                });
                resolveDataHelperLib.StartGetData();
            }
        });
    }
}
