/*
 * Drives an in-app update. start asks the UpdateCheck for version info, and its haveUpdate
 * callback lands in onHaveUpdate. That method offers an already downloaded package, prompts for a
 * forced update, or downloads quietly when not on a mobile connection. The download task's uuid is
 * saved in shared preferences so a later run can find the same task, resume it, or see that it
 * finished. Confirming the dialog either installs the finished file or starts the download with a
 * progress dialog that installs on completion.
 */
package com.torveria.lzclib.BusinessService.UpdateService;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.torveria.lzclib.Data.DownLoadMsg;
import com.torveria.lzclib.Helper.DownLoadConfig;
import com.torveria.lzclib.Helper.DownloadMsgCallBack;
import com.torveria.lzclib.Helper.DownloadTask;
import com.torveria.lzclib.Helper.NetWatchdog;
import com.torveria.lzclib.Untils.DialogUtil;
import com.torveria.lzclib.Untils.FunUntil;
import com.torveria.lzclib.Untils.SharedPreferencesUtil;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.lzclib.View.MyDialog;

import java.io.File;
import java.io.IOException;

public class UpdateService {
    private static final String UUID_TAG = "update_uuid";
    private Activity context;
    private UpdateCheck updateCheck;
    private UpdateCallBack updateCallBack;
    private MyDialog progressDialog;
    private String version;
    /**
     * FileProvider authority used to build the install URI on Android 7.0 and above.
     */
    private String authority;

    public UpdateService(Activity context, UpdateCheck updateCheck, String authority) {
        this.updateCheck = updateCheck;
        this.context = context;
        this.authority = authority;
        updateCallBack = new UpdateCallBack() {
            @Override
            public void haveUpdate(String downLoadUrl, boolean force, String version) {
                onHaveUpdate(downLoadUrl, force, version);
            }

            @Override
            public void onUpdateDialogConfirm() {
                // haveDownloadSucceed and finishFile are set together in onHaveUpdate, so a
                // confirm after a finished download installs that file directly.
                if (haveDownloadSucceed) {
                    openUpdateFile(finishFile);
                } else {
                    createProgressDialog(createOrResumeDownLoadTask());
                }
            }

            @Override
            public void onUpdateDialogCancel() {

            }
        };
    }

    //是否下载成功
    private boolean haveDownloadSucceed = false;
    private boolean force;
    private String downLoadUrl;
    private File finishFile;

    private void onHaveUpdate(String downLoadUrl, boolean force, String version) {
        // Stops before any state changes when StringManagerUtil.CheckNull flags the URL, so no
        // dialog is shown.
        if (StringManagerUtil.CheckNull(downLoadUrl)) {
            return;
        }
        this.force = force;
        this.downLoadUrl = downLoadUrl;
        this.version = version;
        String uuid = SharedPreferencesUtil.get(context, UUID_TAG, "");
        DownloadTask downloadTask = DownloadTask.getByUuid(uuid);
        // A saved task counts only if it finished and targets this version's file path. A finished
        // task for an older version falls through to the download branch.
        if (downloadTask != null && downloadTask.checkDownLoadFinish() && updateFile().getPath().equals(downloadTask.getDownLoadMsg().targetFilePath)) {
            haveDownloadSucceed = true;
            finishFile = new File(downloadTask.getDownLoadMsg().targetFilePath);
            updateCheck.showUpdateDialog(updateCallBack, true, force);
        } else {
            haveDownloadSucceed = false;
            if (force) {
                updateCheck.showUpdateDialog(updateCallBack, false, force);
            } else {
                if (!NetWatchdog.isMobileConnect(context)) {
                    // The quiet download registers no callback, so nothing installs now. A later
                    // check finds the task finished and offers the file.
                    createOrResumeDownLoadTask();
                }
            }
        }
    }

    //创建进度弹窗
    private void createProgressDialog(DownloadTask downloadTask) {
        if (downloadTask != null) {
            // Back can dismiss the dialog, but touching outside cannot.
            progressDialog = new MyDialog.Builder(context).isProgressMode(true).title("正在下载最新版！").canBackCancel(true).canTouchCancel(false).build();
            progressDialog.showDialog();
            downloadTask.registerMsgCallBack(new DownloadMsgCallBack() {
                @Override
                public void onStart() {

                }

                @Override
                public void onPause() {

                }

                @Override
                public void onEnd(File file) {
                    progressDialog.dismissDialog();
                    openUpdateFile(file);
                }

                @Override
                public void onError(String msg) {
                    DialogUtil.ShowToast(context, "下载错误！请检查网络后重新打开应用！");
                    progressDialog.dismissDialog();
                }

                @Override
                public void onProgress(int progress) {
                    progressDialog.setProgress(progress);
                }

                @Override
                public void onDelete() {

                }
            });
        }
    }

    private void openUpdateFile(File file) {
        try {
            // From Android 7.0 a file path cannot be handed to another app, so a content URI from
            // the FileProvider is used instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(context, authority, file);
                FunUntil.openApk(context, contentUri);
            } else {
                FunUntil.openApk(context, file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DialogUtil.ShowToast(context, "安装失败！请到应用商店更新！");
        }
    }

    /** The file that the version offered downloads to: a saved task of another file is another version's. */
    private File updateFile() {
        // getName keeps only the last path segment. Version 2.1 gives update_2.1.apk, while a
        // version like a/b would give b.apk, keeping the file inside update_downLoad.
        String filename = new File("update_" + version + ".apk").getName();
        return new File(context.getExternalFilesDir(null).getPath() + "/update_downLoad/" + filename);
    }

    private DownloadTask createOrResumeDownLoadTask() {
        String uuid = SharedPreferencesUtil.get(context, UUID_TAG, "");
        File updateFile = updateFile();
        DownloadTask downloadTask = DownloadTask.getByUuid(uuid);
        // A new task is built when none is saved, when the saved one targets another version's
        // file, or when it failed. Otherwise the saved task is resumed.
        if (downloadTask == null || !updateFile.getPath().equals(downloadTask.getDownLoadMsg().targetFilePath) || downloadTask.getDownLoadMsg().currentState == DownLoadMsg.DownLoadState.Fail) {
            if (updateFile.exists()) {
                // Any leftover file is deleted and recreated empty, so the new task starts from
                // nothing.
                updateFile.delete();
            }
            try {
                File dir = new File(updateFile.getParent());
                dir.mkdirs();
                updateFile.createNewFile();
                downloadTask = new DownloadTask()
                        .setTargetFilePath(updateFile.getPath())
                        .setUrl(downLoadUrl)
                        .setConfig(new DownLoadConfig(true, force))
                        .build();
                // Saving the uuid is what lets onHaveUpdate and later calls find this task again.
                SharedPreferencesUtil.put(context, UUID_TAG, downloadTask.getDownLoadMsg().uuid);
            } catch (IOException e) {
                e.printStackTrace();
                DialogUtil.ShowToast(context, "下载错误！请到应用商店更新！");
                // Returning null makes createProgressDialog show nothing.
                return null;
            }
        }
        downloadTask.startDownload(context);
        return downloadTask;
    }

    public void start() {
        updateCheck.checkUpdate(updateCallBack);
    }


}
