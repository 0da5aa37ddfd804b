/*
 * Turns links from the app into system actions. A tel link opens the dialer with the number filled
 * in. A download link is queued with the system DownloadManager, saved under the app's external
 * "Shared" folder, and shown with a notification that stays after completion. Both handlers are
 * stateless companion functions that need only a Context.
 */
package com.veltevia.vacexmanager.Handlers

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import android.webkit.URLUtil
import java.io.File

public class LinkHandlers {
    companion object{
        public fun handleTelLink(context: Context,tel:String){
            val callIntent = Intent(Intent.ACTION_DIAL)
            callIntent.data = Uri.parse(tel)
            // Started from the application context, so it needs a task of its own.
            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(callIntent)
        }

        public fun handleDownloadLink(context: Context,url:String){
            // The "f" query parameter, when present, is preferred over the name guessed from the
            // URL.
            var fileName = Uri.parse(url).getQueryParameter("f")
            var uri =  Uri.parse(url)
            var request =  DownloadManager.Request(uri)
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            var fileNameFromUrl = URLUtil.guessFileName(
                url,
                null,
                MimeTypeMap.getFileExtensionFromUrl(url))
            // Keeps only the last path segment of the "f" value, so "docs/report.pdf" becomes
            // "report.pdf".
            fileName = fileName?.let { File(it).name }
            // An absent, empty, "." or ".." name falls back to the name URLUtil guesses from the
            // URL and its extension.
            if(fileName == null || (fileName?.length ?: 0) <= 0 || fileName == "." || fileName == ".."){
                fileName = fileNameFromUrl
            }

            request.setTitle("Downloading ${fileName ?: fileNameFromUrl}...")
            val applicationContext = context.getApplicationContext()
            val filesDir = applicationContext.getFilesDir()

            // Creates an internal "Shared" folder if it is missing; the request below targets the
            // external folder of the same name.
            val downloadfolder = File(filesDir, "Shared")
            if(!downloadfolder.exists()){
                downloadfolder.mkdirs()
            }
            // DownloadManager writes only to external storage, so the file goes to the app's external
            // "Shared" folder.
            request.setDestinationInExternalFilesDir(context.getApplicationContext(), "Shared", fileName ?: fileNameFromUrl)
            var downloadManager = (context.getSystemService(Context.DOWNLOAD_SERVICE)) as DownloadManager
            downloadManager.enqueue(request);
        }
    }
}
