/*
 * Grade picker dialog. Each of eight buttons maps to a grade index from 0 to 7, which saveGrade
 * sends to the server. The save callback shows a toast and dismisses the dialog on the UI thread,
 * then posts message 34 so UserCenterLayer fetches again and repaints the grade.
 */
package com.pelviro.bd.island.layer;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.pelviro.bd.island.manager.CUtils;
import com.pelviro.bd.island.message.HandleManager;
import com.pelviro.bd.island.network.HttpCallback;
import com.pelviro.bd.island.network.HttpRequest;
import com.pelviro.bd.island.view.CustomView;
import com.pelviro.coll.app.MainHostApplication;
import com.pelviro.coll.app.R;

/**
 * 用户年级
 *
 */

public class UserGradeLayer extends CustomView implements View.OnClickListener {

    /**
     * Must be an Activity, because the save callback casts it to reach the UI thread.
     */
    private Context mContext;
    /**
     * Starts at -1, meaning no button has set it yet; the switch only ever assigns 0 to 7.
     */
    private int mGrade = -1;

    public UserGradeLayer(Context context) {
        super(context, null, R.layout.island_user_grade);

        mContext = context;
    }

    @Override
    protected void initView(View root) {
        super.initView(root);

        root.findViewById(R.id.user_grade_0).setOnClickListener(this);
        root.findViewById(R.id.user_grade_1).setOnClickListener(this);
        root.findViewById(R.id.user_grade_2).setOnClickListener(this);
        root.findViewById(R.id.user_grade_3).setOnClickListener(this);
        root.findViewById(R.id.user_grade_4).setOnClickListener(this);
        root.findViewById(R.id.user_grade_5).setOnClickListener(this);
        root.findViewById(R.id.user_grade_6).setOnClickListener(this);
        root.findViewById(R.id.user_grade_7).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        CUtils.click(v);

        int id = v.getId();

        // Maps the button id to its grade; for example, user_grade_3 gives 3. An id not listed
        // here leaves mGrade as it was.
        switch (id) {
            case R.id.user_grade_0: {
                mGrade = 0;
            }
            break;

            case R.id.user_grade_1: {
                mGrade = 1;
            }
            break;

            case R.id.user_grade_2: {
                mGrade = 2;
            }
            break;

            case R.id.user_grade_3: {
                mGrade = 3;
            }
            break;

            case R.id.user_grade_4: {
                mGrade = 4;
            }
            break;

            case R.id.user_grade_5: {
                mGrade = 5;
            }
            break;

            case R.id.user_grade_6: {
                mGrade = 6;
            }
            break;

            case R.id.user_grade_7: {
                mGrade = 7;
            }
            break;
        }

        // Keeps -1 from being sent. All eight registered buttons set a value, so a tap from any of
        // them reaches saveGrade.
        if(mGrade != -1) {

            // The callback does not inspect the response object; any callback is handled the same
            // way.
            HttpRequest.getInstance().saveGrade(mGrade, new HttpCallback.HttpClientListener() {
                @Override
                public void onCallback(Object object) {

                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Toast.makeText(MainHostApplication.getContext(), "年级设置成功", Toast.LENGTH_SHORT).show();

                            // The dismiss runs on the UI thread. Message 34 below is posted from
                            // the callback's own thread and does not wait for it.
                            UserGradeLayer.this.dismiss();
                        }
                    });

                    // 通知 发送广播 - UserCenterLayer
                    HandleManager.getInstance().postMessage(34);
                }
            });
        }
    }
}
