/*
 * Factory that returns a new downloader on each call: OkFileDownloader for single or named files,
 * MultiFileDownloader for URL batches.
 */
package com.cymerio.downloader

/**
 * 通过这个类创建IDownloader，底层根据各自的情况实现具体的接口
 */
object FileDownloaderProvider {

    /**
     * 通用下载文件接口
     * @see IFileDownloader
     */
    fun createFileDownloader(): IFileDownloader {
        return OkFileDownloader()
    }

    /**
     * 批量多文件下载
     * @see IMultiFileDownloader
     */
    fun createMultiFileDownloader(): IMultiFileDownloader {
        return MultiFileDownloader()
    }
}
