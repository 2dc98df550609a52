package com.alibaba.sdk.android.oss.model;

/**
 * Stand-in for the cloud storage SDK's error: an upload that failed or was refused.
 */
public class OSSException extends Exception {

    public OSSException(String message, Throwable cause) {
        super(message, cause);
    }
}
