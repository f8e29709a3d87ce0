/*
 * Collects the phone number to bind and asks the server ("vcode" / "send_vcode") to text a
 * verification code to it. The title bar's "完成" text submits; invalid numbers get a toast and no
 * request. On success it records the send time through BindPhone2Activity.setHaveSendMsg and then
 * opens BindPhone2Activity with the number as the "phone" extra, where the code is entered.
 */
package com.ixnevan.youyoucar.Activity.User;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixnevan.youyoucar.Helper.ParamsBuilder;
import com.ixnevan.youyoucar.Helper.ResolveDataHelperLib;
import com.ixnevan.youyoucar.R;
import com.ixnevan.youyoucar.Untils.PhoneUntil;
import com.ixnevan.youyoucar.View.FocusEditText;
import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.DialogUtil;
import com.torveria.lzclib.Untils.FunUntil;

public class BindPhone1Activity extends TitleBaseActivity
{

    /**
     * Its trimmed text is read on submit, and its inner EditText is used to hide the keyboard in
     * onPause.
     */
    private FocusEditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone1);
        setTitleState();
        bindTitle(true, "绑定手机", "完成");
        // Runs after setContentView because it looks up views by id and attaches the submit
        // handler to title_text.
        initView();
    }

    private void initView()
    {
        editText = findViewById(R.id.edit_text);
        title_text.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Final so the request callback below can capture it. Trimmed so stray spaces
                // don't fail VerifyPhone.
                final String phone = editText.getText().trim();
                if (!PhoneUntil.VerifyPhone(phone))
                {
                    DialogUtil.ShowToast(context, "手机号格式不正确!");
                } else
                {
                    DialogUtil.showDialog(context, "正在发送验证码……");
                    RequestParams params = new ParamsBuilder(context).setMethodType("vcode").setMethod("send_vcode").build();
                    params.put("phone", phone);
                    ResolveDataHelperLib resolveDataHelper = new ResolveDataHelperLib(context, null, params);
                    resolveDataHelper.setOnResolveDataFinish(new onResolveDataFinish()
                    {
                        @Override
                        public void resolveFinish(Object o)
                        {
                            DialogUtil.dismissDialog();
                            // Stores canSend=false and the current time before the next screen
                            // opens, so its initState starts the 60-second resend countdown at
                            // once instead of allowing an immediate second code.
                            BindPhone2Activity.setHaveSendMsg(context,System.currentTimeMillis());
                            Intent intent = new Intent();
                            intent.setClass(context, BindPhone2Activity.class);
                            intent.putExtra("phone", phone);
                            startActivity(intent);
                        }

                        @Override
                        public void onFail(String s)
                        {
                            // On failure only the progress dialog closes, and the user stays here
                            // to retry.
                            DialogUtil.dismissDialog();
                        }
                    });
                    resolveDataHelper.StartGetData();
                }
            }
        });
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Hides the keyboard whenever the screen leaves the foreground.
        FunUntil.hideSoftInput(editText.getEditText(),context);
    }
}
