package Networking;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads sUrl[0] into the app's private file named sUrl[1]. It returns null once the file is
 * written, and a message for a non-200 reply or a failure.
 */
public class DownloadTask extends AsyncTask<String, Integer, String> {

    private Context context;
    private PowerManager.WakeLock mWakeLock;
    private ProgressDialog mProgressDialog;
    private boolean showProgressDialog;

    public DownloadTask(Context context, boolean showProgressDialog) {
        this.context            = context;
        this.showProgressDialog = showProgressDialog;
    }

    @Override
    protected String doInBackground(String... sUrl)
    {
        InputStream input       = null;
        FileOutputStream output = null;
        HttpURLConnection connection = null;

        try {
            // With fewer than two arguments this throws, and the catch below turns that into a
            // message.
            String sURL    = sUrl[0];
            String fileName = sUrl[1];
            URL url = new URL(sURL);

            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            }

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();

            // download the file
            input = connection.getInputStream();
            // MODE_PRIVATE replaces any earlier file of the same name.
            output = context.openFileOutput(fileName, Context.MODE_PRIVATE);

            byte data[] = new byte[4096];
            long total  = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // stop if the task was cancelled
                if (isCancelled()) {
                    input.close();
                    return null;
                }
                // total is a long, so total * 100 cannot overflow: 2048 bytes of 4096 gives 50.
                total += count;
                // publishing the progress
                if (fileLength > 0) // only if total length is known
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            // a failure ends the download, and says why
            return e.toString();
        } finally {
            // Runs after a cancel or a failure too, so the output file is always closed once
            // opened.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // The dialog exists even when it is never shown, so updates never meet a null dialog. The
        // first update switches it from indeterminate to 0 to 100.
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMax(100);
        mProgressDialog.setProgress(progress[0]);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("");
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(true);

        // take CPU lock to prevent CPU from going off if the user
        // presses the power button during download
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // This lock is released in onPostExecute, or in onCancelled for a cancelled task.
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        mWakeLock.acquire();

        if( showProgressDialog )
            mProgressDialog.show();
    }

    @Override
    protected void onPostExecute(String result) {
        mWakeLock.release();
        mProgressDialog.dismiss();
    }

    @Override
    protected void onCancelled() {
        mWakeLock.release();
        mProgressDialog.dismiss();
    }
}
