/*
 * A ListView with a pull-down header that requests a refresh and a footer that requests more rows
 * when scrolling stops at the end of the list. Both are hidden by a negative top padding equal to
 * their measured height. onScroll records the visible range, onTouchEvent drags the header through
 * three states, and onScrollStateChanged reveals the footer. Requests reach the caller through
 * ICustomUpdateListViewBack. The caller must then call updateHeaderResult or updateBottomResult;
 * until it does, the header stays in its loading state and the footer blocks further requests.
 */
package com.pelviro.bd.island.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelviro.coll.app.R;

public class CustomListView extends ListView implements AbsListView.OnScrollListener {

    private static final String TAG = "CustomListView";
    /**
     * These are header states. DOWN_UPDATE means idle or pulled short of full height, PLAN_UPDATE
     * means pulled past it so a release will refresh, and PROCESS_UPDATE means refreshing. The
     * values only need to be distinct.
     */
    private static final int DOWN_UPDATE = 111;
    private static final int PLAN_UPDATE = 112;
    private static final int PROCESS_UPDATE = 113;

    private  View headerView;
    private  View bottomView;
    private int headerViewHeight;
    private int bottomViewHeight;
    private int firstVisibleItem;
    private int lastVisibleItem;
    private int totalItemCount;
    private int thisUpdateStatusValue = DOWN_UPDATE;
    /**
     * While true, touches skip header dragging and go straight to ListView.
     */
    private boolean isCloseHeader = false;
    private int downY;
    /**
     * Set when the footer request fires and cleared only by updateBottomResult(false), so at most
     * one load-more request is pending at a time.
     */
    private boolean isLoading;
    private RotateAnimation upRotateAnimation;
    private RotateAnimation downRotateAnimation;

    private TextView tvHeaderState;
    private ProgressBar pbHeader;

