/*
 * Holds one calendar entry as a mutable Serializable bean of ints, Strings and booleans. Each
 * field is filled either by the 14-argument constructor or by its own setter, and each getter
 * returns the field exactly as stored, with no parsing, conversion or validation.
 */
package Models;

import java.io.Serializable;

/**
 * All 20 fields are primitives or Strings, so Java serialization writes every one of them with the
 * instance.
 */
public class Calendar implements Serializable{

    private int id;
    private int type;
    private int employee;
    private int patient;
    private String tittle;
    private String Phone_number;
    private int provider_id;

    private String description;

    /**
     * start and end stay raw strings; nothing here parses them or checks that start comes before
     * end.
     */
    private String start;
    private String end;

    private int rfv_id;
    private String rfv;

    private boolean isConfirmed;
    private boolean isArrived;

    /**
     * app_Status, Room, providor, confirm, cancel and reschedule are not constructor parameters,
     * so they hold null or 0 until their setters run.
     */
    private String app_Status;

    private String Room;
    private String providor;

    private int confirm;
    private int cancel;
    private int reschedule;

    /**
     * Leaves every int at 0, every boolean false and every String null, for callers that fill the
     * entry through setters.
     */
    public Calendar(){

    }

    /**
     * Sets 14 of the 20 fields; the six listed after isArrived keep their defaults.
     */
    public Calendar( int id, int type, int employee, int patient, String tittle, String phone_number,
                     int provider_id, String description, String start, String end,
                     int rfv_id, String rfv, boolean isConfirmed, boolean isArrived
    ) {
        this.id = id;
        this.type = type;
        this.employee = employee;
        this.patient = patient;
        this.tittle = tittle;
        // No this. is needed, because the field's capital P keeps it distinct from the parameter
        // phone_number.
        Phone_number = phone_number;
        this.provider_id = provider_id;
        this.description = description;
        this.start = start;
        this.end = end;
        this.rfv_id = rfv_id;
        this.rfv = rfv;
        this.isConfirmed = isConfirmed;
        this.isArrived = isArrived;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getEmployee() {
        return employee;
    }

    public void setEmployee(int employee) {
        this.employee = employee;
    }

    public String getTittle() {
        return tittle;
    }

    public void setTittle(String tittle) {
        this.tittle = tittle;
    }

    public String getPhone_number() {
        return Phone_number;
    }

    public void setPhone_number(String phone_number) {
        Phone_number = phone_number;
    }

    public int getProvider_id() {
        return provider_id;
    }

    public void setProvider_id(int provider_id) {
        this.provider_id = provider_id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public int getRfv_id() {
        return rfv_id;
    }

    public void setRfv_id(int rfv_id) {
        this.rfv_id = rfv_id;
    }

    public String getRfv() {
        return rfv;
    }

    public void setRfv(String rfv) {
        this.rfv = rfv;
    }

    /**
     * The getter and the field share the name isConfirmed, while the setter drops the prefix; the
     * same pattern holds for isArrived.
     */
    public boolean isConfirmed() {
        return isConfirmed;
    }

    public void setConfirmed(boolean confirmed) {
        isConfirmed = confirmed;
    }

    public boolean isArrived() {
        return isArrived;
    }

    public void setArrived(boolean arrived) {
        isArrived = arrived;
    }

    public int getPatient() {
        return patient;
    }

    public void setPatient(int patient) {
        this.patient = patient;
    }

    public String getApp_Status() {
        return app_Status;
    }

    public void setApp_Status(String app_Status) {
        this.app_Status = app_Status;
    }

    public String getRoom() {
        return Room;
    }

    public void setRoom(String room) {
        Room = room;
    }

    public String getProvidor() {
        return providor;
    }

    public void setProvidor(String providor) {
        this.providor = providor;
    }


    /**
     * confirm, cancel and reschedule are plain ints with no range check, so any value is stored as
     * given.
     */
    public int getConfirm() {
        return confirm;
    }
    public void setConfirm(int confirm) {
        this.confirm = confirm;
    }

    public int getCancel() {
        return cancel;
    }
    public void setCancel(int cancel) {
        this.cancel = cancel;
    }

    public int getReschedule() {
        return reschedule;
    }
    public void setReschedule(int reschedule) {
        this.reschedule = reschedule;
    }


}
