package com.draveria.rdhmemberapp.Models;

import java.util.List;

/**
 * Body of GetCaseScheduleTimeSlots: {"data": [{"isRightAwaySlot": false,
 * "utcTimeSlot": "yyyy-MM-dd'T'HH:mm:ss"}, ...]}, times in UTC.
 */
public class GetTimeSlotResponse {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private boolean isRightAwaySlot;
        private String utcTimeSlot;

        public boolean getIsRightAwaySlot() {
            return isRightAwaySlot;
        }

        public String getUtcTimeSlot() {
            return utcTimeSlot;
        }
    }
}
