package com.draveria.rdhmemberapp.Models;

/**
 * The older name of a medication row, kept for AboutYouDataModel; the row is UpdateYourRecordsDataModel's.
 */
public class MedicationDataObejct extends UpdateYourRecordsDataModel.DataDTO.MedicationListDTO {
}
