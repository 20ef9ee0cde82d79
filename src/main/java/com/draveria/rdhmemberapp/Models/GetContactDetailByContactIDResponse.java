package com.draveria.rdhmemberapp.Models;

/**
 * Body of GetContactDetailsByContactId: {"data": {"email": "..."}}.
 */
public class GetContactDetailByContactIDResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String email;

        public String getEmail() {
            return email;
        }
    }
}
