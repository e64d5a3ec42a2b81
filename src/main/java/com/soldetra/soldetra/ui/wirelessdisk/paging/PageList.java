package com.soldetra.soldetra.ui.wirelessdisk.paging;

import java.util.List;

/**
 * 分页工具类. Also the paging and sort state of a file query (FileQueryManager).
 */
public class PageList<T> {
    private final int PAGE_SIZE = 20;

    private int pageIndex;
    private int pageSize = PAGE_SIZE;
    private List<T> mList;
    // The MediaStore column a file query orders by, descending: "date_modified" (newest first) or
    // "_size" (largest first). Null or any other value keeps the natural order.
    private String sortField;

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

    public boolean isFirstPage() {
        return pageIndex == 0;
    }

    public String getSortField() {
        return sortField;
    }

    public void setSortField(String sortField) {
        this.sortField = sortField;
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
