/*
 * Lays out the category list two to a row: row n shows entries 2n and 2n+1 of the list that
 * ClassifyPage fills, and an odd count leaves the last row with only its left cell. Each cell
 * shows a category name and a bitmap fetched from MarketUI by image id. A cell with no image id
 * shows a placeholder spinning under Rotate3D_Y until a later bind with an image id cancels that
 * animation. Tapping an image opens ProductListActivity with the category's name, its id and type
 * 3.
 */
package com.weldarix.tymarket.ui.page;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.protocol.model.element.CategoryModel;
import com.weldarix.tymarket.ui.MarketUI;
import com.weldarix.tymarket.ui.ProductListActivity;
import com.weldarix.tymarket.ui.anim.Rotate3D_Y;
import com.weldarix.tymarket.util.StringUtil;

import java.util.List;

public class ClassifyPageAdapter extends BaseAdapter {
    private Context mContext;
    private MarketUI mMarketUI;
    /**
     * This list belongs to ClassifyPage; the adapter only reads it and relies on the page calling
     * notifyDataSetChanged after appending.
     */
    private List<CategoryModel> mList;
    private ClassifyPage mClassifyPage;

    /**
     * 添加数据
     * @param context
     * @param list
     */
    public ClassifyPageAdapter(Context context, ClassifyPage classifyPage,List<CategoryModel> list) {
        this.mContext = context;
        this.mList = list;
        this.mClassifyPage = classifyPage;
        // The context has to be a MarketUI, because every bitmap comes from it.
        mMarketUI = (MarketUI)mContext;
    }

    @Override
    public int getCount() {
        // Counts rows, not categories, and each row holds up to two categories.
        return this.getItemCount();
    }

    @Override
    public Object getItem(int position) {
        // Clicks are handled by listeners set on the images themselves, so the item and its id are
        // unused placeholders.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A new row is inflated once and its child views are cached in a Holder tag, and a
        // recycled row reuses them.
        if (convertView == null) {// 初始化
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.page_list_item_2, null);
            holder.iv_thumb_1 = (ImageView) convertView.findViewById(R.id.iv_thumb_1);
            holder.iv_thumb_2 = (ImageView) convertView.findViewById(R.id.iv_thumb_2);
            holder.tv_name_1 = (TextView) convertView.findViewById(R.id.tv_name_1);
            holder.tv_name_2 = (TextView) convertView.findViewById(R.id.tv_name_2);

            holder.img_layout_1 = (LinearLayout) convertView.findViewById(R.id.img_layout_1);// 用于设置点击图片出现亮背景
            holder.img_layout_2 = (LinearLayout) convertView.findViewById(R.id.img_layout_2);
            convertView.setTag(holder);
        } else
            holder = (Holder) convertView.getTag();
        
        // Row position maps to the left entry at twice its index; for example, row 2 shows entries
        // 4 and 5.
        final int first = position*2;
        final CategoryModel tag1 = mList.get(first);
        holder.tv_name_1.setText(tag1.getName());
        String imgid = tag1.getImgId();
        if(!StringUtil.isStringEmpty(imgid)){
            holder.iv_thumb_1.setImageBitmap(mMarketUI.getBitmap(imgid));
            // A recycled view may still carry the placeholder spin from an earlier bind, so it is
            // cancelled once a real image is set.
            Animation animation = holder.iv_thumb_1.getAnimation();
            if(animation != null){
                animation.cancel();
            }
        }else{
            holder.iv_thumb_1.setImageBitmap(mMarketUI.getBitmap(R.drawable.back_ground04, mContext));
            Rotate3D_Y ani = new Rotate3D_Y(0, 360, 0);
            ani.setDuration(1000);
            ani.setStartOffset(1000);
            // A repeat count of -1 equals Animation.INFINITE, so the placeholder keeps turning
            // once a second after a one-second delay until it is cancelled.
            ani.setRepeatCount(-1);
            holder.iv_thumb_1.setAnimation(ani);
            ani.start();
        }
        
        // The listener is set again on every bind, so a recycled cell opens the category it shows
        // now and not the one it showed before.
        holder.iv_thumb_1.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(mContext, ProductListActivity.class);
                mIntent.putExtra("name", tag1.getName());
                mIntent.putExtra("id", tag1.getId());
                mIntent.putExtra("type", 3);
                mContext.startActivity(mIntent);
            }
        });
        final int second = first + 1;
        // A row whose left entry is the last one in an odd-sized list has no right entry, so the
        // else branch hides the right cell.
        if (second < mList.size()) {
            // All three right-hand views are made visible again here, because this row view may
            // have been recycled from a row that hid them.
            holder.img_layout_2.setVisibility(View.VISIBLE);
            holder.tv_name_2.setVisibility(View.VISIBLE);
            holder.iv_thumb_2.setVisibility(View.VISIBLE);
            final CategoryModel tag2 = mList.get(second);
            holder.tv_name_2.setText(tag2.getName());
            String imgid2 = tag2.getImgId();
            if(!StringUtil.isStringEmpty(imgid2)){
                holder.iv_thumb_2.setImageBitmap(mMarketUI.getBitmap(imgid2));
                Animation animation = holder.iv_thumb_2.getAnimation();
                if(animation != null){
                    animation.cancel();
                }
            }else{
                holder.iv_thumb_2.setImageBitmap(mMarketUI.getBitmap(R.drawable.back_ground04, mContext));
                Rotate3D_Y ani = new Rotate3D_Y(0, 360, 0);
                ani.setDuration(1000);
                ani.setStartOffset(1000);
                ani.setRepeatCount(-1);//无限计数
                holder.iv_thumb_2.setAnimation(ani);
                ani.start();
            }
            
            holder.iv_thumb_2.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(mContext, ProductListActivity.class);
                    mIntent.putExtra("name", tag2.getName());
                    mIntent.putExtra("id", tag2.getId());
                    mIntent.putExtra("type", 3);
                    mContext.startActivity(mIntent);                   
                }
            });
        } else {
            holder.img_layout_2.setVisibility(View.GONE);
            holder.tv_name_2.setVisibility(View.GONE);
            holder.iv_thumb_2.setVisibility(View.GONE);
            
            
        }

        return convertView;
    }
    /**
     * 判读listview 显示多少项数据
     *      如果总是能被2整除，那么就是总数目的一半，
     * 不能被整除，下一行应该有一个，显示在左边
     * <br>
     * @return  
     */
    private int getItemCount() {
        int count = mList.size();
        // Halves the count and rounds up: 5 entries give 2 + 1 = 3 rows, 4 give 2, and 0 give 0.
        count = (count>>1)+count%2;
        Log.d("gyp2", "count : " +count + "  size:" + mList.size());
        return count;
    }

    /**
     * Caches the views of one row, with the left-cell views in the first fields and the right-cell
     * views in the second.
     */
    static class Holder {
        /**
         * 左边图片
         */
        ImageView iv_thumb_1;
        /**
         * 右边图片
         */
        ImageView iv_thumb_2;
        /**
         * 左边名称
         */
        TextView  tv_name_1;
        /**
         * 右边名称
         */
        TextView  tv_name_2;
        /**
         * 用于设置点击图片出现亮背景
         */
        LinearLayout img_layout_1,img_layout_2;

    }
}
