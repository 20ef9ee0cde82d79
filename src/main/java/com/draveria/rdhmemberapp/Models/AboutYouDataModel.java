/*
 * Holds a member's medical details in three growing lists, one of condition strings, one of
 * medication objects and one of doctor or specialist objects, along with a single conditions
 * string. Each list starts out empty, so the add methods work without any setter being called
 * first.
 */
package com.draveria.rdhmemberapp.Models;

import java.util.ArrayList;

/***
 * model class for maintain medical detail data of user
 */
public class AboutYouDataModel extends UpdateYourRecordsDataModel
{
    String conditions;

    /**
     * Set up at declaration, so a new model always begins with zero conditions and not a null
     * list.
     */
    ArrayList<String> conditionArray = new ArrayList<>();

    ArrayList<MedicationDataObejct> medicationDataObjectArrayList = new ArrayList<>();

    ArrayList<DoctorSpecialistDataObejct> doctorSpecialistDataObjectArrayList = new ArrayList<>();

    /**
     * Returns the live list and not a copy, so changes the caller makes show up in the model.
     */
    public ArrayList<DoctorSpecialistDataObejct> getDoctorSpecialistDataObjectArrayList() {
        return doctorSpecialistDataObjectArrayList;
    }

    /**
     * This swaps in the caller's list object, and later add and remove calls act on that list.
     */
    public void setDoctorSpecialistDataObjectArrayList(ArrayList<DoctorSpecialistDataObejct> doctorSpecialistDataObjectArrayList) {
        this.doctorSpecialistDataObjectArrayList = doctorSpecialistDataObjectArrayList;
    }

    public ArrayList<MedicationDataObejct> getMedicationDataObjectArrayList() {
        return medicationDataObjectArrayList;
    }

    public void setMedicationDataObjectArrayList(ArrayList<MedicationDataObejct> medicationDataObjectArrayList) {
        this.medicationDataObjectArrayList = medicationDataObjectArrayList;
    }

    public ArrayList<String> getConditionArray() {
        return conditionArray;
    }

    public void setConditionArray(ArrayList<String> conditionArray) {
        this.conditionArray = conditionArray;
    }

    public String getConditions() {
        return conditions;
    }

    /**
     * The single string is stored apart from conditionArray, and neither setter updates the other.
     */
    public void setConditions(String conditions) {
        this.conditions = conditions;
    }

    public void addConditions(String condition)
    {
        conditionArray.add(condition);
    }

    public void removeConditions(int position)
    {
        // This is ArrayList.remove(int), which removes by index and throws
        // IndexOutOfBoundsException when the position is outside zero to size minus one.
        conditionArray.remove(position);
    }

    public void addMedications(MedicationDataObejct medication)
    {
        medicationDataObjectArrayList.add(medication);
    }

    public void removeMedicationData(int position)
    {
        // Removing by index shifts every later item down by one, so after removing 0 from three
        // items the old index 2 becomes 1.
        medicationDataObjectArrayList.remove(position);
    }

    public void addDoctorSpecialistData(DoctorSpecialistDataObejct doctorSpecialist)
    {
        doctorSpecialistDataObjectArrayList.add(doctorSpecialist);
    }

    public void removeDoctorSpecialistData(int position)
    {
        doctorSpecialistDataObjectArrayList.remove(position);
    }


}
