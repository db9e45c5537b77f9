/*
 * Checks the home screen of patient 7 against the server's rows: name and balance, the
 * appointment, supplement and document lists, the unread message count and badge, the charges menu
 * item and the profile picture. Patient 8 has none of these rows, so each list shows its
 * placeholder and there is no count. Other tests change server rows or files before opening home
 * to cover a hidden charges item, a count shown as +99 and a saved profile.jpg. The last test
 * covers log out, which removes the device token, clears preferences and notifications, and
 * returns to LogIn.
 */
package com.jalravio.app.mpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.design.widget.NavigationView;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import clinic.ClinicServer;

import com.android.volley.NetworkDispatcher;

import DAO.DaoClient;
import Models.Client;

import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends AppTestBase {

    @Test
    public void homeShowsThePatientsDataFromTheServer() {
        MainActivity home = openHome("7");
        assertEquals("Ana Torres", home.txt_name.getText().toString());
        assertEquals("Balance 150.00", home.txt_balance.getText().toString());
        assertEquals(2, home.list_Appo.getAdapter().getCount());
        assertEquals("2026-12-21 09:00", row(home.list_Appo, 0, R.id.dateTime_appointments));
        assertEquals("Follow-up visit", row(home.list_Appo, 0, R.id.tittle_appointments));
        assertEquals("Dr. Laura Gomez", row(home.list_Appo, 0, R.id.provider_appointments));
        assertEquals(2, home.list_Supplement.getAdapter().getCount());
        assertEquals("Omega 3", row(home.list_Supplement, 1, R.id.supplement_name));
        assertEquals("20:00", row(home.list_Supplement, 1, R.id.supplement_schedule));
        assertEquals("Two softgels with dinner", row(home.list_Supplement, 1, R.id.supplement_instruction));
        assertEquals(3, home.list_documents.getAdapter().getCount());
        assertEquals("Chest X-ray", row(home.list_documents, 2, R.id.document_name));
        assertEquals("Image", row(home.list_documents, 2, R.id.document_type));
        // The charges item appears only after the clinic's answer, hence the wait; a card_setup of
        // "0" in the clinic row hides it instead, as chargesStayHiddenWithoutCardSetup shows.
        waitFor(() -> home.item_charge.isVisible());
        // Two unread messages give the count "2" and turn the badge on.
        assertEquals("2", countView(home).getText().toString());
        assertTrue(home.badgeToggle.isBadgeEnabled());
        // getToken() gives no token here, so none is registered.
        assertTrue(ClinicServer.rows("devices").isEmpty());
        assertEquals(R.raw.profile, shadowOf(home.imageViewProfile.getDrawable()).getCreatedFromResId());
        // Every request goes through the app's one queue and its four network threads.
        assertEquals(4, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count());

        // Once the messages are read, the count goes with the badge.
        ClinicServer.rows("messages").forEach(message -> message.put("read", "1"));
        // The same broadcast that a chat notification sends makes home reload the count; with
        // every message read, the count is empty and the badge goes off.
        home.sendBroadcast(new Intent("messageActivity").putExtra("message", "message"));
        waitFor(() -> !home.badgeToggle.isBadgeEnabled());
        assertEquals("", countView(home).getText().toString());
    }

    @Test
    public void emptyListsShowTheirPlaceholderAndNoCountNoBadge() {
        MainActivity home = openHome("8");
        // Each empty list holds a single string item, its placeholder, in place of rows.
        assertEquals(home.getString(R.string.no_future_appointments), home.list_Appo.getAdapter().getItem(0));
        assertEquals(home.getString(R.string.no_supplement_today), home.list_Supplement.getAdapter().getItem(0));
        assertEquals(home.getString(R.string.no_documents), home.list_documents.getAdapter().getItem(0));
        assertEquals("", countView(home).getText().toString());
        assertFalse(home.badgeToggle.isBadgeEnabled());
    }

    @Test
    public void chargesStayHiddenWithoutCardSetup() {
        // This is set before logging in, so home's request gets card_setup "0".
        ClinicServer.rows("clinics").get(0).put("card_setup", "0");
        logInAs("7");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).create().get();
        // Shown before the server's answer arrives, so that the answer must hide it.
        home.item_charge.setVisible(true);
        waitFor(() -> !home.item_charge.isVisible());
    }

    @Test
    public void aCountAbove99ShowsPlus99() {
        List<Map<String, String>> messages = ClinicServer.rows("messages");
        // 100 copies of the first, unread message plus the original two make 102, and any count
        // above 99 shows "+99".
        for (int i = 0; i < 100; i++) {
            messages.add(new java.util.HashMap<>(messages.get(0)));
        }
        MainActivity home = openHome("7");
        assertEquals("+99", countView(home).getText().toString());
        assertTrue(home.badgeToggle.isBadgeEnabled());
    }

    @Test
    public void theProfilePictureIsProfileJpg() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A 40 by 40 JPEG is written as profile.jpg in the app's files directory before home
        // opens, and home must then show it in place of the R.raw.profile default.
        try (FileOutputStream out = new FileOutputStream(context.getFilesDir() + "/profile.jpg")) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MainActivity home = openHome("7");
        ImageView picture = home.imageViewProfile;
        waitForPicture(() -> shadowOf(picture.getDrawable()).getCreatedFromResId() != R.raw.profile);
        assertNotEquals(R.raw.profile, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aTokenIsStoredAndLogOutDropsItClearsAllAndOpensLogIn() {
        MainActivity home = openHome("7");
        Client client = new Client();
        client.setId(7);
        // Since no token is registered on its own here, the test registers device-token-1 directly
        // through DaoClient, and the empty lambdas ignore the answer.
        new DaoClient(home, "democlinic", "demo_schema").sendRegistrationToServer(client, "device-token-1", response -> { }, error -> { });
        waitFor(() -> !ClinicServer.rows("devices").isEmpty());
        assertEquals("device-token-1", ClinicServer.rows("devices").get(0).get("token"));

        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // A posted notification with id 3 shows that log out cancels notifications as well.
        notifications.notify(3, new Notification());
        MenuItem logOut = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_log_out);
        home.onNavigationItemSelected(logOut);
        // Log out ends with preferences empty, so the wait is on that before the device row, the
        // notifications and the LogIn start are checked.
        waitFor(() -> preferences().getAll().isEmpty());
        assertTrue(ClinicServer.rows("devices").isEmpty());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals(LogIn.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
