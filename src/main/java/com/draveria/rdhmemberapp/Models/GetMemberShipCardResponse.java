package com.draveria.rdhmemberapp.Models;

import java.util.List;

/**
 * Body of GetMembershipCard: {"data": {"images": [frontUrl, backUrl]}}.
 */
public class GetMemberShipCardResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<String> images;

        public List<String> getImages() {
            return images;
        }
    }
}
