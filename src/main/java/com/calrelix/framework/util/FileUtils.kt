/*
 * Prepares directories, flattens resource URLs into file names, copies a stream to a file and
 * deletes stale cache files sharing a prefix.
 */
package com.calrelix.framework.util

import android.text.TextUtils
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

object FileUtils  {

    fun ensureDir(file: File?): Boolean {
        return file != null && (file.exists() || file.mkdirs())
    }

    fun extractResourceName(path: String): String {
        // The offset 10 skips the word "resources" and the one character after it, so
        // ".../resources/img/a.png?v=1" gives "img/a.png?v=1", then "imgapngv=1".
        val name = path.substring(path.lastIndexOf("resources") + 10, path.length)
        return name.replace("/", "").replace(".", "").replace("?", "")
    }

    fun extractResourcePath(path: String): String {
        // Cuts at the last "?", so that example gives "imgapng".
        val name = path.substring(path.lastIndexOf("resources") + 10, path.lastIndexOf("?"))
        return name.replace("/", "").replace(".", "")
    }

    fun ensureDirPath(path: String): Boolean {
        return !TextUtils.isEmpty(path) && ensureDir(File(path))
    }

    @Throws(IOException::class)
    fun copyStream(stream: InputStream, file: File): Boolean {
        var out: FileOutputStream? = null
        // Copies in 5 KB chunks; any failure while opening, reading or writing is rethrown as
        // FileNotFoundException, and both streams are closed in finally either way.
        try {
            out = FileOutputStream(file)
            val buffer = ByteArray(5 * 1024)
            var read = stream.read(buffer)
            while (read != -1) {
                out.write(buffer, 0, read)
                read = stream.read(buffer)
            }
            out.flush()
        } catch (e: Exception) {
            throw FileNotFoundException("复制文件异常")
        } finally {
            out?.close()
            stream.close()
        }
        return true
    }

    fun deleteOtherCaches(prefix: String, file: File, dirPath: String) {
        // listFiles returns null when dirPath is not a directory or cannot be read, and the !!
        // then throws.
        val files = File(dirPath).listFiles()!!
        for (aCacheFile in files) {
            val aCacheFileName = aCacheFile.name
            if (aCacheFileName.startsWith(prefix) && aCacheFileName != file.name) {
                aCacheFile.delete()
            }
        }
    }
}
