package com.cynora.thinkchatsdk.Interface;

/**
 * Description:文件下载回调，onProgress给出已下载的百分比
 */
public interface FileDownloadListener extends TCBaseListener {
}
