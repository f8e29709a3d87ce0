package com.torveria.lzclib.BusinessService.UpdateService;

public interface UpdateCallBack {
    /**
     * 有更新回调
     *
     * @param version     版本号
     * @param downLoadUrl 下载地址
     * @param force       是否为强制更新
     */
    void haveUpdate(String downLoadUrl, boolean force, String version);

    /**
     * 在版本更新弹窗上点击了确定
     */
    void onUpdateDialogConfirm();

    void onUpdateDialogCancel();
}
