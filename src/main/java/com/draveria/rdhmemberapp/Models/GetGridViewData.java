package com.draveria.rdhmemberapp.Models;

import android.net.Uri;

/**
 * One tile of a file-picker grid. The "add new" tile holds Uri.parse("add new").
 */
public class GetGridViewData {
    private Uri uri;

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
