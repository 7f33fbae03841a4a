/*
 * Shows the four attribute values of a CAttr in a dialog whose layout the CustomView base inflates
 * and hands to initView. Callers pass the attributes with setCAttr, and onEnter then calls
 * updateView, which posts the label updates to the UI thread. The confirm button dismisses the
 * dialog. If setCAttr runs after onEnter, the labels keep their old text until updateView is
 * called again.
 */
package com.pelviro.bd.monkey.layer;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelviro.bd.monkey.manager.CUtils;
import com.pelviro.bd.monkey.model.CAttr;
import com.pelviro.bd.monkey.view.CustomView;
import com.pelviro.bd.monkey.view.StrokeTextView;
import com.pelviro.coll.app.R;

import java.util.Locale;

/**
 * 猴子等级升级属性展示
 */
public class LevelUpDialog extends CustomView {
	private Context	mContext;
	private TextView mRole_pow_life;
	private TextView mRole_pow_attack;
	private TextView mRole_pow_defense;
	private TextView mRole_pow_critic;
	private CAttr mAttr;

	public LevelUpDialog(Context context) {
		super(context, null, R.layout.monkey_level_suc_dialog);
		this.mContext = context;
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		StrokeTextView level_confirm = (StrokeTextView) view.findViewById(R.id.level_confirm);
		level_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// When CUtils.click returns false the click is dropped and the dialog stays open.
				if (!CUtils.click(null))return;
				dismiss();
			}
		});
		mRole_pow_defense = (TextView) view.findViewById(R.id.pow_defense);
		mRole_pow_attack  = (TextView) view.findViewById(R.id.pow_attack);
		mRole_pow_critic  = (TextView) view.findViewById(R.id.pow_critic);
		mRole_pow_life    = (TextView) view.findViewById(R.id.pow_life);
	}

	@Override
	protected void onEnter() {
		updateView();
	}


	public void updateView() {
		// The context is cast to Activity below, so it must be an Activity for runOnUiThread to be
		// reached.
		if (mContext == null) return;

		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// With no attributes set, the labels keep whatever text the layout gives them.
				if (mAttr != null) {
					mRole_pow_life.setText(String.format(Locale.CHINA,"生命：%d", mAttr.getLife()));
					mRole_pow_attack.setText(String.format(Locale.CHINA,"力量：%d", mAttr.getAttack()));
					mRole_pow_defense.setText(String.format(Locale.CHINA,"耐力：%d", mAttr.getDefense()));
					// %% prints a literal percent sign after the critic value, so 15 shows as 15%.
					mRole_pow_critic.setText(String.format(Locale.CHINA,"暴发：%d%%", mAttr.getCritic()));
				}
			}
		});
	}

	public void setCAttr(CAttr mAttr) {
		this.mAttr = mAttr;
	}
}
