/*
 * Downloads an APK from the first URL given to execute into the public Downloads folder as
 * update.apk. It then asks the system to open that file as a package archive. setActivity must be
 * called before execute, because the work uses the activity to dismiss its updateDialog and to
 * start the installer. If starting the installer fails after a complete download, it tries again
 * with a FileProvider content URI.
 */
package org.dordevex.dark;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateTask extends AsyncTask<String, Void, Void> {
    private SplashActivity activity;

    /**
     * Always returns null; a failed download only dismisses the dialog.
     */
    @Override
    protected Void doInBackground(String... urls) {
        String destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath()+"/";
        // Tells a failed download apart from a failure after it, which decides the catch block's
        // path.
        boolean downloaded = false;
        try {
            URL url = new URL(urls[0]);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 13_5 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) CriOS/83.0.4103.88 Mobile/15E148 Safari/604.1");
            connection.setRequestMethod("GET");
            connection.connect();
            File file = new File(destination);
            file.mkdirs();
            File outputFile = new File(file, "update.apk");
            // Removes any earlier update.apk before the new copy is written.
            if (outputFile.exists()) {
                outputFile.delete();
            }
            // Copies in 1,024-byte chunks until read returns -1. Both streams are closed when the
            // block ends, even on an exception.
            try (FileOutputStream fos = new FileOutputStream(outputFile); InputStream is = connection.getInputStream()) {
                byte[] buffer = new byte[1024];
                int bytesRead;
                while ((bytesRead = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, bytesRead);
                }
            }
            downloaded = true;
            activity.updateDialog.dismiss();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Log.e("greater than n", "than n");
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                Intent i = new Intent(Intent.ACTION_VIEW);
                Uri contentUri;
                contentUri = Uri.fromFile(new File(destination + "update.apk"));
                i.setDataAndType(contentUri, "application/vnd.android.package-archive");
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(i);
            } else {
                Log.e("less than n", "than n");
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.fromFile(new File(destination + "update.apk")), "application/vnd.android.package-archive");
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(i);
            }
        } catch (Exception e) {
            Log.e("error iis ", e.toString());
            // No file to install, so only the dialog is closed.
            if (!downloaded) {
                activity.updateDialog.dismiss();
                return null;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The authority is the package name plus ".provider", so it must match a FileProvider
            // declared for the app whose paths cover the Downloads folder.
            Uri apkURI = FileProvider.getUriForFile(activity, activity.getApplicationContext()
                    .getPackageName() + ".provider", new File(destination + "update.apk"));
            intent.setDataAndType(apkURI, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
            Log.e("UpdateAPP", "Update error! " + e.getMessage());
        }
        return null;
    }

    public void setActivity(SplashActivity activity) {
        this.activity = activity;
    }
}
