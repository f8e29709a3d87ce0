/*
 * Runs ResolveDataSingle requests one after another. Each link holds one request, and flatMap
 * stores on the current link a transform that builds the next link's request from this link's
 * result. start walks back to the head link and runs it. Each success either feeds the transform
 * and starts the next link, or, on the last link, goes to that link's listener. A failure at any
 * step goes to the last link's onFail, so the listener must be set on the link the final flatMap
 * returned.
 */
package com.torveria.lzclib.Helper;

import com.torveria.lzclib.Data.Bean;

/**
 * 数据获取类类链式获取
 *
 * @param <T> 返回类
 */
public class ResolveDataChain<T extends Bean> {
    private onResolveDataFinish<T> onResolveDataFinish;
    /**
     * Used only by start to walk back to the head; links made by create have none.
     */
    private ResolveDataChain previous;
    private RequestTransform transform;
    private ResolveDataChain next;
    private ResolveDataSingle<T> resolveDataSingle;

    private ResolveDataChain() {
    }

    private ResolveDataChain(ResolveDataChain previous) {
        this.previous = previous;
    }

    private ResolveDataChain(ResolveDataSingle<T> resolveDataSingle) {
        this.resolveDataSingle = resolveDataSingle;
    }

    /**
     * Returns a new link with no request; its request is filled in only when this link succeeds.
     * Calling flatMap twice on the same link replaces both the transform and the next link.
     */
    public <B extends Bean> ResolveDataChain<B> flatMap(RequestTransform<T, B> transform) {
        this.transform = transform;
        this.next = new ResolveDataChain<>(this);
        return next;
    }

    public static <T extends Bean> ResolveDataChain<T> create(ResolveDataSingle<T> resolveDataSingle) {
        return new ResolveDataChain<>(resolveDataSingle);
    }

    public void start() {
        ResolveDataChain dataChain = this;
        // For example, with create(a).flatMap(f).flatMap(g).start(), this walks from the third
        // link back to the link holding a.
        while (dataChain.previous != null) {
            dataChain = dataChain.previous;
        }
        dataChain.startGet();
    }

    private void startGet() {
        resolveDataSingle.setOnResolveDataFinish(new onResolveDataFinish<T>() {
            @Override
            public void resolveFinish(T t) {
                if (next == null) {
                    // Only the last link reports success; if no listener was set on it,
                    // getOnResolveDataFinish returns null and this throws NullPointerException.
                    getOnResolveDataFinish().resolveFinish(t);
                } else {
                    if (transform != null) {
                        // The transform runs only after this link succeeds, so the next request
                        // can use this result, such as an id from the first response.
                        next.resolveDataSingle = transform.trans(t);
                    }
                    next.startGet();
                }
            }

            @Override
            public void onFail(String error) {
                ResolveDataChain dataChain = ResolveDataChain.this;
                // A failure skips every remaining link and goes to the last link's listener.
                while (dataChain.next != null) {
                    dataChain = dataChain.next;
                }
                dataChain.getOnResolveDataFinish().onFail(error);
            }
        });
        resolveDataSingle.StartGetData();
    }

    public ResolveDataChain setOnResolveDataFinish(onResolveDataFinish<T> onResolveDataFinish) {
        this.onResolveDataFinish = onResolveDataFinish;
        return this;
    }

    public onResolveDataFinish<T> getOnResolveDataFinish() {
        return onResolveDataFinish;
    }

    public interface RequestTransform<A, B> {
        ResolveDataSingle<B> trans(A data);
    }
}
