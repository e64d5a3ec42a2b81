// Stand-in for the Tencent GDT ad SDK's error, which no registry serves.
package com.qq.e.comm.util;

public class AdError {
    /** No ad is ever served here; there is no error code beyond that. */
    public int getErrorCode() {
        return 0;
    }

    public String getErrorMsg() {
        return "no ad";
    }
}
