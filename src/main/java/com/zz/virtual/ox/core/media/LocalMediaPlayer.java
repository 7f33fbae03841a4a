/*
 * Plays audio from APK assets or from any other URL or path through one shared Android
 * MediaPlayer, keeping its own PlayState instead of asking the player. play(url) asks for audio
 * focus, fires onInit and prepares the source on a worker thread. The prepared callback then
 * starts playback, reports the duration and begins a once-a-second progress loop on the main
 * looper, which runs until the state leaves PLAYING. Listener callbacks are delivered on the main
 * thread. An error releases the MediaPlayer, and the next play recreates it through
 * initMediaIfNeed; isPrepareOk keeps position and duration queries at 0 until preparation
 * finishes.
 */
package com.zz.virtual.ox.core.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zz.virtual.ox.util.SystemServiceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音频本地播放器
 * 支持 1.Assets 2.http 3.本地文件的播放
 * 具备播放状态管理
 */
public class LocalMediaPlayer implements IMediaPlayer {

    private static final String TAG = "LocalMediaPlayer";

    private static final String KEY_SP_VOLUME = "currentVolume";

    private static final String KEY_SP_MUTE = "isMute";
    /**
     * Value returned by getVolume until setVolume stores another one.
     */
    private static final float DEFAULT_VOLUME = 0.8f;


    public static final String ASSERT_PREFIX = "file:///android_asset/";


    /**
     * What code of the progress message; each handled message schedules the next one 1000 ms later
     * while the state is PLAYING.
     */
    private static final int MSG_UPDATE_PROGRESS = 1;

    /**
     * State kept by this class itself and written from the main thread as well as the asset worker
     * thread; callers read it through getPlayState and isPlaying.
     */
    private PlayState mCurrentState = PlayState.IDLE;

    /**
     * Volatile so double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile LocalMediaPlayer sLocalMediaPlayer;
    /**
     * Null until initMediaIfNeed runs, and again after release() or an error passes through
     * relaxResources; callers check for null before use.
     */
    private MediaPlayer mMediaPlayer;
    private float currentVolume = DEFAULT_VOLUME;

    private boolean isMute;

    private int currentSeekMilliseconds;
    /**
     * Last buffering percent from MediaPlayer, in the range 0 to 100 rather than 0 to 1.
     */
    private float currentPercent;

    /**
     * Used for audio focus and asset access; when it is null, play and resume skip the focus
     * request and carry on as if focus were granted.
     */
    private Context context;
    private Visualizer visualizer;//音频傅里叶转换



    /**
     * The first call builds the instance, which also creates the MediaPlayer and both main-looper
     * handlers.
     */
    public static LocalMediaPlayer getInstance() {
        if (sLocalMediaPlayer == null) {
            synchronized (LocalMediaPlayer.class) {
                if (sLocalMediaPlayer == null) {
                    sLocalMediaPlayer = new LocalMediaPlayer();
                }
            }
        }
        return sLocalMediaPlayer;
    }

    /**
     * Last URL accepted by play or stored by setCurrentUrl; playOrPause replays it from any state
     * other than PLAYING or PAUSED.
     */
    private String currentUrl;

    private LocalMediaPlayer() {
        context = SystemServiceManager.getAppContext();
        // The MediaPlayer callback fields are instance initializers, which run before this body,
        // so they are already non-null when initMediaIfNeed registers them.
        initMediaIfNeed();
        // Copy-on-write, so the fire loops iterate over a snapshot while listeners are added or
        // removed from another thread.
        mediaPlayerListeners = new CopyOnWriteArrayList<>();
        // Both handlers use the main looper, so progress ticks and the posted
        // setDataSource/prepareAsync run on the main thread.
        posHandler = new PosHandler(Looper.getMainLooper());
        handlerMain = new Handler(Looper.getMainLooper());
        captureListenerList = new ArrayList<>();
    }


