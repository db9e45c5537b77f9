/*
 * Drives the home screen's appointment list through Robolectric. A tap on a row opens an options
 * dialog, and the helpers read that dialog's labels, click one by label and drain the main looper
 * so the click's effects land before the asserts. The tests check that the options offered follow
 * each appointment's flags and that View detail starts the detail screen with the row's fields.
 * They also check that the placeholder row opens nothing, that Confirmed and Cancel ask first and
 * then write the status to the server's rows, and that Re-schedule writes at once.
 */
package com.jalravio.app.mpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import clinic.ClinicServer;

import Models.Calendar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class AppointmentOptionsTest extends AppTestBase {

    private static AlertDialog tapAppointment(MainActivity home, int position) {
        // A null view and id 0 are enough to reach the list's item listener. The looper idle lets
        // the dialog be shown, so getLatestDialog returns this tap's dialog, or stays null when
        // the tap opens none, which the placeholder test relies on.
        home.list_Appo.performItemClick(null, position, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static List<String> options(AlertDialog dialog) {
        List<String> options = new ArrayList<>();
        for (int i = 0; i < dialog.getListView().getCount(); i++) {
            // The labels are collected by position, so the list keeps the dialog's order; choose
            // turns a label back into a position through it.
            options.add(dialog.getListView().getItemAtPosition(i).toString());
        }
        return options;
    }

    private static void choose(AlertDialog dialog, String option) {
        ListView list = dialog.getListView();
        // The label must be one the dialog offers, since its index in options() is the position
        // that gets clicked.
        list.performItemClick(null, options(dialog).indexOf(option), 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String serverStatus(String appointment) {
        // Matches the row by its id as a string, such as "101"; get() on the Optional throws
        // NoSuchElementException when no row has that id.
        return ClinicServer.rows("appointments").stream().filter(a -> a.get("id").equals(appointment))
                .findFirst().get().get("status");
    }

    @Test
    public void viewDetailOpensTheAppointmentsDetail() {
        // For patient 7, row 0 is appointment 101, which starts Scheduled, and row 1 is
        // appointment 102, as the later tests show.
        MainActivity home = openHome("7");
        choose(tapAppointment(home, 0), "View detail");
        // The detail screen is only started, not shown, so the test builds it from the recorded
        // intent to read its fields.
        Intent detail = shadowOf(home).getNextStartedActivity();
        Appointments screen = Robolectric.buildActivity(Appointments.class, detail).setup().get();
        assertEquals("2026-12-21 09:00 - 2026-12-21 09:30", ((TextView) screen.findViewById(R.id.appointment_date)).getText().toString());
        assertEquals("Follow-up visit", ((TextView) screen.findViewById(R.id.appointment_reason)).getText().toString());
        assertEquals("Dr. Laura Gomez", ((TextView) screen.findViewById(R.id.appointment_provider)).getText().toString());
        assertEquals("Room 2", ((TextView) screen.findViewById(R.id.appointment_room)).getText().toString());
        assertEquals("Scheduled", ((TextView) screen.findViewById(R.id.appointment_status)).getText().toString());
    }

    @Test
    public void theOptionsFollowTheAppointmentsFlags() {
        MainActivity home = openHome("7");
        // Row 0 offers every option; row 1 lacks Confirmed and Cancel for the reason given in the
        // comment below it.
        assertEquals(List.of("View detail", "Confirmed", "Re-schedule", "Cancel", "Close"), options(tapAppointment(home, 0)));
        // already confirmed, and no cancel allowed
        assertEquals(List.of("View detail", "Re-schedule", "Close"), options(tapAppointment(home, 1)));
    }

    @Test
    public void thePlaceholderRowOpensNothing() {
        MainActivity home = openHome("8");
        // Patient 8 has no appointments, so row 0 is the placeholder text, and tapping it must
        // leave no dialog.
        assertNull(tapAppointment(home, 0));
    }

    /** Chooses the option, answers OK, and waits for the list that the server's answer reloads. */
    private static void chooseAndConfirm(MainActivity home, String option) {
        // The wait ends only once row 0 is a different Calendar object from this one, that is,
        // once the list has been rebuilt from the server's answer, even though the size is still
        // 2.
        Calendar before = home.listCalendar.get(0);
        choose(tapAppointment(home, 0), option);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> home.listCalendar.size() == 2 && home.listCalendar.get(0) != before);
    }

    @Test
    public void confirmAndCancelAskFirstThenStoreTheStatusAndReload() {
        MainActivity home = openHome("7");
        choose(tapAppointment(home, 0), "Confirmed");
        // Choosing Confirmed first shows the confirmation message while the server still says
        // Scheduled, so nothing is sent before the answer; the negative button then dismisses it.
        assertEquals(home.getString(R.string.confirm_appointment_message), dialogMessage());
        assertEquals("Scheduled", serverStatus("101"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // After OK, both the server row and the reloaded list read Confirmed; Cancel then moves
        // the same appointment 101 to Canceled.
        chooseAndConfirm(home, "Confirmed");
        assertEquals("Confirmed", serverStatus("101"));
        assertEquals("Confirmed", home.listCalendar.get(0).getApp_Status());
        chooseAndConfirm(home, "Cancel");
        assertEquals("Canceled", serverStatus("101"));
        assertEquals("Canceled", home.listCalendar.get(0).getApp_Status());
    }

    @Test
    public void reScheduleIsSentAtOnceAndThenTold() {
        MainActivity home = openHome("7");
        AlertDialog options = tapAppointment(home, 1);
        choose(options, "Re-schedule");
        // Re-schedule needs no OK, so the wait is for any dialog other than the options one, which
        // is the message shown after the server's answer.
        waitFor(() -> ShadowDialog.getLatestDialog() != options);
        assertEquals("Re-schedule", serverStatus("102"));
        assertEquals(home.getString(R.string.re_schedule_appointment), dialogMessage());
    }
}
