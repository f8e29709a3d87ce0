/*
 * Login screen with two routes: phone plus SMS code, and WeChat authorization. "send_msg" asks the
 * server ("user" / "send_vcode") for a code. On success, SMSCodeHelper runs a 60-second countdown
 * that enables or disables the button through callbacks. "next" logs in with "vcode_login". The
 * parsed User is stored in ApplicationData, its secret is saved, and MainActivity opens. The
 * WeChat route sends an auth request through the WeChat SDK. The result comes back as a WxAuthData
 * EventBus event, which this activity subscribes to between onCreate and onDestroy. It is
 * exchanged via "wx_login", and users with no phone are sent to BindPhone1Activity first.
 */
package com.ixnevan.youyoucar.Activity.User;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnevan.youyoucar.Activity.Main.MainActivity;
import com.ixnevan.youyoucar.Business.SMSCodeHelper;
import com.ixnevan.youyoucar.Data.ApplicationData;
import com.ixnevan.youyoucar.Data.User;
import com.ixnevan.youyoucar.Helper.ParamsBuilder;
import com.ixnevan.youyoucar.Helper.ResolveDataHelperLib;
import com.ixnevan.youyoucar.R;
import com.ixnevan.youyoucar.Untils.PhoneUntil;
import com.ixnevan.youyoucar.View.FocusEditText;
import com.ixnevan.youyoucar.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.DialogUtil;
import com.torveria.lzclib.Untils.StringManagerUtil;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends TitleBaseActivity
{

    private View login_wx;
    private FocusEditText edit_text1, edit_text2;
    private TextView send_msg;
    private Button next;
    /**
     * Drives the resend countdown. It is built in initSMS and started only after a send succeeds.
     */
    private SMSCodeHelper smsCodeHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitleState(BarState.Transparency);
        // Must be registered before a WeChat result can arrive, and is paired with unregister in
        // onDestroy.
        EventBus.getDefault().register(this);

        initView();
        // initView runs first because the SMSCodeHelper callbacks write to send_msg.
        initSMS();


    }

    private void sendSMS(final String phone)
    {
        DialogUtil.showDialog(context, "正在发送验证码……");
        RequestParams params = new ParamsBuilder(context).setMethodType("user").setMethod("send_vcode").build();
        params.put("phone", phone);
        ResolveDataHelperLib resolveDataHelper = new ResolveDataHelperLib(context, null, params);
        resolveDataHelper.setOnResolveDataFinish(new onResolveDataFinish()
        {
            @Override
            public void resolveFinish(Object o)
            {
                DialogUtil.dismissDialog();
                // The countdown starts only once the server confirms the send; a failure leaves
                // the button as it was.
                smsCodeHelper.start(context);
            }

            @Override
            public void onFail(String s)
            {
                DialogUtil.dismissDialog();
            }
        });
        resolveDataHelper.StartGetData();
    }

    private void initSMS()
    {
        // 60 seconds of cooldown. enable restores the button and label, and disEnable disables it
        // and shows the seconds left, e.g. 42 as "重新发送(42)".
        smsCodeHelper = new SMSCodeHelper("BankCardActivity", 60, TimeUnit.SECONDS, new SMSCodeHelper.CodeStatusCallBack()
        {
            @Override
            public void enable()
            {
                send_msg.setEnabled(true);
                send_msg.setText("发送验证码");
            }

            @Override
            public void disEnable(int lastTime)
            {
                send_msg.setEnabled(false);
                send_msg.setText(String.format("重新发送(%d)", lastTime));
            }
        });
        smsCodeHelper.onCreateDo(this);
    }

    private void initView()
    {
        login_wx = findViewById(R.id.login_wx);
        edit_text1 = findViewById(R.id.edit_text1);
        edit_text2 = findViewById(R.id.edit_text2);
        send_msg = findViewById(R.id.send_msg);
        next = findViewById(R.id.next);

        login_wx.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                callWeiXinThirdLogin();
            }
        });
        next.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String phone = edit_text1.getText();
                String vcode = edit_text2.getText();
                // Here the phone is only checked for emptiness, whereas the send button also
                // requires VerifyPhone to pass.
                if (StringManagerUtil.CheckNull(phone))
                {
                    DialogUtil.ShowToast(context, "手机号不能为空!");
                } else if (StringManagerUtil.CheckNull(vcode))
                {
                    DialogUtil.ShowToast(context, "验证码!");
                } else
                {
                    loginPhone(phone, vcode);
                }
            }
        });
        send_msg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String phone = edit_text1.getText();
                if (!PhoneUntil.VerifyPhone(phone))
                {
                    DialogUtil.ShowToast(context, "手机号格式不正确!");
                } else
                {
                    sendSMS(phone);
                }
            }
        });
    }

    private void loginPhone(String phone, String vcode)
    {
        DialogUtil.showDialog(context, "正在登陆中……");
        // phone and vcode are not put into params; they are passed to StartGetData below. new
        // User() is the target the response is parsed into, then cast in resolveFinish.
        RequestParams params = new ParamsBuilder(context).setMethod("vcode_login").build();
        ResolveDataHelperLib resolveDataHelper = new ResolveDataHelperLib(context, new User(), params);
        resolveDataHelper.setOnResolveDataFinish(new onResolveDataFinish()
        {
            @Override
            public void resolveFinish(Object o)
            {
                DialogUtil.dismissDialog();
                User user = (User) o;
                ApplicationData.setUser(user);
                // Saves the secret of the user just set, so it must run after setUser.
                ApplicationData.saveSecret();
                Intent intent = new Intent();
                intent.setClass(context, MainActivity.class);
                startActivity(intent);
                // Finishing keeps Back on the main screen from returning to login.
                finish();
            }

            @Override
            public void onFail(String code)
            {
                DialogUtil.dismissDialog();
            }
        });
        resolveDataHelper.setRequestFlag(4);
        resolveDataHelper.StartGetData(phone, vcode);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void callWeiXinThirdLogin()
    {
        // The API is created and registered with the same app id before sendReq. The reply is
        // delivered to WXEntryActivity, not here.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");

        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo requests user-info authorization; the state value is returned unchanged
        // with the WeChat response.
        req.scope = "snsapi_userinfo";
        req.state = "dyny";
        api.sendReq(req);
    }

    /**
     * Logs in by id with request flag 3 and routes like the WeChat path: to BindPhone1Activity
     * when the returned user has no phone, otherwise to MainActivity.
     */
    private void callDebugLogin(final String id)
    {
        DialogUtil.showDialog(context, "正在登陆中……");
        new ParamsBuilder(context).setMethodType("home").setMethod("inner_login").build();
        ResolveDataHelperLib resolveDataHelper = new ResolveDataHelperLib(context, new User());
        resolveDataHelper.setOnResolveDataFinish(new onResolveDataFinish()
        {
            @Override
            public void resolveFinish(Object o)
            {
                DialogUtil.dismissDialog();
                User user = (User) o;
                ApplicationData.setUser(user);
                if (StringManagerUtil.CheckNull(ApplicationData.getUser().getUser_phone()))
                {
                    Intent intent = new Intent();
                    intent.setClass(context, BindPhone1Activity.class);
                    startActivity(intent);
                } else
                {
                    Intent intent = new Intent();
                    intent.setClass(context, MainActivity.class);
                    startActivity(intent);
                }
                finish();
            }

            @Override
            public void onFail(String code)
            {
                DialogUtil.dismissDialog();
            }
        });
        resolveDataHelper.setRequestFlag(3);
        resolveDataHelper.StartGetData(id);
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so this handler can show dialogs and
     * start activities directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WXEntryActivity.WxAuthData data)
    {
        DialogUtil.showDialog(context, "正在登陆中……");
        ResolveDataHelperLib resolveDataHelper = new ResolveDataHelperLib(context, new User(), new ParamsBuilder(context).setMethod("wx_login").build());
        resolveDataHelper.setOnResolveDataFinish(new onResolveDataFinish()
        {
            @Override
            public void resolveFinish(Object o)
            {
                DialogUtil.dismissDialog();
                User user = (User) o;
                ApplicationData.setUser(user);
                ApplicationData.saveSecret();
                // A user with an empty phone must bind one before entering the app. Example: an
                // empty getUser_phone opens BindPhone1Activity, and a filled one opens
                // MainActivity.
                if (StringManagerUtil.CheckNull(ApplicationData.getUser().getUser_phone()))
                {
                    Intent intent = new Intent();
                    intent.setClass(context, BindPhone1Activity.class);
                    startActivity(intent);
                } else
                {
                    Intent intent = new Intent();
                    intent.setClass(context, MainActivity.class);
                    startActivity(intent);
                }
                finish();
            }

            @Override
            public void onFail(String code)
            {
                DialogUtil.dismissDialog();
            }
        });
        resolveDataHelper.setRequestFlag(1);
        // data.code is the authorization code from WeChat; it is passed to the "wx_login" request,
        // and the server answers with the User.
        resolveDataHelper.StartGetData(data.code);
    }
}
