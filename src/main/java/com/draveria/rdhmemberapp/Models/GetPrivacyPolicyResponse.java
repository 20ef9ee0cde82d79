package com.draveria.rdhmemberapp.Models;

/**
 * Body of GetMobileAppPrivacyPolicy and GetEPaymentCardByContactId: {"data": "<html>"}.
 */
public class GetPrivacyPolicyResponse {
    private String data;

    public String getData() {
        return data;
    }
}
