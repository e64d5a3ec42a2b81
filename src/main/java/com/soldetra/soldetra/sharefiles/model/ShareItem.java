/*
 * Base for list items, holding an integer type code that never changes after construction.
 */
package com.soldetra.soldetra.sharefiles.model;

public abstract class ShareItem {

    private int mType;

    public ShareItem(int type){
        mType = type;
    }

    public int getType() {
        return mType;
    }

}
