/*
 * Runs the first step of real-name verification: the user photographs the front of an ID card
 * (img1) and a selfie (img3), and both are uploaded with the session token to the ID-card face
 * endpoint. When the server accepts them, both files are passed as extras to IdCardCreate2Activity
 * and this screen closes. currentFile, set by each image's click handler, decides which slot the
 * helper's result fills. The click handlers set bili on the shared option before each camera call.
 * The handlers registered in initView use option and the helper only when clicked, so initManger
 * can create them later, but it must run before initListener, which registers on the helper.
 */
package com.ixnevan.youyoucar.Activity.OpenCard;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.Button;

import com.ixnevan.youyoucar.Data.ApplicationData;
import com.ixnevan.youyoucar.Helper.ParamsBuilder;
import com.ixnevan.youyoucar.Helper.ResolveDataHelperJavaLib;
import com.ixnevan.youyoucar.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.lzclib.Data.ScreenData;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.DialogUtil;
import com.torveria.lzclib.Untils.FileUntil;
import com.torveria.lzclib.Untils.FunUntil;
import com.torveria.lzclib.View.ParentView;
import com.torveria.lzclib.ViewHelper.DefaultChoicePhotoHelper;

import java.io.File;
import java.io.FileNotFoundException;

public class IdCardCreate1Activity extends TitleBaseActivity {
    private ParentView parentview;
    private Button next;
    private SimpleDraweeView img1, img3;
    private DefaultChoicePhotoHelper defaultChoicePhotoHelper;
    private File imgFile1, imgFile3;
    /**
     * Kept as a field so that each image's click handler can set bili on it before opening the
     * camera.
     */
    private DefaultChoicePhotoHelper.Option option;
    /**
     * 0 selects the ID-card slot and 2 selects the selfie slot. No other value is assigned, and
     * onFinish ignores any other value.
     */
    private int currentFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_card_create1);
        setTitleState();
        bindTitle(true, "实名信息", -1);
        initView();
        initManger();
        initListener();
        // Nothing is loaded from the server here, so the view goes straight to the normal state.
        parentview.setstaus(ParentView.Staus.Normal);
    }

    private void initListener() {
        defaultChoicePhotoHelper.setOnChoiceFinishListener(new DefaultChoicePhotoHelper.onChoiceFinishListener() {
            @Override
            public void onFinish(Uri uri) {
                if (uri != null) {
                    File file = FileUntil.UriToFile(uri, context);
                    // Results with a null uri or with no file on disk leave both slots unchanged.
                    if (file.exists()) {
                        if (currentFile == 0) {
                            imgFile1 = file;
                            FunUntil.loadImg(ScreenData.widthPX, (int) (ScreenData.widthPX / img1.getAspectRatio()), img1, Uri.fromFile(imgFile1));
                        } else if (currentFile == 2) {
                            imgFile3 = file;
                            FunUntil.loadImg(ScreenData.widthPX, (int) (ScreenData.widthPX / img3.getAspectRatio()), img3, Uri.fromFile(imgFile3));
                        }

                    }
                }
            }

            @Override
            public void onFail(String s) {
                DialogUtil.ShowToast(context, "选取图片失败");
            }

            @Override
            public void onCancel() {

            }
        });

        // Both photos are required and are checked in order, so a missing ID photo is reported
        // before a missing selfie.
        next.setOnClickListener(v -> {
            if (imgFile1 == null) {
                DialogUtil.ShowToast(context, "身份证正面不能为空");
            } else if (imgFile3 == null) {
                DialogUtil.ShowToast(context, "自拍照不能为空");
            } else {
                Auth(imgFile1, imgFile3);
            }
        });
    }

    private void Auth(File idCardFile, File selfieFile) {
        DialogUtil.showDialog(context, "正在处理中……");
        RequestParams requestParams = new ParamsBuilder(context).setPath("/japi/authenticate/id_card_face.json").build();
        // The token is added before the try block, because only the file puts can throw
        // FileNotFoundException.
        requestParams.put("token", ApplicationData.getSecretData().getToken());
        try {
            requestParams.put("id_card", idCardFile);
            requestParams.put("user_jpg", selfieFile);
        } catch (FileNotFoundException e) {
            // When a file cannot be read, the dialog is closed, a toast is shown and no request is
            // made.
            e.printStackTrace();
            DialogUtil.dismissDialog();
            DialogUtil.ShowToast(context, "选取图片失败");
            return;
        }

        ResolveDataHelperJavaLib resolveDataHelperLib = new ResolveDataHelperJavaLib(context, null, requestParams);
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object data) {
                Intent intent = new Intent();
                intent.setClass(context, IdCardCreate2Activity.class);
                // File is Serializable, so putExtra stores both photos for the next step, under
                // the keys file1 and file3.
                intent.putExtra("file1", imgFile1);
                intent.putExtra("file3", imgFile3);
                context.startActivity(intent);
                finish();
                DialogUtil.dismissDialog();
            }

            @Override
            public void onFail(String code) {
                // On failure only the dialog closes, and both photos stay selected so the user can
                // tap next again.
                DialogUtil.dismissDialog();
            }
        });
        resolveDataHelperLib.StartGetData();
    }

    private void initView() {
        parentview = findViewById(R.id.parent_view);
        next = findViewById(R.id.next);
        img3 = findViewById(R.id.img3);
        img1 = findViewById(R.id.img1);
        img1.setOnClickListener(view -> {
            currentFile = 0;
            // The two slots use different bili values, set just before the camera opens.
            option.bili = 0.6289308f;
            defaultChoicePhotoHelper.callCamera();
        });
        img3.setOnClickListener(view -> {
            currentFile = 2;
            option.bili = 1;
            defaultChoicePhotoHelper.callCamera();
        });
        parentview.setReFreshDataListener(() -> parentview.setstaus(ParentView.Staus.Loading));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes permission results to the photo helper so a camera request waiting on a
        // permission can continue.
        defaultChoicePhotoHelper.onCultRequestPermissionsResultDo(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera result reaches the helper only through this forwarding, and the helper then
        // calls the onFinish listener from initListener.
        defaultChoicePhotoHelper.onCultActivityResultDo(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        defaultChoicePhotoHelper.onDestroy();
        super.onDestroy();
    }

    private void initManger() {
        option = new DefaultChoicePhotoHelper.Option();
        // These values are passed to the helper unchanged: a 2500 by 2500 size cap, pressRadio 0.5
        // and the starting bili for the ID-card slot.
        option.option.maxWidth = 2500;
        option.option.maxHeight = 2500;
        option.bili = 0.6289308f;
        option.option.pressRadio = 0.5f;
        defaultChoicePhotoHelper = new DefaultChoicePhotoHelper(this, option);
    }
}
