/*
 * Extends ResponseCallback with a hook that receives response headers, each name mapped to its
 * values.
 */
package com.soldetra.soldetra.server;

import java.util.List;
import java.util.Map;

public interface HeaderResponseCallback extends ResponseCallback {

    public void onHeaders(Map<String, List<String>> headers);
}
