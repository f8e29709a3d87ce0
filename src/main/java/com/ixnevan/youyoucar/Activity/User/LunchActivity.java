/*
 * Runs the launch screen: it asks for any missing permissions, then makes sure a session secret
 * exists, either by having the server check the stored token or by an RSA key exchange. It then
 * checks for an app update, uploads a saved error report and fetches the user. Finally it opens
 * the phone-binding, main or login screen, no sooner than minTime after onCreate. Network steps
 * are chained through their success callbacks, and failures are retried on the shared handler
 * after retryTime. The shared Enter runnable and the canNext flag make sure the navigation happens
 * at most once.
 */
package com.ixnevan.youyoucar.Activity.User;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;

import com.ixnevan.youyoucar.Activity.Main.MainActivity;
import com.ixnevan.youyoucar.Data.ApplicationData;
import com.ixnevan.youyoucar.Data.SecretData;
import com.ixnevan.youyoucar.Data.Update;
import com.ixnevan.youyoucar.Data.User;
import com.ixnevan.youyoucar.Helper.ParamsBuilder;
import com.ixnevan.youyoucar.Helper.ResolveDataHelperLib;
import com.ixnevan.youyoucar.Helper.ResolveDataHelperNoAlertLib;
import com.ixnevan.youyoucar.R;
import com.ixnevan.youyoucar.View.UpdateDialog;
import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.lzclib.BusinessService.UpdateService.UpdateCallBack;
import com.torveria.lzclib.BusinessService.UpdateService.UpdateCheck;
import com.torveria.lzclib.BusinessService.UpdateService.UpdateService;
import com.torveria.lzclib.Data.ScreenData;
import com.torveria.lzclib.Helper.LzcDbHelper;
import com.torveria.lzclib.Helper.PermissionHelper;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Helper.ResolveDataSingle;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.DeviceUtil;
import com.torveria.lzclib.Untils.DialogUtil;
import com.torveria.lzclib.Untils.FileUntil;
import com.torveria.lzclib.Untils.HttpUtil;
import com.torveria.lzclib.Untils.RSAUtils;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.lzclib.View.MyDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LunchActivity extends TitleBaseActivity {

    /**
     * Minimum time in milliseconds the launch screen stays up; calcDelayTime pads the wait up to
     * this value.
     */
    private final static int minTime = 3000;
    private final static int maxTime = 5000;
    /**
     * Delay in milliseconds before repeating a failed token check or key exchange.
     */
    private final static int retryTime = 3000;
    /**
     * Built while the activity is constructed, so it posts to that thread's looper; it carries
     * both the retries and the delayed Enter run, and onDestroy and GetUserMsg clear it.
     */
    private Handler handler = new Handler();
    /**
     * Reused by Enter, which sets only the target class before starting it.
     */
    private Intent intent = new Intent();
    /**
     * A single instance is kept so that handler.removeCallbacks(enter) can match it; GetUserMsg
     * sets nextClass before posting it.
     */
    private Enter enter = new Enter();
    /**
     * Cleared on the first Enter run, so a second post of enter does nothing; volatile keeps the
     * flag visible across threads.
     */
    private volatile boolean canNext = true;
    private Context context;
    /**
     * Set in onCreate and read by calcDelayTime to measure how long the screen has been shown.
     */
    private long startTime;
    private UpdateService updateService;
    private UpdateDialog updateDialog;
    private MyDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationData.haveShowNotify = false;
        setTitleState(BarState.Full);
        // Debug mode is on only when the stored "isDebug" string equals "true"; a missing value
        // reads as "false".
        boolean isDebug = StringManagerUtil.equal(LzcDbHelper.getString(this, "isDebug","false"),"true");
        ApplicationData.setDebug(isDebug);
        setContentView(R.layout.activity_lunch);
        ScreenData.init_srceen_data(this);
        startTime = System.currentTimeMillis();
        context = this;
        // Nothing on the network starts until permissions are settled; realStart leads into
        // verifySecret.
        requestPermission();
    }

    /*
    校验token
     */
    private void verifySecret() {
        SecretData secretData = ApplicationData.getSecretData();
        // With no stored secret or token there is nothing to verify, so a new secret is requested
        // straight away.
        if (secretData == null || secretData.getToken() == null) {
            initApi();
        }
        else {
            RequestParams requestParams = new ParamsBuilder(context).setMethodType("user").setMethod("check_token").build();
            requestParams.put("token", secretData.getToken());
            ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperNoAlertLib(context, null, requestParams);
            resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
                @Override
                public void resolveFinish(Object o) {
                    // An accepted token skips the key exchange and moves on to the update check.
                    checkUpData();
                }
                @Override
                public void onFail(String fail_type) {
                    // Network and exception errors repeat the token check with the same token after
                    // retryTime. Any other failure means the token is not accepted, so a new secret
                    // is fetched.
                    if (ResolveDataSingle.CheckExceptionError(fail_type) || ResolveDataSingle.CheckHttpError(fail_type)) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                verifySecret();
                            }
                        }, retryTime);
                    } else {
                        initApi();
                    }
                }
            });
            resolveDataHelperLib.setNeedSignAndVerify(false);
            resolveDataHelperLib.StartGetData();
        }
    }

    /*
    检查更新
     */
    private void checkUpData() {
        // The anonymous UpdateCheck gives UpdateService the server query and the dialog, and
        // start() sets the service running; the string argument is the FileProvider authority.
        updateService = new UpdateService(this, new UpdateCheck() {
            // Holds the last server reply. showUpdateDialog reads it, so that method depends on
            // checkUpdate having stored a reply first.
            private Update update;
            @Override
            public void checkUpdate(UpdateCallBack updateCallBack) {
                ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperNoAlertLib(context, new Update(), new ParamsBuilder(context).setMethodType("appmanage/version").setMethod("check").build());
                resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
                    @Override
                    public void resolveFinish(Object o) {
                        update = (Update) o;
                        //说明有更新
                        if (update.getVersion() != null) {
                            updateCallBack.haveUpdate(update.getDown_url(), update.isForce(), update.getVersion());
                            // No dialog (a non-forced update not downloaded yet): startup goes on
                            // to the user lookup.
                            if (updateDialog == null) {
                                GetUserMsg();
                            }
                        } else if (update.getVersion() == null) {
                            // When no update is offered, leftover downloads are removed before
                            // startup goes on.
                            clearDownload();
                            GetUserMsg();
                        }
                    }
                    @Override
                    public void onFail(String fail_type) {
                        // Startup goes on after any failure. Old downloads are cleared only when
                        // the server answered (a null failure type), not after a network error.
                        if (fail_type == null) {
                            //直接进入系统
                            clearDownload();
                        }
                        GetUserMsg();
                    }
                });
                // The installed version name is sent so the server can compare it with the latest
                // one.
                resolveDataHelperLib.StartGetData(DeviceUtil.getVersionName(context));
            }
            @Override
            public void showUpdateDialog(final UpdateCallBack updateCallBack, boolean haveDownloaded, boolean isForce) {
                // The dialog shows the update notes, with a title of the "最新版本" prefix followed by
                // the offered version.
                updateDialog = new UpdateDialog(LunchActivity.this, update.getUp_intro(), "最新版本" + update.getVersion());
                updateDialog.setForce(update.isForce());
                updateDialog.setOk_button_click_listener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        updateCallBack.onUpdateDialogConfirm();
                    }
                });
                updateDialog.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Back on the dialog is consumed: for a forced update the screen closes,
                        // otherwise startup goes on to the user lookup.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            updateDialog.dismissDialog();
                            if (update.isForce()) {
                                finish();
                            } else {
                                GetUserMsg();
                            }
                            return true;
                        }
                        return false;
                    }
                });
                updateDialog.showDialog();
            }
        }, "com.ixnevan.youyoucar.FileProvider");
        updateService.start();
    }

    /*
    清除下载目录
     */
    private void clearDownload() {
        // The files inside are deleted first, as File.delete removes only an empty directory. The
        // result is ignored.
        File downloadDir = new File(context.getExternalFilesDir(null).getPath() + "/downLoad");
        // The directory is emptied first, because File.delete removes only an empty directory.
        FileUntil.ClearDir(downloadDir);
        //noinspection ResultOfMethodCallIgnored
        downloadDir.delete();
    }

    /**
     * Opens url with an ACTION_VIEW intent, but only when the url is non-null, valid and some
     * installed activity can handle it; otherwise it returns without doing anything.
     */
    public void throwDownLoadUrl(String url) {
        if(url==null||! URLUtil.isValidUrl(url)) {
            return;
        }
        final Intent marketIntent = new Intent(Intent.ACTION_VIEW);

        try {
            marketIntent.setData(Uri.parse(url));
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(marketIntent, PackageManager.GET_RESOLVED_FILTER);
        // Returning when no activity resolves the intent keeps startActivity from being called
        // with no target.
        if (list == null || list.size() == 0) {
            return;
        }
        startActivity(marketIntent);
    }

    /*
    进入下一页面
     */

    private class Enter implements Runnable{
        Class nextClass;
        @Override
        public void run() {
            if (canNext) {
                canNext = false;
                // Removing any other queued copy of this runnable keeps a second navigation from
                // being scheduled.
                handler.removeCallbacks(enter);
                DialogUtil.cancelToast();
                // Requests still running for this context are cancelled so their callbacks cannot
                // act after the screen has moved on.
                ResolveDataHelperLib.cancelAllRequest(context);
                intent.setClass(context, nextClass);
                setTitleFull(false);
                startActivity(intent);
                finish();
            }
        }
    }
    /*
    密码传输api
     */
    private void initApi() {
        Observable<RSAUtils.RSAData> observable = Observable.create(new ObservableOnSubscribe<RSAUtils.RSAData>() {
            @Override
            public void subscribe(ObservableEmitter<RSAUtils.RSAData> observableEmitter) throws Exception {
                // A 1024-bit key pair is generated on a new thread (subscribeOn below); onNext
                // receives it on the main thread (observeOn), where the request is built.
                RSAUtils.RSAData rsaData = RSAUtils.CreateRSASecret(1024);
                observableEmitter.onNext(rsaData);
            }
        });

        Observer<RSAUtils.RSAData> observer = new Observer<RSAUtils.RSAData>() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }
            @Override
            public void onNext(RSAUtils.RSAData rsaData) {
                RequestParams requestParams = new ParamsBuilder(context).setMethodType("security").setMethod("get_secret").build();
                // The raw public key is wrapped in PEM header and footer lines before it is sent
                // as "pukey".
                String prefix = "-----BEGIN PUBLIC KEY-----\n";
                String postfix = "\n-----END PUBLIC KEY-----";
                requestParams.put("pukey", prefix + rsaData.publicKey + postfix);
                // The private key never leaves the device: it goes into the SecretData given to
                // the helper, and resolveFinish stores the SecretData it receives as the app's
                // secret.
                ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperNoAlertLib(context, new SecretData(rsaData.privateKey), requestParams);
                resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
                    @Override
                    public void resolveFinish(Object o) {
                        ApplicationData.setSecretData((SecretData) o);
                        checkUpData();
                    }
                    @Override
                    public void onFail(String s) {
                        // Any failure makes a new key pair and asks again after retryTime.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                initApi();
                            }
                        }, retryTime);
                    }
                });
                resolveDataHelperLib.setNeedSignAndVerify(false);
                // The tag lets onDestroy cancel this request through
                // HttpUtil.cancelAllHttpRequest("get_secret").
                resolveDataHelperLib.setTAG("get_secret");
                resolveDataHelperLib.StartGetData();
            }
            @Override
            public void onError(Throwable throwable) {}
            @Override
            public void onComplete() {}
        };

        observable = observable.subscribeOn(Schedulers.newThread());
        observable = observable.observeOn(AndroidSchedulers.mainThread());
        observable.subscribe(observer);
    }

    private void GetUserMsg() {
        // The error upload is only started here; the user lookup does not wait for it.
        upLoadError();
        ResolveDataHelperNoAlertLib resolveDataHelperLib = new ResolveDataHelperNoAlertLib(context, new User(), new ParamsBuilder(context).setMethod("getinfo").build());
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object o) {
                ApplicationData.setUser((User) o);
                // Pending retries and any earlier Enter post are cleared, so only the delay
                // scheduled below remains.
                handler.removeCallbacksAndMessages(null);
                // A user with an empty phone number goes to phone binding first; everyone else
                // goes to the main screen.
                if (StringManagerUtil.CheckNull(ApplicationData.getUser().getUser_phone())) {
                    enter.nextClass = BindPhone1Activity.class;
                } else {
                    enter.nextClass = MainActivity.class;
                }
                handler.postDelayed(enter, calcDelayTime());
            }
            @Override
            public void onFail(String code) {
                // Any failure of the lookup counts as not logged in: the stored user is cleared
                // and the login screen is scheduled.
                ApplicationData.clearUser();
                handler.removeCallbacksAndMessages(null);
                //说明登陆失败
                enter.nextClass = LoginActivity.class;
                handler.postDelayed(enter, calcDelayTime());
            }
        });
        // The token comes from the secret stored by verifySecret or initApi, which both finish
        // before checkUpData leads here.
        resolveDataHelperLib.StartGetData(ApplicationData.getSecretData().getToken());
    }

    /**
     * Returns how much longer to wait so the screen stays up at least minTime. For example, 1200
     * ms elapsed gives 1800, and 3500 ms elapsed gives 0, so no delay is ever negative.
     */
    private int calcDelayTime() {
        int delay_time = 0;
        int elapsedTime = (int) (System.currentTimeMillis() - startTime);
        if (elapsedTime < minTime) {
            delay_time  = minTime - elapsedTime;
        }
        return delay_time;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a key exchange still in flight, and a pending entry or retry, when the screen goes
        // away.
        HttpUtil.cancelAllHttpRequest("get_secret");
        handler.removeCallbacksAndMessages(null);
        if(updateDialog!=null){
            updateDialog.dismissDialog();
        }
    }
    
    /**
     * Checks four permissions and puts only the ones not yet granted into the request; when all
     * four are granted, startup goes on at once.
     */
    private void requestPermission() {
        List<String> permissionList = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.CAMERA);
        }
        if(permissionList.size()==0) {
            realStart();
        }else{
            String[] permission = new String[permissionList.size()];
            permissionList.toArray(permission);
            requestPermission(11225, permission, new PermissionHelper.CallBack() {
                @Override
                public void succeed() {
                    realStart();
                }
                @Override
                public void fail(String[] missPermission) {
                    // If any requested permission is refused, a toast is shown, cancelToastAuto is
                    // set to false, and the screen closes.
                    DialogUtil.ShowToast(context, "请给予必要权限!");
                    cancelToastAuto = false;
                    finish();
                }
            });
        }
    }

    private void realStart() {
        verifySecret();
    }

    /*
上传异常消息
 */
    private void upLoadError() {
        // A report is sent only when this error file exists; otherwise the method returns without
        // any request.
        File file = new File(context.getExternalFilesDir(null).getPath() + "/error_file/error.txt");
        if (file.exists()) {
            final String error = FileUntil.readFileToString(file);
            Log.e("lzc", "error " + error);
            RequestParams requestParams = new ParamsBuilder(context).setMethodType("appmanage/error").setMethod("upload").build();
            requestParams.put("devType", "1");
            requestParams.put("appVersion", DeviceUtil.getVersionName(context));
            requestParams.put("errInfo", error);
            // The file is deleted only after a successful upload, so after a failure it stays and
            // is sent again the next time GetUserMsg runs.
            ResolveDataHelperNoAlertLib resolveDataHelperNoAlertLib = new ResolveDataHelperNoAlertLib(context.getApplicationContext(), null, requestParams);
            resolveDataHelperNoAlertLib.setOnResolveDataFinish(new onResolveDataFinish() {
                @Override
                public void resolveFinish(Object o) {
                    file.delete();
                }
                @Override
                public void onFail(String s) {

                }
            });
            // The request is tagged "upLoadError", separate from the "get_secret" tag that
            // onDestroy cancels.
            resolveDataHelperNoAlertLib.setTAG("upLoadError");
            resolveDataHelperNoAlertLib.StartGetData();
        }
    }
}
