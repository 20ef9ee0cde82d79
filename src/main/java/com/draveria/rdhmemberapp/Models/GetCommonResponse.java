package com.draveria.rdhmemberapp.Models;

/**
 * Body of ExtraHelpDeleteAccountRequest, ExtraHelpSubmissions, SendBenefitSummaryLinkEmailText,
 * SendMailForRegistrationHelp and UpdateContact. Callers check only the status code, so no key
 * is read.
 */
public class GetCommonResponse {
}
