package com.draveria.rdhmemberapp.Models;

/**
 * Body of GetWittLoginUrl: {"data": {"loginUrl": "..."}}.
 */
public class GetWiTTLoginResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String loginUrl;

        public String getLoginUrl() {
            return loginUrl;
        }
    }
}
