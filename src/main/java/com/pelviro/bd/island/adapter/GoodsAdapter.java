/*
 * Binds the goods list rows for three scene types chosen by each item's scene type. Scenes 1 and 3
 * show a count, a price and an operation button that sends a goods operation request. Scene 1 also
 * shows explanatory text, while scene 3 replaces that text with one chip per positive attribute.
 * Scene 2 shows only the name, image and a placeholder label when there is no image. Child views
 * are found once per inflated row and kept in a ViewHolder on the row's tag. Later binds reuse
 * that holder and rewrite the fields for the current item.
 */
package com.pelviro.bd.island.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelviro.bd.island.item.AttrItem;
import com.pelviro.bd.island.manager.CUtils;
import com.pelviro.bd.island.model.CAttr;
import com.pelviro.bd.island.model.CGoods;
import com.pelviro.bd.island.network.HttpRequest;
import com.pelviro.bd.island.view.StrokeTextView;
import com.pelviro.coll.app.R;

import java.util.List;

public class GoodsAdapter extends ArrayAdapter<CGoods> {

    /**
     * The one layout inflated for every new row, so it must contain the ids looked up for each
     * scene type this adapter is given.
     */
    private final int        resourceId;
    private final Context    mContext;

    /**
     * Caches a row's child views on its tag so a recycled row skips findViewById; fields for views
     * the row's scene does not use stay null.
     */
    class ViewHolder {
        ImageView       img;
        TextView        name;
        ImageView       news;
        LinearLayout    detailBox;
        TextView        detail;
        LinearLayout    priceBox;
        TextView        price;
        StrokeTextView  num;
        TextView        operation;
        TextView        normal;
    }

    public GoodsAdapter(Context context, int textViewResourceId, List<CGoods> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
        mContext = context;
    }

