/*
 * Collects a handwritten signature from a SignView, saves it as a JPEG temp file on a background
 * thread and uploads it with the "upload_signature" method. Tapping title_text saves, and its
 * Observer on the main thread shows a progress dialog, sends the file and, on success, posts
 * CardFragment.ChangeState and opens MainActivity. The left button stops the SignView thread
 * before closing, and the floating button clears the drawing.
 */
package com.ixnevan.youyoucar.Activity.OpenCard;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.View;

import com.ixnevan.youyoucar.Activity.Main.MainActivity;
import com.ixnevan.youyoucar.Fragment.CardFragment;
import com.ixnevan.youyoucar.Helper.ParamsBuilder;
import com.ixnevan.youyoucar.Helper.ResolveDataHelperLib;
import com.ixnevan.youyoucar.R;
import com.ixnevan.youyoucar.View.SignView;
import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.DialogUtil;
import com.torveria.lzclib.Untils.FileUntil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class SignActivity extends TitleBaseActivity {
    private SignView signView;
    private FloatingActionButton floatingActionButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        setTitleState(BarState.Full);
        bindTitle(true, "签名", "完成");
        initView();
    }

    private void initView() {
        // The SignView thread is stopped before finish so it does not keep running after this
        // screen closes.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signView.stopThread();
                finish();
            }
        });
        title_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // saveImg does file work, so it runs on a new thread; results come back on the
                // main thread because the dialog and request need it.
                Observable.create(new ObservableOnSubscribe<File>() {
                    @Override
                    public void subscribe(ObservableEmitter<File> e) throws Exception {
                        // saveImg returns null on IOException. RxJava 2 turns a null onNext into a
                        // NullPointerException sent to onError, which tells the user, and no
                        // upload starts.
                        e.onNext(saveImg());
                    }
                }).subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<File>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(File value) {
                                // The dialog stays up until one of the two request callbacks
                                // dismisses it.
                                DialogUtil.showDialog(context, "正在上传中……");
                                RequestParams params = new ParamsBuilder(context).setMethodType("applybn").setMethod("upload_signature").build();
                                try {
                                    params.put("signature_file", value);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                                // No bean is given, so the reply is not parsed; only success or
                                // failure is used.
                                ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, null, params);
                                resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
                                    @Override
                                    public void resolveFinish(Object data) {
                                        DialogUtil.dismissDialog();
                                        // CardFragment is told before navigation so its state is
                                        // refreshed when the main screen shows.
                                        EventBus.getDefault().post(new CardFragment.ChangeState());
                                        Intent intent = new Intent(SignActivity.this, MainActivity.class);
                                        startActivity(intent);
                                        intent.setClass(context, MainActivity.class);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onFail(String code) {
                                        DialogUtil.dismissDialog();
                                    }
                                });
                                resolveDataHelperLib.StartGetData();
                            }

                            @Override
                            public void onError(Throwable e) {
                                DialogUtil.ShowToast(context, "签名保存失败");
                            }

                            @Override
                            public void onComplete() {

                            }
                        });


            }
        });
        signView = findViewById(R.id.sign_view);
        floatingActionButton = findViewById(R.id.clear);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signView.reset();
            }
        });
    }

    /**
     * Draws the signature into a bitmap, replaces any old temp file, scales the image and writes
     * it as JPEG, returning the file, or null if an IOException occurs.
     */
    private File saveImg() {
        Bitmap bitmap = signView.getBitmapSign();
        File file = FileUntil.getTempFile("sign_img.jpg", true);
        // Removing the old file first means createNewFile always makes a fresh empty file.
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
            // extractThumbnail scales to cover 1280x720 and crops the centre. For example, a
            // 1080x1920 bitmap is scaled by about 1.185 to roughly 1280x2275, then its middle 720
            // rows are kept.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, 1280, 720);
            FileUntil.saveImageAndGetFile(bitmap, file, 204800.0F, Bitmap.CompressFormat.JPEG);
            // The scaled bitmap is recycled only after it has been written to the file.
            bitmap.recycle();
        } catch (IOException e) {
            e.printStackTrace();
            file = null;
        }
        return file;
    }
}
