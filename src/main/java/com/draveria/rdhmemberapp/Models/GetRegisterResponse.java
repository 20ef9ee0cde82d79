package com.draveria.rdhmemberapp.Models;

/**
 * Body of RegisterUser and ForgotPassword. Callers check only the status code, so no key is read.
 */
public class GetRegisterResponse {
}
