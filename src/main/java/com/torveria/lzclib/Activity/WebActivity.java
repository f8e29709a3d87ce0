package com.torveria.lzclib.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.torveria.lzclib.Fragment.WebFragment;
import com.torveria.lzclib.R;

import java.io.Serializable;

/**
 * Shows the page given to showWeb in a WebFragment under a title bar. Subclasses started without
 * "data" build their own layout and fragment after super.onCreate.
 */
public class WebActivity extends TitleBaseActivity {
    protected WebFragment fragment;
    //标题文字，隐藏了TitleBaseActivity的标题控件
    protected String title;

    public static void showWeb(Context context, WebFragment.Data data, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("data", data);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getIntent().getStringExtra("title");
        Serializable data = getIntent().getSerializableExtra("data");
        if (data != null) {
            setContentView(R.layout.lib_activity_web);
            setTitleState();
            bindTitle(true, title, -1);
            fragment = new WebFragment();
            Bundle args = new Bundle();
            args.putSerializable("data", data);
            fragment.setArguments(args);
            // replace, so a fragment restored with the activity is not shown twice.
            getSupportFragmentManager().beginTransaction().replace(R.id.lib_web_content, fragment).commit();
        }
    }
}
