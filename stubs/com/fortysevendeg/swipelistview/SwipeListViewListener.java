/*
 * Stand-in for the SwipeListView library, which no registry serves (see SwipeListView.java): the
 * events that the list reports.
 */
package com.fortysevendeg.swipelistview;

public interface SwipeListViewListener {

    /**
     * A row starts opening: action is SwipeListView.SWIPE_ACTION_REVEAL, right tells the direction.
     */
    void onStartOpen(int position, int action, boolean right);

    /**
     * An open row starts closing.
     */
    void onStartClose(int position, boolean right);

    /**
     * A row is closed again.
     */
    void onClosed(int position);

    /**
     * The front view of a closed row was tapped.
     */
    void onClickFrontView(int position);

    /**
     * The user scrolled to the last row.
     */
    void onLastListItem();
}
