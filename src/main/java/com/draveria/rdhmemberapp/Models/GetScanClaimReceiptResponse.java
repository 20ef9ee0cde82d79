package com.draveria.rdhmemberapp.Models;

/**
 * Body of UploadClaim. Callers check only the status code, so no key is read.
 */
public class GetScanClaimReceiptResponse {
}
