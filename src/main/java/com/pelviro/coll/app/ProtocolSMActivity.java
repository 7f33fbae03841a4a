package com.pelviro.coll.app;

/**
 * The privacy note. Opening it marks it read, which MainActivity's confirm needs.
 */
public class ProtocolSMActivity extends ProtocolXYActivity {
    public ProtocolSMActivity() {
        mLayout = R.layout.activity_protocol_sm;
        mReadKey = "isProtocolSM";
    }
}
