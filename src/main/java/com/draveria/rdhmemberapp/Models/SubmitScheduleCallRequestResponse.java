/*
 * Carries the reply to the create_callback_request call in ApiInterface, filled by the Gson
 * converter that ApiClient installs. The top-level fields take the echoed callback details, and
 * the nested DataDTO, read from the "data" key, takes the outcome flags. The accessors do no
 * checks or conversion, so every value reaches callers exactly as decoded.
 */
package com.draveria.rdhmemberapp.Models;

public class SubmitScheduleCallRequestResponse {
    /**
     * Decoded from the JSON key "data"; it stays null when the reply has no such key, so callers
     * must check it before reading the flags.
     */
    private DataDTO data;
    /**
     * Gson's default naming matches JSON keys to field names letter for letter, so these
     * capitalised names are the keys on the wire. Renaming a field silently stops it from being
     * filled. Boxed types keep an absent key as null rather than 0.
     */
    private Integer TenantID;
    private Integer ContactId;
    private String CallbackTitle;
    private String RequestReason;
    /**
     * Both callback times stay raw strings: no parsing or time-zone conversion happens in this
     * class.
     */
    private String CallbackTime;
    private Integer CaseTypeId;
    private Integer CaseSubTypeId;
    private String CallbackPhone;
    private String FirstName;
    private String CallbackTimeInLocal;

    public DataDTO getData() {
        return data;
    }

    public void setData(DataDTO data) {
        this.data = data;
    }

    public Integer getTenantID() {
        return TenantID;
    }

    public void setTenantID(Integer TenantID) {
        this.TenantID = TenantID;
    }

    public Integer getContactId() {
        return ContactId;
    }

    public void setContactId(Integer ContactId) {
        this.ContactId = ContactId;
    }

    public String getCallbackTitle() {
        return CallbackTitle;
    }

    public void setCallbackTitle(String CallbackTitle) {
        this.CallbackTitle = CallbackTitle;
    }

    public String getRequestReason() {
        return RequestReason;
    }

    public void setRequestReason(String RequestReason) {
        this.RequestReason = RequestReason;
    }

    public String getCallbackTime() {
        return CallbackTime;
    }

    public void setCallbackTime(String CallbackTime) {
        this.CallbackTime = CallbackTime;
    }

    public Integer getCaseTypeId() {
        return CaseTypeId;
    }

    public void setCaseTypeId(Integer CaseTypeId) {
        this.CaseTypeId = CaseTypeId;
    }

    public Integer getCaseSubTypeId() {
        return CaseSubTypeId;
    }

    public void setCaseSubTypeId(Integer CaseSubTypeId) {
        this.CaseSubTypeId = CaseSubTypeId;
    }

    public String getCallbackPhone() {
        return CallbackPhone;
    }

    public void setCallbackPhone(String CallbackPhone) {
        this.CallbackPhone = CallbackPhone;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String FirstName) {
        this.FirstName = FirstName;
    }

    public String getCallbackTimeInLocal() {
        return CallbackTimeInLocal;
    }

    public void setCallbackTimeInLocal(String CallbackTimeInLocal) {
        this.CallbackTimeInLocal = CallbackTimeInLocal;
    }

    /**
     * Holds the outcome flags and number from the "data" object. Each field is boxed, so an absent
     * key gives null, and unboxing it in an if or in arithmetic throws NullPointerException.
     */
    public static class DataDTO {
        private Boolean isCreatedCase;
        private Boolean isSentTextToContact;
        private Boolean isSentTextToSPRUCE;
        private Boolean isAddUpdatedCustomFields;
        private Integer referralAuthNumber;

        public Boolean getIsCreatedCase() {
            return isCreatedCase;
        }

        public void setIsCreatedCase(Boolean isCreatedCase) {
            this.isCreatedCase = isCreatedCase;
        }

        public Boolean getIsSentTextToContact() {
            return isSentTextToContact;
        }

        public void setIsSentTextToContact(Boolean isSentTextToContact) {
            this.isSentTextToContact = isSentTextToContact;
        }

        public Boolean getIsSentTextToSPRUCE() {
            return isSentTextToSPRUCE;
        }

        public void setIsSentTextToSPRUCE(Boolean isSentTextToSPRUCE) {
            this.isSentTextToSPRUCE = isSentTextToSPRUCE;
        }

        public Boolean getIsAddUpdatedCustomFields() {
            return isAddUpdatedCustomFields;
        }

        public void setIsAddUpdatedCustomFields(Boolean isAddUpdatedCustomFields) {
            this.isAddUpdatedCustomFields = isAddUpdatedCustomFields;
        }

        public Integer getReferralAuthNumber() {
            return referralAuthNumber;
        }

        public void setReferralAuthNumber(Integer referralAuthNumber) {
            this.referralAuthNumber = referralAuthNumber;
        }
    }
}
