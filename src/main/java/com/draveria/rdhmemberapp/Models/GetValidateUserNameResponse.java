package com.draveria.rdhmemberapp.Models;

/**
 * Body of ValidateUserNameAndSendVerificationCode, kept by Utils for the forgot-password steps.
 */
public class GetValidateUserNameResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String mobileNo;
        private String verificationCode;
        private String passwordResetHash;

        public String getMobileNo() {
            return mobileNo;
        }

        public String getVerificationCode() {
            return verificationCode;
        }

        public String getPasswordResetHash() {
            return passwordResetHash;
        }
    }
}
