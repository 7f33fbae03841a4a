/*
 * Plain holder of public fields for one row: its layout, two image views, name and time text
 * views, the CMine item and two image URLs.
 */
package com.pelviro.bd.monkey.model;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.grantland.widget.AutofitTextView;

public class MineViewHolder {
    public RelativeLayout view_goods;
    public ImageView img;
    public ImageView goods_img;
    public AutofitTextView txt_name;
    public TextView txt_time;
    public CMine mine;
    public String img_url;
    public String goods_img_url;
}
