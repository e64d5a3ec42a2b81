package com.soldetra.soldetra.ui.wirelessdisk.paging;

import java.util.List;

/**
 * 分页工具类.
 */
public class PageList<T> {
    private final int PAGE_SIZE = 20;

    private int pageIndex;
    private int pageSize = PAGE_SIZE;
    private List<T> mList;

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setList(List<T> list){
        this.mList = list;
    }

    public boolean hasNext(){
        // A full page (exactly pageSize items, 20 by default) means more may follow; an empty,
        // null or short list ends paging.
        return !(mList == null || mList.isEmpty()) && mList.size() == pageSize;
    }

    public void nextPage(){
        pageIndex++;
    }

    public void reset(){
        pageIndex = 0;
        if(mList != null){
            mList.clear();
        }
    }
}
