package com.evrebex.myou.update;

import com.evrebex.myou.update.model.Update;

/**
 * 下载监听器
 */
public interface MengYouDownloadListener {

    /**
     * 开始下载
     */
    void onDownloadStart(Update update);

    /**
     * 更新下载进度
     */
    void onDownloadUpdate(int progress, Update update);

    /**
     * 下载结束 下载后的文件路径
     */
    void onDownloadSuccess(String filePath, Update update);

    /**
     * 下载失败
     */
    void onDownloadFailed(int itemId, String url, Update update);
}
