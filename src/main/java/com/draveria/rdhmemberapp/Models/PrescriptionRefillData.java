/*
 * Holds one medication entry, with its name, dose and next refill date each kept as a string with
 * a getter and setter.
 */
package com.draveria.rdhmemberapp.Models;

public class PrescriptionRefillData {
    private String MedicationName;
    private String Dose;
    /**
     * The refill date is kept as text; nothing here parses it or checks its format.
     */
    private String NextRefillDate;
    public String getMedicationName() {
        return MedicationName;
    }

    public void setMedicationName(String medicationName) {
        MedicationName = medicationName;
    }

    public String getDose() {
        return Dose;
    }

    public void setDose(String dose) {
        Dose = dose;
    }

    public String getNextRefillDate() {
        return NextRefillDate;
    }

    public void setNextRefillDate(String nextRefillDate) {
        NextRefillDate = nextRefillDate;
    }
}
