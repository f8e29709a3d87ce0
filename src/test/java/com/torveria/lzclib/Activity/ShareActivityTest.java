/*
 * Runs ShareManager against a real ShareActivity under Robolectric: the manager starts the share
 * screen from a plain caller activity, the test builds that screen from the started intent, and
 * results come back through the callback, which records them in answer. QQ and Weibo answer at
 * once with a failure and finish the screen, while WeChat leaves it open until its answer is
 * passed back through ShareManager.
 */
package com.torveria.lzclib.Activity;

import android.app.Activity;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.torveria.lzclib.Helper.ShareFacade;
import com.torveria.lzclib.Helper.ShareFacade.ShareData;
import com.torveria.lzclib.Helper.ShareFacade.ShareType;
import com.torveria.lzclib.Helper.ShareManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    private Activity caller;
    private ShareManager manager;
    /**
     * The last callback result, as succeed, cancel or fail plus message; null while none has
     * arrived.
     */
    private String answer;

    @Before
    public void setUp() {
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new ShareManager(new ShareManager.ShareCallBack() {
            @Override
            public void shareSucceed() {
                answer = "succeed";
            }

            @Override
            public void shareCancel() {
                answer = "cancel";
            }

            @Override
            public void shareFail(String msg) {
                answer = "fail " + msg;
            }
        });
        // Registers the caller so results reach the callback; the WeChat test unregisters it at
        // its end.
        manager.registerShare(caller);
    }

    /** Starts the share as the caller does and runs the ShareActivity it opens. */
    private ActivityController<ShareActivity> share(ShareType type, ShareData data) {
        answer = null;
        manager.share(caller, type, data);
        // Only created, not resumed; idling the main looper then runs the work the share posts, so
        // the answer is in place when this returns.
        ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class,
                shadowOf(caller).getNextStartedActivity()).create();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static ShareData data(ShareData.ShareDateType type) {
        ShareData data = new ShareData(type, "优优", "标题");
        data.shareContent = "内容";
        data.shareUrl = "http://127.0.0.1/page";
        return data;
    }

    @Test
    public void qqAndWeiboAnswerThatTheirAppIsMissing() {
        ActivityController<ShareActivity> qq = share(ShareType.TYPE_QQ, data(ShareData.ShareDateType.TEXT_AND_IMG));
        assertEquals("fail QQ未安装", answer);
        assertTrue(qq.get().isFinishing());

        ActivityController<ShareActivity> wb = share(ShareType.TYPE_WB, data(ShareData.ShareDateType.TEXT));
        assertEquals("fail 微博分享失败", answer);
        assertTrue(wb.get().isFinishing());

        // ShareToQQ refuses a Zone share without a link; the refusal is the answer.
        ShareData noUrl = data(ShareData.ShareDateType.IMG);
        noUrl.shareUrl = null;
        share(ShareType.TYPE_QQ_ZONE, noUrl);
        assertEquals("fail 缺少必要参数", answer);
    }

    @Test
    public void weChatAnswerComesBackThroughShareManager() {
        ActivityController<ShareActivity> wx = share(ShareType.TYPE_WX, data(ShareData.ShareDateType.TEXT));
        // WeChat gives no answer on its own: the screen stays open waiting for it.
        assertNull(answer);
        assertFalse(wx.get().isFinishing());

        // What WXEntryActivity does with WeChat's answer.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // onWXCallbackDo starts a screen from the caller; that intent is delivered to the
        // still-open ShareActivity as a new intent, which reports cancel and finishes it.
        ShareManager.onWXCallbackDo(caller, resp);
        wx.newIntent(shadowOf(caller).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancel", answer);
        assertTrue(wx.get().isFinishing());
        manager.unRegisterShare(caller);
    }
}
