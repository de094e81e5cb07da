package com.renravia.gfruser.custom_view.loopview;

/**
 * OnItemSelectedListener
 */
public interface OnItemSelectedListener {
    /**
     * Invoke when item selected
     *
     * @param index the item index
     */
    void onItemSelected(int index);
}
