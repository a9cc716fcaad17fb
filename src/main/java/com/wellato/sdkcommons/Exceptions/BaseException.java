/*
 * Checked exception base that carries an integer error code, a domain string and an optional
 * userInfo object alongside the message. The constructor is protected, so instances come only from
 * subclasses, and all three extras remain changeable through setters.
 */
package com.wellato.sdkcommons.Exceptions;

/**
 * Top Level Base Exception for SDK
 */
public class BaseException extends Exception {

    private int errorCode;

    private String domain;

    /**
     * Not set by the constructor; null until setUserInfo is called.
     */
    private Object userInfo;

    protected BaseException(int errorCode, String domain, String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
        this.domain = domain;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public Object getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(Object userInfo) {
        this.userInfo = userInfo;
    }

}
