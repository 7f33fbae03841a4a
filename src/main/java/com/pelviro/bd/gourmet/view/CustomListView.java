/*
 * Extends ListView with pull-down refresh and scroll-to-end loading. A header and a footer view
 * are parked just out of sight with negative top padding equal to their measured height. Touch
 * events move the header with the finger and step it through three states. Releasing after the
 * header is fully revealed starts loading and calls downUpdateListData, while reaching the end and
 * going idle reveals the footer and calls upUpdateListData once. The owner must call
 * updateHeaderResult or updateBottomResult when data arrives; these hide the views and re-arm each
 * trigger.
 */
package com.pelviro.bd.gourmet.view;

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

    private static final String TAG = CustomListView.class.getSimpleName();

    /**
     * Header states: DOWN_UPDATE means idle or not pulled far enough, PLAN_UPDATE means releasing
     * will load, and PROCESS_UPDATE means loading is running.
     */
    private static final int DOWN_UPDATE = 111;
    private static final int PLAN_UPDATE = 112;
    private static final int PROCESS_UPDATE = 113;
    private ProgressBar pbHeader;
    private TextView tvHeaderState;

    /**
     * Y of the last ACTION_DOWN in view pixels; the drag distance is measured from it.
     */
    private int downY;
    private int firstVisibleItem;
    /**
     * One past the last visible position, so it equals totalItemCount when the end is on screen,
     * e.g. first 10 with 6 visible gives 16 of 16.
     */
    private int lastVisibleItem;
    private int totalItemCount;
    /**
     * Set when load-more fires and cleared only by updateBottomResult, so scrolling to the end
     * again does not repeat the call meanwhile.
     */
    private boolean isLoading;
    private View headerView;
    private int headerViewHeight;
    private int thisUpdateStatusValue = DOWN_UPDATE;
    private RotateAnimation upRotateAnimation;
    private RotateAnimation downRotateAnimation;
    private View bottomView;
    private int bottomViewHeight;

    private ICustomUpdateListViewBack customUpdateListViewBack;

    /**
     * When true, onTouchEvent skips all pull handling and behaves like a plain ListView.
     */
    private boolean isCloseHeader = false;

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnScrollListener(this);
        initHeader();
        initBottom();
    }

    private void initHeader() {
        headerView = View.inflate(getContext(), R.layout.gourmet_header, null);
        pbHeader = headerView.findViewById(R.id.pb_listview_header);
        tvHeaderState = headerView.findViewById(R.id.tv_listview_header_state);

        // Measured unconstrained before any layout so its natural height is known; e.g. a 120 px
        // header gets top padding -120, sliding it fully above the list.
        headerView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        headerViewHeight = headerView.getMeasuredHeight();
        Log.i(TAG, "headerViewHeight:" + headerViewHeight);
        headerView.setPadding(0, -headerViewHeight, 0, 0);
        this.addHeaderView(headerView);

        this.initHeaderAnimation();
    }

    private void initBottom() {
        bottomView = View.inflate(getContext(), R.layout.gourmet_footer, null);
        bottomView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        bottomViewHeight = bottomView.getMeasuredHeight();
        bottomView.setPadding(0, -bottomViewHeight, 0, 0);

        this.addFooterView(bottomView);
    }

    private void initHeaderAnimation() {
        upRotateAnimation = new RotateAnimation(0f, 180f, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        upRotateAnimation.setDuration(500);
        upRotateAnimation.setFillAfter(true);

        downRotateAnimation = new RotateAnimation(180f, 360f, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        downRotateAnimation.setDuration(500);
        downRotateAnimation.setFillAfter(true);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Both conditions are needed: only settling to idle with the end in view triggers
        // load-more, not every scroll event.
        if (totalItemCount == lastVisibleItem && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (!isLoading) {
                isLoading = true;
                // Zero padding reveals the footer as a loading indicator.
                bottomView.setPadding(0, 0, 0, 0);
                if (customUpdateListViewBack != null) {
                    customUpdateListViewBack.upUpdateListData();
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isCloseHeader) {
            return super.onTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int moveY = (int) ev.getY();
                int offset = moveY - downY;
                if (firstVisibleItem == 0 && offset > 0) {
                    // Padding follows the drag. With a 120 px header, a 150 px pull gives 30 and
                    // moves to PLAN_UPDATE, and dragging back to 100 px gives -20 and returns to
                    // DOWN_UPDATE.
                    int paddingTop = -headerViewHeight + offset;
                    // 加载中时不再跟随手指移动头部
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
            case MotionEvent.ACTION_DOWN:
                this.downY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // A release before the header was fully revealed hides it again; otherwise the
                // header stays fully shown and loading begins via updateHeaderState.
                if (thisUpdateStatusValue == DOWN_UPDATE) {
                    headerView.setPadding(0, -headerViewHeight, 0, 0);
                } else {
                    headerView.setPadding(0, 0, 0, 0);
                    thisUpdateStatusValue = PROCESS_UPDATE;
                    updateHeaderState();
                }
                break;
        }

        // The event is still passed on so the list scrolls normally.
        return super.onTouchEvent(ev);
    }

    /**
     * Only the PROCESS_UPDATE branch reaches downUpdateListData, and that state is entered only on
     * ACTION_UP.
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
                pbHeader.setVisibility(VISIBLE);
                tvHeaderState.setText("正在加载中...");
                if (customUpdateListViewBack != null) {
                    customUpdateListViewBack.downUpdateListData();
                }
                break;
        }
    }

    public interface ICustomUpdateListViewBack {
        void downUpdateListData();

        void upUpdateListData();
    }

    /**
     * Without a callback the header and footer still show, but no data request is made.
     */
    public void setCallback(ICustomUpdateListViewBack back) {
        this.customUpdateListViewBack = back;
    }

    public void resetHeaderStatus() {
        isCloseHeader = false;
    }

    /**
     * closeHeaderStatus turns pull-to-refresh off; resetHeaderStatus turns it back on.
     */
    public void closeHeaderStatus() {
        isCloseHeader = true;
    }

    /**
     * Hides the header, hides the progress bar and returns to DOWN_UPDATE so the next pull can
     * start; call it when a refresh finishes.
     */
    public void updateHeaderResult() {
        headerView.setPadding(0, -headerViewHeight, 0, 0);
        tvHeaderState.setText("加载结束");
        pbHeader.setVisibility(INVISIBLE);
        thisUpdateStatusValue = DOWN_UPDATE;
    }

    public void updateBottomResult() {
        updateBottomResult(false);
    }

    /**
     * hasMore true leaves isLoading set, so load-more stays disabled until a later call passes
     * false; either way the footer is hidden.
     */
    public void updateBottomResult(boolean hasMore) {
        isLoading = false;
        if (hasMore) {
            isLoading = true;
        }
        bottomView.setPadding(0, -bottomViewHeight, 0, 0);
    }
}
