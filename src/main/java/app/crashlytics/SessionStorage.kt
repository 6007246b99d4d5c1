/*
 * Lists report files under a root folder and builds session paths. It covers the root's plain
 * files, its other subfolders and the entries of sessions, and a missing folder yields an empty
 * list.
 */
package app.crashlytics

import java.io.File

/** Report files under [root]; each session's events in its own folder of [sessionsDir]. */
class SessionStorage(private val root: File) {
    @JvmField val sessionsDir = File(root, "sessions")

    fun listFilesInRoot(): List<File> = toList(root.listFiles { f -> f.isFile })

    fun listSubdirectories(): List<File> = toList(root.listFiles { f -> f.isDirectory && f != sessionsDir })

    fun listPendingSessionFiles(): MutableList<File> = toList(sessionsDir.listFiles())

    /**
     * Creates the session folder on each call, so eventFile paths get their parent folder first.
     */
    fun sessionDirectory(sessionId: String) = File(sessionsDir, sessionId).apply { mkdirs() }

    fun eventFile(sessionId: String, name: String) = File(sessionDirectory(sessionId), name)

    companion object {
        @JvmStatic
        fun <T> toList(items: Array<T>?): MutableList<T> = items?.toMutableList() ?: ArrayList()

        @JvmStatic
        fun deleteFile(file: File) = file.deleteRecursively()
    }
}