    /**
     * Creates and wires a player only when none exists, which lets the singleton recover after
     * release() or an error nulled it.
     */
    private void initMediaIfNeed() {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnErrorListener(errorListener);
            mMediaPlayer.setOnPreparedListener(preparedListener);
            mMediaPlayer.setOnCompletionListener(completionListener);
            mMediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
        }
    }

    private List<CaptureListener> captureListenerList;

    /**
     * 音频流傅里叶变化的结果监听接口
     */
    public interface CaptureListener {

        //波形结果
        void onWaveCapture(byte[] waveform);

        //傅里叶变换
        void onFftCapture(byte[] fft);

    }

    /**
     * Removing a listener that was never added does nothing.
     */
    public void removeCaptureListener(CaptureListener captureListener){
        if(captureListenerList.contains(captureListener)){
            captureListenerList.remove(captureListener);
        }
    }

    /**
     * 添加监听
     *
     * @param captureListener 添加监听
     */
    public void addDataCaptureListener(CaptureListener captureListener) {
        // The contains check keeps each listener once, compared with equals.
        if (!captureListenerList.contains(captureListener)) {
            captureListenerList.add(captureListener);
        }
    }

    @Override
    public void reset() {
        // Only the state changes; the MediaPlayer is left as it is, and getCurrentPosition and
        // getDuration return 0 afterwards.
        mCurrentState = PlayState.IDLE;
    }


    @Override
    public void play(MediaResource resource) {
        Log.d(TAG, "play: MediaResource...");
    }

    public void play(String url) {
        Log.d(TAG, "play music: " + url);
        // Starts as granted so that a null context still lets playback proceed.
        int result = AudioManager.AUDIOFOCUS_REQUEST_GRANTED;

        if (context != null) {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            result = am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        // A null or empty URL, or refused focus, ends in ERROR with onError, and currentUrl keeps
        // its previous value.
        if (TextUtils.isEmpty(url) || result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            //播放url为空或者获取焦点错误
            Log.d(TAG, "play-url is empty or audio focus error");
            fireOnError("play-url is empty or audio focus error.", ErrorType.MEDIA_ERROR_INTERNAL_DEVICE_ERROR);
            mCurrentState = PlayState.ERROR;
            return;
        }
        currentUrl = url;
        // Cleared before the new source is set so position and duration read 0 and the progress
        // loop waits until onPrepared sets it again.
        isPrepareOk = false;
        fireOnInit();
        if (url.startsWith(ASSERT_PREFIX) && url.length() > ASSERT_PREFIX.length()) {
            playAsset(url.substring(ASSERT_PREFIX.length()));
        } else {
            // The URL path marks PREPARING before the worker starts. The asset path marks it
            // inside its worker, before prepareAsync.
            mCurrentState = PlayState.PREPARING;
            playWithResetAsync(url);
        }
    }

    private Thread playWithResetAsyncThread;

    /**
     * reset() runs on a new thread; setDataSource and prepareAsync are then posted to the main
     * thread. A failing reset is only printed, a failing setDataSource ends in ERROR with onError,
     * and the outcome of prepareAsync arrives later through the prepared or error listener.
     */
    private void playWithResetAsync(final String url) {
        // The player may have been nulled by release() or an earlier error, so it is recreated
        // before the worker uses it.
        initMediaIfNeed();
        playWithResetAsyncThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mMediaPlayer != null) {
                        mMediaPlayer.reset();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // release() removes every pending handlerMain callback, so a post still waiting
                // when release runs is dropped.
                handlerMain.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mMediaPlayer != null) {
                                mMediaPlayer.setDataSource(url);
                                mMediaPlayer.prepareAsync();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mCurrentState = PlayState.ERROR;
                            fireOnError("Exception play url :" + url, ErrorType.MEDIA_ERROR_INTERNAL_DEVICE_ERROR);
                        }
                    }
                });
            }
        });
        playWithResetAsyncThread.start();
    }

    private Thread playAssetWithResetAsyncThread;

    /**
     * Everything runs on the worker thread: the previous asset descriptor is closed, the new one
     * is opened and kept in a field so it stays open while the player reads from it. It is closed
     * on the next asset play, on release or after an error. Any exception sets ERROR and fires
     * onError.
     */
    private void playAsset(final String resName) {
        initMediaIfNeed();
        playAssetWithResetAsyncThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AssetManager assetManager = context.getAssets();
                    if (mAssetFileDescriptor != null) {
                        mAssetFileDescriptor.close();
                    }
                    mAssetFileDescriptor = assetManager.openFd(resName);
                    if (mMediaPlayer != null) {
                        mMediaPlayer.reset();
                        mMediaPlayer.setDataSource(mAssetFileDescriptor.getFileDescriptor(), mAssetFileDescriptor.getStartOffset(), mAssetFileDescriptor.getLength());
                        // PREPARING is set just before prepareAsync, so from play() until here the
                        // state still holds its previous value.
                        mCurrentState = PlayState.PREPARING;
                        mMediaPlayer.prepareAsync();
                    }
                } catch (Exception e) {
                    mCurrentState = PlayState.ERROR;
                    fireOnError("IOException play playAsset", ErrorType.MEDIA_ERROR_INTERNAL_DEVICE_ERROR);
                }
            }
        });
        playAssetWithResetAsyncThread.start();
    }

    @Override
    public void pause() {
        // Progress ticks are cancelled first, so no update follows the pause.
        posHandler.removeMessages(MSG_UPDATE_PROGRESS);
        posHandler.removeCallbacksAndMessages(null);
        // From PLAYING the player pauses and onPaused fires. From PREPARING or PREPARED the state
        // becomes PAUSED without a callback, which keeps onPrepared from starting playback. Any
        // other state is left as it is.
        if (mMediaPlayer != null && mCurrentState == PlayState.PLAYING) {
            mMediaPlayer.pause();
            mCurrentState = PlayState.PAUSED;
            fireOnPaused();
        } else {
            if (mCurrentState == PlayState.PREPARED || mCurrentState == PlayState.PREPARING) {
                mCurrentState = PlayState.PAUSED;
            }
        }
    }

    @Override
    public void stop() {
        try {
            posHandler.removeMessages(MSG_UPDATE_PROGRESS);
            posHandler.removeCallbacksAndMessages(null);
            // Fired before the state changes; called on the main thread, listeners run inline and
            // still see the previous state.
            fireStopped();
            if (mMediaPlayer != null) {
                // STOPPED is only set when a player exists.
                mCurrentState = PlayState.STOPPED;
                // MediaPlayer.stop throws IllegalStateException in some states; the empty catch
                // below absorbs it, and the interrupts that follow are then not reached.
                mMediaPlayer.stop();
            }

            if (playWithResetAsyncThread != null && !playWithResetAsyncThread.isInterrupted()) {
                playWithResetAsyncThread.interrupt();
            }
            if (playAssetWithResetAsyncThread != null && !playAssetWithResetAsyncThread.isInterrupted()) {
                playAssetWithResetAsyncThread.interrupt();
            }
        } catch (Exception e) {

        }
    }


    @Override
    public void resume() {
        // Only PAUSED or PREPARED can resume; the focus result is not checked here.
        if (mMediaPlayer != null && (mCurrentState == PlayState.PAUSED || mCurrentState == PlayState.PREPARED)) {
            if (context != null) {
                AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
            mMediaPlayer.start();
            mCurrentState = PlayState.PLAYING;
            firePlaying();
            // onPlaying fires before onResume, and the first progress tick is queued at once
            // rather than after 1000 ms.
            fireOnResume();
            posHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
        }
    }

    @Override
    public void release() {
        // Order matters: handlers are cleared first, so pending progress ticks and posted
        // setDataSource calls cannot touch the player after it is released.
        try {
            posHandler.removeMessages(MSG_UPDATE_PROGRESS);
            posHandler.removeCallbacksAndMessages(null);
            handlerMain.removeCallbacksAndMessages(null);
            if (mMediaPlayer != null) {
                try {
                    // stop() may be illegal in the current state; that exception is ignored so
                    // reset and release still run.
                    mMediaPlayer.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
                mCurrentState = PlayState.IDLE;
                // fireOnRelease copies the listener list before the clear below, so listeners
                // still get onRelease even when delivery is posted to the main thread.
                fireOnRelease();
            }
            // Listeners are cleared after onRelease has been fired to them.
            mediaPlayerListeners.clear();
            // The singleton stays usable: the next play recreates the player, but all listeners
            // must register again.
            captureListenerList.clear();
            if (mAssetFileDescriptor != null) {
                mAssetFileDescriptor.close();
                mAssetFileDescriptor = null;
            }


            if (playWithResetAsyncThread != null) {
                playWithResetAsyncThread.interrupt();
            }
            if (playAssetWithResetAsyncThread != null) {
                playAssetWithResetAsyncThread.interrupt();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public boolean isPlaying() {
        // Reflects this class's own state, not MediaPlayer.isPlaying().
        return mCurrentState == PlayState.PLAYING;
    }


    /**
     * Example: after COMPLETED, STOPPED or ERROR this calls play(currentUrl) and starts from the
     * beginning; a null currentUrl takes the empty-URL error path in play.
     */
    public void playOrPause() {
        if (mCurrentState == PlayState.PLAYING) {
            pause();
        } else if (mCurrentState == PlayState.PAUSED) {
            resume();
        } else {
            play(currentUrl);
        }
    }


    public int getSeesionId() {
        // Returns 0 when no player exists.
        return mMediaPlayer == null ? 0 : mMediaPlayer.getAudioSessionId();
    }

    public void setCurrentUrl(String currentUrl) {
        // Only stores the URL; nothing plays until playOrPause or play is called.
        this.currentUrl = currentUrl;
    }


    @Override
    public PlayState getPlayState() {
        return mCurrentState;
    }

    @Override
    public void seekTo(int milliseconds) {
        currentSeekMilliseconds = milliseconds;
    }

    @Override
    public void setVolume(float volume) {
        currentVolume = volume;
    }

    @Override
    public float getVolume() {
        return currentVolume;
    }

    @Override
    public void setMute(boolean isMute) {
        this.isMute = isMute;
    }

    @Override
    public boolean getMute() {
        return isMute;
    }

    @Override
    public long getCurrentPosition() {
        if (mMediaPlayer == null) {
            return 0;
        }
        // Returns 0 before preparation or after reset/error, so MediaPlayer is never queried for a
        // source that is not ready.
        return mCurrentState == PlayState.IDLE || mCurrentState == PlayState.ERROR || !isPrepareOk ? 0 : mMediaPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        if (mMediaPlayer == null) {
            return 0;
        }
        // In milliseconds; MediaPlayer can return -1 when the length is unknown, which callers
        // such as PosHandler treat as no duration.
        return mCurrentState == PlayState.IDLE || mCurrentState == PlayState.ERROR || !isPrepareOk ? 0 : mMediaPlayer.getDuration();
    }

    @Override
    public float getBufferPercentage() {
        // Returns the last value from the buffering listener, from 0 to 100.
        return currentPercent;
    }

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            Log.d(TAG, "onPrepared: onPrepared-mCurrentState:" + mCurrentState);
            // Playback starts only if the state is still PREPARING (or PLAYING). If pause() ran
            // while preparing, the player is prepared but waits for resume(); after stop()
            // nothing starts here and isPrepareOk stays false.
            if (mCurrentState == PlayState.PREPARING || mCurrentState == PlayState.PLAYING) {
                // PREPARED is set first because startRealPlay only starts from PREPARED and then
                // moves the state to PLAYING.
                mCurrentState = PlayState.PREPARED;
                isPrepareOk =true;
                fireOnPrepared();
                startRealPlay(mp);
            } else if (mCurrentState == PlayState.PAUSED) {
                isPrepareOk = true;
                fireOnPrepared();
                fireOnDuration(mp.getDuration());
            }
        }
    };

    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // Stored as a float from 0 to 100, e.g. 42 becomes 42.0.
            currentPercent = 1.0f * percent;
            fireOnBufferingUpdate(percent);
        }
    };

    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.d(TAG, "onError:" + what + ", extra:" + extra);
            // Errors with this what value are consumed: returning true means no state change, no
            // callback and no release.
            if (what == -38) {
                return true;
            }
            // The progress loop stops before the state becomes ERROR.
            posHandler.removeMessages(MSG_UPDATE_PROGRESS);
            posHandler.removeCallbacksAndMessages(null);
            mCurrentState = PlayState.ERROR;

            // The message looks like {"msg":"what: 1; extra:-1004"}.
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("msg", "what: " + what + "; extra:" + extra);
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
            ErrorType errorType = ErrorType.MEDIA_ERROR_UNKNOWN;
            // The mapping uses extra, not what; extras not listed keep MEDIA_ERROR_UNKNOWN.
            switch (extra) {
                case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                    // 不支持播放
                    errorType = ErrorType.MEDIA_ERROR_INTERNAL_DEVICE_ERROR;
                    break;
                case MediaPlayer.MEDIA_ERROR_MALFORMED:
                    errorType = ErrorType.MEDIA_ERROR_INTERNAL_SERVER_ERROR;
                    break;
                case MediaPlayer.MEDIA_ERROR_IO:
                    errorType = ErrorType.MEDIA_ERROR_INVALID_REQUEST;
                    break;
                case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                    //timeout-时间太长
                    errorType = ErrorType.MEDIA_ERROR_SERVICE_UNAVAILABLE;
                    break;
            }
            //错误内存回收
            fireOnError(jsonObj.toString(), errorType);
            // The player and asset descriptor are released after listeners are notified; the next
            // play recreates the player through initMediaIfNeed.
            relaxResources();
            // Returning true marks the error handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        }
    };


    private MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            Log.d(TAG, "onSeekComplete");
        }
    };

    /**
     * On completion the loop stops, progress 100 is reported so listeners see the end even if the
     * last tick was lower, then the state becomes COMPLETED.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            posHandler.removeMessages(MSG_UPDATE_PROGRESS);
            posHandler.removeCallbacksAndMessages(null);
            fireUpdateProgress(100);
            Log.d(TAG, "onCompletion");
            mCurrentState = PlayState.COMPLETED;
            fireOnCompletion();
        }
    };

    /**
     * Created in the constructor; add and remove keep each listener at most once.
     */
    private List<IMediaPlayerListener> mediaPlayerListeners;

    @Override
    public void addMediaPlayerListener(IMediaPlayerListener listener) {
        Log.d(TAG, "addMediaPlayerListener: " + listener);
        if (!mediaPlayerListeners.contains(listener)) {
            mediaPlayerListeners.add(listener);
        }
    }


    @Override
    public void removeMediaPlayerListener(IMediaPlayerListener listener) {
        if (mediaPlayerListeners.contains(listener)) {
            mediaPlayerListeners.remove(listener);
        }
    }

    private Handler handlerMain;

    /**
     * On the main thread the runnable runs inline and finishes before the caller continues; from
     * other threads it is posted and runs later.
     */
    private void switchMainThread(Runnable runnable) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            handlerMain.post(runnable);
        }
    }

    /**
     * All media fire methods follow this pattern: main-thread delivery, with null entries in the
     * list skipped.
     */
    private void fireOnError(final String error, final ErrorType errorType) {
        switchMainThread(new Runnable() {
            @Override
            public void run() {
                for (IMediaPlayerListener listener : mediaPlayerListeners) {
                    if (listener != null) {
                        listener.onError(error, errorType);
                    }
                }
            }
        });
    }

    private void fireOnInit() {
        switchMainThread(new Runnable() {
            @Override
            public void run() {
                for (IMediaPlayerListener listener : mediaPlayerListeners) {
                    if (listener != null) {
                        listener.onInit();
                    }
                }
            }
        });
    }

    private void fireOnPaused() {
        switchMainThread(new Runnable() {
            @Override
            public void run() {
                for (IMediaPlayerListener listener : mediaPlayerListeners) {
                    if (listener != null) {
                        listener.onPaused();
                    }
                }
            }
        });
    }

    private void fireStopped() {
        switchMainThread(new Runnable() {
            @Override
            public void run() {
                for (IMediaPlayerListener listener : mediaPlayerListeners) {
                    if (listener != null) {
                        listener.onStopped();
                    }
                }
            }
        });
    }

    private void firePlaying() {
        switchMainThread(new Runnable() {
            @Override
            public void run() {
                for (IMediaPlayerListener listener : mediaPlayerListeners) {
                    if (listener != null) {
                        listener.onPlaying();
                    }
                }
            }
        });
    }

    private void fireOnRelease() {
        // A copy taken now, because release() clears the live list right after this call, before a
        // posted runnable would run.
        final List<IMediaPlayerListener> listeners = new ArrayList<>(mediaPlayerListeners);
        switchMainThread(new Runnable() {
            @Override
            public void run() {
                for (IMediaPlayerListener listener : listeners) {
                    if (listener != null) {
                        listener.onRelease();
                    }
                }
            }
        });
    }

    private void fireOnPrepared() {
        switchMainThread( new Runnable() {
            @Override
            public void run() {
                for (IMediaPlayerListener listener : mediaPlayerListeners) {
                    if (listener != null) {
                        listener.onPrepared();
                    }
                }
            }
        });
    }

    private void fireOnBufferingUpdate(final int percent) {
        switchMainThread( new Runnable() {
            @Override
            public void run() {
                for (IMediaPlayerListener listener : mediaPlayerListeners) {
                    if (listener != null) {
                        listener.onBufferingUpdate(percent);
                    }
                }
            }
        });
    }

    private void fireOnCompletion() {
        switchMainThread( new Runnable() {
            @Override
            public void run() {
                for (IMediaPlayerListener listener : mediaPlayerListeners) {
                    if (listener != null) {
                        listener.onCompletion();
                    }
                }
            }
        });
    }

    private void fireOnResume() {
        switchMainThread(new Runnable() {
            @Override
            public void run() {
                for (IMediaPlayerListener listener : mediaPlayerListeners) {
                    if (listener != null) {
                        listener.onResume();
                    }
                }
            }
        });
    }


    /**
     * Open descriptor of the current asset; it must stay open while the player reads from it.
     */
    private AssetFileDescriptor mAssetFileDescriptor = null;

    /**
     * The state is left unchanged here; the error listener has already set ERROR before calling
     * this.
     */
    private void relaxResources() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        try {
            if (mAssetFileDescriptor != null) {
                mAssetFileDescriptor.close();
                mAssetFileDescriptor = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    private void startRealPlay(MediaPlayer mp) {


        // Only a PREPARED state starts playback, so a pause or stop during preparation is
        // respected.
        if (mCurrentState == PlayState.PREPARED) {
            mp.start();
            mCurrentState = PlayState.PLAYING;
            firePlaying();
            fireOnDuration(mp.getDuration());
            // The first progress tick is queued at once; later ticks follow every 1000 ms.
            posHandler.obtainMessage(MSG_UPDATE_PROGRESS).sendToTarget();
        }
    }

    /**
     * Unlike the media fire methods, capture callbacks run on the calling thread without switching
     * to the main thread.
     */
    private void fireOnFftCapture(byte[] bytes) {
        for (CaptureListener captureListener : captureListenerList) {
            if (captureListener != null) {
                captureListener.onFftCapture(bytes);
            }
        }
    }

    private void fireOnWaveCapture(byte[] bytes) {
        for (CaptureListener captureListener : captureListenerList) {
            if (captureListener != null) {
                captureListener.onWaveCapture(bytes);
            }
        }
    }

    /**
     * Duration is in milliseconds, as returned by MediaPlayer.getDuration.
     */
    private void fireOnDuration(final long milliseconds) {
        switchMainThread(new Runnable() {
            @Override
            public void run() {
                for (IMediaPlayerListener listener : mediaPlayerListeners) {
                    if (listener != null) {
                        listener.onDuration(milliseconds);
                    }
                }
            }
        });
    }

    /**
     * Progress is a whole percent from 0 to 100.
     */
    private void fireUpdateProgress(final int progress) {
        switchMainThread(new Runnable() {
            @Override
            public void run() {
                for (IMediaPlayerListener listener : mediaPlayerListeners) {
                    if (listener != null) {
                        listener.onUpdateProgress(progress);
                    }
                }
            }
        });
    }

    private Visualizer.OnDataCaptureListener visualizerListener = new Visualizer.OnDataCaptureListener() {

        @Override
        public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
            fireOnWaveCapture(waveform);
        }

        @Override
        public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
            fireOnFftCapture(fft);
        }
    };

    private PosHandler posHandler;

    /**
     * Drives the progress loop on the main looper: each tick reports a percent and schedules the
     * next one while the state is PLAYING.
     */
    private final class PosHandler extends Handler {

        PosHandler(Looper loop) {
            super(loop);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_UPDATE_PROGRESS) {
                // Any state other than PLAYING ends the loop; only resume or startRealPlay queue a
                // new tick.
                if (mCurrentState != PlayState.PLAYING) {
                    Log.d(TAG, "mCurrentState is not PLAYING !");
                    removeMessages(MSG_UPDATE_PROGRESS);
                    return;
                }
                // Playing but not yet prepared: retry in 1000 ms without reporting.
                if (!isPrepareOk) {
                    removeMessages(MSG_UPDATE_PROGRESS);
                    sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1000);
                } else {
                    final long duration = getDuration();
                    long currentPosition = getCurrentPosition();
                    // An unknown or zero duration ends the loop without another tick.
                    if (duration <= 0 || currentPosition < 0) {
                        return;
                    }

                    // Multiplying before dividing keeps whole-percent precision, e.g. 45000 ms of
                    // 180000 ms gives 4500000 / 180000 = 25.
                    int percent = (int) (currentPosition * 100L / duration);
                    // A position slightly past the duration gives more than 100; that tick is not
                    // reported, but the loop still continues.
                    if (percent >= 0 && percent <= 100) {
                        fireUpdateProgress(percent);
                    }
                    sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1000);
                }

            }
        }
    }


    /**
     * Volatile because it is written by play and onPrepared and read from whichever thread calls
     * the position getters.
     */
    private volatile boolean isPrepareOk = false;

    /**
     * Same math as the progress loop, e.g. 30000 of 120000 ms gives 25; returns 0 while the
     * duration is unknown or the player is not prepared.
     */
    public int getProgress(){
        final long duration = getDuration();
        long currentPosition = getCurrentPosition();
        if (duration <= 0 || currentPosition < 0) {
            return 0;
        }
        return (int) (currentPosition * 100L / duration);
    }

    public void resetMediaListener(){
        // Only media listeners are dropped, without onRelease; capture listeners and the player
        // are untouched.
        mediaPlayerListeners.clear();
    }
}
