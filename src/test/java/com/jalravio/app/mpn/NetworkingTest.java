/*
 * Tests NetConnect's path building and DownloadTask against the clinic server, on a plain Activity
 * built for each test instance. download builds the path, runs the task and blocks on get() for
 * its result. It then checks that the task's wake lock and progress dialog are released. A null
 * result means success, and any other value is the error text. The tests cover a saved file that
 * matches the served bytes, a stopped server, a cancelled task and a 404.
 */
package com.jalravio.app.mpn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import clinic.ClinicServer;

import Networking.DownloadTask;
import Networking.NetConnect;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

public class NetworkingTest extends AppTestBase {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private String download(String path, String file) throws Exception {
        NetConnect connect = new NetConnect(activity.getResources(), "democlinic");
        connect.setPath(path);
        DownloadTask task = new DownloadTask(activity, true);
        task.execute(connect.getPath(), file);
        // get() blocks until the background work ends, and the idle runs the main-thread
        // completion before the lock and dialog are checked.
        String result = task.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return result;
    }

    @Test
    public void netConnectBuildsTheClinicsPath() {
        NetConnect connect = new NetConnect(activity.getResources(), "democlinic");
        connect.setPath("modules/app/scripts_v2/login.php");
        // The path is server_path from resources, then the clinic name, a slash and the path as
        // set.
        assertEquals(activity.getString(R.string.server_path) + "democlinic/modules/app/scripts_v2/login.php", connect.getPath());
    }

    @Test
    public void aDownloadWritesTheServedBytesIntoAPrivateFile() throws Exception {
        // The plan URL carries the patient id passed through Plan.getMD5, not the raw id.
        String md5 = Plan.getMD5("7");
        assertNull(download("modules/patientHub/plansForApp.php?patientID=" + md5 + "&clinic_schema=demo_schema", "plan.html"));
        byte[] saved = Files.readAllBytes(new File(activity.getFilesDir(), "plan.html").toPath());
        // Fetching the same URL again gives the bytes that the saved plan.html must equal.
        assertArrayEquals(new java.net.URL(activity.getString(R.string.server_path) + "democlinic/modules/patientHub/plansForApp.php?patientID="
                + md5 + "&clinic_schema=demo_schema").openStream().readAllBytes(), saved);
    }

    @Test
    public void aFailedDownloadIsToldAndACancelledOneLetsGo() throws Exception {
        ClinicServer.stop();
        // With the server stopped, the task returns a non-null error text.
        assertNotNull(download("modules/app/scripts_v2/login.php", "login.json"));
        DownloadTask task = new DownloadTask(activity, true);
        task.execute(activity.getString(R.string.server_path), "none.html");
        // Cancelled at once, the task must still release the lock and close the dialog; with no
        // get() here, the wait covers the teardown that finishes later.
        task.cancel(true);
        waitFor(() -> !ShadowPowerManager.getLatestWakeLock().isHeld() && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aNon200AnswerWritesNothing() throws Exception {
        // A 404 returns the status line as the error, and no file is created.
        assertEquals("Server returned HTTP 404 Not Found", download("modules/none.php", "none.html"));
        assertFalse(new File(activity.getFilesDir(), "none.html").exists());
    }
}
