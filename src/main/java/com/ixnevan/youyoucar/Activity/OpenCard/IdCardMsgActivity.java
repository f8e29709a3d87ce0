/*
 * Collects a user's real-name identity details, prefilling the form from the server and from OCR
 * of photographed ID sides, then submits them after a face check. onCreate builds the views,
 * listeners and photo helper, then calls GetData to fill the form from any saved record. A tap on
 * an image sets currentFile and opens the camera. The helper's onFinish callback stores the picked
 * file in the matching slot and, for the two ID sides, calls OCR to overwrite the form fields. The
 * next button validates, calls Auth with the front and selfie, and only a successful Auth leads to
 * uploadData, which submits and closes the screen.
 */
package com.ixnevan.youyoucar.Activity.OpenCard;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnevan.youyoucar.Business.OpenCardMsg;
import com.ixnevan.youyoucar.Data.ApplicationData;
import com.ixnevan.youyoucar.Data.IdCard;
import com.ixnevan.youyoucar.Helper.ParamsBuilder;
import com.ixnevan.youyoucar.Helper.ResolveDataHelperJavaLib;
import com.ixnevan.youyoucar.Helper.ResolveDataHelperLib;
import com.ixnevan.youyoucar.R;
import com.ixnevan.youyoucar.Untils.UUPauUntil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.lzclib.Data.ScreenData;
import com.torveria.lzclib.DefaultView.ChoicePhotoPopupWindow;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.DatePicDialogByTextView;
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

