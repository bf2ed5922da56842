/*
 * Binds NewRecommendModel entries to list rows that show an image, title and price, reusing row
 * views through a Holder stored in each view's tag. Images come from the MarketUI context, with a
 * rotating placeholder while one is not yet available. Tapping the image opens ProductInfoActivity
 * for that product.
 */
package com.weldarix.tymarket.ui.page;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.protocol.model.element.NewRecommendModel;
import com.weldarix.tymarket.ui.MarketUI;
import com.weldarix.tymarket.ui.ProductInfoActivity;
import com.weldarix.tymarket.ui.anim.Rotate3D_Y;

import java.util.List;

public class RecommentAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The same list instance that RecommendPage appends to, so new items show up after
	 * notifyDataSetChanged.
	 */
	private List<NewRecommendModel> mList;

	public RecommentAdapter(Context context, List<NewRecommendModel> list) {
		mContext = context;
		mList = list;
	}

	class Holder {
		public TextView tv_cost;
		public TextView tv_title;
		public ImageView iv;
	}

	@Override
	public int getCount() {

		return mList.size();
	}

	@Override
	public Object getItem(int position) {

		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The context must be a MarketUI, or this cast throws ClassCastException on the first
		// bind.
		final MarketUI marketUI = (MarketUI)mContext;
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.page_list_item_1, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.image);
			holder.tv_title = (TextView) convertView.findViewById(R.id.title);
			holder.tv_cost = (TextView) convertView.findViewById(R.id.cost);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final NewRecommendModel model = mList.get(position);
		
		String imageid = model.getImgId();

		Bitmap b = marketUI.getBitmap(imageid);
		if(b == null){
			// Placeholder image spinning until the bitmap has been loaded
			holder.iv.setBackgroundResource(R.drawable.back_ground03);
			
			// Runs a 1000 ms cycle after a 1000 ms delay and repeats until a later bind with a
			// ready bitmap clears it.
			Animation animation = new Rotate3D_Y(0f, 360f, 0.0f);
			animation.setDuration(1000);
			animation.setStartOffset(1000);
			animation.setRepeatCount(Animation.INFINITE);

			holder.iv.setAnimation(animation);
			animation.start();
		}else{
			// A recycled bitmap is not drawn.
			if(!b.isRecycled()){
				holder.iv.setBackgroundDrawable(new BitmapDrawable(b));
				holder.iv.setAnimation(null);
			}
			
		}
		
		// A new listener on each bind captures this row's model and position; for example,
		// position 7 sends location "2-7". Only the image is clickable.
		holder.iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(mContext, ProductInfoActivity.class);
				i.putExtra("id", model.getProductid());
				i.putExtra("location", "2"+"-"+position);
				mContext.startActivity(i);
			}
		});
		holder.tv_title.setText(model.getTitle());

		holder.tv_cost.setText("\uffe5" + model.getPrice());


		return convertView;
	}

}
