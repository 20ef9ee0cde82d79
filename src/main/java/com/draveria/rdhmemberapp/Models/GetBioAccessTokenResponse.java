package com.draveria.rdhmemberapp.Models;

/**
 * Body of GetBioAccessToken: {"data": "<token>"}. The token is stored and later posted as
 * bioAccessToken to LoginUserWithBioAccessToken.
 */
public class GetBioAccessTokenResponse {
    private String data;

    public String getData() {
        return data;
    }
}
