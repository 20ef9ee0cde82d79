package com.draveria.rdhmemberapp.Models;

/**
 * Body of MyEveryday1to1Plan: {"data": true|false}. Also kept by Utils.
 */
public class GetMyEveryday1to1PlanResponse {
    private boolean data;

    public boolean getData() {
        return data;
    }
}
