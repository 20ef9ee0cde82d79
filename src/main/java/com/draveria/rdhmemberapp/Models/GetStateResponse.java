package com.draveria.rdhmemberapp.Models;

import java.util.List;

/**
 * Body of GetStates: {"data": [{"name": "...", "code": "..."}, ...]}.
 */
public class GetStateResponse {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        private String code;

        public String getName() {
            return name;
        }

        public String getCode() {
            return code;
        }
    }
}