public class IdCardMsgActivity extends TitleBaseActivity {
    private SimpleDraweeView img1, img2, img3;
    /**
     * Picked files for the front, back and selfie slots. Each stays null until the user takes a
     * photo on this screen, even when the server already holds URLs for the two ID sides.
     */
    private File imgFile1, imgFile2, imgFile3;
    private ParentView parentView;
    /**
     * Record loaded by GetData or restored after recreation. The next button creates an empty one
     * if it is still null, then refills it from the views before validating.
     */
    private IdCard idCard;
    private TextView sex, birthday, id_validity;
    private Button next;
    private ChoicePhotoPopupWindow choicePhotoPopupWindow;
    /**
     * Slot that the next capture result belongs to: 0 front, 1 back, 2 selfie. It is set by the
     * image click listeners before the camera opens and read in onFinish.
     */
    private int currentFile;
    private DefaultChoicePhotoHelper defaultChoicePhotoHelper;
    private DatePicDialogByTextView datePicDialogByTextView;
    /**
     * Passed to the helper in initManger. The image click listeners change its bili before each
     * capture.
     */
    private DefaultChoicePhotoHelper.Option option;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_card_msg);
        setTitleState();
        bindTitle(true, "实名信息", -1);
        // initView must run before initListener, because the listeners are attached to views it
        // looks up. The image clicks read option and defaultChoicePhotoHelper only when tapped, so
        // creating them afterwards in initManger still works.
        initView();
        initListener();
        initManger();
        GetData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarded so the helper can carry on a pending camera or album request once permission
        // is answered.
        defaultChoicePhotoHelper.onCultRequestPermissionsResultDo(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera and album results arrive here, and the helper turns them into the onFinish,
        // onCancel or onFail callbacks set in initManger.
        defaultChoicePhotoHelper.onCultActivityResultDo(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        defaultChoicePhotoHelper.onDestroy();
        super.onDestroy();
    }

    private void initManger() {
        choicePhotoPopupWindow = new ChoicePhotoPopupWindow(this);
        option = new DefaultChoicePhotoHelper.Option();
        // Limits set for every picked image: at most 2500 px per side, with pressRadio 0.5.
        option.option.maxWidth = 2500;
        option.option.maxHeight = 2500;
        // Same bili value that the front and back click listeners set; the selfie listener
        // switches it to 1.
        option.bili = 0.6289308f;
        option.option.pressRadio = 0.5f;
        defaultChoicePhotoHelper = new DefaultChoicePhotoHelper(this, option);
        // Either choice starts the helper and then closes the popup.
        choicePhotoPopupWindow.setOnItemClickListener(new ChoicePhotoPopupWindow.OnItemClickListener() {
            @Override
            public void onChoiceCamera() {
                defaultChoicePhotoHelper.callCamera();
                choicePhotoPopupWindow.dismiss();
            }

            @Override
            public void onChoiceAlbum() {
                defaultChoicePhotoHelper.callAlbum();
                choicePhotoPopupWindow.dismiss();
            }
        });
        defaultChoicePhotoHelper.setOnChoiceFinishListener(new DefaultChoicePhotoHelper.onChoiceFinishListener() {
            @Override
            public void onFinish(Uri uri) {
                // A null uri, or a file that does not exist after conversion, is ignored without a
                // message, so the slot keeps its previous file.
                if (uri != null) {
                    File file = FileUntil.UriToFile(uri, context);
                    if (file.exists()) {
                        if (currentFile == 0) {
                            imgFile1 = file;
                            // The target height is the screen width divided by the view's aspect
                            // ratio, so the preview fills the width. For example, a width of 1080
                            // px at ratio 1.5 gives 720 px.
                            FunUntil.loadImg(ScreenData.widthPX, (int) (ScreenData.widthPX / img1.getAspectRatio()), img1, Uri.fromFile(imgFile1));
                            // The front goes to OCR with type 1 and the back with type 0. The
                            // selfie is only displayed, never recognised.
                            OCR(1, imgFile1);
                        } else if (currentFile == 1) {
                            imgFile2 = file;
                            FunUntil.loadImg(ScreenData.widthPX, (int) (ScreenData.widthPX / img2.getAspectRatio()), img2, Uri.fromFile(imgFile2));
                            OCR(0, imgFile2);
                        } else if (currentFile == 2) {
                            imgFile3 = file;
                            FunUntil.loadImg(ScreenData.widthPX, (int) (ScreenData.widthPX / img3.getAspectRatio()), img3, Uri.fromFile(imgFile3));
                        }
                    }
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onFail(String tip) {
                // The helper's tip text is dropped and a fixed failure toast is shown instead.
                DialogUtil.ShowToast(IdCardMsgActivity.this.context, "选取图片失败");
            }
        });
    }

    /**
     * Uploads the ID front and the selfie with the session token to the face-check endpoint. If
     * attaching either file throws FileNotFoundException, it stops before any request, hides the
     * dialog and shows a toast.
     */
    private void Auth(File idCardFile, File selfieFile) {
        DialogUtil.showDialog(context, "正在处理中……");
        RequestParams requestParams = new ParamsBuilder(context).setPath("/japi/authenticate/id_card_face.json").build();
        requestParams.put("token", ApplicationData.getSecretData().getToken());
        try {
            requestParams.put("id_card", idCardFile);
            requestParams.put("user_jpg", selfieFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            DialogUtil.dismissDialog();
            DialogUtil.ShowToast(context, "选取图片失败");
            return;
        }
        // No bean is passed, so success alone is the signal; the reply content is not read.
        ResolveDataHelperJavaLib resolveDataHelperLib = new ResolveDataHelperJavaLib(context, null, requestParams);
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object object) {
                DialogUtil.dismissDialog();
                // Submission only happens after face check succeeds. On failure the dialog closes
                // and the user stays on the form.
                uploadData();

            }

            @Override
            public void onFail(String erroCode) {
                DialogUtil.dismissDialog();
            }
        });
        resolveDataHelperLib.StartGetData();


    }

    private boolean isStartAuth = false;

    @Override
    protected void onRestart() {

        super.onRestart();


    }

    /**
     * Sends one ID image with its side type to the OCR endpoint. It fills the form through a fresh
     * local IdCard, so the field idCard changes only when next reads the views back. The loading
     * dialog stays up until either callback runs.
     */
    private void OCR(int type, File file) {
        DialogUtil.showDialog(context, "正在自动识别……");
        RequestParams requestParams = new ParamsBuilder(context).setPath("/japi/ocr/id_card.json").build();
        try {
            requestParams.put("image", file);
            requestParams.put("token", ApplicationData.getSecretData().getToken());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        requestParams.put("type", "" + type);

        ResolveDataHelperJavaLib resolveDataHelperLib = new ResolveDataHelperJavaLib(context, null, requestParams);
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object object) {
                JSONObject data = (JSONObject) object;
                // Keys missing from the reply become empty strings through optString.
                IdCard idCard = new IdCard();
                idCard.setId_birth(data.optString("card_birthday"));
                idCard.setId_nation(data.optString("card_nation"));
                idCard.setId_sex(data.optString("card_sex"));
                idCard.setId_name(data.optString("card_name"));
                idCard.setId_address(data.optString("card_address"));
                idCard.setId_office(data.optString("card_office"));
                idCard.setId_validity(data.optString("card_enddate"));
                idCard.setId_card(data.optString("card_code"));
                // Overwrites the form views with the recognised values, replacing anything the
                // user typed; they can still edit before pressing next.
                idCard.BeanBindToView(IdCardMsgActivity.this.getWindow().getDecorView(), R.id.class);
                DialogUtil.ShowToast(context, "识别成功");
                DialogUtil.dismissDialog();
            }

            @Override
            public void onFail(String erroCode) {
                DialogUtil.dismissDialog();
            }
        });

        resolveDataHelperLib.StartGetData();
    }

    /**
     * Fetches the saved record through method get_real into an IdCard and fills the form. Only the
     * front and back images are loaded; the selfie slot stays empty.
     */
    private void GetData() {
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, new IdCard(), new ParamsBuilder(context).setMethodType("applybn").setMethod("get_real").build());
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object object) {
                idCard = (IdCard) object;
                // Switches the parent view out of its loading or error state before binding.
                parentView.setstaus(ParentView.Staus.Normal);
                idCard.BeanBindToView(IdCardMsgActivity.this.getWindow().getDecorView(), R.id.class);
                FunUntil.loadImg(ScreenData.widthPX, (int) (ScreenData.widthPX / img1.getAspectRatio()), img1, UUPauUntil.formatBaseUrl(idCard.getId_card_img1_url()));
                FunUntil.loadImg(ScreenData.widthPX, (int) (ScreenData.widthPX / img2.getAspectRatio()), img2, UUPauUntil.formatBaseUrl(idCard.getId_card_img2_url()));
            }

            @Override
            public void onFail(String erroCode) {
                // The error state's refresh listener, set in initView, calls GetData again.
                parentView.setstaus(ParentView.Staus.Error);
            }
        });
        resolveDataHelperLib.StartGetData();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the loaded record across activity recreation so onRestoreInstanceState can put it
        // back.
        outState.putSerializable("idCard", idCard);
        outState.putSerializable("face_id", face_id);
    }
    private String face_id;

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        idCard = (IdCard) savedInstanceState.getSerializable("idCard");
        face_id = savedInstanceState.getString("face_id");
    }

    private void initListener() {
        sex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping toggles between the two values. Any other text, including empty, becomes
                // 男.
                if (StringManagerUtil.equal(sex.getText().toString(), "男")) {
                    sex.setText("女");
                } else {
                    sex.setText("男");
                }
            }
        });
        birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is created on each tap and writes the picked date into the tapped
                // text view.
                datePicDialogByTextView = new DatePicDialogByTextView(context);
                datePicDialogByTextView.ShowDataPickDialog(birthday);
            }
        });
        id_validity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePicDialogByTextView = new DatePicDialogByTextView(context);
                datePicDialogByTextView.ShowDataPickDialog(id_validity);
            }
        });
        // Checks run in a fixed order and stop at the first failure with a toast: front, back,
        // birthday, ID number, validity, address, name, nation, sex, selfie. An ID side passes if
        // either a stored URL or a new file exists.
        next.setOnClickListener(view -> {
            if (idCard == null) {
                idCard = new IdCard();
            }
            idCard.BindDataFromView(getWindow().getDecorView(), R.id.class);
            // Both setters run every time, so when a side was not rephotographed its file is null
            // and only the stored URL can satisfy the checks below.
            idCard.setId_card_img1(imgFile1);
            idCard.setId_card_img2(imgFile2);
            if (StringManagerUtil.CheckNull(idCard.getId_card_img1_url()) && idCard.getId_card_img1() == null) {
                DialogUtil.ShowToast(context, "你必须上传身份证正面");
            } else if (StringManagerUtil.CheckNull(idCard.getId_card_img2_url()) && idCard.getId_card_img2() == null) {
                DialogUtil.ShowToast(context, "你必须上传身份证背面");
            } else if (StringManagerUtil.CheckNull(idCard.getId_birth())) {
                DialogUtil.ShowToast(context, "生日不能为空");
            } else if (StringManagerUtil.CheckNull(idCard.getId_card()) || !(idCard.getId_card().length() == 18)) {
                DialogUtil.ShowToast(context, "身份证号格式不正确");
            } else if (StringManagerUtil.CheckNull(idCard.getId_validity())) {
                DialogUtil.ShowToast(context, "有效期不能为空");
            } else if (StringManagerUtil.CheckNull(idCard.getId_address())) {
                DialogUtil.ShowToast(context, "地址不能为空");
            } else if (StringManagerUtil.CheckNull(idCard.getId_name())) {
                DialogUtil.ShowToast(context, "姓名不能为空");
            } else if (StringManagerUtil.CheckNull(idCard.getId_nation())) {
                DialogUtil.ShowToast(context, "民族不能为空");
            } else if (StringManagerUtil.CheckNull(idCard.getId_sex())) {
                DialogUtil.ShowToast(context, "性别不能为空");
            } else if (imgFile3 == null) {
                DialogUtil.ShowToast(context, "自拍照不能为空");
            } else if (imgFile1 == null) {
                // Face auth needs the front as a photo file; a stored URL alone can't be matched.
                DialogUtil.ShowToast(context, "你必须上传身份证正面");
            } else {
                // Only the front and selfie go to face check. The back travels inside idCard and
                // is sent by uploadData.
                Auth(imgFile1, imgFile3);

            }
        });
    }

    /**
     * Submits idCard through method submit_real. On success it posts OpenCardMsg(1) on the default
     * EventBus, saves the name as the user's true name and finishes. If converting the bean to
     * params throws, the error is only printed and the request is still sent.
     */
    private void uploadData() {
        RequestParams requestParams = new ParamsBuilder(context).setMethodType("applybn").setMethod("submit_real").build();
        try {
            requestParams.put(idCard.BeanToRequestParams());
        } catch (Exception e) {
            e.printStackTrace();
        }
        DialogUtil.showDialog(context, "正在提交中……");
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, null, requestParams);
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object object) {
                DialogUtil.dismissDialog();
                EventBus.getDefault().post(new OpenCardMsg(1));
                ApplicationData.getUser().setTrue_name(idCard.getId_name());
                ApplicationData.saveUser();
                IdCardMsgActivity.this.finish();
            }

            @Override
            public void onFail(String erroCode) {
                DialogUtil.dismissDialog();
            }
        });
        resolveDataHelperLib.StartGetData();

    }

    private void initView() {
        next = findViewById(R.id.next);
        img2 = findViewById(R.id.img2);
        img3 = findViewById(R.id.img3);
        birthday = findViewById(R.id.id_birth);
        id_validity = findViewById(R.id.id_validity);
        sex = findViewById(R.id.id_sex);
        img1 = findViewById(R.id.img1);
        // Each image tap sets the slot and bili, then opens the camera directly instead of showing
        // the choice popup.
        img1.setOnClickListener(view -> {
            currentFile = 0;
            option.bili = 0.6289308f;
            defaultChoicePhotoHelper.callCamera();
        });
        img2.setOnClickListener(view -> {
            currentFile = 1;
            option.bili = 0.6289308f;
            defaultChoicePhotoHelper.callCamera();

        });
        img3.setOnClickListener(view -> {
            currentFile = 2;
            option.bili = 1f;
            defaultChoicePhotoHelper.callCamera();
        });
        parentView = findViewById(R.id.parent_view);
        // Refresh shows the loading state and fetches again.
        parentView.setReFreshDataListener(new ParentView.ReFreshDataListener() {
            @Override
            public void refreshData() {
                parentView.setstaus(ParentView.Staus.Loading);
                GetData();
            }
        });
    }

}
