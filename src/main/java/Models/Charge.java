/*
 * Holds one charge's id, name, amount and date, filled field by field after parsing and flattened
 * into a Parcel so that a list of charges can cross to another screen inside an Intent.
 */
package Models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An open charge of the patient. Parcelable, so the checked ones travel to Pay as the "charge"
 * list extra.
 */
public class Charge implements Parcelable {

    private int id;
    private String name;
    private float amount;
    private String date;

    public Charge() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them (int, string, float,
     * string); changing one side without the other shifts every later value.
     */
    private Charge(Parcel in) {
        id = in.readInt();
        name = in.readString();
        amount = in.readFloat();
        date = in.readString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeFloat(amount);
        dest.writeString(date);
    }

    /**
     * Android looks up this static field by name to rebuild Charge objects, including the elements
     * of a parcelable array list extra.
     */
    public static final Creator<Charge> CREATOR = new Creator<Charge>() {
        @Override
        public Charge createFromParcel(Parcel in) {
            return new Charge(in);
        }

        @Override
        public Charge[] newArray(int size) {
            return new Charge[size];
        }
    };
}
