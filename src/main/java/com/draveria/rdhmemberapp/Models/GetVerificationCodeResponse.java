package com.draveria.rdhmemberapp.Models;

/**
 * Body of SendOpenVerificationCode: {"data": {"verificationCode": "..."}}.
 */
public class GetVerificationCodeResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String verificationCode;

        public String getVerificationCode() {
            return verificationCode;
        }
    }
}
