package com.draveria.rdhmemberapp.Models;

import java.util.List;

/**
 * Body of FillLanguagePreference: {"data": [{"text": "English", "value": 1}, ...]}.
 */
public class GetPreferLanguageResponse {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String text;
        private Integer value;

        public String getText() {
            return text;
        }

        public Integer getValue() {
            return value;
        }
    }
}
