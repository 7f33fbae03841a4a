/*
 * Extends ListView with pull-to-refresh at the top and load-more at the bottom. The header and
 * footer are hidden by a negative top padding equal to their measured height. Touch moves drive a
 * small state machine in the header; releasing past the threshold calls downUpdateListData.
 * Reaching the end of the list and going idle shows the footer and calls upUpdateListData. The
 * caller must then call updateHeaderResult or updateBottomResult to hide the view again and allow
 * the next load.
 */
package com.pelviro.bd.monkey.view;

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
     * These three values only need to be distinct. thisUpdateStatusValue holds one of them, and
     * updateHeaderState switches on it.
     */
    private static final int DOWN_UPDATE = 111;//下拉刷新
    private static final int PLAN_UPDATE = 112;//准备刷新
    private static final int PROCESS_UPDATE = 113;//正在刷新

    private int thisUpdateStatusValue = DOWN_UPDATE;
    private View headerView;
    private int headerViewHeight;
    private TextView tvHeaderState;
    private ProgressBar pbHeader;
    /**
     * This is the Y position of the last ACTION_DOWN. The pull distance in ACTION_MOVE is measured
     * from it.
     */
    private int downY;

    private View bottomView;
    private int bottomViewHeight;

    private RotateAnimation upRotateAnimation;
    private RotateAnimation downRotateAnimation;
    /**
     * While true, onTouchEvent skips all header handling, so pulling does nothing.
     */
    private boolean isCloseHeader = false;



    private int firstVisibleItem;
    private int lastVisibleItem;
    private int totalItemCount;
    /**
     * This flag blocks repeated bottom loads from the time the footer is shown until
     * updateBottomResult clears it.
     */
    private boolean isLoading;


    private ICustomUpdateListViewBack customUpdateListViewBack;

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registering this view as its own scroll listener keeps firstVisibleItem, lastVisibleItem
        // and totalItemCount current for onScrollStateChanged and onTouchEvent.
        setOnScrollListener(this);
        initHeader();
        initBottom();
    }

    private void initHeader() {
        headerView = View.inflate(getContext(), R.layout.monkey_header, null);
        pbHeader = headerView.findViewById(R.id.pb_listview_header);
        tvHeaderState = headerView.findViewById(R.id.tv_listview_header_state);

        // measure(0, 0) passes an UNSPECIFIED spec, so the header reports its natural height. A
        // top padding of minus that height pushes it fully out of view; for example, a height of
        // 120 gives padding -120.
        headerView.measure(0, 0);
        headerViewHeight = headerView.getMeasuredHeight();
        Log.i(TAG, "headerViewHeight:" + headerViewHeight);
        headerView.setPadding(0, -headerViewHeight, 0, 0);

        addHeaderView(headerView);

        initHeaderAnimation();
    }

    private void initBottom() {
        bottomView = View.inflate(getContext(), R.layout.monkey_footer, null);
        bottomView.measure(0, 0);
        bottomViewHeight = bottomView.getMeasuredHeight();
        // The footer is hidden the same way as the header, using its own measured height.
        bottomView.setPadding(0, -bottomViewHeight, 0, 0);
        addFooterView(bottomView);
    }

    private void initHeaderAnimation() {
        // Both animations are half turns about the view's centre, and setFillAfter keeps the final
        // angle after they end.
        upRotateAnimation = new RotateAnimation(0f, 180f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        upRotateAnimation.setDuration(500);
        upRotateAnimation.setFillAfter(true);
        downRotateAnimation = new RotateAnimation(180f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        downRotateAnimation.setDuration(500);
        downRotateAnimation.setFillAfter(true);

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // lastVisibleItem is one past the last visible position, so it equals totalItemCount only
        // when the final row is on screen. For example, first 10, 5 visible and 15 in total gives
        // 15 == 15, and the load fires once scrolling stops.
        if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE && !isLoading) {
            isLoading = true;
            bottomView.setPadding(0, 0, 0, 0);
            if (customUpdateListViewBack != null) {
                customUpdateListViewBack.upUpdateListData();
            }
        }
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        // This is the exclusive end of the visible range, not the index of the last visible row.
        this.lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isCloseHeader) {
            return super.onTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int moveY = (int) ev.getY();
                // A positive value means the finger has moved down since ACTION_DOWN. The header
                // only follows while the first visible position is 0.
                int viewMoveY = moveY - downY;
                if (firstVisibleItem == 0 && viewMoveY > 0) {
                    // Take a header height of 120. Dragging 150 gives padding 30, which is above
                    // 0, so the state moves from DOWN to PLAN. Dragging back to 100 gives -20,
                    // which returns the state to DOWN. The padding follows the finger in both
                    // cases.
                    int paddingTop = -headerViewHeight + viewMoveY;
                    // During a refresh the header stays where it is and is not moved by the drag.
                    if (thisUpdateStatusValue == PROCESS_UPDATE) {//现在正在刷新
                        break;
                    }
                    if (paddingTop > 0 && thisUpdateStatusValue == DOWN_UPDATE) {//准备刷新
                        Log.i(TAG, "paddingTop:" + paddingTop + ">>>准备刷新");
                        thisUpdateStatusValue = PLAN_UPDATE;
                        updateHeaderState();
                    } else if (paddingTop < 0 && thisUpdateStatusValue == PLAN_UPDATE) {//下拉刷新
                        Log.i(TAG, "paddingTop:" + paddingTop + ">>>正在刷新");
                        thisUpdateStatusValue = DOWN_UPDATE;
                        updateHeaderState();
                    }

                    headerView.setPadding(0, paddingTop, 0, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                // On release in DOWN_UPDATE, the header is hidden again. In any other state it is
                // shown in full and the state is set to PROCESS_UPDATE, whose update runs the top
                // callback.
                if (thisUpdateStatusValue == DOWN_UPDATE) {
                    headerView.setPadding(0, -headerViewHeight, 0, 0);
                } else {
                    headerView.setPadding(0, 0, 0, 0);
                    thisUpdateStatusValue = PROCESS_UPDATE;
                    updateHeaderState();
                }
                break;
            default:
                break;
        }
        // The event always reaches ListView, so normal scrolling goes on while the header is being
        // pulled.
        return super.onTouchEvent(ev);
    }

    /**
     * Only the PROCESS_UPDATE case, reached from ACTION_UP, shows the progress bar and calls
     * downUpdateListData.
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
                tvHeaderState.setText("正在加载中...");
                if (customUpdateListViewBack != null) {
                    customUpdateListViewBack.downUpdateListData();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The callback may stay null; both places that use it check for null first.
     */
    public void setCallback(ICustomUpdateListViewBack customUpdateListViewBack) {
        this.customUpdateListViewBack = customUpdateListViewBack;
    }

    public interface ICustomUpdateListViewBack {
        void upUpdateListData();

        void downUpdateListData();
    }

    public void resetHeaderStatus() {
        isCloseHeader = false;
    }

    public void closeHeaderStatus() {
        isCloseHeader = true;
    }

    /**
     * Call this when a top refresh has finished. It hides the header and sets the state back to
     * DOWN_UPDATE, which the next pull needs in order to start again.
     */
    public void updateHeaderResult() {
        headerView.setPadding(0, -headerViewHeight, 0, 0);
        tvHeaderState.setText("加载结束");
        pbHeader.setVisibility(View.INVISIBLE);
        thisUpdateStatusValue = DOWN_UPDATE;
    }

    /**
     * Call this when a bottom load has finished. Clearing isLoading lets the next idle stop at the
     * end of the list trigger another load.
     */
    public void updateBottomResult() {
        isLoading = false;
        bottomView.setPadding(0, -bottomViewHeight, 0, 0);
    }
}
