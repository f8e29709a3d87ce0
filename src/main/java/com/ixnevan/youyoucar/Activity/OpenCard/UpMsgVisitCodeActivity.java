/*
 * Lets a user look up an agent by invitation code and submit that agent as one step of opening the
 * credit service. On creation it fetches any agent already on record and, if one with an id comes
 * back, shows it in the msg panel. The confirm button looks an agent up by the typed code, and the
 * next button submits the id of the current agentData. Both lookups write the shared agentData
 * field that the submit step reads, and a successful submit posts OpenCardMsg(0) to EventBus
 * before the screen closes.
 */
package com.ixnevan.youyoucar.Activity.OpenCard;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevan.youyoucar.Business.OpenCardMsg;
import com.ixnevan.youyoucar.Data.AgentData;
import com.ixnevan.youyoucar.Helper.ParamsBuilder;
import com.ixnevan.youyoucar.Helper.ResolveDataHelperLib;
import com.ixnevan.youyoucar.R;
import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.DialogUtil;
import com.torveria.lzclib.Untils.FunUntil;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.lzclib.View.ParentView;

import org.greenrobot.eventbus.EventBus;

public class UpMsgVisitCodeActivity extends TitleBaseActivity {

    private LinearLayout msg;
    private Button next;
    private TextView confirm;
    private EditText editText;
    private ParentView parentView;
    /**
     * Last agent loaded, either by the startup fetch or by a code lookup; its id is what the next
     * button submits.
     */
    private AgentData agentData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_up_msg_visit_code);
        setTitleState();
        bindTitle(true,"开通白条",-1);
        // Views are found before listeners and the fetch are set up, because both use these fields
        // and the fetch callback changes parentView's status.
        initView();
        initListener();
        GetData();

    }

    /**
     * Requests method type applybn, method get_agent. Success always switches the page to Normal,
     * but the panel is shown only when the returned agent has a non-null id, so an empty record
     * leaves it hidden. Failure puts the page in its Error state.
     */
    private void GetData() {
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, new AgentData(), new ParamsBuilder(context).setMethodType("applybn").
                setMethod("get_agent")
                .build());
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object data) {
                parentView.setstaus(ParentView.Staus.Normal);
                agentData = (AgentData) data;
                if(agentData.getId()!=null){
                    setViewData(agentData);
                }
            }

            @Override
            public void onFail(String code) {
                parentView.setstaus(ParentView.Staus.Error);
            }

        });
        resolveDataHelperLib.StartGetData();


    }

    private void initListener() {
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String code = editText.getText().toString();
                // An empty code stops here with a toast, and no request is sent.
                if(StringManagerUtil.CheckNull(code)){
                    DialogUtil.ShowToast(context,"邀请码不能为空！");
                }else {
                    FunUntil.hideSoftInput(editText,context);
                    DialogUtil.showDialog(context,"正在获取中……");
                    // Same get_agent method but under method type recommend. The typed code is
                    // passed to StartGetData and request flag 1 is set.
                    ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, new AgentData(), new ParamsBuilder(context).setMethodType("recommend").
                            setMethod("get_agent")
                            .build());
                    resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
                        @Override
                        public void resolveFinish(Object data) {
                            agentData = (AgentData) data;
                            setViewData(agentData);
                            DialogUtil.dismissDialog();
                        }

                        @Override
                        public void onFail(String code) {
                            DialogUtil.dismissDialog();
                            // A failed lookup hides the panel, but agentData keeps whatever it
                            // held before.
                            msg.setVisibility(View.GONE);
                        }

                    });
                    resolveDataHelperLib.setRequestFlag(1);
                    resolveDataHelperLib.StartGetData(code);
                }
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.showDialog(context,"正在提交中……");
                ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, new AgentData(), new ParamsBuilder(context).setMethodType("applybn").
                        setMethod("submit_agent")
                        .build());
                resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
                    @Override
                    public void resolveFinish(Object data) {
                        DialogUtil.dismissDialog();
                        // Subscribers get OpenCardMsg(0) before this screen finishes.
                        EventBus.getDefault().post(new OpenCardMsg(0));
                        finish();
                    }

                    @Override
                    public void onFail(String code) {
                        DialogUtil.dismissDialog();
                    }

                });
                resolveDataHelperLib.setRequestFlag(2);
                // Submits the id of whichever agent was loaded last, from startup or from a code
                // lookup, with request flag 2.
                resolveDataHelperLib.StartGetData(agentData.getId());
            }
        });
    }

    /**
     * Makes the panel visible, then hands the window's whole view tree and the R.id class to the
     * bean's own binding method.
     */
    private void setViewData(AgentData agentData) {
        msg.setVisibility(View.VISIBLE);
        agentData.BeanBindToView(getWindow().getDecorView(), R.id.class);
    }

    private void initView() {
        msg = findViewById(R.id.msg);
        next = findViewById(R.id.next) ;
        confirm= findViewById(R.id.confirm) ;
        editText= findViewById(R.id.editText) ;
        parentView= findViewById(R.id.parent_view) ;
    }

}
