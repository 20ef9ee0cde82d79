package com.draveria.rdhmemberapp.Models;

/**
 * One element of the top-level array GetTenantSettingValueByGroupName answers, such as
 * {"code": "AppointmentMonthLimit", "value": "6"}.
 */
public class GetSettingResponse {
    private String code;
    private String value;

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }
}
