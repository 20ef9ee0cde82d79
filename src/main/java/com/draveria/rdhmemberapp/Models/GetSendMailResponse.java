package com.draveria.rdhmemberapp.Models;

/**
 * Body of SendMemberShipCard and SendMailandText. Callers check only the status code, so no key is read.
 */
public class GetSendMailResponse {
}
