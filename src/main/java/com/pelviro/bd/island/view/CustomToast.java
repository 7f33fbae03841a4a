/*
 * Shows a full-screen custom toast built from a CToastMsg, with an optional outlined title,
 * optional HTML content and a column of attribute items. Only one toast is held at a time, in the
 * static mToast, and creating a new one cancels the previous toast together with its timer. A
 * toast goes away after the given duration through a Timer task, on a tap on its view, or through
 * removeToast. The static synchronized methods and the task's synchronized block all lock
 * CustomToast.class, so these paths never interleave.
 */
package com.pelviro.bd.island.view;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelviro.bd.island.item.AttrItem;
import com.pelviro.bd.island.model.CToastMsg;
import com.pelviro.coll.app.R;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CustomToast {
	private static Toast mToast;
	private static Timer mTimer;

	/**
	 * The two entry points differ only in layout; both use 1500 ms.
	 */
	public static void showLessToast(Context context, CToastMsg toastMsg) {
		createToast(context, toastMsg, R.layout.island_toast_less, 1500);
	}

	public static void showToast(Context context, CToastMsg toastMsg) {
		createToast(context, toastMsg, R.layout.island_toast, 1500);
	}

	public static synchronized void createToast(Context context,
			CToastMsg toastMsg, int layoutId, int duration) {
		LayoutInflater in = LayoutInflater.from(context);
		View mView = in.inflate(layoutId, null);

		// A tap anywhere on the toast view removes it at once.
		mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				removeToast();
			}
		});

		View toastBox = mView.findViewById(R.id.toast_box);
		StrokeTextView toastTitle = mView.findViewById(R.id.toast_title);
		StrokeTextView toastContent = mView.findViewById(R.id.toast_content);
		LinearLayout toastAttrs = mView.findViewById(R.id.toast_attrs);

		// title
		CToastMsg.Attr title = toastMsg.getAttr_title();
		if (title != null) {
			toastTitle.setVisibility(View.VISIBLE);
			if (title.getContent() != null) {
				toastTitle.setText(title.getContent());
			}
			// A colour of 0 and an outline width of 0 or less count as unset, so the layout
			// defaults remain.
			if (title.getContent_color() != 0) {
				toastTitle.setTextColor(title.getContent_color());
			}
			if (title.getContent_out_color() != 0) {
				toastTitle.setOutlineColor(title.getContent_out_color());
			}
			if (title.getContent_out_width() > 0) {
				toastTitle.setOutlineWidth(title.getContent_out_width());
			}
		}

		// content
		CToastMsg.Attr content = toastMsg.getAttr_content();
		if (content != null) {
			toastContent.setVisibility(View.VISIBLE);
			if (content.getContent() != null) {
				// Unlike the title, the content is parsed as HTML before display.
				toastContent.setText(Html.fromHtml(content.getContent()));
			}
			if (content.getContent_color() != 0) {
				toastContent.setTextColor(content.getContent_color());
			}
			if (content.getContent_out_color() != 0) {
				toastContent.setOutlineColor(content.getContent_out_color());
			}
			if (content.getContent_out_width() > 0) {
				toastContent.setOutlineWidth(content.getContent_out_width());
			}
		}

		// attrs
		List<CToastMsg.Attr> attrs = toastMsg.getAttrs();
		if (attrs != null && attrs.size() > 0) {
			toastAttrs.setVisibility(View.VISIBLE);
			for (int i = 0; i < attrs.size(); i++) {
				CToastMsg.Attr attr = attrs.get(i);
				// Each attribute becomes its own AttrItem, appended in list order and tagged
				// attr0, attr1 and so on by index.
				AttrItem item = new AttrItem(context, null);
				item.updateItemData(attr.getResId(), attr.getContent(), attr.getContent_color());
				item.updateImg(attr.getImg());
				item.setTag("attr" + i);
				toastAttrs.addView(item);
			}
		}

		// Cancels any earlier toast and its timer before the new toast takes its place in mToast.
		removeToast();
		mToast = new Toast(context);
		// 设置此Toast显示的位置，铺满显示
		mToast.setGravity(Gravity.FILL, 0, 0);
		// 设置显示时长：Toast.LENGTH_SHORT
		mToast.setDuration(Toast.LENGTH_SHORT);

		// 将我们的View设置到Toast中
		mToast.setView(mView);

		// 全屏布局
		mToast.getView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

		// 获取到Object对象mTN，之后就是通过反射来访问这个对象里的方法或者属性
		Object mTN;
		try {
			// The toast's private mTN object and its mParams window parameters are read by
			// reflection. If either field is missing or inaccessible, the exception is printed and
			// the toast still shows with its default window parameters.
			mTN = getField(mToast, "mTN");
			if (mTN != null) {
				Object mParams = getField(mTN, "mParams");
				if (mParams != null
						&& mParams instanceof WindowManager.LayoutParams) {
					// The flags assignment replaces every existing flag with these two. The width
					// and height then make the toast window cover the screen.
					WindowManager.LayoutParams params = (WindowManager.LayoutParams) mParams;
					// 添加以下两个flag
					// FLAG_KEEP_SCREEN_ON Toast显示期间保持屏幕常亮
					// FLAG_NOT_FOCUSABLE 保持焦点的现有窗口（通常是软键盘，以及系统警告或对话框）接收到焦点
					params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
							| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
					// 显示的宽高
					params.width = ViewGroup.LayoutParams.MATCH_PARENT;
					params.height = ViewGroup.LayoutParams.MATCH_PARENT;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mToast.show();

		// 定时移除避免意外
		mTimer = new Timer();
		// shown captures this toast, so a task that fires after a newer toast has replaced it
		// leaves the newer one alone.
		final Toast shown = mToast;
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				synchronized (CustomToast.class) {
					if (mToast == shown) {
						removeToast();
					}
				}
			}
		}, duration);
	}

	/**
	 * Does nothing when no toast is held; the timer is cancelled only together with a held toast.
	 */
	public static synchronized void removeToast() {
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
		}
	}

	/**
	 * 反射字段
	 *
	 * @param object 要反射的对象
	 * @param name   要反射的字段名称
	 * @return 返回该字段的对象
	 * @throws NoSuchFieldException   反射异常
	 * @throws IllegalAccessException 反射异常
	 */
	private static Object getField(Object object, String name) throws NoSuchFieldException, IllegalAccessException {
		// 获取到指定的字段
		Field field = object.getClass().getDeclaredField(name);
		// getDeclaredField searches only the fields declared on the object's own runtime class,
		// not those of its superclasses.
		if (field != null) {
			// 暴力反射，只有暴力反射才能访问到私有变量
			field.setAccessible(true);
			// 获取到该字段的对象
			return field.get(object);
		}
		return null;
	}
}
