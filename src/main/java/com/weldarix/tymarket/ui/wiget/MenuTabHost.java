/*
 * A TabHost whose tab indicators are all inflated from ty_menu_tab_item, with the tag as the
 * title. Overriding newTabSpec means callers only supply content. addTab then restyles each new
 * tab after the first with the right-hand background and makes its divider visible, so the first
 * tab keeps the left style.
 */
package com.weldarix.tymarket.ui.wiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.weldarix.tymarket.R;

public class MenuTabHost extends TabHost{

	public MenuTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MenuTabHost(Context context) {
		super(context);
	}

	

	public void setTabsVisible(boolean visible)
    {
        if (visible) {
        	getTabWidget().setVisibility(View.VISIBLE);
        } else {
            getTabWidget().setVisibility(View.GONE);
        }
    }

    @Override
    public TabSpec newTabSpec(String tag)
    {
        TabSpec tabSpec = super.newTabSpec(tag);
        // The tag doubles as the visible label, so tags should be display text.
        tabSpec.setIndicator(getTabView(tag));

        return tabSpec;
    }

    public View getTabView(String name)
    {
    	// It is inflated against the TabWidget with attach false, so layout params match the
    	// widget and TabHost adds the view itself.
    	LinearLayout tabIndicator = (LinearLayout) LayoutInflater.from(getContext()).inflate(
                R.layout.ty_menu_tab_item,
                getTabWidget(),
                false);
        
        tabIndicator.setBackgroundResource(R.drawable.ty_menu_tab_left_indicator);
        TextView tvTab1  = (TextView) tabIndicator.findViewById(R.id.title);
        tvTab1.setText(name);
        return tabIndicator;
    }

    @Override
    public void addTab(TabSpec tabSpec)
    {
        super.addTab(tabSpec);
        final TabWidget tabWidget = getTabWidget();
        int length = tabWidget.getChildCount();
        // With three tabs, tab 0 stays left-styled while tabs 1 and 2 each get the right
        // background and a visible divider.
        if(length>1){
        	tabWidget.getChildAt(length-1).findViewById(R.id.kbooks_deliver_line).setVisibility(View.VISIBLE);
        	tabWidget.getChildAt(length-1).setBackgroundResource(R.drawable.ty_menu_tab_right_indicator);
        }
    }
	
	

}
