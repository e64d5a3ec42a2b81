package com.soldetra.soldetra.ui.widget.recyclerviewfastscroller.section.indexer;

/**
 * Implemented by a RecyclerView adapter whose fast-scroll bubble shows the section of the item at
 * the dragged position.
 */
public interface SectionProvider {

    /** The section of the item at position; the bubble's setSection receives it as is. */
    Object getSection(int position);
}
