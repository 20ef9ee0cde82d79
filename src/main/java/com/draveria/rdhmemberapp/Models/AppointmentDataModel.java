package com.draveria.rdhmemberapp.Models;

/**
 * What the appointment screens have filled in, kept while the user moves between them.
 */
public class AppointmentDataModel {
    private String familyMemberName;
    private int familyMemberPosition;
    private String speciality;
    private int specialtyPosition;
    private String otherText;
    private String appointmentType;
    private String doctorType;
    private String knownDoctorName;
    private String iNeedAppointmentDate;
    private String iHaveAppointmentDate;
    private String time;
    private String cellPhoneNumber;
    private String yourName;
    private String doctorName;
    private String doctorAddress;
    private String doctorEmail;
    private String doctorPhoneNumber;
    private String anythingElseYouWouldLikeUsToKnowINeed;
    private String anythingElseYouWouldLikeUsToKnowIHave;

    public void setFamilyMemberName(String familyMemberName) {
        this.familyMemberName = familyMemberName;
    }

    public int getFamilyMemberPosition() {
        return familyMemberPosition;
    }

    public void setFamilyMemberPosition(int familyMemberPosition) {
        this.familyMemberPosition = familyMemberPosition;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }

    public int getSpecialtyPosition() {
        return specialtyPosition;
    }

    public void setSpecialtyPosition(int specialtyPosition) {
        this.specialtyPosition = specialtyPosition;
    }

    public String getOtherText() {
        return otherText;
    }

    public void setOtherText(String otherText) {
        this.otherText = otherText;
    }

    public String getAppointmentType() {
        return appointmentType;
    }

    public void setAppointmentType(String appointmentType) {
        this.appointmentType = appointmentType;
    }

    public String getDoctorType() {
        return doctorType;
    }

    public void setDoctorType(String doctorType) {
        this.doctorType = doctorType;
    }

    public String getKnownDoctorName() {
        return knownDoctorName;
    }

    public void setKnownDoctorName(String knownDoctorName) {
        this.knownDoctorName = knownDoctorName;
    }

    public String getiNeedAppointmentDate() {
        return iNeedAppointmentDate;
    }

    public void setiNeedAppointmentDate(String iNeedAppointmentDate) {
        this.iNeedAppointmentDate = iNeedAppointmentDate;
    }

    public String getiHaveAppointmentDate() {
        return iHaveAppointmentDate;
    }

    public void setiHaveAppointmentDate(String iHaveAppointmentDate) {
        this.iHaveAppointmentDate = iHaveAppointmentDate;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCellPhoneNumber() {
        return cellPhoneNumber;
    }

    public void setCellPhoneNumber(String cellPhoneNumber) {
        this.cellPhoneNumber = cellPhoneNumber;
    }

    public String getYourName() {
        return yourName;
    }

    public void setYourName(String yourName) {
        this.yourName = yourName;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getDoctorAddress() {
        return doctorAddress;
    }

    public void setDoctorAddress(String doctorAddress) {
        this.doctorAddress = doctorAddress;
    }

    public String getDoctorEmail() {
        return doctorEmail;
    }

    public void setDoctorEmail(String doctorEmail) {
        this.doctorEmail = doctorEmail;
    }

    public String getDoctorPhoneNumber() {
        return doctorPhoneNumber;
    }

    public void setDoctorPhoneNumber(String doctorPhoneNumber) {
        this.doctorPhoneNumber = doctorPhoneNumber;
    }

    public String getAnythingElseYouWouldLikeUsToKnowINeed() {
        return anythingElseYouWouldLikeUsToKnowINeed;
    }

    public void setAnythingElseYouWouldLikeUsToKnowINeed(String anythingElseYouWouldLikeUsToKnowINeed) {
        this.anythingElseYouWouldLikeUsToKnowINeed = anythingElseYouWouldLikeUsToKnowINeed;
    }

    public String getAnythingElseYouWouldLikeUsToKnowIHave() {
        return anythingElseYouWouldLikeUsToKnowIHave;
    }

    public void setAnythingElseYouWouldLikeUsToKnowIHave(String anythingElseYouWouldLikeUsToKnowIHave) {
        this.anythingElseYouWouldLikeUsToKnowIHave = anythingElseYouWouldLikeUsToKnowIHave;
    }
}
