/*
 * Overrides both failure paths of ResolveDataHelperLib so that neither shows a toast. The
 * one-argument form passes null data to the two-argument form, which only notifies
 * onResolveDataFinish, when one is set, and then drops the context.
 */
package com.ixnevan.youyoucar.Helper;

import android.content.Context;

import com.torveria.lzclib.Data.Bean;
import com.torveria.lzclib.Helper.RequestParams;

/**
 * ResolveDataHelperLib for background calls: a failure reaches onFail but shows no toast.
 */
public class ResolveDataHelperNoAlertLib extends ResolveDataHelperLib<Object> {

    public ResolveDataHelperNoAlertLib(Context context, Bean requestData, RequestParams requestParams) {
        super(context, requestData, requestParams);
    }

    @Override
    protected void requestDataFail(String error) {
        requestDataFail(error, null);
    }

    @Override
    protected void requestDataFail(String error, String data) {
        if (onResolveDataFinish != null) {
            onResolveDataFinish.onFail(data);
        }
        context = null;
    }
}
