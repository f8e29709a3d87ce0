/*
 * Drives the credit application end to end through real Robolectric screens, against the `server`
 * inherited from `AppTestSupport`, and checks what reaches `server.store`. `setUp` makes camera
 * photos work: it registers a media-store provider and binds `PressImgService` before any test
 * runs. The first test opens the hub (`OpenCardActivity`) and works through its rows 0 to 5 in
 * order, each by its index in `recycle_view`, then moves on to review and signing. Input checks
 * are asserted through toasts, which `click`, `done` and `row` clear before acting so that `toast`
 * sees only that action's message. Reads of `server.store` happen under its lock.
 */
package com.ixnevan.youyoucar.Activity.OpenCard;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.database.Cursor;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.drawee.drawable.ArrayDrawable;
import com.facebook.drawee.drawable.DrawableParent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixnevan.youyoucar.Activity.Main.MainActivity;
import com.ixnevan.youyoucar.AppTestSupport;
import com.ixnevan.youyoucar.Data.ApplicationData;
import com.ixnevan.youyoucar.R;
import com.ixnevan.youyoucar.View.SignView;
import com.torveria.lzclib.Activity.PicCultActivity;
import com.torveria.lzclib.Activity.WebActivity;
import com.torveria.lzclib.Fragment.WebFragment;
import com.torveria.lzclib.Service.PressImgService;
import com.torveria.lzclib.View.ParentView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import stub.server.CreditApplication;
import stub.server.Store;

