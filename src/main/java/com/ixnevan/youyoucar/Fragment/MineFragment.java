/*
 * Shows the user's profile page: avatar, nickname, phone, verification state, an unread message
 * badge and a menu of entries. onCreateView finds the views, then wires the menu, then requests
 * the unread count, so the listeners and callback find their views set. Profile fields are re-read
 * from ApplicationData in onResume, so changes made on other screens appear when the user returns.
 * Five menu entries open web pages built from string templates and the request URL, two open
 * activities, and the logout button clears the stored session.
 */
package com.ixnevan.youyoucar.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevan.youyoucar.Activity.OpenCard.IdCardMsgActivity;
import com.ixnevan.youyoucar.Activity.Untils.EditOilCardActivity;
import com.ixnevan.youyoucar.Activity.Untils.UUWebActivity;
import com.ixnevan.youyoucar.Activity.User.LunchActivity;
import com.ixnevan.youyoucar.Data.ApplicationData;
import com.ixnevan.youyoucar.Helper.ParamsBuilder;
import com.ixnevan.youyoucar.Helper.ResolveDataHelperLib;
import com.ixnevan.youyoucar.R;
import com.ixnevan.youyoucar.Untils.UUPauUntil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.torveria.lzclib.Data.ScreenData;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.FunUntil;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.lzclib.View.CircleTextView;

import org.json.JSONObject;

public class MineFragment extends Fragment
{
    /**
     * Seven menu rows, each opening the destination set for it in initListener.
     */
    private LinearLayout menu1, menu2, menu3, menu4, menu5, menu6, menu7;
    private SimpleDraweeView userhead;
    private TextView username;
    /**
     * Badge for the unread message count, hidden when the count is zero.
     */
    private CircleTextView unread_count;
    private TextView phone;
    private TextView realstate;
    private Button unLogin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        initView(view);
        initListener();
        GetData();
        return view;
    }

    private void GetData()
    {
        // No data object is given, and the callback casts the result to a raw JSONObject and reads
        // count from it.
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(getActivity(), null, new ParamsBuilder(getActivity())
                .setMethodType("user")
                .setMethod("get_unread_msg")
                .build());
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish()
        {
            @Override
            public void resolveFinish(Object object)
            {
                JSONObject jsonObject = (JSONObject) object;
                // optInt returns 0 when count is missing or not numeric, so such a reply hides the
                // badge; a count of 3 shows the text 3.
                int count = jsonObject.optInt("count");
                if (count != 0)
                {
                    unread_count.setVisibility(View.VISIBLE);
                    unread_count.setText("" + count);
                }
                else
                {
                    unread_count.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(String msg)
            {

            }
        });
        resolveDataHelperLib.StartGetData();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on each resume, not only the first, so the header reflects the latest user stored
        // in ApplicationData.
        initUserData();
    }

    private void initListener()
    {
        menu1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each web entry fills its string resource template with
                // ApplicationData.getRequestUrl() to get the page address, so all these pages
                // follow the configured request host.
                UUWebActivity.startWeb(getActivity(), getResources().getString(R.string.web_msg, ApplicationData.getRequestUrl()), "消息");
            }
        });
        menu2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(), IdCardMsgActivity.class);
                startActivity(intent);
            }
        });
        menu3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                UUWebActivity.startWeb(getActivity(), getResources().getString(R.string.web_bn, ApplicationData.getRequestUrl()), "我的白条");
            }
        });
        menu4.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                UUWebActivity.startWeb(getActivity(), getResources().getString(R.string.web_pay_log, ApplicationData.getRequestUrl()), "充值记录");
            }
        });
        menu5.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(getActivity(), EditOilCardActivity.class);
                startActivity(intent);
            }
        });
        menu6.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                UUWebActivity.startWeb(getActivity(), getResources().getString(R.string.web_about, ApplicationData.getRequestUrl()), "关于");
            }
        });
        menu7.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                UUWebActivity.startWeb(getActivity(), getResources().getString(R.string.web_help, ApplicationData.getRequestUrl()), "帮助中心");
            }
        });
        unLogin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The user and the secret data are cleared before LunchActivity starts. Finishing
                // the host activity keeps the user from returning to this screen with Back.
                ApplicationData.setUser(null);
                ApplicationData.clearSecret();
                ApplicationData.clearUser();
                ApplicationData.setSecretData(null);
                Intent intent = new Intent(getActivity(), LunchActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });
    }

    private void initView(View view)
    {
        // Views are looked up here before initListener and GetData use them; the order of lookups
        // within this method does not matter.
        menu7 = view.findViewById(R.id.menu7);
        menu6 = view.findViewById(R.id.menu6);
        menu5 = view.findViewById(R.id.menu5);
        menu4 = view.findViewById(R.id.menu4);
        menu3 = view.findViewById(R.id.menu3);
        menu2 = view.findViewById(R.id.menu2);
        realstate = view.findViewById(R.id.real_state);
        menu1 = view.findViewById(R.id.menu1);
        unread_count = view.findViewById(R.id.unread_count);
        unLogin = view.findViewById(R.id.unLogin);
        phone = view.findViewById(R.id.phone);
        username = view.findViewById(R.id.user_name);
        userhead = view.findViewById(R.id.user_head);
    }


    public void initUserData()
    {
        // Every field comes from ApplicationData.getUser(), read again for each field; the avatar
        // is requested at 50 dp square, converted to pixels by DpToPx.
        FunUntil.loadImg(ScreenData.DpToPx(50), ScreenData.DpToPx(50), userhead, UUPauUntil.formatImgUrl(ApplicationData.getUser().getHeadimgurl()));
        // Nickname and phone pass through CheckEmpty before display, while the verification line
        // below tests the real name with CheckNull.
        username.setText(StringManagerUtil.CheckEmpty(ApplicationData.getUser().getNickname()));
        phone.setText(StringManagerUtil.CheckEmpty(ApplicationData.getUser().getUser_phone()));
        // A real name on file means identity verification has passed
        realstate.setText(!StringManagerUtil.CheckNull(ApplicationData.getUser().getTrue_name()) ? "已通过" : "未通过");
    }
}
