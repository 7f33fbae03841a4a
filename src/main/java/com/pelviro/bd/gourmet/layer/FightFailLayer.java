/*
 * Shows a failure dialog with up to four action buttons. The nested Builder is the only way to
 * make one, since the constructor is private: it inflates the layout, sets the context, wires the
 * close button and returns the dialog. Callers set the pop type before showing it, and onShow then
 * reveals the one room, cook or food button that matches. A room, cook or food tap opens
 * MasterActivity with a matching "type" extra, while the VIP button opens the shop.
 */
package com.pelviro.bd.gourmet.layer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelviro.bd.gourmet.MasterActivity;
import com.pelviro.bd.gourmet.manager.CUtils;
import com.pelviro.bd.gourmet.view.StrokeTextView;
import com.pelviro.coll.app.BaseDialog;
import com.pelviro.coll.app.MainHostApplication;
import com.pelviro.coll.app.R;

public class FightFailLayer extends BaseDialog implements DialogInterface.OnDismissListener
        , DialogInterface.OnShowListener, View.OnClickListener {
    private StrokeTextView mStVip;
    private StrokeTextView mStRoom;
    private StrokeTextView mStCook;
    private StrokeTextView mStFood;

    /**
     * Run from onDismiss, so it fires after any dismissal, including the ones onClick triggers.
     */
    private LeaveListen mDismissListener;
    private Context mContext;
    private int scene = 0;

    private int mPopType;

    public interface LeaveListen {
        void onLeave();
    }

    /**
     * Called only for room, cook and food taps, and before dismiss(), so on those taps it runs
     * ahead of the leave listener.
     */
    private LeaveListen mEventListener;

    public void setLeaveListener(LeaveListen listener) {
        mDismissListener = listener;
    }

    public void setEventListener(LeaveListen listener) {
        mEventListener = listener;
    }

    public static class Builder {
        private Context mContext;
        private FightFailLayer mDialog;
        private View mLayout;
        private View tvClose;

        public Builder(Context context) {
            this.mContext = context;
            // The context must be an Activity, because onShow and show() cast it to one.
            mDialog = new FightFailLayer(mContext, R.style.gourmet_custom_dialog_2);
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            mLayout =
                    inflater.inflate(R.layout.gourmet_dialog_fail, null, false);
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mDialog.setContext(mContext);
            mDialog.initView(mLayout);

            tvClose = mLayout.findViewById(R.id.close);
        }


        public FightFailLayer create() {
            tvClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close button dismisses only when CUtils.click accepts the tap; a refused
                    // tap leaves the dialog open.
                    if( !CUtils.click(null) )
                    {
                        return;
                    }
                    mDialog.dismiss();
                }
            });

            mDialog.setContentView(mLayout);
            // The back key can close the dialog, while touches outside it cannot.
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);

            return mDialog;
        }
    }

    private FightFailLayer(Context context, int themeResId) {
        super(context, themeResId);
        setOnDismissListener(this);
        setOnShowListener(this);
        // The sound plays when the Builder constructs the dialog, not each time it is shown.
        CUtils.playSound("/sound_food/fail");
    }

    @Override
    public void onShow(DialogInterface dialog) {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Values of 1 or below leave the three buttons as the layout sets them. Values 2,
                // 3 and 4 each show exactly one of room, cook or food and hide the other two; for
                // example, 3 shows only the cook button.
                if (mPopType>1) {
                    mStRoom.setVisibility(mPopType == 2 ? View.VISIBLE : View.GONE);
                    mStCook.setVisibility(mPopType == 3 ? View.VISIBLE : View.GONE);
                    mStFood.setVisibility(mPopType == 4 ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if( mDismissListener != null )
        {
            mDismissListener.onLeave();
        }
    }

    protected void initView(View view) {
        mStVip = (StrokeTextView) view.findViewById(R.id.do_vip);
        mStVip.setOnClickListener(this);
        mStCook = (StrokeTextView) view.findViewById(R.id.do_cook);
        mStCook.setOnClickListener(this);
        mStRoom = (StrokeTextView) view.findViewById(R.id.do_room);
        mStRoom.setOnClickListener(this);
        mStFood = (StrokeTextView) view.findViewById(R.id.do_food);
        mStFood.setOnClickListener(this);
    }

    public void setScene(int type) {
        scene = type;
    }

    private void setContext(Context context) {
        this.mContext = context;
    }


    public void setPopType(int pop_type) {
        mPopType = pop_type;
    }

    @Override
    public void show() {
        // Skips showing while the host activity is finishing, so no window is added to an activity
        // that is closing.
        if( mContext != null && !((Activity)mContext).isFinishing() )
        {
            super.show();
        }
    }

    @Override
    public void onClick(View view) {
        if( !CUtils.click(view) )
        {
            return;
        }
        switch (view.getId())
        {
            case R.id.do_cook:
            case R.id.do_food:
            case R.id.do_room:
                    // The flag is set because the activity is started from the application context
                    // rather than from an Activity.
                    Intent intent = new Intent(mContext, MasterActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    Bundle bd = new Bundle();
                    // The extra is one lower than the pop type that shows each button: room
                    // appears for pop type 2 and sends 1, cook for 3 and sends 2, food for 4 and
                    // sends 3.
                    if(view.getId() == R.id.do_room) {
                        bd.putInt("type", 1);
                    }else if(view.getId() == R.id.do_cook) {
                        bd.putInt("type", 2);
                    }else if(view.getId() == R.id.do_food) {
                        bd.putInt("type", 3);
                    }
                    intent.putExtras(bd);
                    MainHostApplication.getContext().startActivity(intent);
                    if( mEventListener != null )
                    {
                        mEventListener.onLeave();
                    }
                    dismiss();
                break;
            // Opens the shop without calling the event listener, but the leave listener still runs
            // through onDismiss.
            case R.id.do_vip:
                CUtils.startShop(mContext);
                dismiss();
                break;
        }
    }
}
