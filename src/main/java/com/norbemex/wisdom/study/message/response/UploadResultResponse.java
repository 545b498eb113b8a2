/*
 * Adds a file name, an upload receipt and a file description to BaseResponse, all empty until set.
 */
package com.norbemex.wisdom.study.message.response;

/**
 * 文件，视频上传结果
 */
public class UploadResultResponse extends BaseResponse {
    private String fileName = "";
    private String receipt = "";
    private String desc = "";

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * The accessor names differ from the fields: receipt is read as UploadReceipt and desc as
     * FileDesc.
     */
    public String getUploadReceipt() {
        return receipt;
    }

    public void setUploadReceipt(String receipt) {
        this.receipt = receipt;
    }

    public String getFileDesc() {
        return desc;
    }

    public void setFileDesc(String desc) {
        this.desc = desc;
    }
}
