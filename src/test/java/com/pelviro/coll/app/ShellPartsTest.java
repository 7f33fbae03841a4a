/*
 * Exercises shared parts of the app under Robolectric, most tests starting a ConnectActivity
 * through AppFlow's start helper to act as the host screen. Layer tests build, fill and show a
 * layer, then read its views or collect what its listener reports. Other tests check the theme
 * chosen from a global setting, the back-key block kept by a counter in CUtils, the click sound,
 * and the voice player's state across an activity pause and resume. The back-key and voice tests
 * change process-wide state, so each undoes its change before it ends.
 */
package com.pelviro.coll.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitatix.PhoneReceiver;
import com.pelviro.bd.monkey.model.CStudyRecord;
import com.pelviro.coll.app.layer.StudyPecLayer;
import com.pelviro.coll.app.layer.VipTipLayer;
import com.pelviro.coll.app.util.AudioPlayer;
import com.pelviro.coll.app.util.CUtils;
import com.zz.virtual.ox.core.media.ErrorType;
import com.zz.virtual.ox.core.media.IMediaPlayerListener;
import com.zz.virtual.ox.core.media.LocalMediaPlayer;
import com.zz.virtual.ox.core.media.PlayState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.Host;

/**
 * The pieces the games use: the layers, BaseActivity, the audio and the phone-state receiver.
 */
