package com.draveria.rdhmemberapp.Models;

import java.util.List;

/**
 * Body of GetRelatedContacts: {"data": [member, ...]}, the logged-in member included. Utils
 * also stores it as Gson JSON.
 */
public class GetMyFamilyResponse {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One member. gender is "M", "F" or "ND"; relationship "Primary" marks the member
     * who logged in.
     */
    public static class DataBean {
        private int id;
        private String name;
        private String firstName;
        private String middleName;
        private String lastName;
        private String email;
        private String birthDate;
        private String mobile;
        private String address1;
        private String address2;
        private String city;
        private String state;
        private String stateCode;
        private String country;
        private String postalCode;
        private String gender;
        private String relationship;
        private boolean isPrimary;
        private boolean memberIsActive;
        private Integer accountID;
        private String groupID;
        private String employer;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getMiddleName() {
            return middleName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getEmail() {
            return email;
        }

        public String getBirthDate() {
            return birthDate;
        }

        public String getMobile() {
            return mobile;
        }

        public String getAddress1() {
            return address1;
        }

        public String getAddress2() {
            return address2;
        }

        public String getCity() {
            return city;
        }

        public String getState() {
            return state;
        }

        public String getStateCode() {
            return stateCode;
        }

        public String getCountry() {
            return country;
        }

        public String getPostalCode() {
            return postalCode;
        }

        public String getGender() {
            return gender;
        }

        public String getRelationship() {
            return relationship;
        }

        public boolean getIsPrimary() {
            return isPrimary;
        }

        public boolean isMemberIsActive() {
            return memberIsActive;
        }

        public Integer getAccountID() {
            return accountID;
        }

        public String getGroupID() {
            return groupID;
        }

        public String getEmployer() {
            return employer;
        }
    }
}
