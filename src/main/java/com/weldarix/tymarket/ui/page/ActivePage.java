/*
 * Shows the promotion banners on a page that listens for response id 81. onUpdate reads a
 * SalesPromotionListModel and passes its first one or two entries to buildData, which sorts them
 * by type: type 1 goes to the first banner and type 2 to the flash-sale banner, and each stored
 * model is later used by the click handler. A banner click opens ProductInfoActivity with the
 * stored product id and a location tag, or shows a toast when the id is empty, and the shake image
 * always opens ShakeActivity.
 */
package com.weldarix.tymarket.ui.page;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.protocol.model.element.SalesPromotionModel;
import com.weldarix.tymarket.protocol.model.rsp.SalesPromotionListModel;
import com.weldarix.tymarket.ui.MarketUI;
import com.weldarix.tymarket.ui.ProductInfoActivity;
import com.weldarix.tymarket.ui.ShakeActivity;
import com.weldarix.tymarket.util.StringUtil;

/**
 * 活动页面
 * 
 */
public class ActivePage extends Page implements View.OnClickListener {

    /**
     * These hold the latest type-1 and type-2 models and stay null until data arrives, and while a
     * model is null a click on its banner does nothing.
     */
    private SalesPromotionModel mPromotionModel;
    private SalesPromotionModel mSecKillModel;
    private ImageView           mActive_1;
    /** 秒杀 */
    private ImageView           mActive_2;
    /** 摇一摇 */
    private ImageView           mActive_rock;
    private String              mProductId  = null;
    private MarketUI            mMarketUI;

    /**
     * @param context
     */
    public ActivePage(Context context) {
    	// onUpdate does not look at the id and treats every message it receives as a
    	// SalesPromotionListModel.
    	super(context, R.layout.page_active, new int[]{ 81 });//添加页面要响应的请求
    	// The hosting context has to be a MarketUI, since the banner bitmaps are fetched through
    	// it by image id.
    	mMarketUI = (MarketUI) mContext; 
    	init();//初始化页面上所有控件
    }


    private void init() {
    	mActive_1 = (ImageView)mView.findViewById(R.id.active_1);
    	mActive_1.setOnClickListener(this);
    	mActive_2 = (ImageView)mView.findViewById(R.id.active_2);
    	mActive_2.setOnClickListener(this);
    	mActive_rock = (ImageView)mView.findViewById(R.id.active_rock);
    	mActive_rock.setOnClickListener(this);
    }

    /**
     * onUpdate是更新页面内容<br>
     * id：应答ID msg：协议传递的内容 msg有可能是Model,也有可能是Model[],也有可能是提示内容
     */
    @Override
    public void onUpdate(int id, Object msg) {
        super.onUpdate(id, msg);
        SalesPromotionListModel mSalesPromotionListModel = (SalesPromotionListModel)msg;
        if (mSalesPromotionListModel != null) {
            SalesPromotionModel[] mSalesPromotionModels = mSalesPromotionListModel.getSalesPromotionModels();
            if (mSalesPromotionModels != null) {
                // Only entries 0 and 1 are read: a list with one entry builds just that entry, and
                // any entries after the second are ignored.
                SalesPromotionModel mSalesPromotionModel_1 = mSalesPromotionModels[0];
                buildData(mSalesPromotionModel_1);
                if (mSalesPromotionModels.length >= 2) {
                    SalesPromotionModel mSalesPromotionModel_2 = mSalesPromotionModels[1];
                    buildData(mSalesPromotionModel_2);
                }
            }
        }
    }


    /**
     * Types other than 1 or 2 are ignored, and if both entries have the same type the second one
     * replaces the first. An empty image id keeps the banner's current image but still stores the
     * model.
     */
    private void buildData(SalesPromotionModel mSalesPromotionModel) {
        if (mSalesPromotionModel.getType() == 1) { // 活动1
            mPromotionModel = mSalesPromotionModel;
            if (!StringUtil.isStringEmpty(mPromotionModel.getImgId())) {
                mActive_1.setImageBitmap(mMarketUI.getBitmap(mPromotionModel.getImgId()));
            }

        } else if (mSalesPromotionModel.getType() == 2) { // 秒杀
            mSecKillModel = mSalesPromotionModel;
            if (!StringUtil.isStringEmpty(mSecKillModel.getImgId())) {
                mActive_2.setImageBitmap(mMarketUI.getBitmap(mSecKillModel.getImgId()));
            }
        }
    }

    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.active_1:
			if (mPromotionModel != null) {
				// An empty product id produces a toast and an early return, so no product page
				// opens.
				if(StringUtil.isStringEmpty(mPromotionModel.getProductid())){
					Toast.makeText(mContext, "编辑偷懒，没有加推荐商品哦！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				Intent activeIntent = new Intent(mContext, ProductInfoActivity.class);	
				activeIntent.putExtra("id", mPromotionModel.getProductid());
				// Tag sent to ProductInfoActivity with the id, and the flash-sale banner below
				// sends "42" in its place.
				activeIntent.putExtra("location", "41");
				mContext.startActivity(activeIntent);
			}
			break;
			case R.id.active_rock:
				// The shake entry needs no loaded data and opens ShakeActivity on every click.
				Intent rocIntent = new Intent(mContext,ShakeActivity.class);
				mContext.startActivity(rocIntent);
				break;
			case R.id.active_2:
				if (mSecKillModel != null) {
					if(StringUtil.isStringEmpty(mSecKillModel.getProductid())){
						Toast.makeText(mContext, "编辑偷懒，没有加秒杀商品哦！",
								Toast.LENGTH_SHORT).show();
						return;
					}
					Intent activeIntent = new Intent(mContext, ProductInfoActivity.class);	
					activeIntent.putExtra("id", mSecKillModel.getProductid());
					activeIntent.putExtra("location", "42");
					mContext.startActivity(activeIntent);
				}
				break;
		}
	}

}
