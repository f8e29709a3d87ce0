/*
 * Shows the mall home screen: a two-column grid of items under a header with an advert carousel,
 * refreshed through the inherited refresh-list base class. onCreateView builds the grid, the
 * header and the carousel before GetData runs, because the advert callback writes to the carousel
 * views and adapter those steps create. GetData starts three independent requests. The pay state
 * is stored in ApplicationData, the adverts fill or hide the carousel, and the home item list goes
 * to the base class through onSuccessDo. Tapping an item or an advert opens a web page.
 */
package com.ixnevan.youyoucar.Fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ixnevan.youyoucar.Activity.Untils.UUWebActivity;
import com.ixnevan.youyoucar.Adapter.ImgLoopAdapter;
import com.ixnevan.youyoucar.Adapter.MallAdapter;
import com.ixnevan.youyoucar.Data.Advert;
import com.ixnevan.youyoucar.Data.ApplicationData;
import com.ixnevan.youyoucar.Data.Items;
import com.ixnevan.youyoucar.Data.PayState;
import com.ixnevan.youyoucar.Helper.DataSecurityHelper;
import com.ixnevan.youyoucar.Helper.ParamsBuilder;
import com.ixnevan.youyoucar.Helper.ResolveDataHelperJavaLib;
import com.ixnevan.youyoucar.Helper.ResolveDataHelperLib;
import com.ixnevan.youyoucar.R;
import com.ixnevan.youyoucar.Untils.UUPauUntil;
import com.torveria.lzclib.Activity.WebActivity;
import com.torveria.lzclib.Adapter.RecycleListAdapter;
import com.torveria.lzclib.Adapter.RecycleViewHeadAdapter;
import com.torveria.lzclib.Data.ScreenData;
import com.torveria.lzclib.Fragment.RefreshRecycleListFragment;
import com.torveria.lzclib.Fragment.WebFragment;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Helper.ResolveDataSingle;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.HttpUtil;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.lzclib.View.FitLinearLayout;
import com.torveria.lzclib.View.LoopViewPager;
import com.torveria.lzclib.View.RecycleView;
import com.torveria.lzclib.ViewHelper.FitHeadRecycleItemDecoration;

import java.util.List;

public class MallFragment extends RefreshRecycleListFragment<Items>
{
    /**
     * Created in onCreateView and handed to the base class through getAdapter; item clicks read
     * from its list by position.
     */
    private MallAdapter mallAdapter;
    private LoopViewPager loopViewPager;
    /**
     * Created in initLoop and refilled by the getAdvert callback, so initLoop must run before any
     * advert reply arrives.
     */
    private ImgLoopAdapter imgLoopAdapter;
    /**
     * Wrapper around the carousel in the header; it is shown and hidden together with
     * loopViewPager.
     */
    private FitLinearLayout fit_loop;

    @Override
    public void GetData()
    {
        // The three requests are started back to back and not chained, so their callbacks may
        // arrive in any order; only the home list reports success or failure to the base class.
        getStateData();
        getAdvert();
        RequestParams requestParams = new ParamsBuilder(getActivity())
                .setPath("/japi/mall/home.json")
                .build();
        ResolveDataHelperJavaLib resolveDataHelperJavaLib = new ResolveDataHelperJavaLib(getActivity(), new Items(), requestParams);
        resolveDataHelperJavaLib.setOnResolveDataFinish(new onResolveDataFinish()
        {
            @Override
            public void resolveFinish(Object object)
            {
                onSuccessDo(object);
            }

            @Override
            public void onFail(String msg)
            {
                onFailDeal();
            }
        });
        // The home endpoint answers with a list of Items, so the list data type is set before
        // starting the request.
        resolveDataHelperJavaLib.setDateType(ResolveDataSingle.Date_Type_List);
        resolveDataHelperJavaLib.StartGetData();
    }

    @Override
    public RecycleListAdapter<Items> getAdapter()
    {
        return mallAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The order below matters: recyclerView must be found before the decoration and header are
        // added to it, and initRecycleHead must create the carousel and its adapter before
        // GetData, whose advert callback uses them.
        View view = inflater.inflate(R.layout.fragment_mall, container, false);
        mallAdapter = new MallAdapter(getActivity());
        recyclerView = view.findViewById(R.id.recycle_view);
        // Two columns, matching the span count of 2 given to the item decoration in
        // initRecycleView.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false));
        initView(view);
        initRecycleView();
        initRecycleHead();
        GetData();
        return view;
    }

