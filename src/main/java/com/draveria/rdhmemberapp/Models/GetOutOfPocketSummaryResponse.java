package com.draveria.rdhmemberapp.Models;

import java.util.List;

/**
 * Body of CreateOutOfPocketRequests: {"data": [{"name": "..."}, ...]}, one entry for each
 * member the summary was requested for.
 */
public class GetOutOfPocketSummaryResponse {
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
