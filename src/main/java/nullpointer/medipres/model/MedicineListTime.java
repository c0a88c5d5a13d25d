/*
 * A mutable holder that pairs a medicine name with three numbered slots, each holding a Calendar
 * time plus unit and quantity strings, and one extra string field. Only the name is set by the
 * constructor. Every other field stays null until its setter is called, so callers must check for
 * null before reading. The getters and setters read and write fields directly with no validation.
 */
package nullpointer.medipres.model;

import java.util.Calendar;

public class MedicineListTime {
    private String name,medicineUnit1,medicineUnit2,medicineUnit3,medicineQu1,medicineQu2,medicineQu3,mediGetTime;
    /**
     * The setters store the caller's Calendar objects themselves, so changing one of those objects
     * later also changes the stored time.
     */
    private Calendar medicineTime1,medicineTime2,medicineTime3;

    /**
     * Only the name is assigned here; the times, units, quantities and mediGetTime start out null.
     */
    public MedicineListTime(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Calendar getMedicineTime1() {
        return medicineTime1;
    }

    public Calendar getMedicineTime2() {
        return medicineTime2;
    }

    public Calendar getMedicineTime3() {
        return medicineTime3;
    }

    public String getMedicineUnit1() {
        return medicineUnit1;
    }

    public String getMedicineUnit2() {
        return medicineUnit2;
    }

    public String getMedicineUnit3() {
        return medicineUnit3;
    }

    public String getMedicineQu1() {
        return medicineQu1;
    }

    public String getMedicineQu2() {
        return medicineQu2;
    }

    public String getMedicineQu3() {
        return medicineQu3;
    }

    public String getMediGetTime() {
        return mediGetTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMedicineTime1(Calendar medicineTime1) {
        this.medicineTime1 = medicineTime1;
    }

    public void setMedicineTime2(Calendar medicineTime2) {
        this.medicineTime2 = medicineTime2;
    }

    public void setMedicineTime3(Calendar medicineTime3) {
        this.medicineTime3 = medicineTime3;
    }

    public void setMedicineUnit1(String medicineUnit1) {
        this.medicineUnit1 = medicineUnit1;
    }

    public void setMedicineUnit2(String medicineUnit2) {
        this.medicineUnit2 = medicineUnit2;
    }

    public void setMedicineUnit3(String medicineUnit3) {
        this.medicineUnit3 = medicineUnit3;
    }

    public void setMedicineQu1(String medicineQu1) {
        this.medicineQu1 = medicineQu1;
    }

    public void setMedicineQu2(String medicineQu2) {
        this.medicineQu2 = medicineQu2;
    }

    public void setMedicineQu3(String medicineQu3) {
        this.medicineQu3 = medicineQu3;
    }

    public void setMediGetTime(String mediGetTime) {
        this.mediGetTime = mediGetTime;
    }
}
