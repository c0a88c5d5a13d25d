/*
 * Immutable holder for one dictionary row, built by MedicineDatabase.getAllData.
 */
package nullpointer.medipres.model;

/**
 * One medicine of the dictionary. A field the dictionary leaves empty is "", never null.
 */
public class SearchListModel {
    private String indx, name, type, cls, detail, use, company;

    /**
     * Parameters follow MedicineDatabase's COLUMNS order, indx first and company last; since all
     * are Strings, swapping two arguments compiles and silently swaps the fields.
     */
    public SearchListModel(String indx, String name, String type, String cls, String detail, String use, String company) {
        this.indx = indx;
        this.name = name;
        this.type = type;
        this.cls = cls;
        this.detail = detail;
        this.use = use;
        this.company = company;
    }

    public String getIndx() {
        return indx;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getCls() {
        return cls;
    }

    public String getDetail() {
        return detail;
    }

    public String getUse() {
        return use;
    }

    public String getCompany() {
        return company;
    }
}
