/*
 * Sets up the library's shared services once from an Application and a Config: the HTTP client,
 * the Fresco image pipeline, the file, share, download and log helpers, and global settings. The
 * OkHttp client is installed first because the default image pipeline config is built on
 * OkHttpInstance.getClient().
 */
package com.torveria.lzclib.Helper;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.torveria.lzclib.Data.LzcGlobalConfig;
import com.torveria.lzclib.Data.OkHttpInstance;
import com.torveria.lzclib.Data.SaveData;
import com.torveria.lzclib.Log.LogManager;
import com.torveria.lzclib.Untils.FileUntil;
import com.torveria.lzclib.Untils.STR;

import okhttp3.OkHttpClient;

public class LzcLibInit {


    public static void  initApp(Application app,Config configLzc){
        if (configLzc.okHttpClient==null){
            OkHttpInstance.InitOkHttpClient(app);
        }else {
            OkHttpInstance.setClient(configLzc.okHttpClient);
        }
        if (configLzc.imgConfig==null){
            // The built config is written back into the caller's Config object; downsampling is
            // turned on for this default.
            configLzc.imgConfig= OkHttpImagePipelineConfigFactory.newBuilder(app, OkHttpInstance.getClient()).setDownsampleEnabled(true).build();
        }
        Fresco.initialize(app,configLzc.imgConfig);
        FileUntil.initFileUntil(app);
        ShareManager.initShare(app,configLzc.shareToWB,configLzc.shareToWX);
        LzcGlobalConfig.setIsLight(configLzc.isLight);
        LzcGlobalConfig.outDirName= STR.Default(configLzc.outDirName,LzcGlobalConfig.outDirName);
        LzcGlobalConfig.tempDirName= STR.Default(configLzc.tempDirName,LzcGlobalConfig.tempDirName);
        // SaveData receives the application context through a static field rather than a
        // parameter.
        SaveData.applicationContext=app.getApplicationContext();
        DownLoadManger.init(app.getApplicationContext());
        LogManager.getInstance().initLog(app);
    }

    /**
     * Options for initApp; leaving okHttpClient or imgConfig null makes initApp build the
     * defaults.
     */
    public static class Config{
        public OkHttpClient okHttpClient;
        //微信分享
        public boolean shareToWX=true;
        //微博分享
        public boolean shareToWB=true;
        //QQ分享
        public boolean shareToQQ=true;
        public ImagePipelineConfig imgConfig;
        public String outDirName;
        public String tempDirName;
        //是否浅色模式
        public boolean isLight=false;
    }

}
