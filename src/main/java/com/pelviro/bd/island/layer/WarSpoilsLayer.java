/*
 * Loot dialog with three buttons and three badge images. The buttons open the package, equipment
 * and pet screens, and the badges show which of them has new items, read from UserInfo's CNews.
 * Only Builder creates the dialog: it inflates the layout, wires the views and sets the Activity
 * context that show and updateView need. Showing the dialog paints the badges, and while it is
 * shown MyHandler repaints them on message 33 or 153. Dismissing it calls the LeaveListen, frees
 * the handler and posts message 103.
 */
package com.pelviro.bd.island.layer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelviro.bd.island.EquipActivity;
import com.pelviro.bd.island.PackageActivity;
import com.pelviro.bd.island.PetActivity;
import com.pelviro.bd.island.manager.CUtils;
import com.pelviro.bd.island.manager.UserInfo;
import com.pelviro.bd.island.message.HandleManager;
import com.pelviro.bd.island.model.CNews;
import com.pelviro.coll.app.BaseDialog;
import com.pelviro.coll.app.MainHostApplication;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.handler.Handle;
import com.pelviro.coll.app.handler.WeakHandler;

/**
 * 副本战利品
 *
 */

public class WarSpoilsLayer extends BaseDialog implements View.OnClickListener, DialogInterface.OnDismissListener, DialogInterface.OnShowListener {

    /**
     * Set only by Builder through setContext, after initView has run. It must be an Activity,
     * because show and updateView cast it.
     */
    private Context mContext;
    private ImageView mNewsPet;
    private ImageView mNewsEquip;
    private ImageView mNewsPackage;
    /**
     * Passed to PackageActivity as the sceneType extra. It is 1 unless setSceneType is called
     * before the package button is tapped.
     */
    private int mSceneType = 1;
    private LeaveListen mDismissListener;

    /**
     * Private, so instances come only from Builder, which supplies the layout and the context.
     */
    private WarSpoilsLayer(Context context, int theme) {
        super(context, theme);

        try {

            HandleManager.getInstance().paste(this, this.getClass());

        } catch (HandleManager.HandleException e) {

            e.printStackTrace();
        }

        // The dialog listens to its own show and dismiss events, which drive the badge repaint and
        // the cleanup.
        setOnDismissListener(this);
        setOnShowListener(this);
    }

    private void setContext(Context context){

        mContext = context;
    }

    public void setLeaveListener(LeaveListen dismissListener){

        mDismissListener = dismissListener;
    }

    public void setSceneType(int sceneType){

        mSceneType = sceneType;
    }

    protected void initView(View root) {

        root.findViewById(R.id.war_equip).setOnClickListener(this);
        root.findViewById(R.id.war_package).setOnClickListener(this);
        root.findViewById(R.id.war_pet).setOnClickListener(this);

        mNewsPackage = root.findViewById(R.id.war_package_news);
        mNewsEquip = root.findViewById(R.id.war_equip_news);
        mNewsPet = root.findViewById(R.id.war_pet_news);
    }


    // update
    private void updateView(){

        ((Activity)mContext).runOnUiThread(new Runnable(){
            @Override
            public void run() {

                CNews news = UserInfo.getInstance().getNews();

                if(news != null) {

                    // INVISIBLE rather than GONE keeps each badge's space, so the buttons do not
                    // shift when a badge hides. With no CNews, the badges keep their current
                    // state.
                    mNewsPackage.setVisibility(news.isPackageRemind() ? View.VISIBLE: View.INVISIBLE);
                    mNewsEquip.setVisibility(news.isEquipmentRemind() ? View.VISIBLE: View.INVISIBLE);
                    mNewsPet.setVisibility(news.isPetRemind() ? View.VISIBLE: View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void onShow(DialogInterface dialog) {

        updateView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // The listener is optional; with none set, only the cleanup below runs.
        if(mDismissListener != null){

            mDismissListener.onLeave();
        }

        // Pairs with the paste call in the constructor and runs before message 103 is posted.
        HandleManager.getInstance().free(this, this.getClass());

        HandleManager.getInstance().postMessage(103);
    }

    @Override
    public void onClick(View v) {

        if (!CUtils.click(v)) {

            return;
        }

        int id = v.getId();

        switch (id){
            case R.id.war_package : {

               Intent intent = new Intent(MainHostApplication.getContext(), PackageActivity.class);
               // NEW_TASK is needed because the activity is started from the application context
               // rather than from an Activity.
               intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Bundle b = new Bundle();
                b.putInt("sceneType", mSceneType);
                intent.putExtras(b);

                MainHostApplication.getContext().startActivity(intent);
            }
            break;

            case R.id.war_equip : {

                Intent intent = new Intent(MainHostApplication.getContext(), EquipActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainHostApplication.getContext().startActivity(intent);
            }
            break;

            case R.id.war_pet: {

                Intent intent = new Intent(MainHostApplication.getContext(), PetActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainHostApplication.getContext().startActivity(intent);
            }
            break;
        }
    }

    @Override
    public void show() {

        // With no context, or with an Activity that is finishing, show returns without displaying
        // anything.
        if(mContext != null) {

            if (((Activity)mContext).isFinishing()) {

                return;
            }

            super.show();
        }
    }

    public static class Builder {

        private Context mContext;
        private WarSpoilsLayer mDialog;
        private View mLayout;
        private View tvClose;

        public Builder(Context context) {

            mContext = context;

            mDialog = new WarSpoilsLayer(context, R.style.island_custom_dialog_2);

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mLayout = inflater.inflate(R.layout.island_war_spoils, null, false);
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            tvClose = mLayout.findViewById(R.id.close);

            // Wires the buttons and badge views on the inflated layout. setContext follows, so the
            // dialog can be shown once create returns.
            mDialog.initView(mLayout);

            mDialog.setContext(mContext);
        }


        /**
         * Adds the close listener and the dialog flags. Every call returns the same dialog
         * instance built in the constructor.
         */
        public WarSpoilsLayer create() {

            tvClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!CUtils.click(null)) {

                        return;
                    }

                    mDialog.dismiss();
                }
            });

            mDialog.setContentView(mLayout);
            // The back key closes the dialog but taps outside do not; both the back key and the
            // close button end in onDismiss.
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);
            return mDialog;
        }
    }


    /////////////////////////////////////////////////
    // handler
    /////////////////////////////////////////////////

    @Handle(name = "WarSpoilsLayer")
    public MyHandler<Dialog> handler = new MyHandler<>(this);

    static class MyHandler<T> extends WeakHandler<T> {

        public MyHandler(T t) {
            super(t);
        }

        @Override
        public void handleMessage(Message msg) {

            if (getHolder() != null) {

                WarSpoilsLayer layer = (WarSpoilsLayer) getHolder();

                // Only a dialog that is showing repaints. Messages that arrive while it is hidden
                // are ignored, and onShow repaints when it next appears.
                if (layer != null && layer.isShowing()) {

                    // 0x21、0x99
                    if(msg.what == 33 || msg.what == 153) {

                        layer.updateView();
                    }
                }
            }
        }
    }

    /**
     * Called from onDismiss, so the code that opened the dialog can react when it closes.
     */
    public interface LeaveListen{

        void onLeave();
    }
}
