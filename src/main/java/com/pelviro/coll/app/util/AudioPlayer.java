/*
 * Keeps one process-wide MediaPlayer that plays one clip at a time, from a packaged asset
 * descriptor or a URL, and tracks its own Stop/Play/Pause/Prepare state next to the player's.
 * init() must run first: every control method returns early until it has, and release() puts the
 * class back into that state. The synchronous play methods prepare and start on the calling
 * thread, while playAsync leaves the state at Prepare so that onPrepared starts playback later and
 * seeks to the stored offset. Audio focus changes drive pause() and resume(), and completion is
 * reported to registered callbacks along with the current tag.
 */
package com.pelviro.coll.app.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.util.ArrayList;

public class AudioPlayer implements MediaPlayer.OnBufferingUpdateListener,
    MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
  private static String TAG = "AudioPlayer";

  private MediaPlayer player;
  /**
   * Set by the URL play methods; asset playback resets both this and _tag to "".
   */
  private String _url;
  private String _tag;
  public String getUrl(){
    return _url;
  }
  public String getTag(){
    return _tag;
  }
  /**
   * Created anew by each init(), so callbacks added before init() are ignored and callbacks from
   * an earlier init() are dropped.
   */
  private ArrayList<CompleteFunc> completeFuncs;

  public interface CompleteFunc{
    void onAudioComplete(String tag);
  }

  public enum State{
    Stop, Play, Pause, Prepare
  }
  /**
   * The class's own view of playback; resume() and onPrepared() choose their action from this
   * value, not from the player.
   */
  private State _state = State.Stop;
  /**
   * Start offset in milliseconds that playback seeks to; getPlayTime() measures from it.
   */
  private int _seek = 0;
  private float _vol = 1.0f;
  /**
   * True once the current source has finished preparing; resume() only calls start() when it is
   * set.
   */
  private boolean _prepared = false;
  private boolean _focus = false;
  private boolean _init = false;

  /**
   * The holder class is initialized on the first getInstance() call, so the instance is created
   * lazily and exactly once by the JVM.
   */
  private static class SingletonHolder {
    private static AudioPlayer instance = new AudioPlayer();
  }

  private AudioPlayer(){
  }

  public static AudioPlayer getInstance() {
    return AudioPlayer.SingletonHolder.instance;
  }

  /**
   * Releases any previous player before creating a new one, so calling init() twice leaves one
   * live player.
   */
  public void init(){
    if (player != null) {
      try {
        player.release();
      }catch (Exception e){
        e.printStackTrace();
      }
    }
    completeFuncs = new ArrayList<>();
    player = new MediaPlayer();
    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
    player.setOnCompletionListener(this);
    player.setOnPreparedListener(this);
    player.setOnErrorListener(this);
    player.setOnBufferingUpdateListener(this);
    _init = true;
  }

  private AudioManager.OnAudioFocusChangeListener _audioListener =
      new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
          Log.d(TAG, String.format("focus change %d", focusChange));
          if (focusChange == android.media.AudioManager.AUDIOFOCUS_LOSS) {
            _focus = false;
            pause();
          } else if (focusChange == android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            _focus = false;
            pause();
          } else if (focusChange == android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            _focus = false;
            pause();
          } else if (focusChange == android.media.AudioManager.AUDIOFOCUS_GAIN) {
            _focus = true;
            resume();
          }
        }
      };

  /**
   * Skips the request while focus is held; if the request is denied, _focus stays false so a later
   * call asks again.
   */
  public void focusAudio(Context context) {
    if (_focus) return;
    try {
      // 请求音频焦点
      android.media.AudioManager am = (android.media.AudioManager) context
          .getSystemService(Context.AUDIO_SERVICE);
      int result = am.requestAudioFocus(_audioListener,
          android.media.AudioManager.STREAM_MUSIC, // 请求的音频流类别
          android.media.AudioManager.AUDIOFOCUS_GAIN);
      if (result == android.media.AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
        _focus = true;
        Log.d(TAG, "requestAudioFocus succeed");
      } else {
        Log.e(TAG, "requestAudioFocus failed!");
      }
    }catch (Exception e){
      e.printStackTrace();
    }
  }

  /**
   * Stops only a player that is playing; any exception is printed and ignored so callers can
   * always continue with reset().
   */
  private void _checkStop(){
    try {
      if(player.isPlaying()) {
        player.stop();
      }
    }catch (Exception e){
      e.printStackTrace();
    }
  }

  /**
   * Clears _url, _tag and _seek, so replay() with a non-empty tag does not match and getPlayTime()
   * counts from zero.
   */
  public void play(AssetFileDescriptor afd){
    if(!_init) return;
    _url = "";
    _tag = "";
    _seek = 0;
    _state = State.Play;
    _checkStop();
    try {
      player.reset();
      player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
      player.prepare();
      player.setVolume(_vol, _vol);
      player.start();
      player.seekTo(0);
      _prepared = true;
    }catch (Exception e){
      e.printStackTrace();
    }
  }

  /**
   * Prepares on the calling thread, then starts and seeks to time; _prepared is set only if every
   * step completes without throwing.
   */
  public void play(String url, String tag, int time){
    if(!_init) return;
    _url = url;
    _tag = tag;
    _seek = time;
    _state = State.Play;
    _checkStop();
    try {
      player.reset();
      player.setDataSource(_url);
      player.prepare();
      player.setVolume(_vol, _vol);
      player.start();
      player.seekTo(time);
      _prepared = true;
    }catch (Exception e){
      e.printStackTrace();
    }
  }

  /**
   * If pause() runs before preparation ends, the state becomes Pause and onPrepared only seeks; a
   * later resume() then finds _prepared set and starts.
   */
  public void playAsync(String url, String tag, int time){
    if(!_init) return;
    _url = url;
    _tag = tag;
    _seek = time;
    _state = State.Prepare;
    _prepared = false;
    _checkStop();
    try {
      player.reset();
      {
        player.setDataSource(_url);
        player.prepareAsync();
      }
    }catch (Exception e){
      e.printStackTrace();
    }
  }

  /**
   * The volume is always stored so the next start applies it, but it reaches the player now only
   * while the state is Play.
   */
  public void setVolume(float vol){
    if(!_init) return;
    _vol = vol;
    if(_state == State.Play) {
      player.setVolume(vol, vol);
    }
  }

  public void stop(){
    if(!_init) return;
    _state = State.Stop;
    _prepared = false;
    _checkStop();
  }

  /**
   * The state becomes Pause even from Stop or Prepare; from Prepare this stops onPrepared from
   * starting playback.
   */
  public void pause(){
    if(!_init) return;
    if (_state == State.Play){
      try {
        player.pause();
      }catch (Exception e){
        e.printStackTrace();
      }
    }
    _state = State.Pause;
  }

  /**
   * Restarts from the beginning without preparing again, and only when tag matches the tag of the
   * current URL clip.
   */
  public void replay(String tag){
    if(!_init) return;
    if(_tag != null && _tag.equals(tag)){
      player.seekTo(0);
      player.start();
    }
  }

  /**
   * Focus is given up before the _init check, so it is abandoned even when the player was already
   * released.
   */
  public void release(Context context){
    if(_focus) {
      _focus = false;
      android.media.AudioManager am = (android.media.AudioManager) context
          .getSystemService(Context.AUDIO_SERVICE);
      am.abandonAudioFocus(_audioListener); // 在适当时候让出音频焦点
    }
    if(!_init) return;
    _checkStop();
    try {
      player.release();
      player = null;
    }catch (Exception e){
      e.printStackTrace();
    }
    _init = false;
  }

  /**
   * Without a prepared source it returns to Prepare, so onPrepared starts playback once
   * preparation finishes.
   */
  public void resume(){
    if(!_init) return;
    if (_state == State.Pause) {
      if (_prepared) {
        _state = State.Play;
        try {
          player.start();
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        _state = State.Prepare;
      }
    }
  }

  public State getState(){
    return _state;
  }

  public int getCurrentTime(){
    if(!_init) return 0;
    // Clamped so the reported position never exceeds the clip duration.
    return Math.min(player.getCurrentPosition(), player.getDuration());
  }

  /**
   * Example: with _seek 5000 and position 12000 the result is 7000; at position 3000 it is
   * max(3000, 5000) - 5000 = 0.
   */
  public int getPlayTime(){
    if(!_init) return 0;
    return Math.max(getCurrentTime(), _seek) - _seek;
  }

  public void setCurrentTime(int msec){
    if(!_init) return;
    player.seekTo(msec);
  }

  public int getTotalTime(){
    if(!_init) return 0;
    return player.getDuration();
  }

  public void addCompleteFunc(CompleteFunc func){
    if(!_init) return;
    completeFuncs.add(func);
  }

  public void delCompleteFunc(CompleteFunc func){
    if(!_init) return;
    completeFuncs.remove(func);
  }

  @Override
  public void onBufferingUpdate(MediaPlayer mp, int percent) {
    Log.d(TAG, "onBufferingUpdate");
  }

  @Override
  public void onPrepared(MediaPlayer mp) {
    _prepared = true;
    if(_state == State.Prepare){
      _state = State.Play;
      player.setVolume(_vol, _vol);
      mp.start();
      mp.seekTo(_seek);
    } else if (_state == State.Pause) {
      mp.seekTo(_seek);
    }
  }

  @Override
  public void onCompletion(MediaPlayer mp) {
    Log.d(TAG, "onCompletion");
    for (CompleteFunc func: completeFuncs) {
      func.onAudioComplete(_tag);
    }
  }

  @Override
  public boolean onError(MediaPlayer mp, int what, int extra) {
    Log.d(TAG, "onError");
    return false;
  }

}
