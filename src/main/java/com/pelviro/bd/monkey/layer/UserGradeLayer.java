/*
 * A grade picker with eight buttons that map to grades 0 to 7. A click stores the grade and sends
 * it with HttpRequest.saveGrade. When the callback arrives it shows a toast and dismisses the
 * layer on the UI thread, then posts message 50 so that UserCenterLayer reloads the grade from the
 * server.
 */
package com.pelviro.bd.monkey.layer;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.pelviro.bd.monkey.manager.CUtils;
import com.pelviro.bd.monkey.message.HandleManager;
import com.pelviro.bd.monkey.network.HttpCallback;
import com.pelviro.bd.monkey.network.HttpRequest;
import com.pelviro.bd.monkey.view.CustomView;
import com.pelviro.coll.app.MainHostApplication;
import com.pelviro.coll.app.R;

public class UserGradeLayer extends CustomView implements View.OnClickListener{
    private Context mContext;
    /**
     * Stays -1 until a listed button is clicked, then keeps the last grade chosen.
     */
    private int mGrade = -1;

    public UserGradeLayer(Context context) {
        super(context, null, R.layout.monkey_user_grade);
        mContext = context;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        view.findViewById(R.id.user_grade_0).setOnClickListener(this);
        view.findViewById(R.id.user_grade_1).setOnClickListener(this);
        view.findViewById(R.id.user_grade_2).setOnClickListener(this);
        view.findViewById(R.id.user_grade_3).setOnClickListener(this);
        view.findViewById(R.id.user_grade_4).setOnClickListener(this);
        view.findViewById(R.id.user_grade_5).setOnClickListener(this);
        view.findViewById(R.id.user_grade_6).setOnClickListener(this);
        view.findViewById(R.id.user_grade_7).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The return value is not checked, so every click goes on to the switch.
        CUtils.click(v);

        switch (v.getId()) {
            case R.id.user_grade_0:
                mGrade = 0;
                break;
            case R.id.user_grade_1:
                mGrade = 1;
                break;
            case R.id.user_grade_2:
                mGrade = 2;
                break;
            case R.id.user_grade_3:
                mGrade = 3;
                break;
            case R.id.user_grade_4:
                mGrade = 4;
                break;
            case R.id.user_grade_5:
                mGrade = 5;
                break;
            case R.id.user_grade_6:
                mGrade = 6;
                break;
            case R.id.user_grade_7:
                mGrade = 7;
                break;
        }

        // Only a click from a view outside the eight grade buttons would leave -1 here.
        if(mGrade != -1) {
            HttpRequest.getInstance().saveGrade(mGrade, new HttpCallback.HttpClientListener() {
                @Override
                public void onCallback(Object json) {
                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainHostApplication.getContext(), "年级设置成功", Toast.LENGTH_SHORT).show();
                            dismiss();
                        }
                    });
                    //  刷新UserCenterLayer
                    HandleManager.getInstance().postMessage(50);
                }
            });
        }
    }
}
