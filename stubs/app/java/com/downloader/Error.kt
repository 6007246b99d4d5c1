// Stand-in for PRDownloader's com.downloader.Error.
package com.downloader

class Error(val serverErrorMessage: String?)
