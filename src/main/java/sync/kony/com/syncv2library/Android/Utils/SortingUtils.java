/*
 * Sorts SDK records in place, in ascending order of their "replaysequencenumber" value, with this
 * class acting as its own comparator.
 */
package sync.kony.com.syncv2library.Android.Utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;

public class SortingUtils implements Comparator<SDKObjectRecord> {


    public static List<SDKObjectRecord> sortKSSDKRecordsByReplaySequenceNumber(List<SDKObjectRecord> recordLists) {

        // Collections.sort is stable, so records with equal sequence numbers keep their input
        // order; the same list object is returned.
        Collections.sort(recordLists, new SortingUtils());

        return recordLists;
    }

    private static int getReplaySequenceNumberForRecord(SDKObjectRecord recordList) {
        int replaySequenceNumber = -1;
        // Any negative value becomes -1, so -5 and -2 compare as equal.
        replaySequenceNumber = ((int) recordList.objectForKey("replaysequencenumber") >= 0)
                ? (int) recordList.objectForKey("replaysequencenumber")
                : -1;
        return replaySequenceNumber;
    }

    @Override
    public int compare(SDKObjectRecord recordlistOne, SDKObjectRecord recordlistTwo) {

        int coordinatesOne = getReplaySequenceNumberForRecord(recordlistOne);
        int coordinatesTwo = getReplaySequenceNumberForRecord(recordlistTwo);
        // Subtraction orders ascending: 3 against 7 gives -4, so 3 sorts first.
        return coordinatesOne - coordinatesTwo;
    }
}
