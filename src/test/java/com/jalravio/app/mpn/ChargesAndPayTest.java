/*
 * Exercises the charges list and the card payment screen for patient 7. openCharges waits for the
 * list's adapter, payLabWork ticks the second charge and returns the Pay intent it starts, and
 * submit fills the three card fields and presses the pay menu item. The tests check which charges
 * are passed on, the order in which empty fields are reported, and the total that Pay shows. They
 * also check how declined, approved and unreachable payments change the screen and the server's
 * rows. ClinicServer.PaymentService is set to approve in one test; the others leave it unset and
 * get a decline.
 */
package com.jalravio.app.mpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import clinic.ClinicServer;

import Models.Charge;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

public class ChargesAndPayTest extends AppTestBase {

    private static ChargeActivity openCharges() {
        logInAs("7");
        ChargeActivity charges = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        // The wait on the adapter stands for the charges having loaded; reading rows any earlier
        // would find no adapter.
        waitFor(() -> charges.list_charge.getAdapter() != null);
        return charges;
    }

    /** Checks the second charge (Lab work, 50.00) and pays. */
    private static Intent payLabWork() {
        ChargeActivity charges = openCharges();
        // getView builds a fresh row view for position 1 and clicks its checkbox; the test expects
        // that click to mark the charge as chosen even though the view is not on screen.
        charges.list_charge.getAdapter().getView(1, null, charges.list_charge).findViewById(R.id.checkBox_charge).performClick();
        charges.onOptionsItemSelected(new RoboMenuItem(R.id.apply_payment));
        // The started Pay intent carries the ticked charges as a parcelable list under "charge".
        return shadowOf(charges).getNextStartedActivity();
    }

    private static Pay fillPay(String holder, String number, String cvv) {
        // Each call opens a fresh charges screen, so repeated calls in one test share no ticked
        // state.
        return submit(Robolectric.buildActivity(Pay.class, payLabWork()).setup().get(), holder, number, cvv);
    }

    private static Pay submit(Pay pay, String holder, String number, String cvv) {
        ((EditText) pay.findViewById(R.id.card_name_charge)).setText(holder);
        ((EditText) pay.findViewById(R.id.card_number)).setText(number);
        ((EditText) pay.findViewById(R.id.cvv)).setText(cvv);
        // The idle lets the snackbar or the request that the menu item triggers run before the
        // caller asserts.
        pay.onOptionsItemSelected(new RoboMenuItem(R.id.apply_payment));
        shadowOf(Looper.getMainLooper()).idle();
        return pay;
    }

    private static Map<String, String> patient() {
        // The first patients row holds the client_balance that the payment tests compare, starting
        // at 150.00.
        return ClinicServer.rows("patients").get(0);
    }

    @Test
    public void theCheckedChargesGoToPay() {
        ChargeActivity charges = openCharges();
        // There are two charges, Consultation at 100.0 and Lab work at 50.00; the amount shows as
        // a float's text, hence "100.0".
        assertEquals(2, charges.list_charge.getAdapter().getCount());
        assertEquals("Consultation", row(charges.list_charge, 0, R.id.txt_charge));
        assertEquals("100.0", row(charges.list_charge, 0, R.id.txt_charge_amount));
        assertEquals("2026-11-30", row(charges.list_charge, 0, R.id.txt_date));
        ArrayList<Charge> toPay = payLabWork().getParcelableArrayListExtra("charge");
        assertEquals(1, toPay.size());
        // Only the ticked second charge, id 402 with amount 50, is passed to Pay.
        assertEquals(402, toPay.get(0).getId());
        assertEquals(50f, toPay.get(0).getAmount(), 0f);
    }

    @Test
    public void withNoneCheckedNothingIsPaidAndThatIsTold() {
        ChargeActivity charges = openCharges();
        // Pressing pay with nothing ticked starts no activity, and the select_charge message
        // appears as a snackbar on the list.
        charges.onOptionsItemSelected(new RoboMenuItem(R.id.apply_payment));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(charges).getNextStartedActivity());
        assertEquals(charges.getString(R.string.select_charge), snackbarText(charges.list_charge));
    }

    @Test
    public void anEmptyCardFieldIsToldInOrderAndNothingSent() {
        // The fields are checked in the order holder, number, CVV. Each call fills one more field,
        // and the message names the first one still empty; no dialog ever appears, so no payment
        // is sent.
        Pay pay = fillPay("", "", "");
        assertEquals(pay.getString(R.string.card_holder_name_requiered), snackbarText(pay.txt_total));
        pay = fillPay("Ana Torres", "", "");
        assertEquals(pay.getString(R.string.card_number_required), snackbarText(pay.txt_total));
        pay = fillPay("Ana Torres", "4111111111111111", "");
        assertEquals(pay.getString(R.string.cvv_required), snackbarText(pay.txt_total));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aDeclinedPaymentIsShownAndTheFormStays() {
        Pay pay = fillPay("Ana Torres", "4111111111111111", "123");
        // A total of 50.0 is the single Lab work charge, and the year spinner starts at the
        // current year.
        assertEquals("50.0", pay.txt_total.getText().toString());
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), pay.sp_year.getItemAtPosition(0));
        // The server's answer arrives as an AlertDialog; with approval left off, its message is
        // the decline.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("The card was declined", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After a decline, OK leaves Pay open and the balance unchanged at 150.00.
        assertFalse(pay.isFinishing());
        assertEquals("150.00", patient().get("client_balance"));
    }

    @Test
    public void decimalChargesAddUpExactlyAndAnUnreachableServerIsTold() {
        // Both amounts are changed before the screen loads, so the list and the total use 10.10
        // and 20.20, whose sum must show as 30.3 with no stray rounding digits.
        ClinicServer.rows("charges").get(0).put("amount", "10.10");
        ClinicServer.rows("charges").get(1).put("amount", "20.20");
        ChargeActivity charges = openCharges();
        for (int i = 0; i < 2; i++) {
            charges.list_charge.getAdapter().getView(i, null, charges.list_charge).findViewById(R.id.checkBox_charge).performClick();
        }
        charges.onOptionsItemSelected(new RoboMenuItem(R.id.apply_payment));
        Pay pay = Robolectric.buildActivity(Pay.class, shadowOf(charges).getNextStartedActivity()).setup().get();
        assertEquals("30.3", pay.txt_total.getText().toString());
        // Stopping the server after the total is shown makes the submit fail to connect, which is
        // reported as the no_connection snackbar.
        ClinicServer.stop();
        submit(pay, "Ana Torres", "4111111111111111", "123");
        waitFor(() -> pay.getString(R.string.no_connection).equals(snackbarText(pay.txt_total)));
    }

    @Test
    public void anApprovedPaymentSettlesTheChargesAndCloses() {
        // Approval is turned on, so the same 50.0 payment gets "Approved: 50.0".
        ClinicServer.PaymentService.setApproving(true);
        Pay pay = fillPay("Ana Torres", "4111111111111111", "123");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Approved: 50.0", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK on an approval finishes Pay. The balance drops from 150.00 to 100.00, and only the
        // second charge gets paid set to "1".
        assertTrue(pay.isFinishing());
        assertEquals("100.00", patient().get("client_balance"));
        assertEquals("1", ClinicServer.rows("charges").get(1).get("paid"));
        assertEquals("0", ClinicServer.rows("charges").get(0).get("paid"));
    }
}
