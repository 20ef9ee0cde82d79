package com.draveria.rdhmemberapp.Models;

/**
 * Body of ChangeMyPassword. Callers check only the status code, so no key is read.
 */
public class GetChangePasswordResponse {
}
