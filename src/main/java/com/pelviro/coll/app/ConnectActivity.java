/*
 * Shows a connect screen with a close button and three buttons that open the help, ProtocolSM and
 * ProtocolXY screens. The activity is its own click listener and dispatches on the clicked view's
 * id.
 */
package com.pelviro.coll.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class ConnectActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_connect);

        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.button_go1).setOnClickListener(this);
        findViewById(R.id.button_go2).setOnClickListener(this);
        findViewById(R.id.button_go3).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Ids not listed are ignored. Close finishes only this activity, so control returns to
        // whichever screen started it.
        switch (view.getId()) {
            case R.id.close: {
                finish();
            }
            break;

            case R.id.button_go1: {
                startActivity(new Intent(this, HelpActivity.class));
            }
            break;

            case R.id.button_go2: {
                startActivity(new Intent(this, ProtocolSMActivity.class));
            }
            break;

            case R.id.button_go3: {
                startActivity(new Intent(this, ProtocolXYActivity.class));
            }
            break;
        }
    }
}
