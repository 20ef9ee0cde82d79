package com.draveria.rdhmemberapp.Models;

/**
 * Request body of UpdateContact, despite its name. Gson sends each field under its own name.
 */
public class UpdateMemberDetailResponse {
    private int tenantId;
    private int id;
    private String email;
    private String gender;
    private String firstName;
    private String middleName;
    private String lastName;
    private String birthDate;
    private String mobileNo;
    private boolean memberIsActive;
    private AddressDTO address;

    public void setTenantId(int tenantId) {
        this.tenantId = tenantId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setMemberIsActive(boolean memberIsActive) {
        this.memberIsActive = memberIsActive;
    }

    public void setAddress(AddressDTO address) {
        this.address = address;
    }

    public static class AddressDTO {
        private String address1;
        private String address2;
        private String city;
        private String postalCode;
        private String stateCode;

        public void setAddress1(String address1) {
            this.address1 = address1;
        }

        public void setAddress2(String address2) {
            this.address2 = address2;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setPostalCode(String postalCode) {
            this.postalCode = postalCode;
        }

        public void setStateCode(String stateCode) {
            this.stateCode = stateCode;
        }
    }
}
