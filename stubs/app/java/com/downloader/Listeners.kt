// Stand-in for PRDownloader's listener interfaces and Progress.
package com.downloader

fun interface OnStartOrResumeListener {
    fun onStartOrResume()
}

fun interface OnProgressListener {
    fun onProgress(progress: Progress)
}

interface OnDownloadListener {
    fun onDownloadComplete()
    fun onError(error: Error?)
}

class Progress(@JvmField val currentBytes: Long, @JvmField val totalBytes: Long)
