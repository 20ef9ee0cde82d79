package com.draveria.rdhmemberapp.Models;

import java.util.List;

/**
 * Body of FillProviderTypes: {"data": [{"name": "...", "intValue1": 1, ...}, ...]}.
 */
public class GetProviderTypeResponse {
    private List<GetReferenceTypeResponse> data;

    public List<GetReferenceTypeResponse> getData() {
        return data;
    }
}
