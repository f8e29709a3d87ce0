/*
 * Lets the user pick one photo from the in-app album picker or take one with the camera, then
 * optionally crops and compresses it and reports the result through onChoiceFinishListener.
 * callAlbum and callCamera check runtime permissions first. Because every request is started on
 * the given activity, its onActivityResult and onRequestPermissionsResult must be forwarded to
 * onCultActivityResultDo and onCultRequestPermissionsResultDo. DealCultPic chooses the next step
 * from Option: crop through PicCultActivity, compress through PressImgManager, or deliver
 * directly. Crop results return with code 1320 and go on to compression or delivery. Compression
 * shows a cancellable dialog whose cancel stops the task.
 */
package com.torveria.lzclib.ViewHelper;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.torveria.lzclib.Activity.PicCultActivity;
import com.torveria.lzclib.Activity.PickImgActivity;
import com.torveria.lzclib.Helper.PressImgManager;
import com.torveria.lzclib.Service.PressImgService;
import com.torveria.lzclib.Untils.DialogUtil;
import com.torveria.lzclib.Untils.FileUntil;
import com.torveria.lzclib.Untils.JavaUtils;

import java.io.File;
import java.io.Serializable;

public class DefaultChoicePhotoHelper {
    /**
     * Codes for the permission prompts and the camera; the album request uses the literal 3560,
     * and 1320 is matched as the crop result.
     */
    private static final int READ_EXTERNAL_STORAGE = 23456;
    private static final int Choice_Camera = 3011;
    private static final int READ_EXTERNAL_STORAGE_AND_CAMERA = 16354;

    private PressImgManager pressImgManager;
    /**
     * Id of the latest compression task, used to register its callback and to stop it when the
     * dialog is cancelled; each pressImage call overwrites it.
     */
    private String uuid;

    public interface onChoiceFinishListener {
        void onFinish(Uri uri);

        void onCancel();

        void onFail(String msg);
    }

    /**
     * MediaStore row created for the camera capture; it is the fallback uri when the result intent
     * has none and is deleted if the capture is not OK.
     */
    private Uri photoUri;

    private Activity activity;
    private Option option;

    private onChoiceFinishListener onChoiceFinishListener;

    public DefaultChoicePhotoHelper(Activity context, Option option) {
        activity = context;
        this.option = option;
        pressImgManager = new PressImgManager(context);
    }

    /**
     * The dialog is shown first, then the task is queued, and its callback is registered inside
     * prepare before startPress, so the callback is in place before any result.
     */
    private void pressImage(final Uri pressFile[]) {
        DialogUtil.showDialog(activity, "正在处理图片……", new CancelDialogDo());
        PressImgManager.PressTask pressTask=new PressImgManager.PressTask(pressFile,option.option);
        pressImgManager.addPressTask(pressTask);
        uuid=pressTask.getUuid();
        pressImgManager.prepare(()->{
            pressImgManager.registerCallBack(uuid, new PressImgManager.PressCallBack() {
                @Override
                public void onFinish(String uuid, String[] paths) {
                    DialogUtil.dismissDialog();
                    // An empty result only closes the dialog; no listener method is called.
                    if (paths==null||paths.length==0){
                        return;
                    }
                    Uri[] uris=new Uri[paths.length];
                    for (int i=0;i<uris.length;i++){
                        uris[i]=Uri.fromFile(new File(paths[i]));
                    }
                    if (DefaultChoicePhotoHelper.this.onChoiceFinishListener != null) {
                        // Only the first compressed file is delivered, matching the single-image
                        // flows that call this.
                        DefaultChoicePhotoHelper.this.onChoiceFinishListener.onFinish(uris[0]);
                    }
                    DialogUtil.removeDismissDo();
                }

                @Override
                public void onError(String uuid, int index, String error) {
                    DialogUtil.dismissDialog();
                    if (DefaultChoicePhotoHelper.this.onChoiceFinishListener != null) {
                        DefaultChoicePhotoHelper.this.onChoiceFinishListener.onFail(error);
                    }
                }
            });
            pressImgManager.startPress(uuid);
        });
    }


    private void pressImage(final Uri uri) {
        pressImage(new Uri[]{
                uri
        });
    }


    private void DealCultPic(Uri uri) {
        // A null uri comes from a camera result without data, where the image was written to
        // photoUri through EXTRA_OUTPUT.
        if (uri == null) {
            uri = photoUri;
        }

        if (uri!=null){
            // bili -1 means no cropping, so the image goes straight on to compression or delivery.
            if (option.needToCult && option.bili != -1){
                startCult(uri);
            }else if (option.needToPress){
                pressImage(uri);
            }else {
                if (onChoiceFinishListener!=null){
                    onChoiceFinishListener.onFinish(uri);
                }
            }
        }
    }

    private void startCult(Uri uri) {
        // Passes the crop ratio and circle flag; the result comes back as request code 1320.
        PicCultActivity.startCultPic(activity, uri, option.bili,option.is_circle);
    }

