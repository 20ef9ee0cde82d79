/*
 * A plain mutable holder for cypherKey, serverToken and userID with unvalidated accessors. Because
 * userID is a primitive int, an unset instance reports 0 rather than null.
 */
package com.draveria.rdhmemberapp.Models;

public class BioMetricsModelData {

    private String cypherKey;

    private String serverToken;

    private int userID;

    public String getCypherKey() {
        return cypherKey;
    }

    public void setCypherKey(String cypherKey) {
        this.cypherKey = cypherKey;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public String getServerToken() {
        return serverToken;
    }

    public void setServerToken(String serverToken) {
        this.serverToken = serverToken;
    }
}
