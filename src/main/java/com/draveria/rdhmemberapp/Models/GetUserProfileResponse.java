package com.draveria.rdhmemberapp.Models;

/**
 * Body of GetMyProfile, also kept by Utils.
 */
public class GetUserProfileResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String firstName;
        private String lastName;
        private String imageFullPath;
        private String phoneMobile;

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getImageFullPath() {
            return imageFullPath;
        }

        public String getPhoneMobile() {
            return phoneMobile;
        }
    }
}
