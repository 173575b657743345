/*
 * Stand-in for the SwipeListView library (see SwipeListView.java): a listener that ignores every
 * event, to override the ones needed.
 */
package com.fortysevendeg.swipelistview;

public class BaseSwipeListViewListener implements SwipeListViewListener {

    @Override
    public void onStartOpen(int position, int action, boolean right) {
    }

    @Override
    public void onStartClose(int position, boolean right) {
    }

    @Override
    public void onClosed(int position) {
    }

    @Override
    public void onClickFrontView(int position) {
    }

    @Override
    public void onLastListItem() {
    }
}
