package com.draveria.rdhmemberapp.Models;

/**
 * Body of FillClaimTypes. Callers check only the status code, so no key is read.
 */
public class GetClaimTypeResponse {
}