    public void onCultActivityResultDo(int requestCode, int resultCode, Intent data) {
        // result of the album picker
        if (requestCode == 3560) {
            if (data != null) {
                Parcelable[] uriList = data.getParcelableArrayExtra("uriList");
                if (uriList != null && uriList.length != 0) {
                    Uri[] uris = new Uri[uriList.length];
                    JavaUtils.convertArrays(uriList, uris);
                    // Only the first uri is used; the picker is opened with a limit of 1.
                    Uri uri=uris[0];
                    DealCultPic(uri);
                }
            }
        }else if (requestCode==Choice_Camera){
            // A cancelled capture gets no callback.
            if(resultCode==Activity.RESULT_OK){
                // Camera apps given EXTRA_OUTPUT may return no intent or no data uri, so both
                // cases fall back to photoUri.
                if (data!=null){
                    Uri uri=data.getData();
                    if (uri==null){
                        DealCultPic(null);
                    }else {
                        DealCultPic(uri);
                    }
                }else{
                    DealCultPic(null);
                }
            }else if (photoUri!=null){
                // The row inserted for the capture stays empty, so it is removed again.
                activity.getContentResolver().delete(photoUri,null,null);
            }
        }else if (requestCode==1320){
            // result of the crop screen
            if (data!=null){
                Uri uri=data.getData();
                if (option.needToPress){
                    pressImage(uri);
                }else {
                    // A null uri without compression ends with no callback.
                    if (uri!=null){
                        if (onChoiceFinishListener!=null){
                            onChoiceFinishListener.onFinish(uri);
                        }
                    }
                }
            }else {
                // A crop result without data is reported as a failure.
                if (onChoiceFinishListener!=null){
                    onChoiceFinishListener.onFail("裁剪失败!");
                }
            }
        }
    }

    public void onCultRequestPermissionsResultDo(int requestCode, String permission[], int grantResults[]) {
        // Codes match those passed to requestPermissions; any other code is ignored, so a host can
        // forward every result here.
        switch (requestCode) {
            case READ_EXTERNAL_STORAGE: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getImageFromAlbum(1);
                } else if (onChoiceFinishListener != null) {
                    onChoiceFinishListener.onFail("获取权限失败");
                }
                break;
            }
            case READ_EXTERNAL_STORAGE_AND_CAMERA: {
                // Entries follow the request order, read storage then camera; the write storage
                // result in the third slot is not checked.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    getImageFromCamera();
                } else if (onChoiceFinishListener != null) {
                    onChoiceFinishListener.onFail("获取权限失败");
                }
                break;
            }
        }
    }

    public void callAlbum() {
        requestAlbumPermission();
    }

    public void callCamera() {
        requestCameraPermission();
    }

    private void requestAlbumPermission() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_EXTERNAL_STORAGE);
        } else {
            getImageFromAlbum(1);
        }
    }


    private void requestCameraPermission() {
        // Only camera and read storage are checked, though write storage is also requested when
        // prompting.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
            getImageFromCamera();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    },
                    READ_EXTERNAL_STORAGE_AND_CAMERA);
        }
    }


    /**
     * count is sent as the "limitsize" extra to the picker.
     */
    private void getImageFromAlbum(int count) {
        Intent intent = new Intent();
        intent.setClass(activity, PickImgActivity.class);
        intent.putExtra("limitsize", count);
        activity.startActivityForResult(intent, 3560);
    }

    private void getImageFromCamera() {
        // Without mounted external storage the camera is not opened and only a toast is shown.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // The timestamp keeps each capture's file name distinct.
            File file = FileUntil.createTempFile("photoFile_img" + System.currentTimeMillis() + ".jpg", false);
            if (file == null) {
                Toast.makeText(activity, "创建临时文件失败", Toast.LENGTH_LONG).show();
                return;
            }

            // Inserting a MediaStore row that points at the temp file yields a content uri the
            // camera can write into.
            ContentValues contentValues=new ContentValues();
            contentValues.put(MediaStore.Images.Media.DATA,file.getAbsolutePath());
            contentValues.put(MediaStore.Images.Media.MIME_TYPE,"image/jpeg");
            photoUri= activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,contentValues);
            if (photoUri==null){
                DialogUtil.ShowToast(activity,"打开相机失败！");
                return;
            }
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,photoUri);

            activity.startActivityForResult(getImageByCamera, Choice_Camera);
        } else {
            Toast.makeText(activity, "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Meant to be called from the host's onDestroy to release the compression manager.
     */
    public void onDestroy() {
        pressImgManager.callDestroy();
    }

    /**
     * Cancelling the progress dialog stops the running task and reports onCancel.
     */
    private class CancelDialogDo implements DialogUtil.CancelDialogDo {
        @Override
        public void onCancelDialogDo(Context context) {
            if (pressImgManager!=null&&uuid!=null){
                pressImgManager.stopPress(uuid);
            }
            if (onChoiceFinishListener!=null){
                onChoiceFinishListener.onCancel();
            }
        }
    }

    /**
     * Serializable so it can travel in intents or bundles; by default it crops to ratio 1 without
     * a circle and then compresses.
     */
    public static class Option implements Serializable {
        // 是否需要压缩
        public boolean needToPress = true;

        // 是否需要裁切
        public boolean needToCult = true;

        // 裁切比例，-1为不裁切
        public float bili = 1;

        //是否圆形
        public boolean is_circle=false;

        public PressImgService.Option option;

        public Option() {
            option=new PressImgService.Option();
            // Long images get no special handling unless a caller turns this back on.
            option.specialDealLongImg=false;
        }
    }

    public onChoiceFinishListener getOnChoiceFinishListener() {
        return onChoiceFinishListener;
    }

    public void setOnChoiceFinishListener(onChoiceFinishListener onChoiceFinishListener) {
        this.onChoiceFinishListener = onChoiceFinishListener;
    }
}
