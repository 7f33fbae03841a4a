/*
 * Pet list screen. onCreate sets up the close button, counts itself with CUtils.addBackCount,
 * registers its handler and requests the pets. The reply is parsed element by element into Pet
 * objects with Gson, swapped into mPetList on the UI thread, and laid out two per row by list().
 * Message 259 repeats the fetch. onDestroy frees the handler, requests the news list, drops the
 * pet list and undoes the back count.
 */
package com.pelviro.bd.monkey;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.pelviro.bd.monkey.message.HandleManager;
import com.pelviro.bd.monkey.model.Pet;
import com.pelviro.bd.monkey.network.HttpCallback;
import com.pelviro.bd.monkey.network.HttpRequest;
import com.pelviro.bd.monkey.view.PetItemView;
import com.pelviro.coll.app.BaseActivity;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.handler.Handle;
import com.pelviro.coll.app.handler.WeakHandler;
import com.pelviro.coll.app.util.CUtils;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PetActivity extends BaseActivity {

	private LinearLayout mBox;

	/**
	 * Filled from the network reply on the UI thread, where list() reads it.
	 */
	private CopyOnWriteArrayList<Pet> mPetList = null;

	@Handle(name = "PetActivity")
	public MyHandler<Activity> handler = new MyHandler<>(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monkey_pet_layout);
		CUtils.addBackCount();
		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Created before the handler is registered and the fetch is sent. onDestroy sets it back
		// to null, which tells any late callback to stop.
		mPetList = new CopyOnWriteArrayList<Pet>();
		try {
			HandleManager.getInstance().paste(this, getClass());
		} catch (HandleManager.HandleException e) {
			e.printStackTrace();
		}
		petList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		HandleManager.getInstance().free(this, getClass());
		HttpRequest.getInstance().newsList();
		// Nulling the list is what the callback and list() check to tell that the screen is gone.
		if(mPetList != null){
			mPetList.clear();
			mPetList = null;
		}
		CUtils.delBackCount();
	}

	/**
	 * Builds ceil(size / 2) rows, each holding two PetItemViews. With 5 pets, rows box0 and box1
	 * take pets 0–1 and 2–3, and box2 takes pet 4 with its second slot left untouched. Rows are
	 * found again by tag and updated in place; rows beyond the new count keep their earlier
	 * content.
	 */
	public void list() {
		if (mPetList == null) {
			return;
		}
		mBox = (LinearLayout) findViewById(R.id.pet_box);
		int length = mPetList.size();
		for (int i = 0; i < Math.ceil((length * 1.0) / 2); i++) {
			String tag = "box" + i;
			View view = mBox.findViewWithTag(tag);
			if (view == null) {
				view = LayoutInflater.from(this).inflate(R.layout.monkey_petlist_item, mBox, false);
				view.setTag(tag);
				mBox.addView(view);
			}
			PetItemView imgView1 = (PetItemView) view.findViewById(R.id.pet_1);
			PetItemView imgView2 = (PetItemView) view.findViewById(R.id.pet_2);
			Pet pet1 = null;
			Pet pet2 = null;
			if (length > i * 2) {
				pet1 = mPetList.get(i * 2);
			}
			if (length > i * 2 + 1) {
				pet2 = mPetList.get(i * 2 + 1);
			}
			if (pet1 != null) {
				imgView1.setPetItemData(pet1);
			}
			if (pet2 != null) {
				imgView2.setPetItemData(pet2);
			}
		}
	}

	/**
	 * 获取宠物列表
	 * 
	 */
	private void petList() {
		HttpRequest.getInstance().gePetList(new HttpCallback.HttpClientListener() {
			@Override
			public void onCallback(Object value) {
				JSONArray array = (JSONArray) value;
				// A null list means onDestroy has already run, so the reply is discarded.
				if (mPetList == null) {
					return;
				}
				final CopyOnWriteArrayList<Pet> pets = new CopyOnWriteArrayList<Pet>();
				try {
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = (JSONObject) array.get(i);
						Gson gson = new Gson();
						Pet pet = gson.fromJson(item.toString(), Pet.class);
						pets.add(pet);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Checked again because the activity can be destroyed between the callback
						// and this Runnable running.
						if (mPetList == null) {
							return;
						}
						mPetList.clear();
						mPetList.addAll(pets);
						list();
					}
				});
			}
		});
	}

	/**
	 * Holds the activity weakly and ignores messages once it is gone or finishing; message 259
	 * reloads the pet list.
	 */
	static class MyHandler<T> extends WeakHandler<T> {

		public MyHandler(T mObject) {
			super(mObject);
		}

		@Override
		public void handleMessage(Message msg) {

			if (getHolder() == null) {
				return;
			}
			PetActivity activity = (PetActivity) getHolder();
			if (activity == null || activity.isFinishing()) {
				return;
			}

			switch (msg.what) {
			case 259:// 宠物信息
				activity.petList();
				break;
			}
		}
	};

}
