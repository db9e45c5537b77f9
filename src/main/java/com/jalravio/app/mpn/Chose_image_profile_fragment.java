/*
 * Shows a two-row list dialog that keeps no state. The host activity must implement Listener,
 * because the click is delivered by casting getActivity().
 */
package com.jalravio.app.mpn;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Asks where the new profile photo comes from: the host's Listener gets 1 for the camera, 2 for
 * the gallery.
 */
public class Chose_image_profile_fragment extends DialogFragment {

    public interface Listener {
        void onItemClicked(int option);
    }

    public static Chose_image_profile_fragment newInstance() {
        return new Chose_image_profile_fragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] options = {getString(R.string.camera), getString(R.string.gallery)};
        return new AlertDialog.Builder(getActivity())
                .setItems(options, new DialogInterface.OnClickListener() {
                    // Rows are indexed from 0, so adding 1 maps the camera row 0 to 1 and the
                    // gallery row 1 to 2; reordering the options array changes those numbers.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Listener) getActivity()).onItemClicked(which + 1);
                    }
                })
                .create();
    }
}
