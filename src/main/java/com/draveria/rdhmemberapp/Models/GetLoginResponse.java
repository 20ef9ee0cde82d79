package com.draveria.rdhmemberapp.Models;

/**
 * Body of LoginUser and LoginUserWithBioAccessToken: {"data": {...}}. Utils also stores it as
 * Gson JSON, so it stays a plain holder.
 */
public class GetLoginResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * contactID is boxed: callers compare it with equals() and call toString() on it.
     */
    public static class DataBean {
        private String accessToken;
        private Integer contactID;
        private int tenantId;
        private int userId;
        private String name;
        private String firstName;
        private String email;
        private String mobileNo;

        public String getAccessToken() {
            return accessToken;
        }

        public Integer getContactID() {
            return contactID;
        }

        public int getTenantId() {
            return tenantId;
        }

        public int getUserId() {
            return userId;
        }

        public String getName() {
            return name;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getEmail() {
            return email;
        }

        public String getMobileNo() {
            return mobileNo;
        }
    }
}
