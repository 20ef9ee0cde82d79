package com.draveria.rdhmemberapp.Models;

/**
 * Body of GetBenefitSummaryLink: {"data": {"benefitSummaryLink": "..."}, "message": "..."}.
 * message is shown when there is no link.
 */
public class GetBenefitsSummaryLinksResponse {
    private DataBean data;
    private String message;

    public DataBean getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public static class DataBean {
        private String benefitSummaryLink;

        public String getBenefitSummaryLink() {
            return benefitSummaryLink;
        }
    }
}
