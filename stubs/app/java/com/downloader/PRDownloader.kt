// Stand-in for PRDownloader (not on Maven Central): streams a URL into a file with OkHttp and
// reports progress and the result on the main thread.
package com.downloader

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

class PRDownloaderConfig(val readTimeout: Int, val connectTimeout: Int, val userAgent: String) {
    class Builder {
        private var readTimeout = 20_000
        private var connectTimeout = 20_000
        private var userAgent = "PRDownloader"
        fun setReadTimeout(ms: Int) = apply { readTimeout = ms }
        fun setConnectTimeout(ms: Int) = apply { connectTimeout = ms }
        fun setUserAgent(agent: String) = apply { userAgent = agent }
        fun build() = PRDownloaderConfig(readTimeout, connectTimeout, userAgent)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

object PRDownloader {
    internal var client = OkHttpClient()
    /**
     * One thread serves every request, so a second download waits until the first ends;
     * PRDownloader runs several downloads in parallel on a pool.
     */
    internal val executor = Executors.newSingleThreadExecutor()
    internal val main = Handler(Looper.getMainLooper())

    @JvmStatic
    fun initialize(context: Context, config: PRDownloaderConfig) {
        client = OkHttpClient.Builder()
            .readTimeout(config.readTimeout.toLong(), TimeUnit.MILLISECONDS)
            .connectTimeout(config.connectTimeout.toLong(), TimeUnit.MILLISECONDS)
            .addInterceptor { it.proceed(it.request().newBuilder().header("User-Agent", config.userAgent).build()) }
            .build()
    }

    @JvmStatic
    fun download(url: String?, dirPath: String, fileName: String?) = DownloadRequestBuilder(url, dirPath, fileName)
}

class DownloadRequestBuilder(private val url: String?, private val dirPath: String, private val fileName: String?) {
    fun build() = DownloadRequest(url, dirPath, fileName)
}

class DownloadRequest(private val url: String?, private val dirPath: String, private val fileName: String?) {
    private var startListener: OnStartOrResumeListener? = null
    private var progressListener: OnProgressListener? = null

    fun setOnStartOrResumeListener(listener: OnStartOrResumeListener) = apply { startListener = listener }

    fun setOnProgressListener(listener: OnProgressListener) = apply { progressListener = listener }

    fun start(listener: OnDownloadListener): Int {
        val main = PRDownloader.main
        if (url == null || fileName == null) {
            main.post { listener.onError(Error("No download URL")) }
            return 0
        }
        PRDownloader.executor.execute {
            try {
                main.post { startListener?.onStartOrResume() }
                PRDownloader.client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (!response.isSuccessful) {
                        main.post { listener.onError(Error("HTTP ${response.code} ${response.message}")) }
                        return@execute
                    }
                    val body = response.body!!
                    val total = body.contentLength()
                    // Each start writes the temporary file from byte zero; PRDownloader can resume
                    // a partial download instead.
                    val tmp = File(dirPath, "$fileName.tmp")
                    var done = 0L
                    body.byteStream().use { input ->
                        tmp.outputStream().use { out ->
                            val buffer = ByteArray(8192)
                            while (true) {
                                val n = input.read(buffer)
                                if (n < 0) break
                                out.write(buffer, 0, n)
                                done += n
                                val progress = Progress(done, total)
                                main.post { progressListener?.onProgress(progress) }
                            }
                        }
                    }
                    tmp.renameTo(File(dirPath, fileName))
                    main.post { listener.onDownloadComplete() }
                }
            } catch (e: Exception) {
                main.post { listener.onError(Error(e.message)) }
            }
        }
        // The id here comes from the URL alone, so the same URL saved to two files gives one id;
        // PRDownloader derives it from the URL, folder and file name.
        return url.hashCode()
    }
}
