/*
 * Shows Charge items as rows with a checkbox and records which rows are ticked in a boolean array
 * indexed by position, sized to the list when the adapter is built. getView fills in the name,
 * amount and date and sets the checkbox from that array. A click on the checkbox writes its new
 * state back, and checkItem and getCheck let callers toggle or read a row's flag by the same
 * index.
 */
package Adapter;

import Models.Charge;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalravio.app.mpn.R;

import java.util.List;

public class ChargeAdapter extends BaseAdapter {

    private Context context;
    private List<Charge> charge;
    /**
     * One flag per charge, all false at first; index i belongs to getItem(i).
     */
    private boolean itemChecked[];

    public ChargeAdapter(@NonNull Context context, List<Charge> charge){
        this.context = context;
        this.charge = charge;
        itemChecked = new boolean[charge.size()];

    }

    /**
     * Flips the flag, for example false to true. It does not redraw the row, so a visible checkbox
     * shows the change only after getView runs again.
     */
    public void checkItem(int item_pos){
         itemChecked[item_pos] = !itemChecked[item_pos];
    }

    public boolean getCheck(int item_pos){
        return itemChecked[item_pos];
    }


    @Override
    public int getCount() {
        return charge.size();
    }

    @Override
    public Charge getItem(int position) {
        return charge.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        View view = convertView;
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.adapter_charge, parent, false);
        }

        // The holder is filled again on each call and is not stored on the view, so the lookups
        // below repeat for recycled rows too.
        final ViewHolder holder = new ViewHolder();
        Charge item = getItem(position);

        holder.txtCharge        =  view.findViewById(R.id.txt_charge);
        holder.txtAmount         =  view.findViewById(R.id.txt_charge_amount);
        holder.checkCharge     =  view.findViewById(R.id.checkBox_charge);
        holder.txtDate=view.findViewById(R.id.txt_date);

        holder.txtCharge.setText(item.getName());
        // Float.toString keeps at least one decimal: 12.5 shows as "12.5" and 10 as "10.0".
        holder.txtAmount.setText(Float.toString(item.getAmount()));
        holder.txtDate.setText(item.getDate());


        if(itemChecked.length > 0) {
            // Set in both directions because a recycled row still carries the previous row's
            // checkbox state.
            if(itemChecked[position])
                holder.checkCharge.setChecked(true);
            else
                holder.checkCharge.setChecked(false);

            holder.checkCharge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The CheckBox has already toggled itself when onClick runs, so isChecked
                    // gives the new state, which is stored under this row's position.
                    itemChecked[position] = holder.checkCharge.isChecked();
                }
            });
        }

        return view;
    }

    private class ViewHolder{
        TextView txtCharge, txtAmount,txtDate;
        CheckBox checkCharge;
    }
}
