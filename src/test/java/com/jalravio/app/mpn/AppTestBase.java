package com.jalravio.app.mpn;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import clinic.ClinicServer;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Each test runs against a fresh clinic server from stubs/, with Firebase started as the host
 * starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void startHost() throws IOException {
        ClinicServer.start(ClinicServer.PORT, new File("stubs/clinic"));
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
    }

    @After
    public void stopHost() {
        ClinicServer.stop();
        ClinicServer.PaymentService.setApproving(false);
        FirebaseApp.clearInstancesForTest();
    }

    static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static void logInAs(String id) {
        preferences().edit().putString("cusuid", id).putString("clinic_schema", "demo_schema")
                .putString("clinic_url", "democlinic").commit();
    }

    /** MainActivity of the logged-in patient once every answer of its start has arrived. */
    static MainActivity openHome(String patient) {
        logInAs(patient);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> home.list_Appo.getAdapter() != null && home.list_Supplement.getAdapter() != null
                && home.list_documents.getAdapter() != null && home.txt_name.getText().length() > 0
                // the unread count's answer colours the count red
                && countView(home).getCurrentTextColor() == home.getResources().getColor(R.color.red));
        return home;
    }

    static TextView countView(MainActivity home) {
        return (TextView) home.navigationView.getMenu().findItem(R.id.nav_message).getActionView();
    }

    static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the server's answers have made the condition true. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for half a second, so that answers still on their way arrive. */
    static void settle() {
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Picasso delivers on the fake clock, so that clock runs on while waiting for a picture. */
    static void waitForPicture(BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** The message of the dialog shown last. */
    static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static String snackbarText(View anyView) {
        TextView text = anyView.getRootView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
