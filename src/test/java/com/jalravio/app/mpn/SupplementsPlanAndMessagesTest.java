package com.jalravio.app.mpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import clinic.ClinicServer;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class SupplementsPlanAndMessagesTest extends AppTestBase {

    @Test
    public void supplementsAreListedAndARefillRequestReachesTheServer() {
        logInAs("7");
        Supplements supplements = Robolectric.buildActivity(Supplements.class).setup().get();
        waitFor(() -> supplements.list_Supplement.getAdapter() != null);
        assertEquals(3, supplements.list_Supplement.getAdapter().getCount());
        assertEquals("Magnesium", row(supplements.list_Supplement, 2, R.id.supplement_name));
        supplements.onOptionsItemSelected(new RoboMenuItem(R.id.fill_request));
        Intent refill = shadowOf(supplements).getNextStartedActivity();

        fill_request_activity request = Robolectric.buildActivity(fill_request_activity.class, refill).setup().get();
        EditText text = request.findViewById(R.id.text_fill_request);
        text.setText("   ");
        request.findViewById(R.id.button_fill_request).performClick();
        text.setText("Vitamin D3, one bottle");
        request.findViewById(R.id.button_fill_request).performClick();
        waitFor(request::isFinishing);
        assertEquals(request.getString(R.string.request_sent), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ClinicServer.rows("refills").size());
        assertEquals("7", ClinicServer.rows("refills").get(0).get("patient"));
        assertEquals("Vitamin D3, one bottle", ClinicServer.rows("refills").get(0).get("request"));
    }

    @Test
    public void noSupplementsShowThePlaceholder() {
        logInAs("8");
        Supplements supplements = Robolectric.buildActivity(Supplements.class).setup().get();
        waitFor(() -> supplements.list_Supplement.getAdapter() != null);
        assertEquals(supplements.getString(R.string.no_supplement_today), supplements.list_Supplement.getAdapter().getItem(0));
    }

    @Test
    public void anUnreachableServerIsToldOnSupplements() {
        logInAs("7");
        ClinicServer.stop();
        Supplements supplements = Robolectric.buildActivity(Supplements.class).setup().get();
        waitFor(() -> supplements.getString(R.string.no_connection).equals(snackbarText(supplements.list_Supplement)));
    }

    @Test
    public void thePlanPageIsTheServersPageForThePatient() throws Exception {
        logInAs("7");
        Plan plan = Robolectric.buildActivity(Plan.class).setup().get();
        String url = shadowOf((WebView) plan.findViewById(R.id.webview_plan)).getLastLoadedUrl();
        assertEquals(plan.getString(R.string.server_path) + "democlinic/modules/patientHub/plansForApp.php?patientID="
                + "8f14e45fceea167a5a36dedd4bea2543&clinic_schema=demo_schema", url);
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("Plan of Ana Torres"));
        }
    }

    @Test
    public void md5KeepsItsLeadingZeros() {
        assertEquals("02e74f10e0327ad868d138f2b4fdd6f0", Plan.getMD5("27"));
    }

    @Test
    public void messagesAreListedMarkedReadSentAndRefreshed() {
        logInAs("7");
        MessageActivity chat = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ListView list = chat.findViewById(R.id.listview_chatbox);
        waitFor(() -> list.getAdapter().getCount() == 3
                && ClinicServer.rows("messages").stream().allMatch(m -> m.get("read").equals("1")));
        View staff = list.getAdapter().getView(0, null, list);
        assertEquals("Dr. Laura Gomez", row(list, 0, R.id.txt_chat_name));
        assertEquals(View.VISIBLE, staff.findViewById(R.id.txt_chat_name).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.txt_chat_name).getVisibility());
        staff.findViewById(R.id.v1).performClick();
        assertEquals(View.VISIBLE, staff.findViewById(R.id.lbl3).getVisibility());
        staff.findViewById(R.id.lbl2).performClick();
        assertEquals(View.GONE, staff.findViewById(R.id.lbl3).getVisibility());

        EditText box = chat.findViewById(R.id.edittext_chatbox);
        box.setText("  \n ");
        chat.findViewById(R.id.button_chatbox_send).performClick();
        box.setText("See you on Monday");
        chat.findViewById(R.id.button_chatbox_send).performClick();
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("See you on Monday", row(list, 3, R.id.lbl2));
        assertEquals(4, ClinicServer.rows("messages").size());

        Map<String, String> fromStaff = new HashMap<>(ClinicServer.rows("messages").get(0));
        fromStaff.put("body", "Monday is fine.");
        ClinicServer.rows("messages").add(fromStaff);
        // Two fetches at once still list each message once.
        chat.sendBroadcast(new Intent("messageActivity").putExtra("message", "message"));
        chat.sendBroadcast(new Intent("messageActivity").putExtra("message", "message"));
        waitFor(() -> list.getAdapter().getCount() >= 5);
        settle();
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Monday is fine.", row(list, 4, R.id.lbl2));

        MainActivity home = openHome("7");
        assertFalse(home.badgeToggle.isBadgeEnabled());
        // The action without the "message" extra is ignored by both screens.
        home.sendBroadcast(new Intent("messageActivity"));
        settle();

        // With the server gone the list stays and an unsent message comes back to the box.
        ClinicServer.stop();
        chat.sendBroadcast(new Intent("messageActivity").putExtra("message", "message"));
        box.setText("Are you there?");
        chat.findViewById(R.id.button_chatbox_send).performClick();
        waitFor(() -> box.getText().toString().equals("Are you there?"));
        assertEquals(chat.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(5, list.getAdapter().getCount());
    }
}
