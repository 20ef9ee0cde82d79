package com.draveria.rdhmemberapp.Models;

/**
 * Body of the three GetContactDetailBy... look-ups used by sign-up: {"data": {...}}.
 */
public class GetConatctDetailResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * userId is null while the member has no account yet.
     */
    public static class DataBean {
        private int contactId;
        private Integer userId;
        private String mobile;

        public int getContactId() {
            return contactId;
        }

        public Integer getUserId() {
            return userId;
        }

        public String getMobile() {
            return mobile;
        }
    }
}
