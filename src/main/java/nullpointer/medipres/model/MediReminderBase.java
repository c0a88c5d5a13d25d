package nullpointer.medipres.model;

import java.util.Calendar;

/**
 * One daily dose: the medicine's name, its quantity and unit as one text ("2 Piece"), before or
 * after eating, and the time of day it is taken.
 */
public class MediReminderBase {
    private String id, name, massage, mediGetTime;
    private Calendar calendar;

    public MediReminderBase(String id, String name, String massage, String mediGetTime, Calendar calendar) {
        this.id = id;
        this.name = name;
        this.massage = massage;
        this.mediGetTime = mediGetTime;
        this.calendar = calendar;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMassage() {
        return massage;
    }

    public String getMediGetTime() {
        return mediGetTime;
    }

    public Calendar getCalendar() {
        return calendar;
    }
}
