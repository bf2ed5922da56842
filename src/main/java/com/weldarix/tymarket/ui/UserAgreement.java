/*
 * Shows the user agreement from a bundled HTML asset in a WebView, under a top bar whose back
 * button closes the screen.
 */
package com.weldarix.tymarket.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldarix.tymarket.R;

public class UserAgreement extends Activity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.useragreement);
        initContent();
    }

    private void initContent()
    {
        RelativeLayout topBarLayout = (RelativeLayout) this.findViewById(R.id.top_bar);
        TextView title = (TextView) topBarLayout.findViewById(R.id.top_text);
        title.setText(R.string.useragreement);
        Button backButton = (Button) topBarLayout.findViewById(R.id.top_back);
        backButton.setOnClickListener(new android.view.View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        WebView wv_useragrement = (WebView) this.findViewById(R.id.wv_useragrement);
        // Sets GBK as the default encoding, so the asset is decoded as GBK text when it declares
        // no charset itself.
        wv_useragrement.getSettings().setDefaultTextEncodingName("gbk");
        wv_useragrement.loadUrl("file:///android_asset/UserAgreement.html");
        TextView tv = (TextView) this.findViewById(R.id.updata_time);
        // The updata_time view is made visible here, but no text is set on it.
        tv.setVisibility(View.VISIBLE);
    }
}
