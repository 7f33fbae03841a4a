/*
 * Offers eight grade buttons and saves the one tapped. Each button maps to its own grade, 0 to 7.
 * A tap sends a saveGrade request, and its callback shows a confirmation toast, dismisses the view
 * on the UI thread and posts message 38.
 */
package com.pelviro.bd.gourmet.layer;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.pelviro.bd.gourmet.manager.CUtils;
import com.pelviro.bd.gourmet.message.HandleManager;
import com.pelviro.bd.gourmet.network.HttpCallback;
import com.pelviro.bd.gourmet.network.HttpRequest;
import com.pelviro.bd.gourmet.view.CustomView;
import com.pelviro.coll.app.MainHostApplication;
import com.pelviro.coll.app.R;

public class UserGradeLayer extends CustomView implements View.OnClickListener {
	/**
	 * Stays -1 until a grade button is tapped and is never reset. A tap on any other view would
	 * therefore resend the last grade chosen.
	 */
	private int mGrade = -1;
	private Context mContext;

	public UserGradeLayer(Context context) {
		super(context, null, R.layout.gourmet_user_grade);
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
		CUtils.click(v);
		switch (v.getId()) {
			case R.id.user_grade_0: {
				mGrade = 0;
				break;
			}
			case R.id.user_grade_1: {
				mGrade = 1;
				break;
			}
			case R.id.user_grade_2: {
				mGrade = 2;
				break;
			}
			case R.id.user_grade_3: {
				mGrade = 3;
				break;
			}
			case R.id.user_grade_4: {
				mGrade = 4;
				break;
			}
			case R.id.user_grade_5: {
				mGrade = 5;
				break;
			}
			case R.id.user_grade_6: {
				mGrade = 6;
				break;
			}
			case R.id.user_grade_7: {
				mGrade = 7;
				break;
			}
			default: {
				break;
			}
		}
		
		// Every grade tap sends its own request, so quick repeated taps each reach the server.
		if (mGrade != -1) {
			HttpRequest.getInstance().saveGrade(mGrade, new HttpCallback.HttpClientListener() {	
				@Override
				public void onCallback(Object data) {
					((Activity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(MainHostApplication.getContext(), "年级设置成功", Toast.LENGTH_SHORT).show();
							dismiss();
						}
					});
					// Posted on the callback's thread, without waiting for the toast and dismiss
					// that run on the UI thread.
					HandleManager.getInstance().postMessage(38);
				}
			});				
		}
	}
}
