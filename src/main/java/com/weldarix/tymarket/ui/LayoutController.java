/*
 * Builds paged Android views for a market screen, where each page is a horizontal row of
 * equal-weight slots filled either with single products (type 21) or with combo packages (type
 * 25). getLayoutView splits the model list into pages, inflates one item view per model and
 * records each item view under its model id. The last type and list passed to it are kept, so
 * update and updateView can later refill those same views in place from fresh model data. Tapping
 * a product item opens a detail screen through a custom touch listener, while a combo's buy button
 * posts a message to the supplied Handler.
 */
package com.weldarix.tymarket.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.protocol.model.element.BaseElementModel;
import com.weldarix.tymarket.protocol.model.element.PackageInfo;
import com.weldarix.tymarket.protocol.model.element.PackageProductInfo;
import com.weldarix.tymarket.protocol.model.element.ProductModel;
import com.weldarix.tymarket.util.StringUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

public class LayoutController {
	/**
	 * Used for inflating layouts, loading bitmaps, reading string resources and starting
	 * activities; clickProduct also casts it to ProductDescriptionActivity.
	 */
	private BitmapCatchProActivity mContext;
	/**
	 * Receives the add-to-cart message posted when a combo's buy button is pressed.
	 */
	private Handler mHandler;
	
	/**
	 * Set by the most recent getLayoutView call and reused by update; null until that first call.
	 */
	private List<BaseElementModel> mBaseElementModels;
	private int mType;
	
	/**
	 * Maps a model id to its inflated item view; a later model with the same id replaces the
	 * earlier entry, so updateView only reaches the last view registered for that id.
	 */
	private HashMap<String, View> mHashMap = new HashMap<String, View>();
	
	public LayoutController(BitmapCatchProActivity context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}
	
	/**
	 * Returns one View per page, or null when pageContains is 0. For an unknown type it logs a
	 * stack trace and returns an array of the right length holding only nulls. The type and list
	 * are stored before any check, so update works on them even if no views were built.
	 */
	public View[] getLayoutView(int type, List<BaseElementModel> BaseElementModels, int pageContains) {
		mType = type;
		mBaseElementModels = BaseElementModels;
		View v[] = null;
		if(pageContains == 0) return v;
		
		int size = BaseElementModels.size();
		Log.d("gyp", "BaseElementModels.size()" + size);
		// round up to a whole number of pages
		int last = size % pageContains;
		// Example: 7 models with pageContains 3 gives last = 1 and tempSize = 9, which is 3 pages;
		// the final page holds one item and two empty placeholder views.
		int tempSize = size;
		if (last != 0) {
			tempSize = tempSize + (pageContains - last);
		}
		
		v = new View[tempSize / pageContains];
		Log.d("gyp", "getLayoutView");
		int k = 0;
		switch (type) {
		case 21:
			// 分页规则
			for (int i = 0; i < v.length; i++) {
				LinearLayout linearLayout =  (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.products_description_layout, null);
				for (int j = 0; j < pageContains; j++) {
					// Every slot gets weight 1 in a MATCH_PARENT layout, so all slots on a page
					// share its width equally, placeholders included.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
	                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	                 params.weight = 1;
	                 
	                 // Placeholders are plain Views and are not registered in mHashMap, so updates
	                 // never touch them.
	                 if (k > size - 1) {
	                	 linearLayout.addView(new View(mContext), params);
	                 } else if (k < BaseElementModels.size()) {
	                	 ProductModel model = (ProductModel) BaseElementModels.get(k);
	                	 View tempView = LayoutInflater.from(mContext).inflate(R.layout.products_description_item, null);
	                	 setItemView_products(type, model, tempView);
	                	 linearLayout.addView(tempView, params);
	                	 // Only the first item on each page keeps its separator view; the items
	                	 // after it hide theirs.
	                	 if (j != 0)
	                	 {
	                	 tempView.findViewById(R.id.line).setVisibility(View.GONE);
	                	 }
	                	 mHashMap.put(model.getId(), tempView);
	                 }
	                 k++;
				}
				v[i] = linearLayout;
			}
			break;
		case 25:
			// 分页规则
			Log.d("gyp", v.length + "    ---");
			for (int i = 0; i < v.length; i++) {
				Log.d("gyp", i + "");
				LinearLayout linearLayout =  (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.products_description_layout, null);
				for (int j = 0; j < pageContains; j++) {
					Log.d("gyp", j + "");
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
	                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	                 params.weight = 1;
	                 
	                 if (k > size - 1) {
	                	 linearLayout.addView(new View(mContext), params);
	                 }
	                 else {
	                	 // The list must hold PackageInfo objects for type 25; any other element
	                	 // type throws ClassCastException here.
	                	 PackageInfo model = (PackageInfo) BaseElementModels.get(k);
	                 
	                	 View tempView = LayoutInflater.from(mContext).inflate(R.layout.combo, null);
	                	 setItemView_combo(type, model, tempView);
	                	 linearLayout.addView(tempView, params);
	                	 mHashMap.put(model.getId(), tempView);

	                 }
	                 k++;
				}
				Log.d("gyp", "    sss  s s s s " + linearLayout.getChildCount());
				v[i] = linearLayout;
			}
			break;
		default:
			Exception e = new Exception("Unknow type : " + type);
			e.printStackTrace();
			break;
		}
		return v;
	}
	
