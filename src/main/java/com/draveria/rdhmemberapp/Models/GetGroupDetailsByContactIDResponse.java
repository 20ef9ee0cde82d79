package com.draveria.rdhmemberapp.Models;

/**
 * Body of GetGroupDetailByContactId, shown on the delete-account form.
 */
public class GetGroupDetailsByContactIDResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        private String groupName;
        private String groupID;
        private String membershipID;
        private String email;
        private String mobile;

        public String getName() {
            return name;
        }

        public String getGroupName() {
            return groupName;
        }

        public String getGroupID() {
            return groupID;
        }

        public String getMembershipID() {
            return membershipID;
        }

        public String getEmail() {
            return email;
        }

        public String getMobile() {
            return mobile;
        }
    }
}
