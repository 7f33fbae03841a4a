/*
 * One event tile on the risk map, filled by Gson with its ids, type, status, coordinates and image
 * address, plus a Bitmap loaded lazily through Glide. The first getBitmap call starts an
 * asynchronous load and returns null; later calls return the decoded image once Glide has
 * delivered it.
 */
package com.pelviro.bd.island.model;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pelviro.coll.app.MainHostApplication;

public class CLandRiskEvent {

    private long id;

    private long eventId;

    private int eventStatus;

    private int eventType;

    private int eventX;

    private int eventY;

    private int currentInteractionNum;

    private String mapImg;

    // 是否开始加载地图
    private boolean isLoadMap;

    private Bitmap bitmap;

    @Override
    protected void finalize() {
        if(null!=bitmap){
            this.bitmap = null;
        }
    }

    public long getId() {
        return id;
    }

    public long getEventId() {
        return eventId;
    }

    public int getEventStatus() {
        return eventStatus;
    }

    public int getEventType() {
        return eventType;
    }

    public int getEventX() {
        return eventX;
    }

    public int getEventY() {
        return eventY;
    }

    public int getReEventX(int mapWide) {
        return eventX;
    }

    /**
     * Flips Y as CLandRisk does: mapLength 10 and eventY 3 give 8.
     */
    public int getReEventY(int mapLength) {
        return mapLength + 1 - eventY;
    }

    public int getCurrentInteractionNum() {
        return currentInteractionNum;
    }

    public String getMapImg() {
        return mapImg;
    }

    public Bitmap getBitmap() {
        loadBitmap();
        return bitmap;
    }

    /**
     * Builds the key as x_flippedY: eventX 2, eventY 3 and mapLength 10 give "2_8"; mapWide does
     * not affect the result.
     */
    public String getKey(int mapWide, int mapLength){
        return String.format("%d_%d", eventX, mapLength + 1 - eventY);
    }

    public void loadBitmap(){
        // isLoadMap is set before the request so calls made while it is pending start no second
        // load; it is never cleared in this class, so no later call requests the image again.
        if(null == this.bitmap && !this.isLoadMap){
            this.isLoadMap = true;
            Glide.with(MainHostApplication.getContext())
                    .asBitmap()
                    .load(mapImg)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // Only this success callback stores a bitmap; if the load does not
                            // succeed, getBitmap keeps returning null.
                            bitmap = resource;
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        }
    }
}
