package com.ixtanix.core.net;

/**
 * One file part of a multipart upload: the local file, its form field name and its content type.
 */
public class FormFile {

    private String filname;
    private String formname;
    protected String contentType = "application/octet-stream";

    public FormFile(String filname, String formname) {
        this.filname = filname;
        this.formname = formname;
    }

    public String getFilname() {
        return filname;
    }

    public void setFilname(String filname) {
        this.filname = filname;
    }

    public String getFormname() {
        return formname;
    }

    public String getContentType() {
        return contentType;
    }
}
