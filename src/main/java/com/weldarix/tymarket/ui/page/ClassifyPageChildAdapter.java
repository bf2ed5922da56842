/*
 * Shows a list of ProductModel entries as product rows, each with a thumbnail, name and price, and
 * opens ProductInfoActivity for a row when the row or its fast-buy label is tapped. getView reuses
 * row views through a Holder kept in each view's tag, so every call rebinds all fields. Thumbnails
 * come from the hosting MarketUI's bitmap lookup, and while one is missing the row shows a
 * rotating placeholder instead.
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
import com.weldarix.tymarket.protocol.model.element.ProductModel;
import com.weldarix.tymarket.ui.MarketUI;
import com.weldarix.tymarket.ui.ProductInfoActivity;
import com.weldarix.tymarket.ui.anim.Rotate3D_Y;

import java.util.List;

public class ClassifyPageChildAdapter extends BaseAdapter {

	/**
	 * Held by reference, so items the owner adds show up after notifyDataSetChanged.
	 */
	private List<ProductModel> mList;
	private Context mContext;
	private MarketUI mMarketUI;

	public ClassifyPageChildAdapter(Context context, List<ProductModel> list) {

		mContext = context;

		mList = list;

		// The context must be a MarketUI, otherwise this cast throws ClassCastException when the
		// adapter is built.
		mMarketUI = (MarketUI) mContext;
	}

	class Holder {
		public TextView tv_class;
		public TextView tv_title;
		public TextView tv_cost;
		public TextView tv_fast_buy;
		public ImageView iv_thumb;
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

		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.page_list_item_1_product, null);

			holder.iv_thumb = (ImageView) convertView
					.findViewById(R.id.iv_thumb);
			holder.tv_class = (TextView) convertView.findViewById(R.id.tv_class);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_fast_buy = (TextView) convertView.findViewById(R.id.tv_fast_buy);
			holder.tv_cost = (TextView) convertView.findViewById(R.id.tv_cost);

			// Stores the holder so a recycled row skips the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final ProductModel model = mList.get(position);

		String imageid = model.getImgId();

		Bitmap b = mMarketUI.getBitmap(imageid);
		if (b != null) {
			holder.iv_thumb.setBackgroundDrawable(new BitmapDrawable(b));
			// Clears any placeholder animation left on a reused row.
			holder.iv_thumb.setAnimation(null);
		} else {
			// Placeholder image spinning until the bitmap has been loaded
			holder.iv_thumb.setBackgroundResource(R.drawable.back_ground03);

			// Runs a 1000 ms cycle after a 1000 ms start delay and repeats forever; it stops only
			// when a later bind with a loaded bitmap clears it.
			Animation animation = new Rotate3D_Y(0f, 360f, 0.0f);
			animation.setDuration(1000);
			animation.setStartOffset(1000);
			animation.setRepeatCount(Animation.INFINITE);

			holder.iv_thumb.setAnimation(animation);
			animation.start();
		}
		
		holder.tv_class.setText(model.getName());
		
		holder.tv_title.setText(model.getName());
		holder.tv_cost.setText("\uffe5" + model.getPrice());
		
		// Built on each bind so it captures this row's model and position; for example, position 4
		// sends location "34".
		View.OnClickListener onclick = new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(mContext, ProductInfoActivity.class);
				intent.putExtra("id", model.getId());
				intent.putExtra("location", "3" + position);
				mContext.startActivity(intent);
			}
		};
		
		holder.tv_fast_buy.setOnClickListener(onclick);
		// The whole row and the fast-buy label share one listener, so both open the same product
		// page.
		convertView.setOnClickListener(onclick);

		return convertView;
	}

}
