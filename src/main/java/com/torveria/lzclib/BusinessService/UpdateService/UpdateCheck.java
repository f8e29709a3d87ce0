package com.torveria.lzclib.BusinessService.UpdateService;

public interface UpdateCheck {
    /**
     * 检查更新回调
     *
     * @param updateCallBack 回调
     */
    void checkUpdate(UpdateCallBack updateCallBack);

    /**
     * 弹出版本更新窗
     *
     * @param updateCallBack     回调
     * @param haveDownloadSucess 是否已经下载好安装包
     * @param force              是否为强制更新
     */
    void showUpdateDialog(UpdateCallBack updateCallBack, boolean haveDownloadSucess, boolean force);


}
