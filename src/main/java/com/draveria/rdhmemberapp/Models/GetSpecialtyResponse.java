package com.draveria.rdhmemberapp.Models;

import java.util.List;

/**
 * Body of GetSpecialty: {"data": [{"name": "..."}, ...]}.
 */
public class GetSpecialtyResponse {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String name;

        public String getName() {
            return name;
        }
    }
}
