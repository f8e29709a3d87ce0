/*
 * Shows and edits the user's vehicle-license record: it loads the saved record from the server,
 * lets the user photograph the front and the copy of the license, runs OCR on a new front photo to
 * fill in the fields, checks the form and submits it. All paths share driverCard, which GetData
 * fills, OCR creates or updates, and the next button reads back from the views before submitting.
 * currentChoice is set by the image click handlers before the camera opens, and the helper's
 * finish callback uses it to decide which of imgFile1 and imgFile2 gets the photo. A successful
 * submit posts OpenCardMsg(2) on the default EventBus and closes the screen.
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
import com.ixnevan.youyoucar.Data.DriverCard;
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

public class DriverCardActivity extends TitleBaseActivity {
    private Button next;
    private SimpleDraweeView img1, img2;
    private DriverCard driverCard;
    private ParentView parentView;
    /**
     * Photo slot for the next camera result: 0 means the front image (img1, which also triggers
     * OCR), and any other value means the copy (img2).
     */
    private int currentChoice = 0;
    private DefaultChoicePhotoHelper defaultChoicePhotoHelper;
    private ChoicePhotoPopupWindow choicePhotoPopupWindow;
    /**
     * New photos taken in this session; they stay null until taken, and then the submit check
     * relies on the image URLs already saved on the server.
     */
    private File imgFile1, imgFile2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_card);
        setTitleState();
        bindTitle(true, "行车证信息", -1);
        // initView must run before initListener because it assigns next. GetData runs last so that
        // parentView exists when its status callbacks fire.
        initView();
        initListener();
        initManger();
        GetData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes permission results to the photo helper so a camera request that needed a runtime
        // permission can carry on after the user answers.
        defaultChoicePhotoHelper.onCultRequestPermissionsResultDo(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera and album results reach the helper only through this forwarding, and the helper
        // then calls the onFinish listener registered in initManger.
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
        DefaultChoicePhotoHelper.Option option = new DefaultChoicePhotoHelper.Option();
        // Photos are capped at 1024 by 1024 by the helper option; bili is passed through
        // unchanged.
        option.option.maxWidth = 1024;
        option.option.maxHeight = 1024;
        option.bili = 0.6289308f;
        defaultChoicePhotoHelper = new DefaultChoicePhotoHelper(this, option);
        choicePhotoPopupWindow.setOnItemClickListener(new ChoicePhotoPopupWindow.OnItemClickListener() {
            @Override
            public void onChoiceAlbum() {
                defaultChoicePhotoHelper.callAlbum();
                choicePhotoPopupWindow.dismiss();
            }

            @Override
            public void onChoiceCamera() {
                defaultChoicePhotoHelper.callCamera();
                choicePhotoPopupWindow.dismiss();
            }
        });

        defaultChoicePhotoHelper.setOnChoiceFinishListener(new DefaultChoicePhotoHelper.onChoiceFinishListener() {
            @Override
            public void onFinish(Uri uri) {
                // A null uri is ignored, and a uri whose file does not exist on disk leaves the
                // current slot unchanged.
                if (uri != null) {
                    File file = FileUntil.UriToFile(uri, context);
                    if (file.exists()) {
                        // Only the front photo is sent to OCR; the copy is only stored and shown.
                        if (currentChoice == 0) {
                            imgFile1 = file;
                            OCR(imgFile1);
                            // The display height comes from the screen width divided by the view's
                            // aspect ratio, for example 1080 / 1.5 = 720 pixels.
                            FunUntil.loadImg(ScreenData.widthPX, (int) (ScreenData.widthPX / img1.getAspectRatio()), img1, Uri.fromFile(imgFile1));
                        } else {
                            imgFile2 = file;
                            FunUntil.loadImg(ScreenData.widthPX, (int) (ScreenData.widthPX / img2.getAspectRatio()), img2, Uri.fromFile(imgFile2));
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
    }

    /**
     * Uploads the photo with the session token to the OCR path. On success it copies the car_*
     * keys into driverCard and binds the card back to the views so that the recognized values
     * appear in the form.
     */
    private void OCR(File imgFile) {
        DialogUtil.showDialog(context, "正在自动识别……");
        RequestParams requestParams = new ParamsBuilder(context).setPath("/japi/ocr/vehicle_license.json").build();
        try {
            requestParams.put("image", imgFile);
            requestParams.put("token", ApplicationData.getSecretData().getToken());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        ResolveDataHelperJavaLib resolveDataHelper = new ResolveDataHelperJavaLib(context, null, requestParams);
        resolveDataHelper.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object data) {
                JSONObject jsonObject = (JSONObject) data;
                // OCR can finish before GetData returns, or after GetData failed, so the card is
                // created here when missing.
                if (driverCard == null)
                    driverCard = new DriverCard();
                // optString returns an empty string for a missing key, so a key the server leaves
                // out clears that field.
                driverCard.setDriver_number(jsonObject.optString("car_number"));
                driverCard.setDriver_register(jsonObject.optString("car_datereg"));
                driverCard.setDriver_address(jsonObject.optString("car_address"));
                driverCard.setVehicle_type(jsonObject.optString("car_type"));
                driverCard.setVehicle_use(jsonObject.optString("car_nature"));
                driverCard.setVehicle_mode(jsonObject.optString("car_brands"));
                driverCard.setVehicle_code(jsonObject.optString("car_code"));
                driverCard.setVehicle_number(jsonObject.optString("car_engine_number"));
                driverCard.BeanBindToView(getWindow().getDecorView(), R.id.class);
                DialogUtil.ShowToast(context, "识别成功");
                // The progress dialog is dismissed on both the success path and the failure path.
                DialogUtil.dismissDialog();
            }

            @Override
            public void onFail(String code) {
                DialogUtil.dismissDialog();
            }
        });
        resolveDataHelper.StartGetData();
    }

    private void GetData() {
        // Requests get_driver under the applybn method type and parses the response into a new
        // DriverCard.
        ResolveDataHelperLib resolveDataHelper = new ResolveDataHelperLib(context, new DriverCard(), new ParamsBuilder(context).setMethodType("applybn").setMethod("get_driver").build());
        resolveDataHelper.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object data) {
                // Replaces the whole card, including one that an earlier OCR result created.
                driverCard = (DriverCard) data;
                parentView.setstaus(ParentView.Staus.Normal);
                driverCard.BeanBindToView(getWindow().getDecorView(), R.id.class);
                // Previously uploaded images are loaded from their server URLs after
                // formatBaseUrl, using the same width and height calculation as a new photo.
                FunUntil.loadImg(ScreenData.widthPX, (int) (ScreenData.widthPX / img1.getAspectRatio()), img1, UUPauUntil.formatBaseUrl(driverCard.getDriver_img1_url()));
                FunUntil.loadImg(ScreenData.widthPX, (int) (ScreenData.widthPX / img2.getAspectRatio()), img2, UUPauUntil.formatBaseUrl(driverCard.getDriver_img2_url()));
            }

            @Override
            public void onFail(String code) {
                // The error state lets the user retry, which runs the refresh listener set in
                // initView.
                parentView.setstaus(ParentView.Staus.Error);
            }
        });
        resolveDataHelper.StartGetData();
    }

    private void initListener() {
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card is still null if GetData failed or has not returned yet.
                if (driverCard == null)
                    driverCard = new DriverCard();
                // Reads the current view contents into the card, then attaches the photo files,
                // which are null for a slot with no new photo.
                driverCard.BindDataFromView(getWindow().getDecorView(), R.id.class);
                driverCard.setDriver_img1(imgFile1);
                driverCard.setDriver_img2(imgFile2);
                // An image counts as present if it has either a saved URL or a new file. For
                // example, a record with an img1 URL and no new photo passes this check.
                if (StringManagerUtil.CheckNull(driverCard.getDriver_img1_url()) && driverCard.getDriver_img1() == null) {
                    DialogUtil.ShowToast(context, "行车证图片不能为空");
                } else if (StringManagerUtil.CheckNull(driverCard.getDriver_img2_url()) && driverCard.getDriver_img2() == null) {
                    DialogUtil.ShowToast(context, "行车证副本不能为空");
                } else if (StringManagerUtil.CheckNull(driverCard.getDriver_address())) {
                    DialogUtil.ShowToast(context, "地址不能为空");
                } else if (StringManagerUtil.CheckNull(driverCard.getDriver_number())) {
                    DialogUtil.ShowToast(context, "行车证编号不能为空");
                } else if (StringManagerUtil.CheckNull(driverCard.getDriver_register())) {
                    DialogUtil.ShowToast(context, "注册日期不能为空");
                } else if (StringManagerUtil.CheckNull(driverCard.getVehicle_code())) {
                    DialogUtil.ShowToast(context, "车辆识别码不能为空");
                } else if (StringManagerUtil.CheckNull(driverCard.getVehicle_mode())) {
                    DialogUtil.ShowToast(context, "品牌型号不能为空");
                } else if (StringManagerUtil.CheckNull(driverCard.getVehicle_number())) {
                    DialogUtil.ShowToast(context, "发动机编号不能为空");
                } else if (StringManagerUtil.CheckNull(driverCard.getVehicle_type())) {
                    DialogUtil.ShowToast(context, "车辆类型不能为空");
                } else if (StringManagerUtil.CheckNull(driverCard.getVehicle_use())) {
                    DialogUtil.ShowToast(context, "使用性质不能为空");
                } else {
                    RequestParams requestParams = new ParamsBuilder(context).setMethodType("applybn").setMethod("submit_driver").build();
                    try {
                        requestParams.put(driverCard.BeanToRequestParams());
                    } catch (Exception e) {
                        e.printStackTrace();
                        DialogUtil.ShowToast(context, "数据异常，请仔细检查！");
                    }
                    DialogUtil.showDialog(context, "正在上传数据……");
                    ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, null, requestParams);
                    resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
                        @Override
                        public void resolveFinish(Object data) {
                            DialogUtil.dismissDialog();
                            // Subscribers learn from OpenCardMsg(2) that this step is complete
                            // before the screen closes.
                            EventBus.getDefault().post(new OpenCardMsg(2));
                            finish();

                        }

                        @Override
                        public void onFail(String code) {
                            // On failure only the dialog closes, so the user stays on the form
                            // with the entered values.
                            DialogUtil.dismissDialog();

                        }
                    });
                    resolveDataHelperLib.StartGetData();
                }
            }
        });
    }

    public void initView() {
        next = findViewById(R.id.next);
        TextView drivername = findViewById(R.id.driver_name);
        // The driver name comes from the logged-in user, not from the card.
        drivername.setText(ApplicationData.getUser().getId_name());
        img1 = this.findViewById(R.id.img1);
        img2 = findViewById(R.id.img2);
        TextView driver_register = findViewById(R.id.driver_register);
        driver_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date picker writes the chosen date into the driver_register text view, and
                // the submit step later reads it from there.
                DatePicDialogByTextView datePicDialogByTextView = new DatePicDialogByTextView(context);
                datePicDialogByTextView.ShowDataPickDialog(driver_register);
            }
        });
        img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slot must be set before the camera opens, because onFinish reads it when the
                // photo comes back.
                currentChoice = 0;
                defaultChoicePhotoHelper.callCamera();
            }
        });
        img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentChoice = 1;
                defaultChoicePhotoHelper.callCamera();
            }
        });
        parentView = findViewById(R.id.parent_view);
        parentView.setReFreshDataListener(new ParentView.ReFreshDataListener() {
            @Override
            public void refreshData() {
                // Shows the loading state and then repeats the same fetch as onCreate.
                parentView.setstaus(ParentView.Staus.Loading);
                GetData();
            }
        });
    }
}