    private void initRecycleHead()
    {
        // Inflated with recyclerView as parent but not attached, so layout params resolve while
        // addHeadView does the attaching.
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.head_items_home, recyclerView, false);
        fit_loop = headView.findViewById(R.id.fit_loop);
        loopViewPager = headView.findViewById(R.id.loop);
        recyclerView.addHeadView(headView, null);
        initLoop();
    }

    private void getAdvert()
    {
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(getActivity(), new Advert(), new ParamsBuilder(getActivity())
                .setMethodType("advert")
                .setMethod("home_advert")
                .build());
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish()
        {
            @Override
            public void resolveFinish(Object object)
            {
                List<Advert> adverts = (List<Advert>) object;
                // An empty advert list hides both the carousel and its wrapper; a failed request
                // changes nothing, so the header keeps whatever state it had.
                if (adverts.size() == 0)
                {
                    loopViewPager.setVisibility(View.GONE);
                    fit_loop.setVisibility(View.GONE);
                }
                else
                {
                    fit_loop.setVisibility(View.VISIBLE);
                    loopViewPager.setVisibility(View.VISIBLE);
                    // The adapter gets the new list first, then invalidateData makes the carousel
                    // rebuild from it.
                    imgLoopAdapter.setAdvertList(adverts);
                    loopViewPager.invalidateData();
                }
            }

            @Override
            public void onFail(String msg)
            {

            }
        });
        resolveDataHelperLib.setDateType(ResolveDataSingle.Date_Type_List);
        resolveDataHelperLib.StartGetData("2", null);
    }

    private void initLoop()
    {
        imgLoopAdapter = new ImgLoopAdapter(getActivity());
        loopViewPager.initData(imgLoopAdapter);
        loopViewPager.getViewPager().setRefreshScrollParentViewBase(parentView);
        loopViewPager.getViewPager().addConflictView(recyclerView);
        imgLoopAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The click position indexes the adapter's current advert list, the same list set
                // in getAdvert.
                String url = imgLoopAdapter.getAdvertList().get(position).getLink_url();
                // An advert without a link does nothing when tapped.
                if (!StringManagerUtil.CheckNull(url))
                {
                    String web_url = url;
                    // Only links on the app's own request host get the token and signature
                    // appended, so the token is not sent to other hosts; other links open
                    // unchanged.
                    if (isRequestHost(url))
                    {
                        RequestParams requestParams = new ParamsBuilder(getActivity()).build();
                        requestParams.put("token", ApplicationData.getSecretData().getToken());
                        // The signature is computed after the token is put, so the token is among
                        // the signed parameters, and dataKey itself is added only after signing.
                        requestParams.put("dataKey", DataSecurityHelper.signParams(getActivity(), requestParams));
                        web_url = HttpUtil.formatUrl(requestParams, url).toString();
                    }
                    WebActivity.showWeb(getActivity(), new WebFragment.Data(web_url), "推荐");
                }
            }
        });
    }

    private boolean isRequestHost(String url)
    {
        // Hosts are compared without regard to case. A link with no host, such as a relative path,
        // parses to a null host and returns false.
        String host = Uri.parse(url).getHost();
        String requestHost = Uri.parse(String.valueOf(ApplicationData.getRequestUrl())).getHost();
        return host != null && host.equalsIgnoreCase(requestHost);
    }

    private void initRecycleView()
    {
        FitHeadRecycleItemDecoration fitHeadRecycleItemDecoration = new FitHeadRecycleItemDecoration(2);
        // Spacing scales with screen density. At density 2.0, stand is 10 pixels, giving outer
        // values 10, 10, 10 and 20 and inner values 10 and 10. The cast truncates, so at density
        // 1.5 the value 7.5 becomes 7.
        int stand = (int) (5 * ScreenData.density);
        fitHeadRecycleItemDecoration.setOutData(stand, stand, stand, stand * 2);
        fitHeadRecycleItemDecoration.setInnerData(stand, stand);
        recyclerView.addItemDecoration(fitHeadRecycleItemDecoration);
        recyclerView.setItemClickListener(new RecycleViewHeadAdapter.onItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                // Each item opens its home page URL after UUPauUntil.formatWebUrl reformats it.
                UUWebActivity.startWeb(getActivity(), UUPauUntil.formatWebUrl(mallAdapter.getList().get(position).getHome_url()), "商品主页");
            }

            @Override
            public void onHeadClick(View view, int position)
            {

            }

            @Override
            public void onFootClick(View view, int position)
            {

            }
        });
    }

    private void getStateData()
    {
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(getActivity(), new PayState(), new ParamsBuilder(getActivity())
                .setMethod("status")
                .setMethodType("applybn")
                .build());
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish()
        {
            @Override
            public void resolveFinish(Object object)
            {
                // The pay state is only stored globally; this screen never reads it, and a failed
                // request leaves the stored value unchanged.
                ApplicationData.setPayState((PayState) object);
            }

            @Override
            public void onFail(String msg)
            {

            }
        });
        resolveDataHelperLib.StartGetData();
    }


}