	/**
	 * Refills an existing item view from a new model with the same id. If no view is registered
	 * for that id, the setter receives null and does nothing.
	 */
	public void updateView(int type, BaseElementModel model) {
		switch (type) {
		case 21:
			View tempView = mHashMap.get(((ProductModel) model).getId());
			setItemView_products(type, (ProductModel) model, tempView);
			break;
		case 25:
			tempView = mHashMap.get(((PackageInfo) model).getId());
			setItemView_combo(type, (PackageInfo) model, tempView);
			break;
		default:
			break;
		}
	}

	private void setItemView_products(int type, ProductModel model,
			View tempView) {
		// A null view is skipped entirely, which is what makes updates for unknown ids harmless.
		if (tempView != null) {
			ImageView img_thumb = (ImageView) tempView.findViewById(R.id.img_thumb);
			String imgId = model.getImgId();
			// An empty image id falls back to a bundled drawable; otherwise the bitmap is looked
			// up through the activity by that id.
			if (StringUtil.isStringEmpty(imgId)) {
				img_thumb.setBackgroundDrawable(new BitmapDrawable(mContext.getBitmap(R.drawable.back_ground04, mContext)));
			} else {
				img_thumb.setBackgroundDrawable(new BitmapDrawable(mContext.getBitmap(imgId)));
			}
			
			TextView tv_money_big = (TextView) tempView.findViewById(R.id.tv_money_big);
			TextView tv_money_small = (TextView) tempView.findViewById(R.id.tv_money_small);
			
			// The price text is split at its first '.', so a price printed as 12.5 shows "12" in
			// the large view and ".5" in the small one.
			String money = "" + model.getPrice();
			tv_money_big.setText(money.substring(0, money.indexOf(".")));
			tv_money_small.setText(money.substring(money.indexOf(".")));

			TextView tv_products_description = (TextView) tempView.findViewById(R.id.tv_products_description);
			tv_products_description.setText(model.getName());
			
			TextView tv_products_story = (TextView) tempView.findViewById(R.id.tv_products_story);
			
			TextView tv_comment = (TextView) tempView.findViewById(R.id.tv_comment);
			//评论
			tv_comment.setText(model.getChat() + "");
			
			TextView tv_redpacket = (TextView) tempView.findViewById(R.id.tv_red_packet);	
			
			// The red-packet text is formatted and set but the view is hidden right after, so it
			// never shows here.
			String red_packetStr = String.format(mContext.getResources().getString(R.string.useful_red), model.getRed());
			tv_redpacket.setText(red_packetStr);
			tv_redpacket.setVisibility(View.GONE);
			// A new listener is attached on every fill, replacing the previous one, so it always
			// carries the latest model.
			tempView.setOnTouchListener(new ItemClickLister(type, model));
		}
	}

	 /**
	  * Tells a tap apart from a scroll: a press counts as a click only if it is released within
	  * 500 ms and never moved more than 50 pixels along either axis from the down point.
	  */
	 class ItemClickLister  implements View.OnTouchListener {
		boolean isMove = false;
		long downTime = 0;
		long interval = 0;
		 int type;
		 BaseElementModel model;
		 float x, y;
		 public ItemClickLister(int type, BaseElementModel model) {
			super();
			this.type = type;
			this.model = model;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Log.d("gyp", "action : " + event.getAction());
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downTime = System.currentTimeMillis();
				// Each new press resets the movement flag and the start point, so movement from an
				// earlier gesture does not carry over.
				isMove = false;
				x = event.getX();
				y = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				
				interval = System.currentTimeMillis() - downTime;
				// a short touch without movement counts as a click
				if (interval < 500 && !isMove) {
					Log.d("gyp", "click");
					clickProduct(type, model);
				}
				
				break;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(x - event.getX()) > 50 || Math.abs(y - event.getY()) > 50 ) {
					isMove = true;
				}
				break;
			default:
				break;
			}
			
