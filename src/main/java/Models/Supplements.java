/*
 * A mutable record of one supplement entry, filled with setters from a server answer. Name,
 * instruction and schedule can be read back for display, while id and status have setters only, so
 * this class gives no way to read them.
 */
package Models;

/**
 * A supplement of the patient's plan, as the supplement lists show it.
 */
public class Supplements {

    private int id;
    private String name;
    private String instruction;
    private String schedule;
    private String status;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
