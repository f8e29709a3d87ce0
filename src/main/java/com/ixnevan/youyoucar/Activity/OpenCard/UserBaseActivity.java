/*
 * Collects a user's base profile for the credit application, prefilled from the server, and
 * submits it after checking required fields. GetData loads the saved profile, binds it into the
 * views and moves both spinners to the stored income and housing values. The spinners keep shouru
 * and house current, and the next button copies views and spinner values into userBaseMsg before
 * validating and submitting it. A separate SMS path sends a verification code to the emergency
 * contact phone and runs a 60-second countdown on the send button through SMSCodeHelper. A
 * successful submit posts OpenCardMsg(4) and closes the screen.
 */
package com.ixnevan.youyoucar.Activity.OpenCard;

import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnevan.youyoucar.Business.OpenCardMsg;
import com.ixnevan.youyoucar.Business.SMSCodeHelper;
import com.ixnevan.youyoucar.Data.UserBaseMsg;
import com.ixnevan.youyoucar.Helper.ParamsBuilder;
import com.ixnevan.youyoucar.Helper.ResolveDataHelperLib;
import com.ixnevan.youyoucar.R;
import com.ixnevan.youyoucar.Untils.PhoneUntil;
import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.DialogUtil;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.lzclib.View.ParentView;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class UserBaseActivity extends TitleBaseActivity {

    private AppCompatSpinner annual_income_spinner, house_spinner;
    private Button next;
    private UserBaseMsg userBaseMsg;
    /**
     * Spinner values used at submit time. These defaults apply until a spinner reports a
     * selection.
     */
    private String shouru = "无收入", house = "自建";
    private EditText phone;
    private TextView send_msg;
    /**
     * Drives the resend countdown. It is tied to this activity's lifecycle through onCreateDo and
     * onDestroyDo.
     */
    private SMSCodeHelper smsCodeHelper;
    private ParentView parentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_base);
        setTitleState();
        bindTitle(true, "优优白条", -1);
        initView();
        initListener();
        // initSMS runs after initView because its callbacks write to send_msg.
        initSMS();
        GetData();

    }

    private void initSMS() {
        // The countdown lasts 60 seconds. disEnable disables the button and shows the seconds
        // left, for example 45 gives a disabled button reading 重新发送(45), and enable restores the
        // original label.
        smsCodeHelper = new SMSCodeHelper("UserBaseActivity", 60, TimeUnit.SECONDS, new SMSCodeHelper.CodeStatusCallBack() {
            @Override
            public void enable() {
                send_msg.setEnabled(true);
                send_msg.setText("发送验证码");
            }

            @Override
            public void disEnable(int lastTime) {
                send_msg.setEnabled(false);
                send_msg.setText(String.format("重新发送(%d)", lastTime));
            }
        });
        smsCodeHelper.onCreateDo(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        smsCodeHelper.onDestroyDo();
    }

    private void sendSMS(String phone) {
        DialogUtil.showDialog(context, "正在发送验证码……");
        // Only the phone number is added to the builder's parameters. The countdown starts only
        // after the server accepts the send, so a failed send leaves the button usable.
        RequestParams requestParams= new ParamsBuilder(context).setMethodType("vcode").setMethod("send_vcode").build();
        requestParams.put("phone",phone);
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, null, requestParams);
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object o) {
                DialogUtil.dismissDialog();
                smsCodeHelper.start(context);
            }

            @Override
            public void onFail(String s) {
                DialogUtil.dismissDialog();
            }
        });
        resolveDataHelperLib.StartGetData();


    }

    /**
     * Requests applybn/get_baseinfo. On success the bean fills the views and each spinner is moved
     * to the first array entry equal to the saved value. If no entry matches, that spinner keeps
     * its current selection.
     */
    private void GetData() {
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, new UserBaseMsg(), new ParamsBuilder(context).setMethodType("applybn").
                setMethod("get_baseinfo")
                .build());
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object data) {
                parentView.setstaus(ParentView.Staus.Normal);
                userBaseMsg = (UserBaseMsg) data;
                userBaseMsg.BeanBindToView(getWindow().getDecorView(), R.id.class);
                String[] incomes = getResources().getStringArray(R.array.shouru);
                String[] housings = getResources().getStringArray(R.array.houces);
                for (int i = 0; i < incomes.length; i++) {
                    // For example, if the saved income equals incomes[2], the spinner selects
                    // index 2 and the loop stops. The selection also feeds the listener that
                    // updates shouru.
                    if (StringManagerUtil.equal(userBaseMsg.getAnnual_income(), incomes[i])) {
                        annual_income_spinner.setSelection(i);
                        break;
                    }
                }
                for (int i = 0; i < housings.length; i++) {
                    if (StringManagerUtil.equal(userBaseMsg.getHousing(), housings[i])) {
                        house_spinner.setSelection(i);
                        break;
                    }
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
        next.setOnClickListener(view -> {
            // userBaseMsg is still null when the initial fetch failed or has not finished, so a
            // fresh bean is used to gather the form.
            if(userBaseMsg==null){
                userBaseMsg=new UserBaseMsg();
            }
             userBaseMsg.BindDataFromView(getWindow().getDecorView(),R.id.class);
             // Spinner values overwrite whatever view binding put in these two fields.
             userBaseMsg.setAnnual_income(shouru);
             userBaseMsg.setHousing(house);
            // Checks run in this order, and only the first failing one shows its toast; nothing is
            // sent until all pass.
            if (StringManagerUtil.CheckNull(userBaseMsg.getEducation())) {
                DialogUtil.ShowToast(context, "学历不能为空");
            } else if (StringManagerUtil.CheckNull(userBaseMsg.getExigence_person())) {
                DialogUtil.ShowToast(context, "紧急联系人不能为空");
            } else if( !PhoneUntil.VerifyPhone(userBaseMsg.getExigence_phone())){
                DialogUtil.ShowToast(context, "联系人的手机格式不正确");
            }else if (StringManagerUtil.CheckNull(userBaseMsg.getHousing())) {
                DialogUtil.ShowToast(context, "住房情况不能为空");
            } else if (StringManagerUtil.CheckNull(userBaseMsg.getExigence_relation())) {
                DialogUtil.ShowToast(context, "紧急联系人关系不能为空");
            } else if (StringManagerUtil.CheckNull(userBaseMsg.getProfession())) {
                DialogUtil.ShowToast(context, "职业不能为空");
            } else if (StringManagerUtil.CheckNull(userBaseMsg.getVcode())) {
                DialogUtil.ShowToast(context, "验证码不能为空");
            } else {
                // Version 1 is set on this request. The bean's fields are then merged into the
                // parameters.
                RequestParams requestParams=new ParamsBuilder(context).setMethodType("applybn").setMethod("submit_baseinfo").setVersion("1")
                        .build();
                try {
                    requestParams.put(userBaseMsg.BeanToRequestParams());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DialogUtil.showDialog(context,"正在上传数据……");
                ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, null, requestParams);
                resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
                    @Override
                    public void resolveFinish(Object data) {
                        DialogUtil.dismissDialog();
                        // OpenCardMsg(4) reaches EventBus subscribers before this screen finishes.
                        EventBus.getDefault().post(new OpenCardMsg(4));
                        finish();
                    }

                    @Override
                    public void onFail(String code) {
                        DialogUtil.dismissDialog();
                    }
                });
                resolveDataHelperLib.StartGetData();
            }


        });
    }


    private void initView() {
        next = findViewById(R.id.next);
        send_msg = findViewById(R.id.send_msg);
        // This field is the emergency contact phone input, the same number that validation checks
        // at submit.
        phone = findViewById(R.id.exigence_phone);
        send_msg.setOnClickListener(view -> {
            String phoneStr = phone.getText().toString();
            // The number is checked locally before any request, so an invalid number only shows a
            // toast.
            if (!PhoneUntil.VerifyPhone(phoneStr)) {
                DialogUtil.ShowToast(context, "手机号格式不正确");
            } else {
                sendSMS(phoneStr);
            }
        });
        annual_income_spinner = findViewById(R.id.annual_income_spinner);
        house_spinner = findViewById(R.id.horse_spinner);
        house_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                house = house_spinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        annual_income_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                shouru = annual_income_spinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        parentView = findViewById(R.id.parent_view);
        // Retry from the error state shows Loading and repeats the whole fetch, which rebinds the
        // views and spinners.
        parentView.setReFreshDataListener(new ParentView.ReFreshDataListener() {
            @Override
            public void refreshData() {
                parentView.setstaus(ParentView.Staus.Loading);
                GetData();
            }
        });
    }


}
