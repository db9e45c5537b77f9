/*
 * Turns a list of Calendar entries into ListView rows. getView reuses or inflates the
 * adapter_appointment row, finds its three text views and passes the item at that position to
 * bindData, which fills them with the start, rfv and providor values. The view fields are
 * overwritten on every getView call, so bindData only works right after that lookup.
 */
package Adapter;

import Models.Calendar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalravio.app.mpn.R;

import java.util.List;

public class AppointmentAdapter extends ArrayAdapter <Calendar> {

    private TextView date_appointment;
    private TextView tittle_appointment;
    private TextView provider_appointment;

    public AppointmentAdapter(Context context, List<Calendar> appointment_list){
        // Resource id 0 is passed because getView inflates its own layout and never lets
        // ArrayAdapter inflate one.
        super(context, 0, appointment_list);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        View listItem = convertView;//check to see if the view has been recycled

        if(listItem == null){
            // Passing parent with attachToRoot false gives the row the parent's layout params but
            // leaves adding it to the list itself.
            listItem = LayoutInflater.from(getContext()).inflate(R.layout.adapter_appointment, parent, false);
        }

        date_appointment = listItem.findViewById(R.id.dateTime_appointments);
        tittle_appointment = listItem.findViewById(R.id.tittle_appointments);
        provider_appointment = listItem.findViewById(R.id.provider_appointments);

        Calendar cal = getItem(position);
        bindData(cal);

        return listItem;
    }

    private void bindData(Calendar cal) {

        date_appointment.setText(cal.getStart());
        tittle_appointment.setText(cal.getRfv());
        provider_appointment.setText(cal.getProvidor());
    }

}
