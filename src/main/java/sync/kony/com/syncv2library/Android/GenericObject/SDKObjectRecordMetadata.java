package sync.kony.com.syncv2library.Android.GenericObject;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;

/**
 * Sync data of a record: its action, checksum and row id (the replay sequence number of its history row).
 */
public class SDKObjectRecordMetadata {

    private SDKObjectRecordAction action;

    private String checkSum;

    private int rowId;

    public SDKObjectRecordAction getAction() {
        return action;
    }

    public void setAction(SDKObjectRecordAction action) {
        this.action = action;
    }

    public String getCheckSum() {
        return checkSum;
    }

    public void setCheckSum(String checkSum) {
        this.checkSum = checkSum;
    }

    public int getRowId() {
        return rowId;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }
}
