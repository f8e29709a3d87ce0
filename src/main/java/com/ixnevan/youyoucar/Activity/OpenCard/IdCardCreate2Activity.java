/*
 * Collects real-name identity data. On start it sends the ID image passed in the intent as "file1"
 * to an OCR endpoint with type 1 and fills the form views from the reply. Tapping the second image
 * opens the camera, and the new photo is shown and sent to OCR with type 0. On "next", the form
 * values are read back from the views into the idCard field and checked one by one, then
 * submitted. A successful submit posts an OpenCardMsg event, stores the name on the user and
 * closes the screen.
 */
package com.ixnevan.youyoucar.Activity.OpenCard;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import com.ixnevan.youyoucar.Business.OpenCardMsg;
import com.ixnevan.youyoucar.Data.ApplicationData;
import com.ixnevan.youyoucar.Data.IdCard;
import com.ixnevan.youyoucar.Helper.ParamsBuilder;
import com.ixnevan.youyoucar.Helper.ResolveDataHelperJavaLib;
import com.ixnevan.youyoucar.Helper.ResolveDataHelperLib;
import com.ixnevan.youyoucar.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.lzclib.Data.ScreenData;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.DialogUtil;
import com.torveria.lzclib.Untils.FileUntil;
import com.torveria.lzclib.Untils.FunUntil;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.lzclib.View.ParentView;
import com.torveria.lzclib.ViewHelper.DefaultChoicePhotoHelper;

