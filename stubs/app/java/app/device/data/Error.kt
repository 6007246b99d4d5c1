// Stand-in for PRDownloader's com.downloader.Error, which the app imports from this package.
package app.device.data

class Error(val serverErrorMessage: String?)
