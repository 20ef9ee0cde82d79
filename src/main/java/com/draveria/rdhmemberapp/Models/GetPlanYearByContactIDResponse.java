package com.draveria.rdhmemberapp.Models;

import java.util.List;

/**
 * Body of GetMemberPlanYearByContactId: {"data": [{"planYear": "..."}, ...]}.
 */
public class GetPlanYearByContactIDResponse {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String planYear;

        public String getPlanYear() {
            return planYear;
        }
    }
}
