/*
 * Builds a service page with six tiles and two call buttons, and sends every click through a
 * single onClick that switches on the clicked view's tag. Each tile's icon is tagged with its
 * title string resource, and each button is tagged with its own view id, so one switch handles
 * both kinds of view. Three tiles open ShowHelpDocActivity with different "type" extras, two
 * others open separate activities, and the buttons place phone calls.
 */
package com.weldarix.tymarket.ui.page;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.ui.OpinionActivity;
import com.weldarix.tymarket.ui.SearchLifeHoseAddrListActiity;
import com.weldarix.tymarket.ui.ServicesNetworkProvince;
import com.weldarix.tymarket.ui.ShowHelpDocActivity;

public class ServicePage extends Page implements View.OnClickListener{

	private int[] mStringIds = new int[] {
		R.string.user_message,
		R.string.service_network,
		R.string.life_home,
		R.string.payment_problems,
		R.string.return_procedure,
		R.string.on_the_invoice,
	};
	
	public ServicePage(Context context) {
		super(context, R.layout.page_service);
		init();
	}

	private void init() {

		setItemView(mView.findViewById(R.id.user_message), R.string.user_message, R.drawable.ic_1, R.drawable.ty_color1);
		setItemView(mView.findViewById(R.id.service_network), R.string.service_network, R.drawable.ic_2, R.drawable.ty_color2);
		setItemView(mView.findViewById(R.id.life_home), R.string.life_home, R.drawable.ic_3, R.drawable.ty_color3);
		setItemView(mView.findViewById(R.id.payment_problems), R.string.payment_problems, R.drawable.ic_4, R.drawable.ty_color4);
		setItemView(mView.findViewById(R.id.return_procedure), R.string.return_procedure, R.drawable.ic_5, R.drawable.ty_color5);
		setItemView(mView.findViewById(R.id.on_the_invoice), R.string.on_the_invoice, R.drawable.ic_6, R.drawable.ty_color6);
		
		Button btn_customer_service_tel=(Button) mView.findViewById(R.id.btn_customer_service_tel);
		btn_customer_service_tel.setTag(R.id.btn_customer_service_tel);
		btn_customer_service_tel.setOnClickListener(this);

		Button btn_official_service_tel=(Button) mView.findViewById(R.id.btn_official_service_tel);
		btn_official_service_tel.setTag(R.id.btn_official_service_tel);
		btn_official_service_tel.setOnClickListener(this);
		
	}

	/**
	 * Fills one tile layout with its background, title and icon; only the icon listens for clicks,
	 * tagged with titleId so onClick can tell the tiles apart.
	 */
	private void setItemView(final View v, int titleId, int imgId, int bgId) {
		final View view = v.findViewById(R.id.img_bg);
		view.setBackgroundResource(bgId);
		
		final TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
		tv_name.setText(titleId);
		
		final ImageView iv_thumb = (ImageView) v.findViewById(R.id.iv_thumb);
		iv_thumb.setBackgroundResource(imgId);
		iv_thumb.setTag(titleId);
		iv_thumb.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Any view wired to this listener must carry an Integer tag; both setItemView and init set
		// one.
		int tag = (Integer) v.getTag();
		switch (tag) {
		case R.string.user_message: {
			Intent opinionIntent = new Intent(mContext,OpinionActivity.class);
			mContext.startActivity(opinionIntent);
			break;
		}
		case R.string.service_network: {
			Intent servicesIntent = new Intent(mContext,ServicesNetworkProvince.class);
			mContext.startActivity(servicesIntent);
			break;
		}
		case R.string.life_home: {
			Intent lifeHoseIntent = new Intent(mContext,SearchLifeHoseAddrListActiity.class);
			mContext.startActivity(lifeHoseIntent);
			break;
		}
		// The help document type is 0 for payment problems, 2 for the return procedure and 1 for
		// invoices, which differs from the order of the tiles.
		case R.string.payment_problems: {
			Intent payment_problems = new Intent(mContext,ShowHelpDocActivity.class);
			payment_problems.putExtra("type", 0);
			mContext.startActivity(payment_problems);
			break;
		}
		case R.string.return_procedure: {
			Intent return_procedure = new Intent(mContext,ShowHelpDocActivity.class);
			return_procedure.putExtra("type", 2);
			mContext.startActivity(return_procedure);
			break;
		}
		case R.string.on_the_invoice: {
			Intent on_the_invoice = new Intent(mContext,ShowHelpDocActivity.class);
			on_the_invoice.putExtra("type", 1);
			mContext.startActivity(on_the_invoice);
			break;
		}
		case R.id.btn_customer_service_tel: {
			// ACTION_CALL places the call directly without the dialer asking first, and needs the
			// CALL_PHONE permission or startActivity throws a SecurityException.
			Intent btn_customer_service_tel = new Intent(Intent.ACTION_CALL,Uri.parse("tel:400-555-0100"));
			mContext.startActivity(btn_customer_service_tel);
			break;
		}
		case R.id.btn_official_service_tel: {
			Intent btn_official_service_tel = new Intent(Intent.ACTION_CALL,Uri.parse("tel:400-555-0101"));
			mContext.startActivity(btn_official_service_tel);
			break;
		}
		}
	}


}
