package nullpointer.medipres.model;

/**
 * One stored prescription. listItems is the Gson JSON of its List<MedicineListTime>, image the
 * Base64 JPEG of its photo or null, and active the text "true" or "false".
 */
public class HomeListSQLBase {
    private String id, title, detail, date, image, listItems, active;

    public HomeListSQLBase(String id, String title, String detail, String date, String image, String listItems, String active) {
        this.id = id;
        this.title = title;
        this.detail = detail;
        this.date = date;
        this.image = image;
        this.listItems = listItems;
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

    public String getDate() {
        return date;
    }

    public String getImage() {
        return image;
    }

    public String getListItems() {
        return listItems;
    }

    public String getActive() {
        return active;
    }
}