import static com.ixnevan.youyoucar.AppTestSupport.next;
import static com.ixnevan.youyoucar.AppTestSupport.type;
import static com.ixnevan.youyoucar.AppTestSupport.waitFor;
import static com.ixnevan.youyoucar.AppTestSupport.waitNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Under native graphics, as the app starts (AppStart): its photos are decoded and shown. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreditApplicationTest extends AppTestSupport {
    /**
     * Used both to log in and as the bank card's reserved phone; `sms` reads the sent code back
     * from the server by this number.
     */
    private static final String PHONE = "13800138001";
    /** Held as the system holds a running service (its message handler only holds it weakly). */
    private PressImgService press;

    /** The media store as it treats this app (target SDK 28): a camera photo's new row may name its file (_data). */
    public static class MediaStoreProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * No row is kept; the id is the current uptime, so photos taken at different moments get
         * different row Uris; the image bytes come from `photo`, which registers a stream for the
         * camera intent's `EXTRA_OUTPUT` Uri.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, SystemClock.uptimeMillis()); }
        /**
         * With nothing stored there is nothing to query; a null cursor is the answer.
         */
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Runs before each test. Registering the provider under `MediaStore.AUTHORITY` routes the
     * app's media-store calls through the content resolver to it.
     */
    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The photo steps run with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // `create()` runs the service's `onCreate`, and `get()` returns the instance that the
        // field keeps.
        press = Robolectric.buildService(PressImgService.class).create().get();
        // Once this is registered, a `bindService` on `PressImgService`'s component receives this
        // binder, so the app's compression requests reach `press`.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PressImgService.class), press.onBind(null));
    }

    @Test
    public void applicationRunsFromTheCardTabThroughEveryStepToReview() {
        MainActivity main = AppTestSupport.startLoggedIn(server, PHONE);
        OpenCardActivity hub = fromCardTab(main, "申请白条", OpenCardActivity.class);
        // Waits until the hub's list has loaded from the server; until then `state` yields null.
        waitFor(() -> "未上传".equals(state(hub, 2)));
        // Row 2 is tapped before the identity step is done, so it is refused with a toast and
        // nothing is started.
        row(hub, 2);
        toast("你必须先完成实名认证！");
        assertNull(shadowOf(hub).getNextStartedActivity());

        // With an empty code the form is refused. The code "YY1001" makes the server return a
        // manager name, and the summary shows that name again.
        UpMsgVisitCodeActivity invite = open(hub, 0, UpMsgVisitCodeActivity.class);
        click(invite, R.id.confirm);
        toast("邀请码不能为空！");
        type(invite, R.id.editText, "YY1001");
        click(invite, R.id.confirm);
        assertEquals("张经理", text(invite, R.id.name));
        done(invite, R.id.next);

        // The front (`img1`) and then the selfie (`img3`) are required, in that order. The step
        // goes on with only these two photos taken.
        IdCardCreate1Activity face = open(hub, 1, IdCardCreate1Activity.class);
        click(face, R.id.next);
        toast("身份证正面不能为空");
        photo(face, R.id.img1);
        click(face, R.id.next);
        toast("自拍照不能为空");
        photo(face, R.id.img3);
        click(face, R.id.next);
        IdCardCreate2Activity real = waitNext(face, IdCardCreate2Activity.class);
        // The second screen starts a recognition call that fails. `settle` waits for it to finish
        // before its toast is read.
        settle();
        toast("错误信息:未能自动识别，请手动填写");
        click(real, R.id.next);
        toast("生日不能为空");
        // Birth is filled, but the 17-digit number fails the format check; the 18-digit number
        // typed next passes.
        fill(real, R.id.id_birth, "1990-01-01", R.id.id_card, "11010119900101123");
        click(real, R.id.next);
        toast("身份证号格式不正确");
        fill(real, R.id.id_card, "110101199001011234", R.id.id_validity, "2030-01-01", R.id.id_address, "北京市东城区",
                R.id.id_name, "王小明", R.id.id_nation, "汉", R.id.id_sex, "男");
        done(real, R.id.next);
        // The saved real name updates the app's cached user, and the bank step pre-fills
        // `card_name` from it.
        assertEquals("王小明", ApplicationData.getUser().getTrue_name());

        // Row 2 opens now that identity is done. Recognition of `img1` fails, so every field is
        // typed in by hand.
        DriverCardActivity driver = open(hub, 2, DriverCardActivity.class);
        click(driver, R.id.next);
        toast("行车证图片不能为空");
        photo(driver, R.id.img1);
        toast("错误信息:未能自动识别，请手动填写");
        photo(driver, R.id.img2);
        fill(driver, R.id.driver_address, "北京市朝阳区", R.id.driver_number, "110000123456", R.id.driver_register, "2018-05-01",
                R.id.vehicle_code, "LSVAA4182E2000001", R.id.vehicle_mode, "大众朗逸", R.id.vehicle_number, "E00001",
                R.id.vehicle_type, "小型轿车", R.id.vehicle_use, "非营运");
        done(driver, R.id.next);

        BankCardActivity bank = open(hub, 3, BankCardActivity.class);
        assertEquals("王小明", text(bank, R.id.card_name));
        click(bank, R.id.next);
        toast("银行卡照片不能为空");
        photo(bank, R.id.img1);
        fill(bank, R.id.bank_card_number, "6222020200112233445", R.id.bank_card_phone, PHONE);
        // The code with a "9" appended is refused by the server first; then the real code is
        // accepted.
        String code = sms(bank, PHONE);
        type(bank, R.id.vcode, code + "9");
        click(bank, R.id.next);
        toast("错误信息:验证码错误");
        type(bank, R.id.vcode, code);
        done(bank, R.id.next);

        UserBaseActivity base = open(hub, 4, UserBaseActivity.class);
        click(base, R.id.next);
        toast("学历不能为空");
        ((Spinner) base.findViewById(R.id.annual_income_spinner)).setSelection(2);
        ((Spinner) base.findViewById(R.id.horse_spinner)).setSelection(1);
        fill(base, R.id.education, "本科", R.id.profession, "工程师", R.id.exigence_person, "王大明",
                R.id.exigence_relation, "父子", R.id.exigence_phone, "13800138009");
        // The code goes to the emergency contact's phone; the store later holds that number as
        // `exigence_phone`.
        type(base, R.id.vcode, sms(base, "13800138009"));
        done(base, R.id.next);

        CardModeActivity mode = open(hub, 5, CardModeActivity.class);
        ((ViewGroup) ((ViewGroup) mode.findViewById(R.id.mode_list)).getChildAt(0)).getChildAt(1).performClick();
        done(mode, R.id.next);

        // Row 5 now reads as uploaded, and the hub's next button opens the summary.
        assertEquals("已上传", state(hub, 5));
        click(hub, R.id.next);
        OpenCardShowActivity summary = show(hub, OpenCardShowActivity.class);
        assertEquals("张经理", text(summary, R.id.name));
        assertEquals("110101199001011234", text(summary, R.id.id_card));
        assertEquals("E00001", text(summary, R.id.vehicle_number));
        assertEquals("6222020200112233445", text(summary, R.id.bank_card_number));
        assertEquals("5-10万", text(summary, R.id.annual_income));
        assertEquals("商品房", text(summary, R.id.housing));
        assertEquals("10000", text(summary, R.id.mode_value));
        click(summary, R.id.xieyi);
        // The agreement link starts `WebActivity` with a `WebFragment.Data` extra whose url is the
        // image base URL plus the agreement path.
        Intent agreement = shadowOf(summary).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals(ApplicationData.getImgBaseUrl() + "/phonecenter/sys/xieyi.html", ((WebFragment.Data) agreement.getSerializableExtra("data")).url);
        // Next stays disabled until the checkbox is ticked.
        assertFalse(summary.findViewById(R.id.next).isEnabled());
        click(summary, R.id.checkbox);
        click(summary, R.id.next);

        SignActivity sign = next(summary, SignActivity.class);
        SignView pad = sign.findViewById(R.id.sign_view);
        // `clear` must empty the pad's path, and a new stroke must fill it again before the
        // title's right button submits.
        draw(pad);
        click(sign, R.id.clear);
        assertTrue(pad.getPath().isEmpty());
        draw(pad);
        assertFalse(pad.getPath().isEmpty());
        click(sign, R.id.lib_title_right);
        MainActivity back = waitNext(sign, MainActivity.class);
        // After signing, the stored application status is "1" and the mode step is "4".
        synchronized (server.store) {
            Store.User user = server.store.userByPhone(PHONE);
            assertEquals("1", user.apply.get("applybn_status"));
            assertEquals("4", user.apply.get("mode_status"));
            assertEquals("13800138009", user.applyData.get("base_status").get("exigence_phone"));
        }

        // The card tab's button now carries the review label. Its list shows two entries, the
        // second being the document review, and next is disabled.
        CardStateReviewActivity review = fromCardTab(back, "审核中……", CardStateReviewActivity.class);
        ViewGroup progress = review.findViewById(R.id.recycle_view);
        waitFor(() -> progress.getChildCount() == 2);
        assertEquals("资料审核中", ((TextView) progress.getChildAt(1).findViewById(R.id.audit_content)).getText().toString());
        assertFalse(review.findViewById(R.id.next).isEnabled());
    }

    /** A step in review can't be edited; after a refusal the refused step is to be done again. */
    @Test
    public void stepsInReviewAreLockedAndARefusalCanBeReApplied() {
        // The store is seeded as if every step had been submitted: all six statuses "4", the
        // application at "1", and one empty audit entry.
        MainActivity main = AppTestSupport.startLoggedIn(server, PHONE);
        Store.User user;
        synchronized (server.store) {
            user = server.store.userByPhone(PHONE);
            for (String step : new String[]{"agent_status", "id_status", "driver_status", "bank_card_status", "base_status", "mode_status"}) {
                user.apply.put(step, "4");
            }
            user.apply.put("applybn_status", "1");
            user.audit.add(new HashMap<>());
        }
        // Built directly rather than from the card tab; with the seeded state, row 1 shows as in
        // review and refuses a tap.
        OpenCardActivity hub = Robolectric.buildActivity(OpenCardActivity.class).setup().get();
        waitFor(() -> "审核中".equals(state(hub, 1)));
        row(hub, 1);
        toast("审核中不允许修改！");
        assertNull(shadowOf(hub).getNextStartedActivity());

        // The server refuses the driving-licence step. After that the review list shows one entry
        // that names the driving licence.
        CreditApplication.review(server.store, user, "driver_status");
        CardStateReviewActivity review = fromCardTab(main, "审核中……", CardStateReviewActivity.class);
        ViewGroup progress = review.findViewById(R.id.recycle_view);
        waitFor(() -> progress.getChildCount() == 1);
        assertTrue(((TextView) progress.getChildAt(0).findViewById(R.id.audit_content)).getText().toString().contains("行车证"));
        // Next reapplies: it opens a fresh hub and finishes the review screen.
        click(review, R.id.next);
        OpenCardActivity again = waitNext(review, OpenCardActivity.class);
        assertTrue(review.isFinishing());
        // Only the refused row returns to "未上传". Row 0 refuses as passed, the hub's next stays
        // disabled, and the stored application status falls back to "0".
        waitFor(() -> "未上传".equals(state(again, 2)));
        assertFalse(again.findViewById(R.id.next).isEnabled());
        row(again, 0);
        toast("通过审核不允许修改！");
        synchronized (server.store) {
            assertEquals("0", user.apply.get("applybn_status"));
        }
    }

    /** The real name from the Mine tab on one screen, then shown from the hub, which leads to editing. */
    @Test
    public void realNameFromMineTabIsShownAndEdited() {
        // Tab 5's `menu2` opens the identity form. Without the front photo it is refused;
        // recognition of the front then fails.
        MainActivity main = AppTestSupport.startLoggedIn(server, PHONE);
        main.findViewById(R.id.tab5).performClick();
        waitFor(() -> main.findViewById(R.id.menu2) != null);
        click(main, R.id.menu2);
        IdCardMsgActivity form = show(main, IdCardMsgActivity.class);
        click(form, R.id.next);
        toast("你必须上传身份证正面");
        photo(form, R.id.img1);
        toast("错误信息:未能自动识别，请手动填写");
        photo(form, R.id.img2);
        // Sex is set by tapping the field, not by typing; the store then holds "男".
        click(form, R.id.id_sex);
        fill(form, R.id.id_birth, "1990-01-01", R.id.id_card, "110101199001011234", R.id.id_validity, "2030-01-01",
                R.id.id_address, "北京市东城区", R.id.id_name, "王小明", R.id.id_nation, "汉");
        click(form, R.id.next);
        toast("自拍照不能为空");
        photo(form, R.id.img3);
        done(form, R.id.next);
        synchronized (server.store) {
            Map<String, Object> real = server.store.userByPhone(PHONE).applyData.get("id_status");
            assertEquals("男", real.get("id_sex"));
            // The stored back-photo URL minus its "/upload/image?name=" prefix is the key of the
            // uploaded image in `store.images`.
            assertNotNull(server.store.images.get(((String) real.get("id_card_img2_url")).replace("/upload/image?name=", "")));
        }
        // Edited again: the stored photos show, but the face check needs the front taken anew with the selfie.
        click(main, R.id.menu2);
        IdCardMsgActivity again = show(main, IdCardMsgActivity.class);
        photo(again, R.id.img3);
        click(again, R.id.next);
        toast("你必须上传身份证正面");
        photo(again, R.id.img1);
        done(again, R.id.next);

        // With identity done, row 1 opens `IdCardShowActivity` instead of the creation screen. Its
        // title button moves on to `IdCardCreate1Activity` and closes itself.
        OpenCardActivity hub = fromCardTab(main, "申请白条", OpenCardActivity.class);
        IdCardShowActivity shown = open(hub, 1, IdCardShowActivity.class);
        assertEquals("王小明", text(shown, R.id.id_name));
        click(shown, R.id.lib_title_right);
        next(shown, IdCardCreate1Activity.class);
        assertTrue(shown.isFinishing());
    }

    /**
     * Tab 2's `card_state` button text follows the application status, so waiting for the expected
     * label also waits for the status to load.
     */
    private static <T extends Activity> T fromCardTab(MainActivity main, String button, Class<T> type) {
        main.findViewById(R.id.tab2).performClick();
        waitFor(() -> main.findViewById(R.id.card_state) != null && button.equals(text(main, R.id.card_state)));
        click(main, R.id.card_state);
        return show(main, type);
    }

    /** Shows the screen that from started, once its data has loaded. */
    private static <T extends Activity> T show(Activity from, Class<T> type) {
        T screen = next(from, type);
        ParentView page = screen.findViewById(R.id.parent_view);
        // A screen with no `parent_view` is returned as soon as it starts.
        if (page != null) waitFor(() -> page.getStaus() == ParentView.Staus.Normal);
        return screen;
    }

    private static <T extends Activity> T open(OpenCardActivity hub, int row, Class<T> type) {
        row(hub, row);
        return show(hub, type);
    }

    private static void row(OpenCardActivity hub, int row) {
        // Clears toasts before the tap, so a tap that raises none leaves the latest toast null and
        // a `toast` check fails.
        ShadowToast.reset();
        ((ViewGroup) hub.findViewById(R.id.recycle_view)).getChildAt(row).performClick();
    }

    private static String state(OpenCardActivity hub, int row) {
        View item = ((ViewGroup) hub.findViewById(R.id.recycle_view)).getChildAt(row);
        // A row not yet laid out gives null, which lets `waitFor` poll while the list fills.
        return item == null ? null : ((TextView) item.findViewById(R.id.open_card_state)).getText().toString();
    }

    private static void click(Activity screen, int id) {
        ShadowToast.reset();
        screen.findViewById(id).performClick();
        // Waits for any server calls the tap started to be answered.
        settle();
    }

    /** Submits a step, which closes its screen. */
    private static void done(Activity screen, int id) {
        ShadowToast.reset();
        screen.findViewById(id).performClick();
        // Waiting for `isFinishing` instead of `settle` covers a submit whose dialog leaves
        // together with its screen.
        waitFor(screen::isFinishing);
    }

    /** Waits until no progress dialog shows (the screen's calls have been answered); a closed screen's goes with it. */
    private static void settle() {
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            Context owner = dialog == null ? null : dialog.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
            return dialog == null || !dialog.isShowing() || owner instanceof Activity && ((Activity) owner).isFinishing();
        });
    }

    private static void toast(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void fill(Activity screen, Object... idsAndTexts) {
        // Takes id/text pairs, so it needs an even count; for example, (`id_birth`, "1990-01-01",
        // `id_card`, "…") types into two fields, in order.
        for (int i = 0; i < idsAndTexts.length; i += 2) type(screen, (Integer) idsAndTexts[i], (String) idsAndTexts[i + 1]);
    }

    /** Sends an SMS code to phone from the screen, which then locks its button; returns the code. */
    private String sms(Activity screen, String phone) {
        // Not static, because the code is read from `server`. After sending, the button must be
        // disabled and show its countdown text.
        click(screen, R.id.send_msg);
        String code = server.smsCode(phone);
        assertFalse(screen.findViewById(R.id.send_msg).isEnabled());
        assertTrue(text(screen, R.id.send_msg).startsWith("重新发送("));
        return code;
    }

    /** A photo for the image view id, as a user takes it: camera, crop screen, compression. */
    private static void photo(Activity screen, int id) {
        click(screen, id);
        // A start for result is also queued as a plain start; taking that out keeps later `next`
        // and `getNextStartedActivity` checks from seeing the camera or crop intent.
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).getNextStartedActivity();
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The camera's picture is an 800×600 JPEG at quality 90. The supplier makes a new stream
        // on each open, so the app can read it more than once.
        Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(screen.getContentResolver()).registerInputStreamSupplier(output, () -> new ByteArrayInputStream(jpeg.toByteArray()));
        // The camera answers `RESULT_OK` with no data, so the picture is read through
        // `EXTRA_OUTPUT`.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).getNextStartedActivity();
        // The crop screen runs for real from the app's crop intent, and its confirm result is
        // handed back as the crop answer.
        PicCultActivity cult = Robolectric.buildActivity(PicCultActivity.class, crop.intent).setup().get();
        cult.findViewById(R.id.pic_cult_sure).performClick();
        shadowOf(screen).receiveResult(crop.intent, shadowOf(cult).getResultCode(), shadowOf(cult).getResultIntent());
        settle();
        SimpleDraweeView preview = screen.findViewById(id);
        // After compression and upload settle, the step ends only when the preview actually shows
        // a bitmap.
        waitFor(() -> shown(preview) != null);
    }

    /** The picture that a Fresco view shows in its actual-image layer (2), or null while it shows none. */
    private static Bitmap shown(SimpleDraweeView view) {
        Drawable layer = ((ArrayDrawable) ((DrawableParent) view.getTopLevelDrawable()).getDrawable()).getDrawable(2);
        while (layer instanceof DrawableParent) layer = ((DrawableParent) layer).getDrawable();
        return layer instanceof BitmapDrawable ? ((BitmapDrawable) layer).getBitmap() : null;
    }

    private static void draw(SignView pad) {
        // One stroke from (20,20) to (120,60) over 20 ms: down, move and up, all sharing the same
        // down time `t`.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 120, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 120, 60, 0));
    }
}
