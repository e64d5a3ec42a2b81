/*
 * Builds the user guide's topic list once, in the constructor, from string and typed-array
 * resources. Each title becomes a UserGuideItem; four fixed positions are section headers, and
 * every other position gets the resource ids listed for it. Clicking an item that has ids opens
 * NewUserGuideDetailedActivity with them.
 */
package com.soldetra.soldetra.ui.more.settings;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.View;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.MyApplication;
import com.soldetra.soldetra.ui.more.NewUserGuideDetailedActivity;

import java.util.ArrayList;
import java.util.List;

public class UserGuideViewModel extends android.databinding.BaseObservable {

    /**
     * Filled only by init; it stays empty if no application context is available.
     */
    public List<UserGuideItem> mList = new ArrayList<>();

    public UserGuideViewModel() {
        init();
    }

    public List<UserGuideItem> getItems() {
        // Returns the live list, not a copy.
        return mList;
    }

    /**
     * Runs once from the constructor; calling it again would append a second copy of every item.
     */
    private void init() {
        // Without an application context no resources can be read, and the list stays empty.
        Context c = MyApplication.getAppContext();
        if (c != null) {
            Resources resources = c.getResources();
            String[] texts = resources.getStringArray(R.array.use_guide_texts);
            for (int i = 0; i < texts.length; i++) {
                String title = texts[i];
                UserGuideItem item = new UserGuideItem();
                item.setTitle(title);
                boolean expandable = false;
                // Positions 0, 4, 10 and 13 are treated as expandable headers and skip the child
                // lookup.
                if (i == 0 || i == 4 || i == 10 || i == 13) {
                    expandable = true;
                }
                item.setExpandable(expandable);

                if (!expandable) {
                    List<Integer> ids = new ArrayList<>();
                    TypedArray t = null;
                    // Array numbering falls one further behind the title index after each header:
                    // index 1 uses children_1, index 5 uses children_4, index 11 uses children_9
                    // and index 17 uses children_14. Together with the headers this covers indices
                    // 0 to 17.
                    switch (i) {
                        case 1:
                            t = resources.obtainTypedArray(R.array.use_guide_children_1);
                            break;
                        case 2:
                            t = resources.obtainTypedArray(R.array.use_guide_children_2);
                            break;
                        case 3:
                            t = resources.obtainTypedArray(R.array.use_guide_children_3);
                            break;
                        case 5:
                            t = resources.obtainTypedArray(R.array.use_guide_children_4);
                            break;
                        case 6:
                            t = resources.obtainTypedArray(R.array.use_guide_children_5);
                            break;
                        case 7:
                            t = resources.obtainTypedArray(R.array.use_guide_children_6);
                            break;
                        case 8:
                            t = resources.obtainTypedArray(R.array.use_guide_children_7);
                            break;
                        case 9:
                            t = resources.obtainTypedArray(R.array.use_guide_children_8);
                            break;
                        case 11:
                            t = resources.obtainTypedArray(R.array.use_guide_children_9);
                            break;
                        case 12:
                            t = resources.obtainTypedArray(R.array.use_guide_children_10);
                            break;
                        case 14:
                            t = resources.obtainTypedArray(R.array.use_guide_children_11);
                            break;
                        case 15:
                            t = resources.obtainTypedArray(R.array.use_guide_children_12);
                            break;
                        case 16:
                            t = resources.obtainTypedArray(R.array.use_guide_children_13);
                            break;
                        case 17:
                            t = resources.obtainTypedArray(R.array.use_guide_children_14);
                            break;
                    }

                    for (int j = 0; j < t.length(); j++) {
                        // Reads each entry as a resource id; an entry that is not a resource
                        // reference yields 0.
                        int id = t.getResourceId(j, 0);
                        ids.add(id);
                    }
                    // Returns the TypedArray to the system for reuse; it must not be read after
                    // this.
                    t.recycle();
                    item.setChildIds(ids);
                }

                mList.add(item);
            }
        }
    }

    /**
     * One guide row: a title, whether it is a header and, for non-headers, the ordered resource
     * ids read from its array.
     */
    public static class UserGuideItem extends android.databinding.BaseObservable {
        private String title;
        private boolean expandable;
        private List<Integer> childIds;

        public void setChildIds(List<Integer> childIds) {
            this.childIds = childIds;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public boolean isExpandable() {
            return expandable;
        }

        public void setExpandable(boolean expandable) {
            this.expandable = expandable;
        }

        /**
         * Expandable items (section headers) have no child ids and open nothing.
         */
        public void onClick(View view) {
            if (childIds == null) {
                return;
            }
            // Passes the ids in resource-array order.
            NewUserGuideDetailedActivity.launch(view.getContext(), childIds);
        }
    }
}
