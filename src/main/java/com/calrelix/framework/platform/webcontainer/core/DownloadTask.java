/*
 * Downloads a remote resource on a background thread into a local cache file, but only when that
 * file is missing or empty. The URL and cache directory come from the constructor, and the target
 * file path is the first argument to execute. After a successful HTTP 200 copy, FileUtils clears
 * other cached copies related to the same URL. The task returns null whenever it completes and
 * reports failures only to the log.
 */
package com.calrelix.framework.platform.webcontainer.core;

import android.os.AsyncTask;
import android.util.Log;

import com.calrelix.framework.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class DownloadTask extends AsyncTask<String, Integer, Long> {
    private String url = null;
    private String cacheDir = "";

    public DownloadTask(String url, String cacheDir) {
        this.url = url;
        this.cacheDir = cacheDir;

    }

    @Override
    protected Long doInBackground(String... params) {

        InputStream inputStream = null;
        HttpURLConnection connection = null;
        File cacheFile = new File(params[0]);

        try {
            // An empty file counts as a failed earlier download, so it is deleted and fetched
            // again. For example, a non-200 response leaves the file made by createNewFile with
            // length 0, so the next run retries. A non-empty file is kept and no request is made.
            if (cacheFile.exists() && cacheFile.length() == 0L) {
                cacheFile.delete();
            }
            // 判断文件是否存在
            if (!cacheFile.exists()) {
                //创建新文件
                cacheFile.createNewFile();
                //定位远程文件
                URL remoteUrl = new URL(this.url);
                String protocol = remoteUrl.getProtocol();
                if ("https".equals(protocol.toLowerCase())) {
                    connection = (HttpsURLConnection) remoteUrl.openConnection();
                } else {
                    connection = (HttpURLConnection) remoteUrl.openConnection();
                }
                //判断是否访问成功
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    //获取远程数据流
                    inputStream = connection.getInputStream();
                    if (inputStream == null) {
                        return null;
                    }
                    //拷贝远程数据流到本地文件
                    FileUtils.INSTANCE.copyStream(inputStream, cacheFile);
                    // FileUtils derives a resource path from the URL, and deleteOtherCaches gets
                    // it together with the just-written cacheFile and the cache directory.
                    String resourcePath = FileUtils.INSTANCE.extractResourcePath(this.url);
                    FileUtils.INSTANCE.deleteOtherCaches(resourcePath, cacheFile, this.cacheDir);
                }
            }

        } catch (IOException e) {
            // a copy cut short would otherwise be served as the cache
            cacheFile.delete();
            Log.e("qdzg", e.toString());
        } finally {
            // This cleanup runs on every path, including the early return when the input stream is
            // null.
            try {
                if (connection != null) {
                    connection.disconnect();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                Log.e("qdzg", e.toString());
            }
        }

        return null;
    }
}
