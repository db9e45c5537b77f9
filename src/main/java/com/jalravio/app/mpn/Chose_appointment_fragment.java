/*
 * Builds a list dialog from two parallel string lists kept in the fragment arguments, so the
 * options survive when the dialog is recreated. The host activity must implement Listener, because
 * the click handler casts getActivity() to it.
 */
package com.jalravio.app.mpn;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;

/**
 * The options of a tapped appointment, in the order given. A tap closes the dialog and hands the
 * option's text to the host activity's Listener. An option flagged "show" stands out in red.
 */
public class Chose_appointment_fragment extends DialogFragment {

    public interface Listener {
        void onButtonClicked(String option);
    }

    public static Chose_appointment_fragment newInstance(ArrayList<String> texts, ArrayList<String> flags) {
        Bundle args = new Bundle();
        // Copies both lists into the bundle. texts and flags must be the same length, because
        // onCreateDialog reads flags.get(i) for every text.
        args.putStringArrayList("texts", new ArrayList<>(texts));
        args.putStringArrayList("flags", new ArrayList<>(flags));
        Chose_appointment_fragment fragment = new Chose_appointment_fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ArrayList<String> texts = getArguments().getStringArrayList("texts");
        ArrayList<String> flags = getArguments().getStringArrayList("flags");
        CharSequence[] items = new CharSequence[texts.size()];
        for (int i = 0; i < items.length; i++) {
            SpannableString item = new SpannableString(texts.get(i));
            // Only the exact string "show" colours the row; any other flag leaves the default
            // colour, and a null flag would throw here.
            if (flags.get(i).equals("show")) {
                item.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.red)), 0, item.length(), 0);
            }
            items[i] = item;
        }
        return new AlertDialog.Builder(getActivity())
                .setItems(items, new DialogInterface.OnClickListener() {
                    // which is the tapped row's index into texts, so the listener receives the
                    // plain text without the red span.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Listener) getActivity()).onButtonClicked(texts.get(which));
                    }
                })
                .create();
    }
}
