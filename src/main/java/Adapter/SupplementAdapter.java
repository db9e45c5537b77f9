/*
 * Renders Supplements items in adapter_supplement rows showing name, schedule and instruction.
 * getView reuses or inflates the row and stores its three text views in fields. bindData then
 * writes the item at that position into them, so it depends on the lookup done just before it.
 */
package Adapter;

import Models.Supplements;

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

public class SupplementAdapter extends ArrayAdapter <Supplements> {

    TextView txt_name, txt_schedule, txt_instruction;
    public SupplementAdapter(@NonNull Context context, List<Supplements> resource) {
        // Resource id 0 because getView inflates adapter_supplement itself.
        super(context, 0, resource);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        // A non-null convertView is a row that scrolled off screen; reusing it skips inflation.
        if(view == null){
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.adapter_supplement, parent, false);
        }

        txt_name = view.findViewById(R.id.supplement_name);
        txt_schedule = view.findViewById(R.id.supplement_schedule);
        txt_instruction = view.findViewById(R.id.supplement_instruction);

        Supplements supp = getItem(position);
        bindData(supp);

        return view;
    }

    private void bindData(Supplements supp) {
        txt_name.setText(supp.getName());
        txt_schedule.setText(supp.getSchedule());
        txt_instruction.setText(supp.getInstruction());
    }
}
