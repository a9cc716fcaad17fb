/*
 * Exception that adds a blob id and a list of further throwables to the error code and domain kept
 * by BaseException; toString prints the base text with the blob id, then one line per inner
 * exception.
 */
package com.wellato.binarydatamanager.exception;

import com.wellato.TaskFramework.Exceptions.BaseException;

import java.util.ArrayList;
import java.util.List;

public class BinaryDataException extends BaseException {

    private static final long      serialVersionUID = 1501716156365411313L;

    private String                 blobId;

    /**
     * Starts empty in both constructors; addInnerException appends in call order, which is the
     * order toString prints.
     */
    private List<Throwable>        innerExceptions;

    public BinaryDataException(int errorCode, String errorDomain, String blobId) {
        super(errorCode, errorDomain);
        this.blobId = blobId;
        innerExceptions = new ArrayList<Throwable>();
    }

    public BinaryDataException(int errorCode, String errorDomain, Throwable cause, String blobId) {
        super(errorCode, errorDomain, cause);
        this.blobId = blobId;
        innerExceptions = new ArrayList<Throwable>();
    }

    @Override
    public String toString() {

        StringBuilder buff = new StringBuilder();

        // For a blob id "b1", gives "<base text> caused for blob id b1" followed by a newline.
        buff.append(String.format("%s caused for blob id %s\n", super.toString(), blobId));
        for (final Throwable e : innerExceptions) {
            buff.append(e.toString() + "\n");
        }

        return buff.toString();
    }

    /**
     * Returns the live list itself, so changes made through it show up in toString.
     */
    public List<Throwable> getInnerExceptions() {
        return innerExceptions;
    }

    public void addInnerException(Throwable e) {
        this.innerExceptions.add(e);
    }

    public String getBlobId() {
        return blobId;
    }
}
