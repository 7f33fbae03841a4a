/*
 * Shows a help screen whose image view loads a remote picture through Glide, with a close button
 * that finishes the activity. updateView runs once from onCreate, after mImg is bound.
 */
package com.pelviro.coll.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.Date;

public class HelpActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mImg;
    private String mUrl = "https://assets.example/dslx/gzh.jpg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);

        findViewById(R.id.close).setOnClickListener(this);
        mImg = (ImageView)findViewById(R.id.qrcode_img);

        updateView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close: {
                finish();
            }
            break;
        }
    }

    private void updateView() {
        final HelpActivity context = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Appending the current millisecond time as a query parameter makes every load
                    // a different URL, so Glide does not reuse a cached image.
                    String url = String.format("%s?time=%d", mUrl, new Date().getTime());
                    Glide.with(context).load(url).into(mImg);
                }
                catch(IllegalArgumentException e) {
                    // An IllegalArgumentException from Glide is only printed, so the screen stays
                    // open without the image.
                    e.printStackTrace();
                }
            }
        });
    }
}
