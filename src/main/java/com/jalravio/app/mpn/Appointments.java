/*
 * Reads a serialized Calendar from the launching intent and copies its times, reason, provider,
 * room and status into text views; the Up arrow acts as Back.
 */
package com.jalravio.app.mpn;

import Models.Calendar;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

/**
 * The detail of the appointment handed in as the "calendar" extra.
 */
public class Appointments extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_appointments);
        Toolbar toolbar = findViewById(R.id.toolbar_appointments);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Requires the "calendar" extra to be present. The start and end times are then joined
        // into one field, with " - " between them.
        Calendar calendar = (Calendar) getIntent().getSerializableExtra("calendar");
        ((TextView) findViewById(R.id.appointment_date)).setText(calendar.getStart() + " - " + calendar.getEnd());
        ((TextView) findViewById(R.id.appointment_reason)).setText(calendar.getRfv());
        ((TextView) findViewById(R.id.appointment_provider)).setText(calendar.getProvidor());
        ((TextView) findViewById(R.id.appointment_room)).setText(calendar.getRoom());
        ((TextView) findViewById(R.id.appointment_status)).setText(calendar.getApp_Status());
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Going Up returns to the previous screen instead of rebuilding a parent activity.
        onBackPressed();
        return true;
    }
}
