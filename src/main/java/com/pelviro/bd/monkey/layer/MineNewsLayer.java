/*
 * Shows a list of CMsg battle reports in a ListView, with a label for the empty case. setList
 * stores the list and, on the UI thread, calls list(). The first call to list() builds the
 * adapter, and later calls ask the existing adapter to redraw.
 */
package com.pelviro.bd.monkey.layer;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelviro.bd.monkey.adapter.MineNewsAdapter;
import com.pelviro.bd.monkey.model.CMsg;
import com.pelviro.bd.monkey.view.CustomView;
import com.pelviro.coll.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 新的战报详情弹层
 */
public class MineNewsLayer extends CustomView {

	private Context mContext;
	private ListView mListView;
	private TextView mEmpty;
	private List<CMsg> mCMsgList = null;
	private MineNewsAdapter mAdapter;

	public MineNewsLayer(Context context) {
		super(context, null, R.layout.monkey_mine_news_layout);
		this.mContext = context;
		mCMsgList = new ArrayList<>();
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		mListView = (ListView) view.findViewById(R.id.listView);
		mEmpty = (TextView) view.findViewById(R.id.txt_empty);
	}

	@Override
	protected void onEnter() {
		super.onEnter();
	}

	@Override
	protected void onLeave() {
		super.onLeave();
	}


	public void list() {
		if(mAdapter != null){
			// The empty label is only set on the first pass, when the adapter is created, and not
			// on later refreshes.
			mAdapter.notifyDataSetChanged();
		} else{
			mAdapter = new MineNewsAdapter(mContext, R.layout.monkey_mine_news_item, mCMsgList);
			mListView.setAdapter(mAdapter);
			// INVISIBLE, unlike GONE, keeps the label's space in the layout.
			mEmpty.setVisibility(mCMsgList.isEmpty() ? View.VISIBLE : View.INVISIBLE);
		}
	}

	public void setList(List<CMsg> msg) {
		// The context is cast to Activity on the next line, so it must be an Activity.
		mCMsgList = msg;
		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MineNewsLayer.this.list();
			}
		});
	}
}
