/*
 * Describes one file part of a form upload: its name, parameter name, content type, the File, and
 * an InputStream opened on that file at construction. Only the File constructor exists, so data is
 * never set and getData returns null.
 */
package com.sh.collectiondata.bean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * 上传的文件: a file part of a form upload. The file form opens one stream when it is made; the
 * uploader skips to its offset and reads one chunk from it, then closes it.
 */
public class FormFile {
    /* 上传文件的数据 (none for the file form) */
    private byte[] data;
    private InputStream inStream;
    private File file;
    /* 文件名称 */
    private String filname;
    /* 请求参数名称 */
    private String parameterName;
    /* 内容类型 */
    private String contentType = "application/octet-stream";

    public FormFile(String filname, File file, String parameterName, String contentType) {
        this.filname = filname;
        this.parameterName = parameterName;
        this.file = file;
        try {
            // If opening fails, the stack trace is printed and inStream stays null, so getInStream
            // then returns null while the part keeps its file and names.
            this.inStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // A null content type keeps the octet-stream default.
        if (contentType != null) this.contentType = contentType;
    }

    public File getFile() {
        return file;
    }

    public InputStream getInStream() {
        return inStream;
    }

    public byte[] getData() {
        return data;
    }

    public String getFilname() {
        return filname;
    }

    public String getParameterName() {
        return parameterName;
    }

    public String getContentType() {
        return contentType;
    }
}