    private ICustomUpdateListViewBack customUpdateListViewBack;

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
        initHeader();
        initBottom();
    }

    private void initHeader() {
        headerView = View.inflate(getContext(), R.layout.island_header, null);
        pbHeader = headerView.findViewById(R.id.pb_listview_header);
        tvHeaderState = headerView.findViewById(R.id.tv_listview_header_state);

        // measure(0, 0) passes an unspecified spec on both axes, which yields the header's natural
        // height before layout. A negative top padding of that height then moves it fully out of
        // view.
        headerView.measure(0, 0);
        headerViewHeight = headerView.getMeasuredHeight();
        Log.i(TAG, "headerViewHeight:" + headerViewHeight);
        headerView.setPadding(0, -headerViewHeight, 0, 0);
        addHeaderView(headerView);

        initHeaderAnimation();
    }

    private void initBottom() {
        bottomView = View.inflate(getContext(), R.layout.island_footer, null);
        bottomView.measure(0, 0);
        bottomViewHeight = bottomView.getMeasuredHeight();
        bottomView.setPadding(0, -bottomViewHeight, 0, 0);
        addFooterView(bottomView);
    }

    private void initHeaderAnimation() {
        // upRotateAnimation turns from 0 to 180 degrees and downRotateAnimation from 180 to 360,
        // each around the view centre over 500 ms, held at the end by setFillAfter.
        upRotateAnimation = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5F,
                RotateAnimation.RELATIVE_TO_SELF, 0.5F);
        upRotateAnimation.setDuration(500);
        upRotateAnimation.setFillAfter(true);

        downRotateAnimation = new RotateAnimation(180, 360, RotateAnimation.RELATIVE_TO_SELF,
                0.5F, RotateAnimation.RELATIVE_TO_SELF, 0.5F);
        downRotateAnimation.setDuration(500);
        downRotateAnimation.setFillAfter(true);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // lastVisibleItem is the first visible position plus the visible count, and the total
        // includes the header and footer rows. Example: with 20 items, the first visible at 14 and
        // 6 visible, 14 + 6 = 20. If scrolling has stopped and no load is pending, the footer is
        // shown and upUpdateListData is called once.
        if (totalItemCount == lastVisibleItem  && scrollState == SCROLL_STATE_IDLE
                && !isLoading) {
            isLoading = true;
            bottomView.setPadding(0, 0, 0, 0);
            if (customUpdateListViewBack != null) {
                customUpdateListViewBack.upUpdateListData();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent( MotionEvent ev) {
        if (isCloseHeader) {
            return super.onTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // recedeDownY is the distance dragged downward since ACTION_DOWN. The header
                // follows it only while the list shows its first item.
                int recedeDownY = (int) ev.getY() - downY;
                if (firstVisibleItem == 0 && recedeDownY > 0) {
                    // Example with a 100 px header: a 130 px drag gives a padding of 30 and moves
                    // DOWN_UPDATE to PLAN_UPDATE. Dragging back to 80 px gives -20 and returns to
                    // DOWN_UPDATE. Exactly 100 px gives 0 and changes no state.
                    int paddingTop = -headerViewHeight + recedeDownY;
                    // During a refresh the header stays at full height and ignores dragging.
                    if (thisUpdateStatusValue != PROCESS_UPDATE) {
                        if (paddingTop > 0 && thisUpdateStatusValue == DOWN_UPDATE) {
                            Log.i(TAG, "paddingTop:" + paddingTop + ">>>准备刷新");
                            thisUpdateStatusValue = PLAN_UPDATE;
                            updateHeaderState();
                        } else if (paddingTop < 0 && thisUpdateStatusValue == PLAN_UPDATE) {
                            Log.i(TAG, "paddingTop:" + paddingTop + ">>>正在刷新");
                            thisUpdateStatusValue = DOWN_UPDATE;
                            updateHeaderState();
                        }
                        headerView.setPadding(0, paddingTop, 0, 0);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Releasing short of the threshold hides the header again, and releasing during a
                // refresh leaves it as it is. Releasing from PLAN_UPDATE pins the header at full
                // height and starts the refresh.
                if (thisUpdateStatusValue == DOWN_UPDATE) {
                    headerView.setPadding(0, -headerViewHeight, 0, 0);
                    break;
                }

                if (thisUpdateStatusValue == PROCESS_UPDATE) {
                    break;
                }
                headerView.setPadding(0, 0, 0, 0);
                thisUpdateStatusValue = PROCESS_UPDATE;
                updateHeaderState();
                break;
        }
        // Every path ends here, so ListView still handles scrolling and clicks alongside the
        // header drag.
        return super.onTouchEvent(ev);
    }

    /**
     * Sets the header label for the current state. Entering PROCESS_UPDATE also shows the progress
     * bar and calls downUpdateListData, so each release from PLAN_UPDATE sends exactly one refresh
     * request.
     */
    private void updateHeaderState() {
        switch (thisUpdateStatusValue) {
            case DOWN_UPDATE:
                tvHeaderState.setText("下拉加载");
                 break;
            case PLAN_UPDATE:
                tvHeaderState.setText("准备加载");
                break;
            case PROCESS_UPDATE:
                pbHeader.setVisibility(View.VISIBLE);
                // 当前的状态时正在刷新
                tvHeaderState.setText("正在加载中...");
                if (customUpdateListViewBack != null) {
                    customUpdateListViewBack.downUpdateListData();
                }
                break;
        }
    }

    public void setCallback(ICustomUpdateListViewBack customUpdateListViewBack) {
        this.customUpdateListViewBack = customUpdateListViewBack;
    }

    public void resetHeaderStatus() {
        isCloseHeader = false;
    }

    public void closeHeaderStatus() {
        isCloseHeader = true;
    }

    /**
     * Ends a refresh by hiding the header and progress bar and returning to DOWN_UPDATE, so the
     * next pull can start. The label set here stays until the next state change.
     */
    public void updateHeaderResult() {
        headerView.setPadding(0, -headerViewHeight, 0, 0);
        tvHeaderState.setText("加载结束");
        pbHeader.setVisibility(View.INVISIBLE);
        thisUpdateStatusValue = DOWN_UPDATE;
    }

    public void updateBottomResult() {
        updateBottomResult(false);
    }

    /**
     * With isClose true, isLoading stays set, so no further load-more request fires until
     * updateBottomResult(false) is called. In either case the footer is hidden again.
     */
    public void updateBottomResult(boolean isClose) {
        isLoading = false;
        if (isClose) isLoading = true;
        bottomView.setPadding(0, -bottomViewHeight, 0, 0);
    }

    /**
     * upUpdateListData is the footer's load-more request, and downUpdateListData is the
     * pull-to-refresh request.
     */
    public interface ICustomUpdateListViewBack {
        void upUpdateListData();
        void downUpdateListData();
    }
}