    @Override
    @SuppressLint("DefaultLocale")
    public View getView(int position, View convertView, ViewGroup parent) {
        CGoods goods = getItem(position);
        View view = null;
        ViewHolder viewHolder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.img        = view.findViewById(R.id.goods_img);
            viewHolder.name       = view.findViewById(R.id.goods_name);
            viewHolder.news       = view.findViewById(R.id.goods_news);
            // Which fields get bound depends on the item that first inflates the row: scenes 1 and
            // 3 bind detail, price, count and operation views, and scene 2 binds only the normal
            // label. A recycled row keeps that holder for any later item.
            if (goods != null && (goods.getSceneType() == 1 || goods.getSceneType() == 3)) {
                viewHolder.detail     = view.findViewById(R.id.goods_detail);
                viewHolder.detailBox  = view.findViewById(R.id.goods_detail_box);
                viewHolder.operation  = view.findViewById(R.id.goods_operation);

                viewHolder.priceBox = view.findViewById(R.id.goods_price_box);
                viewHolder.price      = view.findViewById(R.id.goods_price);

                viewHolder.num        = view.findViewById(R.id.goods_num);
            }
            if (goods != null && goods.getSceneType() == 2) {
                viewHolder.normal     = view.findViewById(R.id.goods_normal);
            }
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        if (goods != null && viewHolder != null) {

            // The listener is replaced on every bind and captures this item's id and status at
            // that moment, so a status change takes effect only after the row is bound again.
            if (viewHolder.operation != null) {
                final long        playerPackageId  = goods.getId();
                final int         handlerStatus    = goods.getHandlerStatus();
                viewHolder.operation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click is dropped whenever CUtils.click returns false for this view.
                        if (!CUtils.click(v)) return;
                        // Statuses 0 and 4 make the button do nothing; any other status sends the
                        // operation request with a null callback.
                        if (handlerStatus == 0 || handlerStatus == 4) {
                            return;
                        }
                        HttpRequest.getInstance().goodsOperation(playerPackageId, null);
                    }
                });
            }
            viewHolder.name.setVisibility(View.VISIBLE);
            viewHolder.name.setText(goods.getMaterialsName());

            if (goods.getImg() != null) {
                // If the load throws IllegalArgumentException, the trace is printed and the image
                // view keeps whatever it showed before.
                try {
                    Glide.with(mContext).load(goods.getImg()).into(viewHolder.img);
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                }
            } else {
                // Clearing the drawable stops a recycled row from showing the previous item's
                // picture.
                viewHolder.img.setImageDrawable(null);
            }

            // INVISIBLE keeps the badge's space in the layout whenever remind is anything but 1.
            viewHolder.news.setVisibility(goods.getRemind() == 1 ? View.VISIBLE : View.INVISIBLE);

            if (goods.getSceneType() == 1) {
                // A count appears only above one: num 5 shows "5", while num 1 or 0 shows an empty
                // string.
                if (goods.getNum() > 1) {
                    viewHolder.num.setText(String.valueOf(goods.getNum()));
                } else {
                    viewHolder.num.setText("");
                }
                viewHolder.detail.setText(goods.getExplainText());
                // The price box is GONE for a sale price of zero or less, though the price text is
                // still written.
                viewHolder.priceBox.setVisibility(goods.getSalePrice() > 0 ? View.VISIBLE : View.GONE);
                viewHolder.price.setText(String.valueOf(goods.getSalePrice()));
                // A null handler text hides the button but keeps its space; the listener set above
                // stays attached.
                if (goods.getHandlerText() != null) {
                    viewHolder.operation.setVisibility(View.VISIBLE);
                    viewHolder.operation.setText(goods.getHandlerText());
                    viewHolder.operation.setTextColor(Color.WHITE);
                } else {
                    viewHolder.operation.setVisibility(View.INVISIBLE);
                }

                // In scene 1 status 1 gets the island_shape_stroke_45a081 background and status 3
                // the 3588ae one. Any other status leaves the background the view already had.
                if(goods.getHandlerStatus() == 1)  {
                    viewHolder.operation.setBackgroundResource(R.drawable.island_shape_stroke_45a081);
                } else if (goods.getHandlerStatus() == 3) {
                    viewHolder.operation.setBackgroundResource(R.drawable.island_shape_stroke_3588ae);
                }
            } else if(goods.getSceneType() == 3) {
                // Scene 3 hides the text detail and shows attribute chips in the detail box
                // instead.
                viewHolder.detail.setVisibility(View.GONE);
                CAttr attr = goods.getAttr();
                if (attr != null && viewHolder.detailBox != null) {
                    // The box is emptied before rebuilding so chips from an earlier bind are not
                    // kept; with a null attr the box is left as it was.
                    viewHolder.detailBox.removeAllViews();
                    // One AttrItem is added per positive stat, in the order attack, blood, strong,
                    // stamina, each tagged with its stat name. For attack 12, blood 0, strong 3
                    // and stamina 0, two chips are added: "+12" then "+3".
                    if (attr.getAttack() > 0) {
                        AttrItem attackItem = new AttrItem(mContext, null);
                        attackItem.updateItemData(R.drawable.island_attack, String.format("+%d", attr.getAttack()), Color.parseColor("#2baa7f"));
                        attackItem.setTag("attack");
                        viewHolder.detailBox.addView(attackItem);
                    }
                    if (attr.getBlood() > 0) {
                        AttrItem bloodItem = new AttrItem(mContext, null);
                        bloodItem.updateItemData(R.drawable.island_blood, String.format("+%d", attr.getBlood()), Color.parseColor("#ca5d6c"));
                        bloodItem.setTag("blood");
                        viewHolder.detailBox.addView(bloodItem);
                    }
                    if (attr.getStrong() > 0) {
                        AttrItem strongItem = new AttrItem(mContext, null);
                        strongItem.updateItemData(R.drawable.island_strong, String.format("+%d", attr.getStrong()), Color.parseColor("#2baa7f"));
                        strongItem.setTag("strong");
                        viewHolder.detailBox.addView(strongItem);
                    }
                    if (attr.getStamina() > 0) {
                        AttrItem staminaItem = new AttrItem(mContext, null);
                        staminaItem.updateItemData(R.drawable.island_power, String.format("+%d", attr.getStamina()), Color.parseColor("#ca5d6c"));
                        staminaItem.setTag("stamina");
                        viewHolder.detailBox.addView(staminaItem);
                    }
                }

                // Same count rule as scene 1, so num 1 or less shows nothing.
                if (goods.getNum() > 1) {
                    viewHolder.num.setText(String.valueOf(goods.getNum()));
                } else {
                    viewHolder.num.setText("");
                }
                viewHolder.priceBox.setVisibility(goods.getSalePrice() > 0 ? View.VISIBLE : View.GONE);
                viewHolder.price.setText(String.valueOf(goods.getSalePrice()));
                // Unlike scene 1, the text colour is not set here, so it keeps the layout's or a
                // recycled row's colour.
                if (goods.getHandlerText() != null) {
                    viewHolder.operation.setVisibility(View.VISIBLE);
                    viewHolder.operation.setText(goods.getHandlerText());
                } else {
                    viewHolder.operation.setVisibility(View.INVISIBLE);
                }

                // Scene 3 maps status 2, not 1, to the 45a081 stroke and adds 898fa6 for status 4,
                // the status whose clicks are ignored. Other statuses keep the existing
                // background.
                if(goods.getHandlerStatus() == 2) {
                    viewHolder.operation.setBackgroundResource(R.drawable.island_shape_stroke_45a081);
                } else if (goods.getHandlerStatus() == 3) {
                    viewHolder.operation.setBackgroundResource(R.drawable.island_shape_stroke_3588ae);
                } else if (goods.getHandlerStatus() == 4) {
                    viewHolder.operation.setBackgroundResource(R.drawable.island_shape_stroke_898fa6);
                }
            } else if(goods.getSceneType() == 2) {
                // The label starts hidden and is shown only when the image is null or empty.
                viewHolder.normal.setVisibility(View.INVISIBLE);
                if (goods.getImg() == null || goods.getImg().length() == 0) {
                    viewHolder.normal.setVisibility(View.VISIBLE);
                    String normalText = "";
                    // Material types 2 through 5 get the first label and 6 through 9 the second;
                    // any other type shows an empty label.
                    if (goods.getMaterialsType() >= 2 && goods.getMaterialsType() <= 5) {
                        normalText = "未穿戴";
                    } else if (goods.getMaterialsType() >= 6 && goods.getMaterialsType() <= 9) {
                        normalText = "未上阵";
                    }
                    viewHolder.normal.setText(normalText);
                }
            }
        }
        return view;
    }
}
