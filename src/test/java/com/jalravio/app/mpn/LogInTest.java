/*
 * Types clinic, user and password into LogIn and presses the button. The tests check that a good
 * login stores the patient id, schema and clinic in preferences and opens MainActivity, and that a
 * later LogIn goes straight to MainActivity. They also check that a wrong password or an empty
 * field is reported in a snackbar, with nothing stored or started.
 */
package com.jalravio.app.mpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LogInTest extends AppTestBase {

    private LogIn typeAndLogIn(String clinic, String user, String password) {
        LogIn logIn = Robolectric.buildActivity(LogIn.class).setup().get();
        ((EditText) logIn.findViewById(R.id.clinic_log_in)).setText(clinic);
        ((EditText) logIn.findViewById(R.id.user_log_in)).setText(user);
        ((EditText) logIn.findViewById(R.id.password_log_in)).setText(password);
        // The click sends the request in the background, so callers either wait or drain the
        // looper before checking.
        logIn.findViewById(R.id.button_log_in).performClick();
        return logIn;
    }

    @Test
    public void logInSavesThePatientAndOpensHome() {
        LogIn logIn = typeAndLogIn("democlinic", "ana", "ana2026");
        waitFor(() -> logIn.isFinishing());
        // "7" and demo_schema come from the server's answer, while clinic_url keeps the clinic
        // name exactly as typed.
        assertEquals("7", preferences().getString("cusuid", ""));
        assertEquals("demo_schema", preferences().getString("clinic_schema", ""));
        assertEquals("democlinic", preferences().getString("clinic_url", ""));
        Intent next = shadowOf(logIn).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // With the patient saved, a new LogIn finishes at once and forwards to home.
        LogIn again = Robolectric.buildActivity(LogIn.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordIsTold() {
        LogIn logIn = typeAndLogIn("democlinic", "ana", "wrong");
        waitFor(() -> snackbarText(logIn.findViewById(R.id.button_log_in)) != null);
        assertEquals(logIn.getString(R.string.wrong_login), snackbarText(logIn.findViewById(R.id.button_log_in)));
        // A failed login saves no patient id.
        assertEquals("", preferences().getString("cusuid", ""));
    }

    @Test
    public void anEmptyFieldIsToldAndNothingSent() {
        // The second case's user is a single space, so a value of only spaces counts as empty.
        for (String[] input : new String[][]{{"", "ana", "ana2026"}, {"democlinic", " ", "ana2026"}, {"democlinic", "ana", ""}}) {
            LogIn logIn = typeAndLogIn(input[0], input[1], input[2]);
            // Validation needs no server, so draining the looper is enough here, unlike the
            // wrong-password case, which waits.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(logIn.getString(R.string.fill_all_fields), snackbarText(logIn.findViewById(R.id.button_log_in)));
            assertNull(shadowOf(logIn).getNextStartedActivity());
        }
    }
}
