/*
 * Collects a bank card's photo, number, reserved phone and SMS code, and submits them to the
 * server. On creation it wires the views, the photo helper and a 60-second SMS countdown, then
 * loads any saved card and binds it into the form. Tapping the image opens the camera. The chosen
 * file is sent for OCR, and the recognised number is written into the shared bankCard and rebound
 * to the views. Next reads the form back into that same object, validates it, posts it, sends an
 * OpenCardMsg over EventBus and closes. The load, OCR and submit paths all share bankCard, and
 * whichever of them runs first creates it.
 */
package com.ixnevan.youyoucar.Activity.OpenCard;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnevan.youyoucar.Business.OpenCardMsg;
import com.ixnevan.youyoucar.Business.SMSCodeHelper;
import com.ixnevan.youyoucar.Data.ApplicationData;
import com.ixnevan.youyoucar.Data.BankCard;
import com.ixnevan.youyoucar.Helper.ParamsBuilder;
import com.ixnevan.youyoucar.Helper.ResolveDataHelperJavaLib;
import com.ixnevan.youyoucar.Helper.ResolveDataHelperLib;
import com.ixnevan.youyoucar.R;
import com.ixnevan.youyoucar.Untils.PhoneUntil;
import com.ixnevan.youyoucar.Untils.UUPauUntil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.lzclib.Data.ScreenData;
import com.torveria.lzclib.DefaultView.ChoicePhotoPopupWindow;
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
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class BankCardActivity extends TitleBaseActivity {

    private TextView send_msg;
    private Button next;
    private EditText cardphone;
    private EditText cardnumber;
    private SimpleDraweeView img1;
    /**
     * Stays null until GetData succeeds, or until OCR or Next creates an empty one. After that,
     * every path writes into this single instance.
     */
    private BankCard bankCard;

    private ChoicePhotoPopupWindow choicePhotoPopupWindow;
    private DefaultChoicePhotoHelper defaultChoicePhotoHelper;

    /**
     * Replaced only when a picked Uri resolves to an existing file. Until then it stays null, and
     * validation accepts that only when the loaded card already has an image URL.
     */
    private File imgFile1;
    private ParentView parentView;
    private SMSCodeHelper smsCodeHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card);
        setTitleState();
        bindTitle(true, "银行卡信息", -1);

        // Order matters: initView must run before initListener and initSMS, because both use views
        // it looks up. initManger must run before the image can be tapped, because the tap calls
        // defaultChoicePhotoHelper. GetData runs last because its callbacks touch parentView and
        // img1.
        initView();
        initListener();
        initManger();
        initSMS();
        GetData();
    }

    private void initSMS() {
        // The callbacks drive send_msg directly. enable restores the clickable label, and
        // disEnable disables the button and shows the seconds left, e.g. lastTime 42 gives the
        // label with "(42)".
        smsCodeHelper = new SMSCodeHelper("BankCardActivity", 60, TimeUnit.SECONDS, new SMSCodeHelper.CodeStatusCallBack() {
            @Override
            public void enable() {
                send_msg.setEnabled(true);
                send_msg.setText("发送验证码");
            }

            @Override
            public void disEnable(int lastTime) {
                send_msg.setEnabled(false);
                send_msg.setText(String.format("重新发送(%d)", lastTime));
            }
        });
        smsCodeHelper.onCreateDo(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results are passed to the photo helper first, so the camera or album flow it
        // started can continue once access is granted.
        defaultChoicePhotoHelper.onCultRequestPermissionsResultDo(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera and album results go to the helper, which reports back through the
        // onChoiceFinishListener set in initManger.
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
        option.option.maxWidth = 1024;
        option.option.maxHeight = 1024;
        option.bili = 0.6289308F;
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
                if (uri != null) {
                    // A null Uri, or a file that does not exist, leaves both imgFile1 and the
                    // preview unchanged.
                    File chooseFile = FileUntil.UriToFile(uri, context);
                    if (chooseFile.exists()) {
                        imgFile1 = chooseFile;
                        // OCR starts as soon as the new file is accepted, so the card number field
                        // can be filled before the user types it.
                        OCR(imgFile1);

                        // The preview height is derived from the screen width and the view's
                        // aspect ratio. For example, 1080 px wide with a ratio of 1.6 gives 675
                        // px.
                        FunUntil.loadImg(ScreenData.widthPX,(int) (ScreenData.widthPX/img1.getAspectRatio()),img1, Uri.fromFile(imgFile1));
                    }
                }
            }

            @Override
            public void onFail(String errorString) {
                DialogUtil.ShowToast(context, "选取图片失败");
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void GetData() {
        // Requests applybn/get_bank_card, and the helper parses the result into a BankCard, which
        // arrives as data.
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, new BankCard(), new ParamsBuilder(context).setMethodType("applybn").setMethod("get_bank_card").build());

        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object data) {
                bankCard = (BankCard) data;
                // The card name is always overwritten with the logged-in user's true name before
                // binding, whatever the server returned.
                bankCard.setCard_name(ApplicationData.getUser().getTrue_name());
                parentView.setstaus(ParentView.Staus.Normal);
                // Fills the views whose R.id names match the bean's fields.
                bankCard.BeanBindToView(getWindow().getDecorView(), R.id.class);
                // The stored image path is turned into a full URL with formatBaseUrl before
                // loading, using the same height rule as a freshly picked photo.
                FunUntil.loadImg(ScreenData.widthPX,(int) (ScreenData.widthPX/img1.getAspectRatio()),img1, UUPauUntil.formatBaseUrl(bankCard.getBank_card_img_url()));
            }

            @Override
            public void onFail(String code) {
                parentView.setstaus(ParentView.Staus.Error);
            }
        });
        resolveDataHelperLib.StartGetData();
    }

    private void initListener() {
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Covers submitting before the load succeeded, so the form can still be sent.
                if (bankCard==null){
                    bankCard=new BankCard();
                }
                // Views are read back first. Number and phone are then set explicitly from their
                // EditTexts, and the image from imgFile1, which may be null. The vcode comes only
                // from the bind step.
                bankCard.BindDataFromView(getWindow().getDecorView(), R.id.class);
                bankCard.setBank_card_number(cardnumber.getText().toString());
                bankCard.setBank_card_phone(cardphone.getText().toString());
                bankCard.setBank_card_img(imgFile1);

                // Checks run in a fixed order: image (a stored URL or a new file), non-empty
                // number, valid phone, non-empty code. Only the first failure is shown, and
                // nothing is sent.
                if (StringManagerUtil.CheckNull(bankCard.getBank_card_img_url()) && bankCard.getBank_card_img() == null) {
                    DialogUtil.ShowToast(context, "银行卡照片不能为空");
                } else if (StringManagerUtil.CheckNull(bankCard.getBank_card_number())) {
                    DialogUtil.ShowToast(context, "卡号不能为空");
                } else if (!PhoneUntil.VerifyPhone(bankCard.getBank_card_phone())) {
                    DialogUtil.ShowToast(context, "电话格式不正确");
                }else if(StringManagerUtil.CheckNull(bankCard.getVcode())){
                    DialogUtil.ShowToast(context, "验证码不能为空");
                } else {
                    DialogUtil.showDialog(context, "正在提交中！");
                    RequestParams rp = new ParamsBuilder(context).setMethodType("applybn").setMethod("submit_bank_card").setVersion("1").build();

                    try {
                        // Adds the bean's fields, including the image file, to the request, which
                        // uses version "1".
                        rp.put(bankCard.BeanToRequestParams());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, null, rp);
                    resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
                        @Override
                        public void resolveFinish(Object data) {
                            DialogUtil.dismissDialog();
                            // The message is posted before finish so that listeners learn the step
                            // completed.
                            EventBus.getDefault().post(new OpenCardMsg(3));
                            finish();
                        }

                        @Override
                        public void onFail(String code) {
                            DialogUtil.dismissDialog();
                        }
                    });
                    resolveDataHelperLib.StartGetData();
                }
            }
        });
    }

    private void initView() {
        send_msg = findViewById(R.id.send_msg);
        send_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone=cardphone.getText().toString();
                // The code is requested only for a phone that passes VerifyPhone, and that phone
                // is read from the field at click time.
                if (!PhoneUntil.VerifyPhone(phone)){
                    DialogUtil.ShowToast(context, "手机号格式不正确");
                }else {
                    sendSMS(phone);
                }
            }
        });
        next = findViewById(R.id.next);
        cardphone = findViewById(R.id.bank_card_phone);
        cardnumber = findViewById(R.id.bank_card_number);
        img1 = findViewById(R.id.img1);
        img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultChoicePhotoHelper.callCamera();
            }
        });

        parentView = findViewById(R.id.parent_view);

        // Retrying from the error view shows Loading and runs the full card load again.
        parentView.setReFreshDataListener(new ParentView.ReFreshDataListener() {
            @Override
            public void refreshData() {
                parentView.setstaus(ParentView.Staus.Loading);
                GetData();
            }
        });
    }

    private void sendSMS(String phone){
        DialogUtil.showDialog(context,"正在发送验证码……");
        // Requests vcode/send_vcode with the phone as the only added parameter.
        RequestParams requestParams=new ParamsBuilder(context).setMethodType("vcode").setMethod("send_vcode").build();
        requestParams.put("phone",phone);

        ResolveDataHelperLib resolveDataHelperLib=new ResolveDataHelperLib(context,null,requestParams);
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object o) {
                DialogUtil.dismissDialog();
                // The countdown starts only after the server accepts the request. On failure the
                // button stays enabled for another try.
                smsCodeHelper.start(context);
            }

            @Override
            public void onFail(String s) {
                DialogUtil.dismissDialog();
            }
        });
        resolveDataHelperLib.StartGetData();
    }



    private void OCR(File file) {
        DialogUtil.showDialog(context, "正在自动识别……");

        // Uses an explicit path and ResolveDataHelperJavaLib instead of a method type. The result
        // arrives as a raw JSONObject.
        RequestParams requestParams = new ParamsBuilder(context).setPath("/japi/ocr/bank_card.json").build();
        try {
            requestParams.put("image", file);
            // The session token is sent together with the image file. The catch only covers the
            // file put.
            requestParams.put("token", ApplicationData.getSecretData().getToken());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        ResolveDataHelperJavaLib resolveDataHelperJavaLib = new ResolveDataHelperJavaLib(context, null, requestParams);
        resolveDataHelperJavaLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object data) {
                JSONObject jo = (JSONObject) data;
                // bankCard is still null if GetData has not succeeded.
                if (bankCard==null){
                    bankCard=new BankCard();
                }
                // optString returns an empty string when card_code is absent, so a failed
                // recognition blanks the number.
                bankCard.setBank_card_number(jo.optString("card_code"));
                bankCard.BeanBindToView(getWindow().getDecorView(), R.id.class);
                DialogUtil.ShowToast(context,"识别成功");
                DialogUtil.dismissDialog();
            }

            @Override
            public void onFail(String code) {
                DialogUtil.dismissDialog();
            }
        });
        resolveDataHelperJavaLib.StartGetData();
    }
}
