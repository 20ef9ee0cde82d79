package com.draveria.rdhmemberapp.Models;

/**
 * Body of ExtraHelpRequest. Callers check only the status code, so no key is read.
 */
public class GetExtraHelpRequestResponse {
}
