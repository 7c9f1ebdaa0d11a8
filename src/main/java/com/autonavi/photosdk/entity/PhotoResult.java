/*
 * Plain mutable holder passed from the photo capture code to its caller. Nothing is validated or
 * derived: each getter returns what its setter last stored, and unset numbers read as 0.
 */
package com.autonavi.photosdk.entity;

/**
 * 拍照的结果: status 0 for success, negative for a failure (message tells which); the file
 * names, the image score, and what the caller adds (UUID, location, angle, orientation).
 */
public class PhotoResult {

    /**
     * 状态 0 成功, 小于0 失败
     */
    private int status;

    /**
     * 失败信息
     */
    private String message;

    /**
     * 大图全路径
     */
    private String sourceFileName;

    /**
     * 小图全路径
     */
    private String smallFileName;

    /**
     * 识图分数
     */
    private int score;

    /**
     * 照片唯一标识
     */
    private String UUID;

    /**
     * 拍照位置
     */
    private Object location;

    /**
     * 手机角度
     */
    private int angle;

    /**
     * 手机方向
     */
    private int orientation;

    /**
     * A fresh instance reports 0, which means success, until setStatus stores a negative value, so
     * a failure path must set it explicitly.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSourceFileName() {
        return sourceFileName;
    }

    public void setSourceFileName(String sourceFileName) {
        this.sourceFileName = sourceFileName;
    }

    public String getSmallFileName() {
        return smallFileName;
    }

    public void setSmallFileName(String smallFileName) {
        this.smallFileName = smallFileName;
    }

    /**
     * Reads 0 when never set, which cannot be told apart from a real score of 0.
     */
    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    /**
     * Typed Object, so the reader must cast to whatever the producer stored, and a wrong guess
     * fails only at the cast.
     */
    public Object getLocation() {
        return location;
    }

    public void setLocation(Object location) {
        this.location = location;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
