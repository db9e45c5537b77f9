/*
 * Opens patient 7's documents from the home screen and follows them into the viewer screens.
 * openDocument taps a row and returns the intent it starts, and answerPassword fills the PDF
 * password prompt and presses OK. Row 0 is a PDF, row 1 an encrypted PDF and row 2 an image. The
 * tests check that PDFs go to PDF_view and load their page, that a wrong password prompts again,
 * that cancelling closes the viewer, and that other documents go to Image_view.
 */
package com.jalravio.app.mpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;

import clinic.ClinicServer;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class DocumentsTest extends AppTestBase {

    /** Taps the home screen's document and returns the screen it starts. */
    private static Intent openDocument(int position) {
        MainActivity home = openHome("7");
        home.list_documents.performItemClick(null, position, 0);
        // Each call opens a fresh home screen, so a row added to the server before the call shows
        // up in the list.
        return shadowOf(home).getNextStartedActivity();
    }

    private static void answerPassword(String password) {
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.password_pdf)).setText(password);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The idle lets the viewer react to the answer, either by showing a new prompt or by
        // loading the page, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPdfIsFetchedWrittenAndOpened() {
        Intent intent = openDocument(0);
        assertEquals(PDF_view.class.getName(), intent.getComponent().getClassName());
        PDF_view viewer = Robolectric.buildActivity(PDF_view.class, intent).setup().get();
        // The file is fetched in the background, so the wait is for the page count to reach the
        // document's single page.
        waitFor(() -> viewer.pdfView.getPageCount() == 1);
    }

    @Test
    public void anEncryptedPdfAsksUntilThePasswordIsRight() {
        Intent intent = openDocument(1);
        assertEquals(PDF_view.class.getName(), intent.getComponent().getClassName());
        PDF_view viewer = Robolectric.buildActivity(PDF_view.class, intent).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        // A wrong password brings up a new, showing prompt rather than keeping the first one, and
        // no page is loaded; the right password then loads the single page.
        answerPassword("0000");
        assertTrue(ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, viewer.pdfView.getPageCount());
        answerPassword("1234");
        assertEquals(1, viewer.pdfView.getPageCount());
    }

    @Test
    public void cancellingThePasswordClosesTheViewer() {
        PDF_view viewer = Robolectric.buildActivity(PDF_view.class, openDocument(1)).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void anyOtherDocumentIsShownAsAPicture() {
        // Copies the image row but names it "scan", with no extension, and appends it as row 3, so
        // that a name with no extension is also shown to open Image_view.
        Map<String, String> noExtension = new HashMap<>(ClinicServer.rows("docs").get(2));
        noExtension.put("file_name", "scan");
        ClinicServer.rows("docs").add(noExtension);
        assertEquals(Image_view.class.getName(), openDocument(3).getComponent().getClassName());
        Intent intent = openDocument(2);
        assertEquals(Image_view.class.getName(), intent.getComponent().getClassName());
        Image_view viewer = Robolectric.buildActivity(Image_view.class, intent).setup().get();
        ImageView image = viewer.findViewById(R.id.image_document);
        waitFor(() -> image.getDrawable() != null);
        // The served picture is 64 pixels wide, so this width shows that the drawable is built
        // from the downloaded file.
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }
}