import java.io.File;
import java.io.FileNotFoundException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class IdCardCreate2Activity extends TitleBaseActivity {

    private DefaultChoicePhotoHelper defaultChoicePhotoHelper;
    private SimpleDraweeView img2;
    private Button next;
    private ParentView parent_view;
    /**
     * imgFile1 and imgFile3 come from the intent; imgFile2 stays null until the camera returns a
     * photo that exists on disk.
     */
    private File imgFile1, imgFile2, imgFile3;
    /**
     * Set only when "next" is tapped, from the current view contents, so it carries the user's
     * edits rather than the raw OCR reply.
     */
    private IdCard idCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_card_create2);
        setTitleState();
        bindTitle(true, "实名信息", -1);
        parent_view = findViewById(R.id.parent_view);
        next = findViewById(R.id.next);
        img2 = findViewById(R.id.img2);
        parent_view.setstaus(ParentView.Staus.Normal);
        // Cast without a null check; OCR is then called with whatever this returns.
        imgFile1 = (File) getIntent().getSerializableExtra("file1");
        imgFile3 = (File) getIntent().getSerializableExtra("file3");
        initManager();
        // The initial OCR call uses type 1 on the intent image; the camera photo later uses type
        // 0.
        OCR(1, imgFile1);
    }

    private void initManager() {
        // Size limits, compression ratio and bili are handed to the photo helper as they stand and
        // apply to every photo it returns.
        DefaultChoicePhotoHelper.Option option = new DefaultChoicePhotoHelper.Option();
        option.option.maxWidth = 2500;
        option.option.maxHeight = 2500;
        option.bili = 0.6289308f;
        option.option.pressRadio = .5f;
        defaultChoicePhotoHelper = new DefaultChoicePhotoHelper(this, option);
        defaultChoicePhotoHelper.setOnChoiceFinishListener(new DefaultChoicePhotoHelper.onChoiceFinishListener() {
            @Override
            public void onFinish(Uri imgUri) {
                if (imgUri != null) {
                    // A null Uri or a file that does not exist is ignored silently, leaving any
                    // earlier imgFile2 and preview in place.
                    File file = FileUntil.UriToFile(imgUri, context);
                    if (file.exists()) {
                        imgFile2 = file;
                        // Height follows the view's aspect ratio so the preview fills the screen
                        // width; for example, a width of 1080 px and a ratio of 1.5 give 720 px.
                        FunUntil.loadImg(ScreenData.widthPX, (int) (ScreenData.widthPX / img2.getAspectRatio()), img2, Uri.fromFile(imgFile2));
                        OCR(0, file);
                    }
                }
            }

            @Override
            public void onFail(String msg) {
                DialogUtil.ShowToast(context, "选取图片失败");
            }

            @Override
            public void onCancel() {

            }
        });
        img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                defaultChoicePhotoHelper.callCamera();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (idCard == null)
                    idCard = new IdCard();
                // Reads each field from the view tree by id, so OCR results the user corrected by
                // hand are the ones submitted.
                idCard.BindDataFromView(getWindow().getDecorView(), R.id.class);
                idCard.setId_card_img1(imgFile1);
                idCard.setId_card_img2(imgFile2);
                // The checks run in a fixed order, and only the first failure is shown as a toast
                // before returning.
                if (StringManagerUtil.CheckNull(idCard.getId_birth())) {
                    DialogUtil.ShowToast(context, "生日不能为空");
                    return;
                }
                // The null check comes first so that the short-circuit || never calls length() on
                // a null number; a 17-character value is rejected.
                if (StringManagerUtil.CheckNull(idCard.getId_card()) || idCard.getId_card().length() != 18) {
                    DialogUtil.ShowToast(context, "身份证号格式不正确");
                    return;
                }
                if (StringManagerUtil.CheckNull(idCard.getId_validity())) {
                    DialogUtil.ShowToast(context, "有效期不能为空");
                    return;
                }
                if (StringManagerUtil.CheckNull(idCard.getId_address())) {
                    DialogUtil.ShowToast(context, "地址不能为空");
                    return;
                }
                if (StringManagerUtil.CheckNull(idCard.getId_name())) {
                    DialogUtil.ShowToast(context, "姓名不能为空");
                    return;
                }
                if (StringManagerUtil.CheckNull(idCard.getId_nation())) {
                    DialogUtil.ShowToast(context, "民族不能为空");
                    return;
                }
                if (StringManagerUtil.CheckNull(idCard.getId_sex())) {
                    DialogUtil.ShowToast(context, "性别不能为空");
                    return;
                }
                uploadData();
            }
        });

    }

    private void uploadData() {
        RequestParams requestParams = new ParamsBuilder(context).setMethodType("applybn").setMethod("submit_real").build();
        try {
            // If converting the bean fails, the exception is only printed and the request still
            // goes out with the method parameters alone.
            requestParams.put(idCard.BeanToRequestParams());
        } catch (Exception e) {
            e.printStackTrace();
        }
        DialogUtil.showDialog(context, "正在提交中……");
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, null, requestParams);
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object resolveData) {
                DialogUtil.dismissDialog();
                // Other screens learn through this event that the step finished, before the
                // activity closes.
                EventBus.getDefault().post(new OpenCardMsg(1));
                // The locally cached user takes the submitted name and is saved, so the name is
                // kept without another request.
                ApplicationData.getUser().setTrue_name(idCard.getId_name());
                ApplicationData.saveUser();
                finish();
            }

            @Override
            public void onFail(String stirngMsg) {
                // On failure only the progress dialog closes; the form stays filled so the user
                // can retry.
                DialogUtil.dismissDialog();
            }
        });
        resolveDataHelperLib.StartGetData();
    }

    private void OCR(int type, File file) {
        DialogUtil.showDialog(context, "正在自动识别……");
        RequestParams requestParams = new ParamsBuilder(context).setPath("/japi/ocr/id_card.json").build();
        try {
            // Both puts share one try, so if the image file is missing the token is never added
            // either, and the request is still sent.
            requestParams.put("image", file);
            requestParams.put("token", ApplicationData.getSecretData().getToken());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Sent as a string, for example type 0 becomes "0".
        requestParams.put("type", "" + type);
        ResolveDataHelperJavaLib resolveDataHelperJavaLib = new ResolveDataHelperJavaLib(context, null, requestParams);
        resolveDataHelperJavaLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object resolveData) {
                // This local IdCard hides the field of the same name; it only carries the OCR
                // values into the views and does not set the field.
                IdCard idCard = new IdCard();
                JSONObject json = (JSONObject) resolveData;
                idCard.setId_birth(json.optString("card_birthday"));//生日
                idCard.setId_nation(json.optString("card_nation"));//民族
                idCard.setId_sex(json.optString("card_sex"));//性别
                idCard.setId_name(json.optString("card_name"));//名称
                idCard.setId_address(json.optString("card_address"));//地址
                idCard.setId_office(json.optString("card_office"));//机关名称
                idCard.setId_validity(json.optString("card_enddate"));//有效期
                idCard.setId_card(json.optString("card_code"));//身份证号
                // Writes each OCR value into the matching view by id, overwriting anything the
                // user had typed.
                idCard.BeanBindToView(getWindow().getDecorView(), R.id.class);
                DialogUtil.ShowToast(context, "识别成功");
                DialogUtil.dismissDialog();
            }

            @Override
            public void onFail(String stirngMsg) {
                // A failed recognition just closes the dialog; the fields keep their earlier
                // contents for manual entry.
                DialogUtil.dismissDialog();
            }
        });
        resolveDataHelperJavaLib.StartGetData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarded so the photo helper can continue the camera flow once the user answers its
        // permission request.
        defaultChoicePhotoHelper.onCultRequestPermissionsResultDo(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The camera result reaches the helper here, which then calls onFinish, onFail or onCancel
        // on the listener.
        defaultChoicePhotoHelper.onCultActivityResultDo(requestCode, resultCode, intent);
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onDestroy() {
        // Lets the helper release what it holds before the activity itself is torn down.
        defaultChoicePhotoHelper.onDestroy();
        super.onDestroy();
    }
}
