package com.draveria.rdhmemberapp.Models;

/**
 * The older name of a doctor or specialist row, kept for AboutYouDataModel; the row is UpdateYourRecordsDataModel's.
 */
public class DoctorSpecialistDataObejct extends UpdateYourRecordsDataModel.DataDTO.AppointmentListDTO {
}
