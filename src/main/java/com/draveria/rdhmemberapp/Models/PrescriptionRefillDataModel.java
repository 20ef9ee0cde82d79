/*
 * Holds the form state of a prescription refill request: the entered text fields together with the
 * family member chosen for it. Every field is package-visible and changed through plain setters,
 * with no validation.
 */
package com.draveria.rdhmemberapp.Models;

public class PrescriptionRefillDataModel {
    String dosage;
    String refillDate;
    String reason;
    String anything;
    /**
     * selectedMember holds the member's label and selectedFamilyMemberPosition holds an index;
     * nothing here keeps the two in step, so callers set both.
     */
    String selectedMember;
    /**
     * Defaults to 0 when never set, which looks the same as choosing the first entry.
     */
    int selectedFamilyMemberPosition;
    String medicationName;
    public String getDosage() {
        return dosage;
    }

    public void setDosage(String dosage) {
        this.dosage = dosage;
    }

    public String getRefillDate() {
        return refillDate;
    }

    public void setRefillDate(String refillDate) {
        this.refillDate = refillDate;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getAnything() {
        return anything;
    }

    public void setAnything(String anything) {
        this.anything = anything;
    }

    public String getSelectedMember() {
        return selectedMember;
    }

    public void setSelectedMember(String selectedMember) {
        this.selectedMember = selectedMember;
    }

    public int getSelectedFamilyMemberPosition() {
        return selectedFamilyMemberPosition;
    }

    public void setSelectedFamilyMemberPosition(int selectedFamilyMemberPosition) {
        this.selectedFamilyMemberPosition = selectedFamilyMemberPosition;
    }

    public String getMedicationName() {
        return medicationName;
    }

    public void setMedicationName(String medicationName) {
        this.medicationName = medicationName;
    }
}