public class ShellPartsTest extends AppFlow {
    @Test
    public void studyProgressShowsEachRecordOnAlternateSidesAndGreensTheDoneOnes() {
        // Gson parses these unquoted keys and single quotes leniently. The first record has status
        // 1 and the second has status 0, so only the first should be drawn as done.
        ArrayList<CStudyRecord> records = new Gson().fromJson(
                "[{level:1,status:1,achievement:'一'},{level:2,status:0,achievement:'二'}]",
                new TypeToken<ArrayList<CStudyRecord>>() { }.getType());
        StudyPecLayer layer = new StudyPecLayer.Builder(start(ConnectActivity.class, null)).create();
        // The 7 passed here is the value that txt_count shows, whatever the list length is.
        layer.setList(records, 7);
        layer.show();

        assertEquals("7", text(layer, R.id.txt_count));
        LinearLayout rows = layer.findViewById(R.id.study_items);
        assertEquals(2, rows.getChildCount());
        TextView first = rows.getChildAt(0).findViewById(R.id.txt_name2);
        assertEquals("一", first.getText().toString());
        // Record 0 writes its name on the txt_name2 side and hides the container of txt_name1, so
        // consecutive rows use opposite sides.
        assertEquals(View.GONE, ((View) rows.getChildAt(0).findViewById(R.id.txt_name1).getParent()).getVisibility());
        // Only the done record is checked for this green text colour.
        assertEquals(0xFF209F5F, first.getCurrentTextColor());
        assertEquals("二", text(rows.getChildAt(1), R.id.txt_name1));
        // The done row's container gets a bitmap background; the next line checks that the undone
        // row's container does not.
        assertTrue(((View) first.getParent()).getBackground() instanceof BitmapDrawable);
        assertFalse(((View) rows.getChildAt(1).findViewById(R.id.txt_name1).getParent()).getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void theParentalTipReportsConfirmAsOneAndCloseAsZero() {
        ConnectActivity screen = start(ConnectActivity.class, null);
        List<Integer> left = new ArrayList<>();
        // A new tip is built for each button, so each button is pressed on a fresh layer.
        for (int button : new int[]{R.id.btn_confirm, R.id.close}) {
            VipTipLayer tip = new VipTipLayer.Builder(screen, "该内容为付费内容，必须经过家长同意才能开通").create();
            tip.setLeaveListener(left::add);
            tip.show();
            assertEquals("该内容为付费内容，必须经过家长同意才能开通",
                    text(tip, R.id.content));
            click(tip.findViewById(button));
        }
        // Confirm is clicked first and reports 1; close is clicked second and reports 0.
        assertEquals(List.of(1, 0), left);
    }

    @Test
    public void theSpecialScreenSettingPicksItsTheme() {
        // The setting is written before the activity starts, because the theme is chosen while the
        // activity is being created.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "com.xxun.is_special_screen", 1);
        ConnectActivity screen = start(ConnectActivity.class, null);
        TypedValue background = new TypedValue();
        // With resolveRefs true, the colour reference is followed, so data holds the final ARGB
        // value.
        screen.getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
        assertEquals(Color.BLACK, background.data);
    }

    @Test
    public void backIsSwallowedWhileBlocked() {
        ConnectActivity screen = start(ConnectActivity.class, null);
        // Raising the counter blocks back; the finally block lowers it again so that a failed
        // assertion cannot leave back blocked for later tests.
        CUtils.addBackCount();
        try {
            // Returning true means the activity consumed the key, so the up event must not finish
            // the screen either.
            assertTrue(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertFalse(screen.isFinishing());
        } finally {
            CUtils.delBackCount();
        }
        // With the counter restored, the same key pair now finishes the activity.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aClickPlaysTheClickSoundFromTheAssets() {
        // Every data source reports a 100 ms duration and no preparation delay, so the click sound
        // is prepared at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ConnectActivity screen = start(ConnectActivity.class, null);
        CUtils.click(screen.findViewById(R.id.close));
        assertEquals(AudioPlayer.State.Play, AudioPlayer.getInstance().getState());
        assertEquals(100, AudioPlayer.getInstance().getTotalTime());
    }

    @Test
    public void aVoicePausedWithItsScreenWhilePreparingResumesPrepared() {
        String url = "http://voice.test/a.mp3";
        // The 50 ms preparation delay keeps the player preparing long enough for the pause below
        // to arrive first.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 50));
        ActivityController<ConnectActivity> screen = Robolectric.buildActivity(ConnectActivity.class).setup();
        LocalMediaPlayer voice = LocalMediaPlayer.getInstance();
        List<Long> durations = new ArrayList<>();
        voice.addMediaPlayerListener(new VoiceListener() {
            @Override
            public void onDuration(long milliseconds) {
                durations.add(milliseconds);
            }
        });
        voice.play(url);
        // The test waits until both the wrapper's state and the underlying shadow player read
        // PREPARING, giving up after 5000 ms.
        Host.idleUntil(() -> voice.getPlayState() == PlayState.PREPARING && playerState(voice) == ShadowMediaPlayer.State.PREPARING, 5000);

        screen.pause();
        assertEquals(PlayState.PAUSED, voice.getPlayState());
        // Idling 100 ms, past the 50 ms delay, lets preparation complete; the state must still
        // read PAUSED afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(PlayState.PAUSED, voice.getPlayState());

        screen.resume();
        assertEquals(PlayState.PLAYING, voice.getPlayState());
        assertEquals(3000, voice.getDuration());
        // The duration reaches the listener exactly once, with the 3000 ms set above.
        assertEquals(List.of(3000L), durations);

        voice.stop();
        assertEquals(PlayState.STOPPED, voice.getPlayState());
        // LocalMediaPlayer is a singleton, so the listener is cleared here to keep it from hearing
        // later tests.
        voice.resetMediaListener();
        screen.pause().stop().destroy();
    }

    /**
     * Reads the private mMediaPlayer field by reflection to get its shadow's state; a missing
     * field fails the test with AssertionError.
     */
    private static ShadowMediaPlayer.State playerState(LocalMediaPlayer voice) {
        try {
            Field f = LocalMediaPlayer.class.getDeclaredField("mMediaPlayer");
            f.setAccessible(true);
            return shadowOf((MediaPlayer) f.get(voice)).getState();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Hears nothing but what a test overrides. */
    private abstract static class VoiceListener implements IMediaPlayerListener {
        public void onInit() { }
        public void onPrepared() { }
        public void onPlaying() { }
        public void onPaused() { }
        public void onResume() { }
        public void onStopped() { }
        public void onCompletion() { }
        public void onRelease() { }
        public void onError(String error, ErrorType errorType) { }
        public void onBufferingUpdate(int percent) { }
        public void onUpdateProgress(int percent) { }
        public void onDuration(long milliseconds) { }
    }

    @Test
    public void thePhoneReceiverReportsTheCallState() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The ringing state is set on the telephony shadow before the broadcast, because the
        // receiver reads the state, not the intent.
        shadowOf(app.getSystemService(TelephonyManager.class))
                .setCallState(TelephonyManager.CALL_STATE_RINGING);
        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // Exactly one receiver must be declared for the phone-state action.
        assertEquals(1, app.getPackageManager().queryBroadcastReceivers(ringing, 0).size());

        // System.out is swapped for a buffer so that the receiver's printed line can be compared;
        // the finally block restores the real stream.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            new PhoneReceiver().onReceive(app, ringing);
        } finally {
            System.setOut(out);
        }
        assertEquals("响铃", printed.toString().trim());
    }
}
