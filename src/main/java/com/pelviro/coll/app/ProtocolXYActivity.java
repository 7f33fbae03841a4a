/*
 * Shows a layout with a close button and records in saved data that the page was opened.
 * ProtocolSMActivity reuses it by changing the layout and the key.
 */
package com.pelviro.coll.app;

import android.os.Bundle;
import android.view.View;

import com.pelviro.coll.app.util.CUtils;

/**
 * The user agreement. Opening it marks it read, which MainActivity's confirm needs.
 */
public class ProtocolXYActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Subclasses overwrite these in their constructor, which runs before onCreate reads them.
     */
    protected int mLayout = R.layout.activity_protocol_xy;
    protected String mReadKey = "isProtocolXY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mLayout);
        findViewById(R.id.close).setOnClickListener(this);
        CUtils.saveLongData(MainHostApplication.getContext(), mReadKey, 1L);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.close) {
            finish();
        }
    }
}
