/*
 * Builds the card home screen: an advert carousel, today's oil prices, the credit status panel, a
 * news list and the pay-state bulletin. onAttach resolves colours, then onCreateView inflates the
 * layout, registers with EventBus, wires views and listeners, starts location if no province is
 * cached, and fires five independent requests through GetData. Each request's success bumps the
 * shared succeedCount, and the fifth success puts parentview back to Normal and ends its refresh.
 * Any failure ends the refresh with false and shows the error state only during a full load. A
 * posted ChangeState event refetches only the credit data, outside that count.
 */
package com.ixnevan.youyoucar.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.ixnevan.youyoucar.Activity.OpenCard.CardStateReviewActivity;
import com.ixnevan.youyoucar.Activity.OpenCard.OpenCardActivity;
import com.ixnevan.youyoucar.Activity.Untils.EditOilCardActivity;
import com.ixnevan.youyoucar.Activity.Untils.PayOilCardActivity;
import com.ixnevan.youyoucar.Activity.Untils.PayPhoneActivity;
import com.ixnevan.youyoucar.Activity.Untils.RepayActivity;
import com.ixnevan.youyoucar.Activity.Untils.UUWebActivity;
import com.ixnevan.youyoucar.Adapter.ImgLoopAdapter;
import com.ixnevan.youyoucar.Adapter.NewsListAdapter;
import com.ixnevan.youyoucar.Data.Advert;
import com.ixnevan.youyoucar.Data.ApplicationData;
import com.ixnevan.youyoucar.Data.News;
import com.ixnevan.youyoucar.Data.OilData;
import com.ixnevan.youyoucar.Data.PayState;
import com.ixnevan.youyoucar.Data.WhitPayData;
import com.ixnevan.youyoucar.Helper.DataSecurityHelper;
import com.ixnevan.youyoucar.Helper.GetLocationHelper;
import com.ixnevan.youyoucar.Helper.ParamsBuilder;
import com.ixnevan.youyoucar.Helper.ResolveDataHelperLib;
import com.ixnevan.youyoucar.R;
import com.ixnevan.youyoucar.Untils.UUPauUntil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.torveria.lzclib.Activity.WebActivity;
import com.torveria.lzclib.Adapter.RecycleViewHeadAdapter;
import com.torveria.lzclib.Data.ScreenData;
import com.torveria.lzclib.Fragment.WebFragment;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Helper.ResolveDataSingle;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.FunUntil;
import com.torveria.lzclib.Untils.HttpUtil;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.lzclib.View.LoopViewPager;
import com.torveria.lzclib.View.MyDialog;
import com.torveria.lzclib.View.ParentView;
import com.torveria.lzclib.View.RecycleView;
import com.torveria.lzclib.View.RefreshNestScrollParentView;
import com.torveria.lzclib.View.RefreshScrollParentViewBase;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class CardFragment extends Fragment {
    /**
     * Equals the number of requests GetData starts (advert, oil price, credit data, news, pay
     * state); the page counts as loaded only when all of them succeed in the same round.
     */
    private static final int SucceedCountMax = 5;
    private View rootView;
    private RefreshNestScrollParentView parentview;
    private RecycleView recycleview;
    private NewsListAdapter newsListAdapter;
    private TextView iolprise3;
    private TextView iolprise2;

    private int oilDownColor;
    private int oilUpColor;
    private int btn_color1;
    private int btn_color2;
    private SimpleDraweeView userhead;
    private View fit_loop;
    private ImgLoopAdapter imgLoopAdapter;
    private LoopViewPager loopViewPager;
    private OilData oilData;
    private WhitPayData whitPayData;
    private GetLocationHelper getLocationHelper;

    private LinearLayout cardstateok;
    private LinearLayout cardtag1;
    private LinearLayout cardtag2;
    private LinearLayout cardtag3;
    private LinearLayout cardtag4;
    private Button cardstate;
    private View back_money_out;
    private View back_money;

    private NestedScrollView scroll_view;
    /**
     * Shared by the five success callbacks; reset at the start of every GetData round so a
     * pull-refresh counts 0 to 5 again.
     */
    private int succeedCount = 0;



    /**
     * Status string from the last credit response; bindWhitePayData and the cardstate click both
     * branch on "0", "1"/"3" and "2", and any other value changes nothing.
     */
    private String currentState;

    /**
     * Null until getStateData's first success; the pay-card and phone tiles pass it as is to
     * UUPauUntil.checkPermission.
     */
    private PayState payState;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_card, container, false);
        // Paired with unregister in onDestroyView, so each recreated view registers once; EventBus
        // rejects a second registration of the same subscriber.
        EventBus.getDefault().register(this);
        // initView must run first: it looks up every view the adapter setup and the request
        // callbacks write to.
        initView(rootView);
        // Set up before GetData so newsListAdapter exists when the news callback fills it.
        initAdapter();
        initLocation();
        GetData();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Called from onAttach, which precedes onCreateView, so the price colours are resolved before
     * bindOilData can run.
     */
    private void initRes(Activity context) {
        oilUpColor = ContextCompat.getColor(context, R.color.oil_up);
        oilDownColor = ContextCompat.getColor(context, R.color.oil_down);
        btn_color1 = ContextCompat.getColor(context, R.color.btn_color1);
        btn_color2 = ContextCompat.getColor(context, R.color.btn_color2);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        initRes(activity);
    }

    /**
     * Empty marker event; posting an instance makes onMessageEvent reload the credit panel.
     */
    public static class ChangeState {

        public ChangeState() {
        }
    }

    private void initLocation() {
        // A province already cached from an earlier fix means no new location request is started,
        // and getLocationHelper stays null.
        if (!StringManagerUtil.CheckNull(GetLocationHelper.lastProvince)) {
            return;
        }
        getLocationHelper = new GetLocationHelper(getActivity());
        getLocationHelper.setOnLocationSucceed(new GetLocationHelper.onLocationSucceed() {
            @Override
            public void onChange(AMapLocation aMapLocation) {

            }

            @Override
            public void locationSucceed() {
                // oilData is built in getOilPrice with whatever province was cached then; once
                // location arrives, the province is updated and the stored response is parsed
                // again, so prices switch to the located province without another request. Nothing
                // is re-parsed if the price response has not arrived yet.
                if (oilData != null) {
                    oilData.setProvince(GetLocationHelper.lastProvince);
                    if (oilData.getJsonStr() != null) {
                        try {
                            oilData.resolveData(new JSONObject(oilData.getJsonStr()));
                            bindOilData(oilData);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void locationFail() {

            }
        });
        getLocationHelper.start();
    }

    /**
     * MAIN delivery runs the handler on the UI thread, where the credit views are updated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChangeState changeState) {
        // true keeps this reload out of succeedCount and keeps its failure from touching
        // parentview, so an event during a full load cannot complete or break that round.
        getWhiteMsg(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Null when initLocation returned early because a province was already known.
        if (getLocationHelper != null) {
            getLocationHelper.stop();
        }
    }

    private void initAdapter() {
        newsListAdapter = new NewsListAdapter(getActivity());
        recycleview.setItemAnimator(new DefaultItemAnimator());
        recycleview.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Lets the list scroll as part of the enclosing NestedScrollView instead of scrolling on
        // its own.
        recycleview.setNestedScrollingEnabled(false);
        recycleview.setAdapter(newsListAdapter);
    }

    private void GetData() {
        // Without this reset, counts left over from a failed round would make the next round
        // finish early or skip past five.
        succeedCount = 0;
        getAdvert();
        getOilPrice();
        getWhiteMsg(false);
        getNews();
        getStateData();
    }

    private void getStateData() {
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(getActivity(), new PayState(), new ParamsBuilder(getActivity()).setMethod("status").setMethodType("applybn").build());
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object obj) {
                payState = (PayState) obj;
                ApplicationData.setPayState(payState);
                // The bulletin dialog appears at most once while the static haveShowNotify flag
                // stays true; showNotify sets it.
                if (!StringManagerUtil.CheckNull(payState.getBulletin()) && !ApplicationData.haveShowNotify) {
                    showNotify(payState.getBulletin());
                }
                // Every success callback repeats this check, so whichever of the five requests
                // finishes last switches the page to Normal.
                succeedCount++;
                if (succeedCount == SucceedCountMax) {
                    parentview.setstaus(ParentView.Staus.Normal);
                    parentview.completeLoad(true);
                }
            }

            @Override
            public void onFail(String errcode) {
                // completeLoad(false) ends the refresh indicator. Error is shown only while the
                // whole page is Loading (first load or retry), so a failed pull-refresh keeps the
                // content already on screen.
                parentview.completeLoad(false);
                if (parentview.getStaus() == ParentView.Staus.Loading) {
                    parentview.setstaus(ParentView.Staus.Error);
                }
            }
        });
        resolveDataHelperLib.StartGetData();
    }

    private void getNews() {
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(getActivity(), new News(), new ParamsBuilder(getActivity()).setMethodType("article").setMethod("list").build());
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object obj) {
                List<News> newsList = (List<News>) obj;
                // An empty result hides the list but still counts as a success.
                if (newsList.size() == 0) {
                    recycleview.setVisibility(View.GONE);
                } else {
                    recycleview.setVisibility(View.VISIBLE);
                    // Replaces the adapter's list contents in place, so items from the previous
                    // refresh do not pile up.
                    newsListAdapter.getList().clear();
                    newsListAdapter.getList().addAll(newsList);
                    newsListAdapter.notifyDataSetChanged();
                }
                succeedCount++;
                if (succeedCount == SucceedCountMax) {
                    parentview.setstaus(ParentView.Staus.Normal);
                    parentview.completeLoad(true);
                }
            }

            @Override
            public void onFail(String errcode) {
                parentview.completeLoad(false);
                if (parentview.getStaus() == ParentView.Staus.Loading) {
                    parentview.setstaus(ParentView.Staus.Error);
                }
            }
        });
        // The response holds a list of News, so the helper is switched to list parsing before the
        // request starts.
        resolveDataHelperLib.setDateType(ResolveDataSingle.Date_Type_List);
        resolveDataHelperLib.StartGetData(null, null, null);
    }

    /**
     * 获取白条信息
     */
    private void getWhiteMsg(final boolean notcontain) {
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(getActivity(), new WhitPayData(), new ParamsBuilder(getActivity()).setMethodType("user").setMethod("bank_note").build());
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object obj) {
                whitPayData = (WhitPayData) obj;
                bindWhitePayData(whitPayData);
                // Only the load started by GetData (notcontain false) takes part in the page's
                // success count and error handling.
                if (!notcontain) {
                    succeedCount++;
                    if (succeedCount == SucceedCountMax) {
                        parentview.setstaus(ParentView.Staus.Normal);
                        parentview.completeLoad(true);
                    }
                }
            }

            @Override
            public void onFail(String errcode) {
                if (!notcontain) {
                    parentview.completeLoad(false);
                    if (parentview.getStaus() == ParentView.Staus.Loading) {
                        parentview.setstaus(ParentView.Staus.Error);
                    }
                }
            }
        });
        resolveDataHelperLib.StartGetData();
    }

    private void showNotify(String bulletin) {
        MyDialog myDialog = new MyDialog.Builder(getActivity()).
                title("系统公告").
                message(bulletin).
                isConfirm(true).build();
        myDialog.showDialog();
        // Set after the dialog is shown so later pay-state responses skip it.
        ApplicationData.haveShowNotify = true;
    }

    private void getOilPrice() {
        // A new OilData is made on every refresh with the current cached province, and the field
        // is replaced so locationSucceed updates the instance bound to this request.
        oilData = new OilData(GetLocationHelper.lastProvince);
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(getActivity(), oilData, new ParamsBuilder(getActivity()).build());
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object obj) {
                // Binds the oilData field, the same instance handed to the helper, rather than the
                // callback's obj.
                bindOilData(oilData);
                succeedCount++;
                if (succeedCount == SucceedCountMax) {
                    parentview.setstaus(ParentView.Staus.Normal);
                    parentview.completeLoad(true);
                }
            }

            @Override
            public void onFail(String errcode) {

                parentview.completeLoad(false);
                if (parentview.getStaus() == ParentView.Staus.Loading) {
                    parentview.setstaus(ParentView.Staus.Error);
                }
            }
        });
        // No method is set on the params, so the request is pointed at the oil-price path under
        // the request base URL.
        resolveDataHelperLib.setRequestHTTP(ApplicationData.getRequestUrl() + "/api/oil/price/today");
        resolveDataHelperLib.StartGetData();
    }

    private void bindOilData(OilData oilData) {
        // Example: price "6.5" with isUp2 true shows "6.5 ↑" in oilUpColor, and false shows "6.5
        // ↓" in oilDownColor.
        iolprise2.setText(oilData.getOilPrice2() + " " + (oilData.isUp2() ? "↑" : "↓"));
        iolprise3.setText(oilData.getOilPrice3() + " " + (oilData.isUp3() ? "↑" : "↓"));
        iolprise2.setTextColor(oilData.isUp2() ? oilUpColor : oilDownColor);
        iolprise3.setTextColor(oilData.isUp3() ? oilUpColor : oilDownColor);
    }

    private void getAdvert() {
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(getActivity(), new Advert(), new ParamsBuilder(getActivity()).setMethodType("advert").setMethod("home_advert").build());
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object obj) {
                List<Advert> advertList = (List<Advert>) obj;
                // No adverts hides both the carousel and fit_loop, while the request still counts
                // as a success.
                if (advertList.size() == 0) {
                    loopViewPager.setVisibility(View.GONE);
                    fit_loop.setVisibility(View.GONE);
                } else {
                    fit_loop.setVisibility(View.VISIBLE);
                    loopViewPager.setVisibility(View.VISIBLE);
                    imgLoopAdapter.setAdvertList(advertList);
                    // Makes the pager rebuild its pages from the list just set on the adapter.
                    loopViewPager.invalidateData();
                }
                succeedCount++;
                if (succeedCount == SucceedCountMax) {
                    parentview.setstaus(ParentView.Staus.Normal);
                    parentview.completeLoad(true);
                }
            }

            @Override
            public void onFail(String errcode) {

                parentview.completeLoad(false);
                if (parentview.getStaus() == ParentView.Staus.Loading) {
                    parentview.setstaus(ParentView.Staus.Error);
                }
            }
        });
        resolveDataHelperLib.setDateType(ResolveDataSingle.Date_Type_List);
        resolveDataHelperLib.StartGetData(null, null);
    }

    private void bindWhitePayData(WhitPayData whitPayData) {
        currentState = whitPayData.getStatus();
        // Status "0" offers the apply button, "1" or "3" shows the grey under-review button, and
        // "2" replaces the button with the cardstateok panel.
        if (StringManagerUtil.equal(currentState, "0")) {
            cardstateok.setVisibility(View.GONE);
            cardstate.setVisibility(View.VISIBLE);
            cardstate.setBackgroundResource(R.drawable.white_band_background1);
            cardstate.setText("申请白条");
        } else if (StringManagerUtil.equal(currentState, "1") || StringManagerUtil.equal(currentState, "3")) {
            cardstateok.setVisibility(View.GONE);
            cardstate.setVisibility(View.VISIBLE);
            cardstate.setBackgroundResource(R.drawable.white_band_background2);
            cardstate.setText("审核中……");
        } else if (StringManagerUtil.equal(currentState, "2")) {
            cardstate.setVisibility(View.GONE);
            cardstateok.setVisibility(View.VISIBLE);
            // Fills the panel's views from whitPayData, with R.id.class given for resolving view
            // ids.
            whitPayData.BeanBindToView(rootView, R.id.class);
            // When the formatted total equals this zero-amount text, the repay button and its
            // container are hidden, so RepayActivity can only be opened for a nonzero total.
            if (StringManagerUtil.equal(whitPayData.getTotal(), "￥0元")) {
                back_money.setVisibility(View.GONE);
                back_money_out.setVisibility(View.GONE);
            } else {
                back_money.setVisibility(View.VISIBLE);
                back_money_out.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initLoop() {
        imgLoopAdapter = new ImgLoopAdapter(getActivity());
        loopViewPager.initData(imgLoopAdapter);
        // Registers the pull-refresh parent and the scroll view with the pager, so they are set up
        // against the pager's horizontal swipes.
        loopViewPager.getViewPager().setRefreshScrollParentViewBase(parentview);
        loopViewPager.getViewPager().addConflictView(scroll_view);
    }

    private void initListener() {
        cardtag1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pay-card tile opens only when checkPermission accepts the last pay state.
                if (UUPauUntil.checkPermission(getActivity(), payState)) {
                    Intent intent = new Intent(getActivity(), PayOilCardActivity.class);
                    startActivity(intent);
                }
            }
        });
        cardtag2.setClickable(false);
        cardtag2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UUPauUntil.checkPermission(getActivity(), payState)) {
                    Intent intent = new Intent(getActivity(), PayPhoneActivity.class);
                    startActivity(intent);
                }
            }
        });
        cardtag3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record page URL comes from the web_pay_log string resource with the request
                // base URL filled in.
                UUWebActivity.startWeb(getActivity(), getResources().getString(R.string.web_pay_log, ApplicationData.getRequestUrl()), "充值记录");
            }
        });
        cardtag4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), EditOilCardActivity.class);
                startActivity(intent);
            }
        });
        back_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the last credit data loaded; this button is visible only for status "2"
                // with a nonzero total.
                RepayActivity.start(getActivity(), whitPayData);
            }
        });
        recycleview.setItemClickListener(new RecycleViewHeadAdapter.onItemClickListener() {
            @Override
            public void onItemClick(View v, int adapterPosition) {
                // Example: article id 12 gives newsBaseUrl + "/html/news?article_id=12", before
                // the signed parameters are added.
                String newsUrl = ApplicationData.getNewsBaseUrl() +
                        "/html/news" +
                        "?article_id=" +
                        newsListAdapter.getList().get(adapterPosition).getArticle_id();
                RequestParams requestParams = new ParamsBuilder(getActivity()).build();
                // The token is added before signing, so the dataKey signature covers it along with
                // the base params.
                requestParams.put("token", ApplicationData.getSecretData().getToken());
                requestParams.put("dataKey", DataSecurityHelper.signParams(getActivity(), requestParams));
                newsUrl = HttpUtil.formatUrl(requestParams, newsUrl).toString();
                WebActivity.showWeb(getActivity(), new WebFragment.Data(newsUrl), "新闻");
            }

            @Override
            public void onHeadClick(View v, int adapterPosition) {
            }

            @Override
            public void onFootClick(View v, int adapterPosition) {

            }
        });
        // Pull-to-refresh reloads without changing the state, so a failure there only ends the
        // indicator.
        parentview.setOnCenterReFreshListener(new RefreshScrollParentViewBase.onCenterReFreshListener() {
            @Override
            public void onCenterReFresh() {
                GetData();
            }
        });
        parentview.setReFreshDataListener(new ParentView.ReFreshDataListener() {
            @Override
            public void refreshData() {
                // The retry path sets Loading first, so a failed request in this round can switch
                // the page to Error.
                parentview.setstaus(ParentView.Staus.Loading);
                GetData();
            }
        });
        cardstate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same status values as bindWhitePayData; for "2" or an unknown status the button
                // is hidden or inert, so a click does nothing.
                if (StringManagerUtil.equal(currentState, "0")) {
                    OpenCardActivity.startOpenCard(getActivity());
                } else if (StringManagerUtil.equal(currentState, "1") || StringManagerUtil.equal(currentState, "3")) {
                    CardStateReviewActivity.start(getActivity());
                }
            }
        });
        imgLoopAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the adapter's list, the one set by the last getAdvert success.
                String url = imgLoopAdapter.getAdvertList().get(position).getLink_url();
                // An empty link makes the tap do nothing.
                if (!StringManagerUtil.CheckNull(url)) {
                    // The token and signature are appended only for links on the request or news
                    // host; a link to another host opens unchanged.
                    if (isAppHost(url)) {
                        RequestParams requestParams = new ParamsBuilder(getActivity()).build();
                        requestParams.put("token", ApplicationData.getSecretData().getToken());
                        requestParams.put("dataKey", DataSecurityHelper.signParams(getActivity(), requestParams));
                        url = HttpUtil.formatUrl(requestParams, url).toString();
                    }
                    WebActivity.showWeb(getActivity(), new WebFragment.Data(url), "推荐");
                }
            }
        });
    }

    /**
     * Compares hosts case-insensitively against both base URLs; a URL with no host, such as a
     * relative path, returns false.
     */
    private static boolean isAppHost(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        return host.equalsIgnoreCase(Uri.parse(ApplicationData.getRequestUrl()).getHost())
                || host.equalsIgnoreCase(Uri.parse(ApplicationData.getNewsBaseUrl()).getHost());
    }

    private void initView(View rootView) {
        parentview = rootView.findViewById(R.id.parent_view);
        recycleview = rootView.findViewById(R.id.recycle_view);
        cardstateok = rootView.findViewById(R.id.card_state_ok);
        userhead = rootView.findViewById(R.id.user_head);
        cardstate = rootView.findViewById(R.id.card_state);
        cardtag4 = rootView.findViewById(R.id.card_tag4);
        cardtag3 = rootView.findViewById(R.id.card_tag3);
        cardtag2 = rootView.findViewById(R.id.card_tag2);
        cardtag1 = rootView.findViewById(R.id.card_tag1);
        iolprise3 = rootView.findViewById(R.id.iol_prise3);
        iolprise2 = rootView.findViewById(R.id.iol_prise2);
        back_money_out = rootView.findViewById(R.id.back_money_out);
        back_money = rootView.findViewById(R.id.back_money);
        loopViewPager = rootView.findViewById(R.id.loop);
        scroll_view = rootView.findViewById(R.id.scroll_view);
        fit_loop = rootView.findViewById(R.id.fit_loop);


        // Loads the avatar as a square one third of the screen width, e.g. 1080 px wide gives 360
        // by 360.
        FunUntil.loadImg(ScreenData.widthPX / 3, ScreenData.widthPX / 3,
                userhead, UUPauUntil.formatImgUrl(ApplicationData.getUser().getHeadimgurl()));
        // initLoop must come before initListener, which attaches a click listener to the
        // imgLoopAdapter that initLoop creates.
        initLoop();
        initListener();
    }
}
