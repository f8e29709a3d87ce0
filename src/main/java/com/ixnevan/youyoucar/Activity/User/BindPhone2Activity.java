/*
 * Second step of phone binding: the user types the code sent to the number passed in the "phone"
 * extra, and "完成" submits it to "bind_phone". On success the local user gets the new phone, is
 * saved, and MainActivity restarts on a cleared task. The resend button follows a 60-second
 * cooldown kept in canSend and startTime. Both values are persisted in SharedPreferences under
 * class-name keys: setHaveSendMsg writes them from the first step, onDestroy writes them on exit,
 * and initState reads them on start. While cooling down, TimeThread posts a tick every second to
 * the static Handler, which works out the remaining seconds on the main thread and relabels the
 * button.
 */
package com.ixnevan.youyoucar.Activity.User;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ixnevan.youyoucar.Activity.Main.MainActivity;
import com.ixnevan.youyoucar.Data.ApplicationData;
import com.ixnevan.youyoucar.Helper.ParamsBuilder;
import com.ixnevan.youyoucar.Helper.ResolveDataHelperLib;
import com.ixnevan.youyoucar.R;
import com.ixnevan.youyoucar.View.FocusEditText;
import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.DialogUtil;
import com.torveria.lzclib.Untils.FunUntil;
import com.torveria.lzclib.Untils.StringManagerUtil;

import java.lang.ref.WeakReference;

public class BindPhone2Activity extends TitleBaseActivity
{