			// Returning true consumes every event; Android only sends the following MOVE and UP
			// events to a view whose DOWN event was consumed.
			return true;
		}
		 
	 }
	
	 private void setItemView_combo(int type, PackageInfo model, View tempView) {
		 Log.d("gyp", tempView + "");
		if (tempView != null) {
			ImageView img_combo_thumb = (ImageView) tempView.findViewById(R.id.img_combo_thumb);
			String imgId = model.getImgId();
			// Unlike the product case, a non-empty id whose bitmap lookup returns null also falls
			// back to the bundled drawable.
			if (StringUtil.isStringEmpty(imgId) || mContext.getBitmap(imgId) == null) {
				img_combo_thumb.setBackgroundDrawable(new BitmapDrawable(mContext.getBitmap(R.drawable.back_ground07, mContext)));
			} else {
				img_combo_thumb.setBackgroundDrawable(new BitmapDrawable(mContext.getBitmap(imgId)));
			}
			
			TextView tv_combo_title = (TextView)tempView.findViewById(R.id.tv_combo_title) ;
			tv_combo_title.setText(model.getName());
			
			TextView tv_combo_intro = (TextView)tempView.findViewById(R.id.tv_combo_intro);
			tv_combo_intro.setText(model.getInfo());

			PackageProductInfo[] modelArrays = model.getPackageProductInfos();
			// Up to four component rows are filled, one after another: row n is shown only if
			// every row before it was shown and entry n is non-null with a non-empty name. Rows
			// are only ever made visible here and are never hidden again.
			if (modelArrays != null && modelArrays.length > 0 && modelArrays[0] != null && modelArrays[0].getName() != null && !modelArrays[0].getName().equals("")) {
				TextView combo_1 = (TextView) tempView.findViewById(R.id.combo_1);
				combo_1.setText(modelArrays[0].getName());
				combo_1.setVisibility(View.VISIBLE);
				
				TextView cost_1 = (TextView) tempView.findViewById(R.id.cost_1);
				
				cost_1.setText(rmb(modelArrays[0].getPrice()));
				cost_1.setVisibility(View.VISIBLE);
				
				if (modelArrays.length > 1 && modelArrays[1] != null && modelArrays[1].getName() != null && !modelArrays[1].getName().equals("")) {
					Log.d("gyp", " combo attr 1 : " + modelArrays[1].getName());
					TextView combo_2 = (TextView) tempView.findViewById(R.id.combo_2);
					combo_2.setText(modelArrays[1].getName());
					combo_2.setVisibility(View.VISIBLE);
					
					TextView cost_2 = (TextView) tempView.findViewById(R.id.cost_2);
					cost_2.setText(rmb(modelArrays[1].getPrice()));
					cost_2.setVisibility(View.VISIBLE);
					if (modelArrays.length > 2 && modelArrays[2] != null && modelArrays[2].getName() != null && !modelArrays[2].getName().equals("")) {
						Log.d("gyp", " combo attr 2 : " + modelArrays[2].getName());
						TextView combo_3 = (TextView) tempView.findViewById(R.id.combo_3);
						combo_3.setText(modelArrays[2].getName());
						combo_3.setVisibility(View.VISIBLE);
						
						TextView cost_3 = (TextView) tempView.findViewById(R.id.cost_3);
						cost_3.setText(rmb(modelArrays[2].getPrice()));
						cost_3.setVisibility(View.VISIBLE);
						if (modelArrays.length > 3 && modelArrays[3] != null && modelArrays[3].getName() != null && !modelArrays[3].getName().equals("")) {
							Log.d("gyp", " combo attr 3 : " + modelArrays[3].getName());
							TextView combo_4 = (TextView) tempView.findViewById(R.id.combo_4);
							combo_4.setText(modelArrays[3].getName());
							combo_4.setVisibility(View.VISIBLE);
							TextView cost_4 = (TextView) tempView.findViewById(R.id.cost_4);
							cost_4.setText(rmb(modelArrays[3].getPrice()));
							cost_4.setVisibility(View.VISIBLE);
						}
						
					}
					
				}
			}
			
			
			
			TextView combo_cost_money_big = (TextView)tempView.findViewById(R.id.combo_cost_money_big);
			
			// The total is rounded up to two decimals before splitting, so 19.901 becomes "19.91"
			// and shows as "19" and ".91".
			BigDecimal modelPrice = new BigDecimal(model.getTotalPrice());
			String modelPrice_string = "" + modelPrice.setScale(2, BigDecimal.ROUND_CEILING);
			
			combo_cost_money_big.setText(modelPrice_string.substring(0, modelPrice_string.indexOf(".")));
			
			TextView combo_cost_money_small = (TextView)tempView.findViewById(R.id.combo_cost_money_small);
			combo_cost_money_small.setText(modelPrice_string.substring(modelPrice_string.indexOf(".")));
			
			TextView red_packet_money_big = (TextView)tempView.findViewById(R.id.red_packet_money_big);
			// The red-packet amount is split at '.' in the same way as the price, but all four
			// red-packet views are then hidden below.
			String modelRed = "" + model.getRed();
			red_packet_money_big.setText(modelRed.substring(0, modelRed.indexOf(".")));		
			
			TextView red_packet_money_small = (TextView)tempView.findViewById(R.id.red_packet_money_small);
			red_packet_money_small.setText(modelRed.substring(modelRed.indexOf(".")));
			
			Button btn_buy_combo = (Button)tempView.findViewById(R.id.btn_buy_combo);
			Log.d("gyp", "combo Stock:" + model.getStock());
			TextView red_packet_money_icon = (TextView)tempView.findViewById(R.id.red_packet_money_icon);
			TextView red_packet = (TextView)tempView.findViewById(R.id.red_packet);
			View ll_red = tempView.findViewById(R.id.combo_red);
			Log.d("xxxxxxxxx", "cxxxxxxxxxxx : " + ll_red);
			
			red_packet.setVisibility(View.GONE);
			red_packet_money_big.setVisibility(View.GONE);
			red_packet_money_icon.setVisibility(View.GONE);
			red_packet_money_small.setVisibility(View.GONE);
			
			// The button is disabled at zero stock and enabled again once stock is positive.
			if (model.getStock() == 0) {
				btn_buy_combo.setEnabled(false);
			} else {
				btn_buy_combo.setEnabled(true);
				btn_buy_combo.setOnClickListener(new ProductsOnClickListener(type, model));
			}
		}
	}
	
	 
	    /**
	     * Formats the price with the rmb_format string resource, so the number of decimals and the
	     * currency sign come from that resource.
	     */
	    private String rmb(double price) {
	        String string = mContext.getResources().getString(R.string.rmb_format);
	        return String.format(string, price);
	    }
	 
	 /**
	  * Carries its own type and model so that each button posts the model it was built for, not
	  * whatever the controller last rendered.
	  */
	 class ProductsOnClickListener implements View.OnClickListener {
		 	BaseElementModel model;
		 	int type;
		 	
		 	
			public ProductsOnClickListener(int type, BaseElementModel model) {
				this.model = model;
				this.type = type;
			}

			@Override
			public void onClick(View v) {
				switch (type) {
				case 21:
					// product items handle clicks through ItemClickLister
					break;
				case 25:
					// 设置handler
		            Message msg = new Message();
		            // The handler receives the PackageInfo itself as msg.obj, tagged with
		            // ProductDescriptionActivity.ADD_CART_COMBO.
		            msg.obj = model;
		            msg.what = ProductDescriptionActivity.ADD_CART_COMBO;
		            mHandler.sendMessage(msg);
					break;
				default:
					Exception e = new Exception("Unknow type : " + type);
					e.printStackTrace();
					break;
				}
			}
		 
	 }
	 
	 /**
	  * Opens the product detail screen, passing the product id and the hosting activity's location
	  * as extras. The model must be a ProductModel, and mContext must be a
	  * ProductDescriptionActivity, or a ClassCastException is thrown.
	  */
	 private void clickProduct(int type, BaseElementModel model) {
		 Intent intent = new Intent(mContext, ProductInfoActivity.class);
		 intent.putExtra("id", ((ProductModel)model).getId());
		 intent.putExtra("location", ((ProductDescriptionActivity)mContext).mLocation);
		 mContext.startActivity(intent);
	 }
	 
	 /**
	  * Refreshes every view built by the last getLayoutView call, using the stored type and list;
	  * before any such call it does nothing.
	  */
	 public void update() {
		if (mBaseElementModels != null) {
			for (BaseElementModel baseElementModel : mBaseElementModels) {
				updateView(mType, baseElementModel);
			}
		}
		 
	 }
	 
	 /**
	  * After clearing, update and updateView find no views and change nothing until getLayoutView
	  * registers new ones.
	  */
	 public void clear() {
		 mHashMap.clear();
	 }
	 
}
