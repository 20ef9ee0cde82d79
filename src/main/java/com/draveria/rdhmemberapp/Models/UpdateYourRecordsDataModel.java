package com.draveria.rdhmemberapp.Models;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of GetMemberClinicalDataByContactId: {"data": {...}}. The inner DataDTO is posted back as is
 * to InsertUpdateMemberClinicalData.
 */
public class UpdateYourRecordsDataModel {
    private DataDTO data;

    public DataDTO getData() {
        return data;
    }

    public static class DataDTO {
        private List<MedicationListDTO> medicationList = new ArrayList<>();
        private List<AppointmentListDTO> appointmentList = new ArrayList<>();
        private HealthConditionDTO healthCondition = new HealthConditionDTO();
        private MedicalNeedDTO medicalNeed = new MedicalNeedDTO();

        public List<MedicationListDTO> getMedicationList() {
            return medicationList;
        }

        public List<AppointmentListDTO> getAppointmentList() {
            return appointmentList;
        }

        public HealthConditionDTO getHealthCondition() {
            return healthCondition;
        }

        public MedicalNeedDTO getMedicalNeed() {
            return medicalNeed;
        }

        public void addMedications(MedicationListDTO medication) {
            if (medicationList == null) {
                medicationList = new ArrayList<>();
            }
            medicationList.add(medication);
        }

        public void addAppointment(AppointmentListDTO appointment) {
            if (appointmentList == null) {
                appointmentList = new ArrayList<>();
            }
            appointmentList.add(appointment);
        }

        public static class MedicationListDTO {
            private String medicationName;
            private String dose;
            /**
             * MM/dd/yyyy.
             */
            private String nextRefillDate;
            private boolean isDeleted;

            public String getMedicationName() {
                return medicationName;
            }

            public void setMedicationName(String medicationName) {
                this.medicationName = medicationName;
            }

            public String getDose() {
                return dose;
            }

            public void setDose(String dose) {
                this.dose = dose;
            }

            public String getNextRefillDate() {
                return nextRefillDate;
            }

            public void setNextRefillDate(String nextRefillDate) {
                this.nextRefillDate = nextRefillDate;
            }

            public boolean getIsDeleted() {
                return isDeleted;
            }

            public void setIsDeleted(boolean isDeleted) {
                this.isDeleted = isDeleted;
            }
        }

        public static class AppointmentListDTO {
            private String doctorName;
            /**
             * MM/dd/yyyy.
             */
            private String nextAppointmentDate;
            private String specializationType;
            private int relationType;
            private boolean isDeleted;

            public String getDoctorName() {
                return doctorName;
            }

            public void setDoctorName(String doctorName) {
                this.doctorName = doctorName;
            }

            public String getNextAppointmentDate() {
                return nextAppointmentDate;
            }

            public void setNextAppointmentDate(String nextAppointmentDate) {
                this.nextAppointmentDate = nextAppointmentDate;
            }

            public String getSpecializationType() {
                return specializationType;
            }

            public void setSpecializationType(String specializationType) {
                this.specializationType = specializationType;
            }

            public void setRelationType(int relationType) {
                this.relationType = relationType;
            }

            public boolean getIsDeleted() {
                return isDeleted;
            }

            public void setIsDeleted(boolean isDeleted) {
                this.isDeleted = isDeleted;
            }
        }

        public static class HealthConditionDTO {
            private String notes;

            public String getNotes() {
                return notes;
            }

            public void setNotes(String notes) {
                this.notes = notes;
            }
        }

        public static class MedicalNeedDTO {
            private boolean medicalNeed;

            public boolean getMedicalNeed() {
                return medicalNeed;
            }

            public void setMedicalNeed(boolean medicalNeed) {
                this.medicalNeed = medicalNeed;
            }
        }
    }
}
