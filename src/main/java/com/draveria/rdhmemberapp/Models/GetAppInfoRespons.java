package com.draveria.rdhmemberapp.Models;

/**
 * Body of getappinfo: {"baseUrl": "..."}, top level. Callers append the trailing "/".
 */
public class GetAppInfoRespons {
    private String baseUrl;

    public String getBaseUrl() {
        return baseUrl;
    }
}
