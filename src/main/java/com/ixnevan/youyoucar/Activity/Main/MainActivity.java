/*
 * Hosts a four-tab home screen: resource arrays are read, each tab's views are bound, and choosing
 * a tab recolors its icon and label, sets the title and swaps a newly built fragment into the
 * content container. onCreate fixes the order of these steps, since tab setup reads the loaded
 * resources and selection reads the bound tabs. Fifteen taps on the title flip a stored debug
 * flag, clear saved secret and user data and restart the app.
 */
package com.ixnevan.youyoucar.Activity.Main;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnevan.youyoucar.Activity.User.LunchActivity;
import com.ixnevan.youyoucar.Data.ApplicationData;
import com.ixnevan.youyoucar.Fragment.CardFragment;
import com.ixnevan.youyoucar.Fragment.MallFragment;
import com.ixnevan.youyoucar.Fragment.MineFragment;
import com.ixnevan.youyoucar.Fragment.UntilFragment;
import com.ixnevan.youyoucar.R;
import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.lzclib.Helper.LzcDbHelper;
import com.torveria.lzclib.Untils.DialogUtil;

public class MainActivity extends TitleBaseActivity {
    /**
     * Fixed at four, so the tab resource arrays and fragment tags must each have at least four
     * entries.
     */
    private TabView[] tabViews = new TabView[4];
    private String[] tabNames;
    private int[] tabResNormal;
    private int[] tabResChoice;
    private int currentPosition;
    private String[] fragmentTags;
    /**
     * Null until the first onChoiceEvent, so that first call has no previous tab to deselect.
     */
    private TabView currentTabView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleState();
        setContentView(R.layout.activity_main);
        bindTitle(false, "商城", -1);
        initRes();
        initView();
        initFragment();
        // Opens on tab 0 so the content area and title are filled at start.
        onChoiceEvent(0);

        initDebug();

    }

    /**
     * Counts title taps for the lifetime of this activity and is not reset.
     */
    private int clickCount = 0;

    private void initDebug() {
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickCount++;
                // Taps 11 to 14 show a countdown (tap 12 shows 3). Tap 15 stores the inverted
                // debug flag, clears secret and user data, and starts LunchActivity in a fresh
                // task before killing the current process.
                if (clickCount == 15) {
                    LzcDbHelper.saveString(context, "isDebug", !ApplicationData.isDebug() ? "true" : "false");
                    ApplicationData.clearSecret();
                    ApplicationData.clearUser();
                    Intent intent = new Intent(context, LunchActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                    android.os.Process.killProcess(android.os.Process.myPid());
                } else if (clickCount > 10) {
                    DialogUtil.ShowToast(context, "还有" + (15 - clickCount) + (ApplicationData.isDebug() ? "退出" : "进入") + "debug模式");
                }
            }
        });
    }


    //选中时刷新
    private void onChoiceEvent(int position) {
        if (currentTabView != null) {
            currentTabView.setChoice(false);
        }
        // Reselecting the current tab still rebuilds its fragment, because changeFragment always
        // replaces the content with a new instance.
        tabViews[position].setChoice(true);
        currentTabView = tabViews[position];
        // Tab 1 gets a fixed title, with a suffix added in debug mode, instead of its tab name.
        if (position == 1) {
            title.setText("优优油卡"+(ApplicationData.isDebug()?"--测试--":""));
        } else {
            title.setText(tabNames[position]);
        }
        changeFragment(position);
    }

    private void initView() {
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i] = new TabView(i);
            // Copied into a final local so each anonymous listener captures its own index.
            final int finalI = i;
            tabViews[i].view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onChoiceEvent(finalI);
                }
            });
        }
    }

    /**
     * 初始化碎片
     */
    private void initFragment() {
        // Indexed by tab position in loadFragment, so the order must match the tab order.
        fragmentTags = new String[]{"ShopgFragment", "CardFragment", "UntilFragment", "MineFragment"};
    }

    private void changeFragment(int i) {
        currentPosition = i;
        FragmentManager fragmentManager = getSupportFragmentManager();
        loadFragment(fragmentManager, i);
    }

    /**
     * 加载碎片
     */
    private void loadFragment(FragmentManager fragmentManager, int id) {
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();

        // An id outside 0–3 adds no operation and commits an empty transaction.
        if (id == 0) {
            fragmentTransaction.replace(R.id.content, new MallFragment(), fragmentTags[id]);
        } else if (id == 1) {
            fragmentTransaction.replace(R.id.content, new CardFragment(), fragmentTags[id]);
        } else if (id == 2) {
            fragmentTransaction.replace(R.id.content, new UntilFragment(), fragmentTags[id]);
        } else if (id == 3) {
            fragmentTransaction.replace(R.id.content, new MineFragment(), fragmentTags[id]);
        }
        // Commits even after state has been saved, accepting that this switch can be lost if the
        // activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }


    private void initRes() {
        tabNames = getResources().getStringArray(R.array.Tab);


        // Each drawable id is copied out so the TypedArray can be recycled; an entry that is not a
        // resource yields 0.
        TypedArray typedArray = getResources().obtainTypedArray(R.array.tab_normal);
        tabResNormal = new int[typedArray.length()];
        for (int i = 0; i < typedArray.length(); i++) {
            tabResNormal[i] = typedArray.getResourceId(i, 0);
        }
        typedArray.recycle();

        typedArray = getResources().obtainTypedArray(R.array.tab_choice);
        tabResChoice = new int[typedArray.length()];
        for (int i = 0; i < typedArray.length(); i++) {
            tabResChoice[i] = typedArray.getResourceId(i, 0);
        }
        typedArray.recycle();
    }


    /**
     * Binds one tab's container, label and icon by position and toggles its selected look.
     */
    private class TabView {
        View view;
        TextView name;
        ImageView img;
        int position;

        public TabView(int position) {
            this.position = position;
            initView();
        }

        private void initView() {
            // Positions 2 and 3 bind the tab4 and tab5 ids, and any position above 2 falls through
            // to tab5.
            if (position == 0) {
                view = findViewById(R.id.tab1);
                name = findViewById(R.id.tab_text1);
                img = findViewById(R.id.tab_img1);
            } else if (position == 1) {
                view = findViewById(R.id.tab2);
                name = findViewById(R.id.tab_text2);
                img = findViewById(R.id.tab_img2);
            } else if (position == 2) {
                view = findViewById(R.id.tab4);
                name = findViewById(R.id.tab_text4);
                img = findViewById(R.id.tab_img4);
            } else {
                view = findViewById(R.id.tab5);
                name = findViewById(R.id.tab_text5);
                img = findViewById(R.id.tab_img5);
            }
            // Needs initRes to have run first, since tabNames and tabResNormal are read here.
            name.setText(tabNames[position]);
            img.setImageResource(tabResNormal[position]);
            img.invalidate();
        }

        public void setChoice(boolean isChoice) {

            if (isChoice) {
                img.setImageResource(tabResChoice[position]);
                name.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            } else {
                img.setImageResource(tabResNormal[position]);
                name.setTextColor(ContextCompat.getColor(context, R.color.text_normal));
            }
        }
    }
}
