/*
 * CountDownLatch that carries a mutable tag, null at first; clearTag sets it to 0, and isTagOne is
 * true only when the tag is the Integer 1.
 */
package com.soldetra.soldetra.ui.adapter;

import java.util.concurrent.CountDownLatch;

public class TaggedCountDownLatch extends CountDownLatch {

    public void clearTag() {
        setTag(0);
    }

    public void bindTag(Object tag) {
        setTag(tag);
    }

    public boolean isTagOne() {
        return (tag instanceof Integer) && (((Integer) tag) == 1);
    }

    private Object tag;

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public TaggedCountDownLatch(int count) {
        super(count);
    }
}
