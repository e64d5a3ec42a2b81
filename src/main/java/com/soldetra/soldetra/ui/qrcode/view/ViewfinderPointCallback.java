/*
 * Forwards each possible result point that the ZXing decoder reports to the ViewfinderView, which
 * keeps a bounded list of them.
 */
package com.soldetra.soldetra.ui.qrcode.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class ViewfinderPointCallback implements ResultPointCallback {

    private final ViewfinderView owner;

    public ViewfinderPointCallback(ViewfinderView viewfinderView) {
        this.owner = viewfinderView;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        owner.addPossibleResultPoint(point);
    }
}