    private String phone;
    private TextView send_msg;
    /**
     * True when resending is allowed, false during the cooldown. The Handler reads it on each tick
     * to choose between resetting the label and counting down.
     */
    private boolean canSend = true;
    /**
     * Wall-clock millis of the last successful send; remaining time is 60 minus whole seconds
     * elapsed since this.
     */
    private long startTime;
    private TimeThread timeThread;
    /**
     * Created when the activity is constructed, so it binds to the main looper. It holds the
     * activity only weakly, so queued ticks don't keep a destroyed screen reachable.
     */
    private final Handler handler = new Handler(new WeakReference<BindPhone2Activity>(this));
    private FocusEditText editText;
    /**
     * Preferences file name shared by initState, setHaveSendMsg and onDestroy. All three must use
     * it, with the same class-name key prefix, for the cooldown to carry over.
     */
    private static final String SaveTag="LoginByCode2ActivityVerify_code";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone2);
        setTitleState();
        bindTitle(true, "绑定手机", "完成");
        initView();
        // initView must run before initState, which enables and listens on send_msg.
        initData();
        initState();
    }

    private void initData()
    {
        phone = getIntent().getStringExtra("phone");
    }
    private void initState()
    {
        SharedPreferences share=getSharedPreferences(SaveTag,Context.MODE_PRIVATE);
        // Defaults to true, so with nothing stored the button starts enabled.
        canSend=share.getBoolean(getClass().getName()+"canSend",true);
        send_msg.setEnabled(canSend);
        // Defaults to 0. If canSend was false with no stored time, the elapsed seconds are huge
        // and the first tick ends the cooldown.
        startTime=share.getLong(getClass().getName()+"startTime",0);
        if (!canSend)
        {
            timeThread = new TimeThread();
            timeThread.start();
            // An immediate tick shows the remaining seconds now, rather than after the thread's
            // first one-second sleep.
            handler.sendEmptyMessage(1);
        }
        send_msg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendMsg();
            }
        });
    }

    /**
     * Static so the first step can arm the cooldown before this screen exists. It uses
     * BindPhone2Activity.class.getName(), which matches getClass().getName() inside the activity.
     * Example: called at time T, initState then reads canSend=false and startTime=T and shows 60
     * counting down.
     */
    public static void  setHaveSendMsg(Context context ,long startTime)
    {
        SharedPreferences share=context.getSharedPreferences(SaveTag, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=share.edit();
        editor.putBoolean(BindPhone2Activity.class.getName()+"canSend",false);
        editor.putLong(BindPhone2Activity.class.getName()+"startTime",startTime);
        // apply updates the in-memory preferences at once, so the activity started right after
        // reads the new values.
        editor.apply();
    }
    private void sendMsg()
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
                // Only a confirmed send starts the cooldown; onFail leaves the button enabled for
                // another try.
                sendCodeFinish(true);
            }

            @Override
            public void onFail(String s)
            {
                DialogUtil.dismissDialog();
            }
        });
        resolveDataHelper.StartGetData();
    }

    private void initView()
    {
        editText = findViewById(R.id.edit_text);
        title_text.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                verifyCode();
            }
        });
        send_msg = findViewById(R.id.send_msg);
    }

    public void sendCodeFinish(boolean succeed)
    {

        // A false argument does nothing: no toast, and no cooldown.
        if (succeed)
        {
            DialogUtil.ShowToast(context,"验证码发送成功，请查收！");
            canSend = false;
            send_msg.setEnabled(canSend);
            timeThread = new TimeThread();
            // Set before the thread and the immediate tick, so the first tick sees 0 elapsed
            // seconds and shows 60.
            startTime=System.currentTimeMillis();
            timeThread.start();
            handler.sendEmptyMessage(1);
        }
    }


    private class TimeThread extends Thread
    {
        /**
         * Volatile so a flag set on the main thread is seen by the loop. After it is set, the loop
         * can still finish its current sleep and send one more tick.
         */
        private volatile boolean stopThread=false;

        @Override
        public void run()
        {
            while (!stopThread)
            {
                // 每隔一秒发送一次计时命令，由主线程计算显示倒计时
                try
                {
                    Thread.sleep(1000);
                } catch (InterruptedException e)
                {
                    // An interrupt only cuts the sleep short; the loop keeps going and still sends
                    // its tick.
                    e.printStackTrace();
                }
                // Same what value as the sendEmptyMessage(1) calls, so all ticks take the same
                // branch in handleMessage.
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        }
    }

    private static class Handler extends android.os.Handler
    {

        private Handler(WeakReference<BindPhone2Activity> weakReference)
        {
            this.weakReference = weakReference;
        }

        private WeakReference<BindPhone2Activity> weakReference = null;

        @Override
        public void handleMessage(Message msg)
        {
            // A tick can still arrive after the screen is gone; it has nothing left to update.
            if (weakReference.get() == null) return;
            switch (msg.what)
            {

                case 1:
                    // Cooldown is over: restore the label and stop any running thread, so ticks
                    // cease.
                    if (weakReference.get().canSend)
                    {
                        weakReference.get().send_msg.setText("获取验证码");
                        if (weakReference.get().timeThread != null)
                        {
                            weakReference.get().timeThread.stopThread=true;
                        }
                    } else
                    {
                        // Whole seconds since the last send, truncated. Example: 12.7 s elapsed
                        // gives 12, and the label shows 48.
                        int time = (int) ((System.currentTimeMillis()-weakReference.get().startTime)/1000);
                        if (time >= 60)
                        {
                            // At 60 seconds or more the cooldown ends. The extra tick below then
                            // takes the canSend branch and resets the label text.
                            weakReference.get().canSend = true;
                            weakReference.get().send_msg.setEnabled(true);
                            if (weakReference.get().timeThread != null)
                            {
                                weakReference.get().timeThread.stopThread=true;
                            }
                            weakReference.get().handler.sendEmptyMessage(1);
                        } else
                        {
                            weakReference.get().send_msg.setText("重新发送(" + (60 - time) + ")");
                        }
                    }

                    break;
            }
            super.handleMessage(msg);
        }
    }

    private void verifyCode()
    {
        String verify_code=editText.getText();
        // Only emptiness is checked here; whether the code is correct is left to the server.
        if (StringManagerUtil.CheckNull(verify_code))
        {
            DialogUtil.ShowToast(context, "验证码格式不正确!");
        } else
        {
            DialogUtil.showDialog(context, "正在验证验证码……");
            RequestParams params = new ParamsBuilder(context).setMethodType("user").setMethod("bind_phone").build();
            params.put("phone", phone);
            params.put("vcode", verify_code);
            ResolveDataHelperLib resolveDataHelper = new ResolveDataHelperLib(context, null, params);
            resolveDataHelper.setOnResolveDataFinish(new onResolveDataFinish()
            {
                @Override
                public void resolveFinish(Object o)
                {
                    // The phone is stored locally only after the server accepted the binding, then
                    // persisted with saveUser.
                    ApplicationData.getUser().setUser_phone(phone);
                    ApplicationData.saveUser();
                    DialogUtil.dismissDialog();
                    Intent intent = new Intent();
                    intent.setClass(context, MainActivity.class);
                    // Clearing the task keeps Back from returning to the login or binding screens.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }

                @Override
                public void onFail(String s)
                {
                    DialogUtil.dismissDialog();
                }
            });
            resolveDataHelper.setRequestFlag(3);
            resolveDataHelper.StartGetData();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        FunUntil.hideSoftInput(editText.getEditText(),context);
    }



    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Stops the ticking loop; without this the thread keeps posting messages after the screen
        // is gone.
        if (timeThread != null)
        {
            timeThread.stopThread=true;
        }
        // Persists the cooldown so reopening this screen resumes it. Example: leaving 20 s after a
        // send and returning 10 s later shows 30.
        SharedPreferences share=getSharedPreferences(SaveTag, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=share.edit();
        editor.putBoolean(getClass().getName()+"canSend",canSend);
        editor.putLong(getClass().getName()+"startTime",startTime);
        editor.apply();
    }
}
