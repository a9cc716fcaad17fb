/*
 * Names the three outcomes of a message integrity check, maps each to a fixed integer code, and
 * offers a reverse lookup from code to constant.
 */
package com.wellato.sdkcommons.Network;

import java.util.HashMap;
import java.util.Map;

public enum KNYIntegrityCheckStatus {
    notDone(0),
    successful(1),
    failed(2);

    //lookuptable
    private static Map<Integer, KNYIntegrityCheckStatus> map = new HashMap<>();

    static {
        for (KNYIntegrityCheckStatus knyIntegrityCheckStatus : KNYIntegrityCheckStatus.values()) {
            map.put(knyIntegrityCheckStatus.getKNYIntegrityCheckStatusValue(),
                    knyIntegrityCheckStatus);
        }
    }

    private final int KNYIntegrityCheckStatusValue;

    KNYIntegrityCheckStatus(int KNYIntegrityCheckStatusValue) {
        this.KNYIntegrityCheckStatusValue = KNYIntegrityCheckStatusValue;
    }

    /**
     * Looks up the table filled when the enum initialises; an unmapped code such as 3 returns null
     * rather than throwing.
     */
    public static KNYIntegrityCheckStatus valueOf(int integrityStatus) {
        return map.get(integrityStatus);
    }

    public int getKNYIntegrityCheckStatusValue() {
        return KNYIntegrityCheckStatusValue;
    }

}
