package com.draveria.rdhmemberapp.Models;

/**
 * Body of GetActivePlanDetails. text1 reads "<amount> <text>", split at its first space.
 */
public class GetActivePlanDetailResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String text1;

        public String getText1() {
            return text1;
        }
    }
}
