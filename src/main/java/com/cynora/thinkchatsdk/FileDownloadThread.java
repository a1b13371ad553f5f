/*
 * Downloads a file from a URL to a local path on a worker thread. It calls
 * SocketHttpRequester.downloadFile with the static mContext and the listener. Unlike the other
 * request threads, it makes no network check first. Any Exception from the download is turned into
 * a TCError with a download-failed text and passed to onError.
 */
package com.cynora.thinkchatsdk;

import com.cynora.thinkchatsdk.Interface.FileDownloadListener;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.net.SocketHttpRequester;

/**
 * Description:文件下载线程
 */
final class FileDownloadThread extends Thread {

    private final String fileUrl;
    private final String savePath;
    private final FileDownloadListener listener;
    final TCChatManager chatManager;

    FileDownloadThread(TCChatManager tcChatManager, String fileUrl, String savePath, FileDownloadListener listener) {
        this.chatManager = tcChatManager;
        this.fileUrl = fileUrl;
        this.savePath = savePath;
        this.listener = listener;
    }

    /**
     * catch (Exception) covers checked and runtime failures alike, so every exception from
     * downloadFile ends in onError rather than ending the thread.
     */
    public final void run() {
        try {
            SocketHttpRequester.downloadFile(TCChatManager.mContext, this.fileUrl, this.savePath, this.listener);
        } catch (Exception e) {
            TCError error = new TCError();
            error.errorMessage = "文件下载失败";
            this.listener.onError(error);
        }
    }

}
