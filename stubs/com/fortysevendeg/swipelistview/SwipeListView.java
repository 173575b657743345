/*
 * Stand-in for the SwipeListView library, which no registry serves: a ListView whose rows swipe
 * sideways to show their actions. Each row is a ViewGroup whose first child is the back view (the
 * actions) and whose last child is the front view. A horizontal swipe past a third of the row
 * opens it; closeOpenedItems closes it; a tap on a closed row's front view and a scroll to the
 * last row are reported to the listener.
 */
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

public class SwipeListView extends ListView {

    public static final int SWIPE_ACTION_REVEAL = 0;

    private final int touchSlop;
    private SwipeListViewListener listener = new BaseSwipeListViewListener();
    private SwipeRefreshLayout swipeRefreshLayout;
    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private boolean swiping;
    private int openedPosition = INVALID_POSITION;
    private boolean openedRight;

    /**
     * A tap on the front view closes its row when open, and is reported when closed.
     */
    private final OnClickListener frontClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            final int tapped = getPositionForView(view);
            if (tapped == openedPosition) {
                closeOpenedItems();
            } else if (tapped != INVALID_POSITION) {
                listener.onClickFrontView(tapped);
            }
        }
    };

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
                    listener.onLastListItem();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void setSwipeListViewListener(SwipeListViewListener listener) {
        this.listener = listener;
    }

    /**
     * While a row swipes, this layout does not take the gesture for a refresh.
     */
    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    public void closeOpenedItems() {
        if (openedPosition != INVALID_POSITION) {
            final int position = openedPosition;
            listener.onStartClose(position, openedRight);
            openedPosition = INVALID_POSITION;
            showRows();
            listener.onClosed(position);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            downPosition = pointToPosition((int) downX, (int) downY);
            swiping = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipe(event)) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swiping && (event.getActionMasked() != MotionEvent.ACTION_MOVE || !startSwipe(event))) {
            return super.onTouchEvent(event);
        }
        final View front = frontView(downPosition);
        final float deltaX = event.getX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (front != null) {
                    front.setTranslationX(deltaX);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                final boolean right = deltaX > 0;
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(deltaX) > getWidth() / 3f) {
                    openedPosition = downPosition;
                    openedRight = right;
                    showRows();
                } else {
                    listener.onStartClose(downPosition, right);
                    showRows();
                    listener.onClosed(downPosition);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * A move that goes sideways past the touch slop on a row starts a swipe of that row, closing
     * any other open row first.
     */
    private boolean startSwipe(MotionEvent event) {
        final float deltaX = event.getX() - downX;
        if (swiping || frontView(downPosition) == null
                || Math.abs(deltaX) <= touchSlop || Math.abs(deltaX) <= Math.abs(event.getY() - downY)) {
            return swiping;
        }
        if (openedPosition != downPosition) {
            closeOpenedItems();
        }
        swiping = true;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.requestDisallowInterceptTouchEvent(true);
        }
        final View back = ((ViewGroup) getChildAt(downPosition - getFirstVisiblePosition())).getChildAt(0);
        back.setVisibility(VISIBLE);
        listener.onStartOpen(downPosition, SWIPE_ACTION_REVEAL, deltaX > 0);
        return true;
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        showRows();
    }

    /**
     * Shows each visible row open or closed, and routes taps on its front view.
     */
    private void showRows() {
        for (int i = 0; i < getChildCount(); i++) {
            final int position = getFirstVisiblePosition() + i;
            final View front = frontView(position);
            if (front != null) {
                final boolean open = position == openedPosition;
                ((ViewGroup) getChildAt(i)).getChildAt(0).setVisibility(open ? VISIBLE : INVISIBLE);
                front.setTranslationX(open ? (openedRight ? getWidth() : -getWidth()) : 0);
                front.setOnClickListener(frontClickListener);
            }
        }
    }

    /**
     * The front view of the row at a list position, or null for header, footer and unseen rows.
     */
    private View frontView(int position) {
        if (position < getHeaderViewsCount() || position >= getCount() - getFooterViewsCount()
                || position < getFirstVisiblePosition() || position > getLastVisiblePosition()) {
            return null;
        }
        final View row = getChildAt(position - getFirstVisiblePosition());
        if (!(row instanceof ViewGroup) || ((ViewGroup) row).getChildCount() < 2) {
            return null;
        }
        return ((ViewGroup) row).getChildAt(((ViewGroup) row).getChildCount() - 1);
    }
}
