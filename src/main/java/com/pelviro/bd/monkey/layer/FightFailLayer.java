/*
 * Shows the defeat dialog with three ways to grow stronger. The role button opens a RoleLayer on
 * top of this dialog, while the pet and VIP buttons start PetActivity or PurchaseActivity and then
 * dismiss the dialog.
 */
package com.pelviro.bd.monkey.layer;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.pelviro.bd.monkey.PetActivity;
import com.pelviro.bd.monkey.PurchaseActivity;
import com.pelviro.bd.monkey.manager.CUtils;
import com.pelviro.bd.monkey.view.CustomView;
import com.pelviro.bd.monkey.view.StrokeTextView;
import com.pelviro.coll.app.MainHostApplication;
import com.pelviro.coll.app.R;

// 战斗失败
public class FightFailLayer extends CustomView {
    /**
     * Context passed to RoleLayer and to CUtils.isStayView.
     */
    private Context mContext;

    public FightFailLayer(final Context context) {
        super(context, null, R.layout.monkey_challenge_fail_dialog);
        mContext = context;
    }

    @Override
    protected void initView(final View view) {
        super.initView(view);

        ((StrokeTextView) view.findViewById(R.id.role_up)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button returns early when CUtils.click(null) returns false.
                if (!CUtils.click(null)) {
                    return;
                }
                CUtils.playSound("/sound/tishi2");
                // This dialog stays open here. A RoleLayer is only built when CUtils.isStayView
                // returns false for "RoleLayer", the tag the new layer gets.
                if (!CUtils.isStayView(mContext, "RoleLayer")) {
                    RoleLayer role = new RoleLayer(mContext);
                    role.setTag("RoleLayer");
                    role.show();
                }
            }
        });

        ((StrokeTextView) view.findViewById(R.id.pet_up)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CUtils.click(null)) {
                    return;
                }
                CUtils.playSound("/sound/tishi1");
                // The activity is started from the application context, which needs
                // FLAG_ACTIVITY_NEW_TASK, and this dialog is dismissed afterwards.
                Intent intent = new Intent(MainHostApplication.getContext(), PetActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainHostApplication.getContext().startActivity(intent);
                FightFailLayer.this.dismiss();
            }
        });

        ((StrokeTextView) view.findViewById(R.id.vip_up)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CUtils.click(null)) {
                    return;
                }
                // Same path as the pet button, but it opens PurchaseActivity and plays no sound.
                Intent intent = new Intent(MainHostApplication.getContext(), PurchaseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainHostApplication.getContext().startActivity(intent);

                FightFailLayer.this.dismiss();
            }
        });
    }

    @Override
    protected void onEnter() {

    }
}
