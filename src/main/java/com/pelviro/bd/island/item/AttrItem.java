/*
 * Custom row that inflates island_attr_item into itself and offers two ways to fill it.
 * updateItemData sets a local image resource, the label text and the text color together, while
 * updateImg replaces the image with one loaded by URL through Glide.
 */
package com.pelviro.bd.island.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelviro.coll.app.R;

public class AttrItem extends LinearLayout {

    private ImageView imgView;
    private TextView textView;
    private Context mContext;

    public AttrItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        mContext = context;
    }

    private void init(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(R.layout.island_attr_item, this);
        imgView = (ImageView) view.findViewById(R.id.attr_img);
        textView = (TextView) view.findViewById(R.id.attr_text);
    }

    public void updateItemData(int imgId, String text, int color) {
        imgView.setImageResource(imgId);
        textView.setText(text);
        textView.setTextColor(color);
    }

    /**
     * A null or empty URL is ignored, so the image already shown stays; an
     * IllegalArgumentException from Glide is only printed.
     */
    public void updateImg(String url) {
        try {
            if (url != null && url.length()>0) {
                Glide.with(mContext).load(url).into(imgView);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

}
