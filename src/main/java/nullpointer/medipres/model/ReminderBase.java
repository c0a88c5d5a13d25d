/*
 * Immutable holder for one row of ReminderListDatabase, built both when reading rows and when the
 * edit screen saves. id is the row key as text, null for a reminder not yet inserted.
 */
package nullpointer.medipres.model;

/**
 * One one-off reminder. dateTime is "yyyy-MM-dd HH:mm:ss" and active the text "true" or "false".
 */
public class ReminderBase {
    private String id, title, detail, dateTime, active;

    public ReminderBase(String id, String title, String detail, String dateTime, String active) {
        this.id = id;
        this.title = title;
        this.detail = detail;
        this.dateTime = dateTime;
        this.active = active;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getActive() {
        return active;
    }
}
