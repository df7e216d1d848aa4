/*
 * Response model that adds an UploadInfo payload to the fields of HttpBaseInfo.
 */
package com.evrebex.liblink.model.httpModel;

public class UploadDataInfo extends HttpBaseInfo {

    private UploadInfo data;

    public UploadInfo getData() {
        return data;
    }

    public void setData(UploadInfo data) {
        this.data = data;
    }
}
