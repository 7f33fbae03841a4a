/*
 * List row for one CHotMsg notice: it shows the message with the other player's name highlighted,
 * the creation time, and an action button. The button's listener reads the item stored by
 * setMsgItemData and, depending on the message type, starts FightActivity or TakeOutActivity for
 * that player.
 */
package com.pelviro.bd.gourmet.item;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelviro.bd.gourmet.FightActivity;
import com.pelviro.bd.gourmet.TakeOutActivity;
import com.pelviro.bd.gourmet.manager.CUtils;
import com.pelviro.bd.gourmet.model.CHotMsg;
import com.pelviro.bd.gourmet.view.StrokeTextView;
import com.pelviro.coll.app.MainHostApplication;
import com.pelviro.coll.app.R;

public class MsgItem extends LinearLayout{

    private Context mContext;
    private TextView mTextContent;
    private TextView mTextTime;
    private StrokeTextView mTextBtn;
    private CHotMsg mCHotMsg;

    public MsgItem(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context, attrs);
        this.mContext = context;
    }

    private void init(Context context, AttributeSet attrs){

        View v = LayoutInflater.from(context).inflate(R.layout.gourmet_model_news_item, this);
        mTextContent = (TextView) v.findViewById(R.id.msg_content);
        mTextTime = (TextView) v.findViewById(R.id.msg_time);
        mTextBtn = (StrokeTextView) v.findViewById(R.id.msg_btn);
        // Click flow: gate through CUtils.click, require a stored message and a positive p2Id,
        // then branch on type; types other than 2, 3 and 4 do nothing.
        mTextBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CUtils.click(v)) {
                    return;
                }
                if (mCHotMsg == null) return;
                if (mCHotMsg.getP2Id() > 0)
                {
                    if (mCHotMsg.getType() == 3 || mCHotMsg.getType() == 2)
                    {
                        Intent intent = new Intent(mContext, FightActivity.class);
                        // The activity is started from the application context rather than an
                        // Activity, so FLAG_ACTIVITY_NEW_TASK is required.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Bundle bundle = new Bundle();
                        bundle.putLong("friendId", mCHotMsg.getP2Id());
                        // sceneType is always 2 from this button; the target activity gets the
                        // other player's id as friendId.
                        bundle.putInt("sceneType", 2);
                        intent.putExtras(bundle);
                        MainHostApplication.getContext().startActivity(intent);
                    }
                    else if (mCHotMsg.getType() == 4)
                    {
                        Intent intent = new Intent(MainHostApplication.getContext(), TakeOutActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Bundle bundle = new Bundle();
                        // TakeOutActivity receives the same id under the key playerId.
                        bundle.putLong("playerId", mCHotMsg.getP2Id());
                        intent.putExtras(bundle);
                        MainHostApplication.getContext().startActivity(intent);
                    }
                }
            }
        });
    }

    public void setMsgItemData(CHotMsg item) {
        mCHotMsg = item;

        String msgInfo = item.getMsgInfo();
        String p2Name = item.getP2Name();

        // When either string is null the content text is not touched.
        if (msgInfo != null && p2Name != null) {
            try {
                if (msgInfo.indexOf(p2Name) >= 0){
                    // Every occurrence of the name is wrapped in a green font tag and the result
                    // is parsed as HTML; e.g. name P1 in "P1 took your order" gets only the P1
                    // part coloured.
                    msgInfo = msgInfo.replace(p2Name, "<font color=\"#14a756\">" + p2Name + "</font>");
                    mTextContent.setText(Html.fromHtml(msgInfo));
                } else {
                    // Without the name present, the text is set plain, so any HTML-like characters
                    // in it are shown literally.
                    mTextContent.setText(msgInfo);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        if (item.getCreateTime() != null) {
            mTextTime.setText(item.getCreateTime());
        }

        // Only status 1 shows the button; INVISIBLE keeps its layout space.
        mTextBtn.setVisibility(item.getStatus() == 1 ? View.VISIBLE : View.INVISIBLE);
    }
}
