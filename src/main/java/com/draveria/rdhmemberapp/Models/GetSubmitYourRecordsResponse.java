package com.draveria.rdhmemberapp.Models;

/**
 * Body of InsertUpdateMemberClinicalData. Callers check only the status code, so no key is read.
 */
public class GetSubmitYourRecordsResponse {
}
