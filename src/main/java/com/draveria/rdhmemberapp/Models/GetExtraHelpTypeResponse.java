package com.draveria.rdhmemberapp.Models;

import java.util.List;

/**
 * Body of GetExtraHelpTypeList: {"data": [{"id": 1, "value": "Other"}, ...]}.
 */
public class GetExtraHelpTypeResponse {
    private List<DataDTO> data;

    public List<DataDTO> getData() {
        return data;
    }

    public static class DataDTO {
        private int id;
        private String value;

        public int getId() {
            return id;
        }

        public String getValue() {
            return value;
        }
    }
}
