/*
 * Holds the checksum hash that the backend's paytm/checksum call returns.
 */
package com.tornevo.core.communication;

public class Checksum {

    private String checksumHash;

    public String getChecksumHash() {
        return checksumHash;
    }
}
