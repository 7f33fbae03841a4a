/*
 * Draws a scrolling tile map with the player's character on a SurfaceView, using a render thread
 * that the view starts itself. The constructors load the map, mask and character images.
 * updateHero must then be called once to build the tile grid, because draw does nothing until
 * mInit is set. A tap becomes a tile coordinate in onTouchEvent, and justMove checks it and posts
 * a message through HandleManager. moveHero starts a move that updateMap plays out a few pixels
 * per frame. Events placed on tiles are kept in a map keyed "x_y", which callers and the render
 * thread both reach through the view's synchronized methods.
 */
package com.pelviro.bd.island.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pelviro.bd.island.manager.CUtils;
import com.pelviro.bd.island.manager.UserInfo;
import com.pelviro.bd.island.message.HandleManager;
import com.pelviro.bd.island.model.CLandRiskEvent;
import com.pelviro.bd.island.model.CPosition;
import com.pelviro.bd.island.model.User;
import com.pelviro.coll.app.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class MapSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    private static final String Tag = "MapSurfaceView";

    private static final long NANOSECONDSPERSECOND = 1000 * 1000 * 1000;
    private static final long INTERVAL_60_FPS = 16666666; // 60 frames per seconds

    /**
     * Target frame length at 45 frames per second: 1e9 / 45 ≈ 22,222,222 ns. run sleeps away
     * whatever part of each frame drawing did not use.
     */
    private static long sAnimationInterval = (long) (NANOSECONDSPERSECOND / 45.0); // 45 frames per seconds
    /**
     * Divides a nanosecond count down to the millisecond count Thread.sleep takes, e.g. 12,000,000
     * ns becomes 12.
     */
    private static final long NANOSECONDSPERMICROSECOND = 1000 * 1000;

    private Thread mThread = null;
    private long mLastTickInNanoSeconds;

    /**
     * Volatile because the surface callbacks, the back key and stopView write it on the UI thread,
     * while the render loop reads it on its own thread.
     */
    private volatile boolean mIsRunning =false;
    private boolean mIsPause = false;
    private SurfaceHolder mSurfaceHolder = null;
    private Canvas mCanvas = null;
    private Context mContext;
    Paint mPaint = null;
    int mScreenWidth = 0;
    int mScreenHeight = 0;
    //原始底图
    Bitmap mBitmap = null;
    //背景边框图
    Bitmap mBitmapBound = null;
    //遮罩层
    Bitmap mBitmapShader = null;
    //角色底图
    Bitmap mMyRoleBitmap = null;
    //移动特效
    Bitmap mMyRoleCloudBitmap = null;
    //宠物形象
    Bitmap mMyRolePet = null;
    //武器
    Bitmap mMyRoleEquip = null;
    //角色朝向（1 或 2），朝向改变时翻转角色相关图片
    int mHeroDirection = 1;
    /**
     * Pixel size of the tile sheet. Dividing by the tile size gives the tile counts that
     * drawMapTile uses to find a tile id in the sheet.
     */
    int mBitMapWidth=0;
    int mBitMapHeight=0;
    int mWidthTileCount=0;
    int mHeightTileCount=0;

    public static final int TILE_WIDTH = 97;
    public static final int TILE_HEIGHT = 97;
    /**
     * Pixel shift of the grid from mMapOffsetX/Y, kept at or below 0 by updateMap. With the hero
     * at tile x the shift is -(x-1)*97, which puts tile x at the fixed screen column where the
     * hero is drawn.
     */
    public int mMapPosX=0;
    public int mMapPosY=0;
    /**
     * Pixels still to scroll. A positive value moves the map right, which means the hero is
     * heading left.
     */
    int mMapNeedMoveDisX=0;
    int mMapNeedMoveDisY=0;
    public int mMapOffsetX=15;
    public int mMapOffsetY=35;
    public static final int TILE_WIDTH_MAX_COUNT = 17;
    public static final int TILE_HEIGHT_MAX_COUNT = 17;

    /**
     * Grid columns and rows, including a one-tile border on every side. These stay 9 until the
     * first updateHero call sets them to the vision size plus 2.
     */
    public int TILE_WIDTH_COUNT = 9;
    public int TILE_HEIGHT_COUNT = 9;

    private Map<String, CLandRiskEvent> mCLandEvents;
    public CPosition mHeroPosition;
    private boolean mFlagTouchMove = false;
    public CPosition mStartTouchPosition;
    public boolean mNeedMove = false;
    public boolean mInit = false;
    /**
     * Both arrays are indexed [row][column]. updateHero replaces each row it builds with an array
     * TILE_WIDTH_COUNT long.
     */
    public int[][] mMapView = new int[TILE_WIDTH_MAX_COUNT][TILE_HEIGHT_MAX_COUNT];
    public String[][] mMapActor = new String[TILE_WIDTH_MAX_COUNT][TILE_HEIGHT_MAX_COUNT];
    /**
     * Pixels scrolled per frame. drawMap also uses this value as the tile radius around the hero
     * that it draws.
     */
    public static final int MAP_STEP = 4;

    public MapSurfaceView(Context context, int screenWidth, int screenHeight) {
        super(context);
        mContext = context;
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
        init();
    }

    public MapSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // This constructor only works when inflated with an Activity context, because of this
        // cast.
        Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
        mScreenWidth = display.getWidth();
        mScreenHeight = display.getHeight();
        init();
    }

    private void init() {
        mPaint = new Paint();
        mStartTouchPosition = new CPosition(0, 0);
        initHero();
        initMap();
        mSurfaceHolder = getHolder();
        // Registering the callback means surfaceCreated starts the render thread. The focus flags
        // let the view receive the back key.
        mSurfaceHolder.addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    private void initMap(){
        mBitmap = CUtils.readBitMap(mContext, R.drawable.island_map_bg);
        Bitmap bsCopy = CUtils.readBitMap(mContext, R.drawable.island_map_shader);
        Matrix matrix = new Matrix();
        // Stretches the mask to exactly the screen size, so drawing it at (0,0) as the last layer
        // covers the whole view.
        matrix.setScale(
            (float)(mScreenWidth * 1.0 / bsCopy.getWidth()),
            (float)(mScreenHeight * 1.0 / bsCopy.getHeight())
        );
        mBitmapShader = Bitmap.createBitmap(bsCopy,0,0,bsCopy.getWidth(),bsCopy.getHeight(),matrix,true);
        mBitmapBound = CUtils.readBitMap(mContext, R.drawable.island_map_bound);
        mBitMapWidth = mBitmap.getWidth();
        mBitMapHeight = mBitmap.getHeight();
        mWidthTileCount = mBitMapWidth / TILE_WIDTH;
        mHeightTileCount = mBitMapHeight / TILE_HEIGHT;
        mMapOffsetX = (mScreenWidth - mBitMapWidth)/2;
        // Centers the map horizontally. Vertically it reserves 42 px and shifts down 32. Example:
        // screen height 1920 and sheet height 291 give (1920-42-291)/2+32 = 793+32 = 825.
        mMapOffsetY = (mScreenHeight- 42 - mBitMapHeight)/2 + 32;
    }

    private void initHero() {
        // With the default 9x9 grid the hero starts at (5,5), which gives mMapPosX = mMapPosY =
        // -388.
        mHeroPosition = new CPosition((TILE_WIDTH_COUNT + 1)/2, (TILE_HEIGHT_COUNT + 1)/2);
        mMapPosX = (mHeroPosition.x-1)*TILE_WIDTH * -1;
        mMapPosY = (mHeroPosition.y-1)*TILE_HEIGHT * -1;

        User user = UserInfo.getInstance().getUser();
        // Glide loads the image asynchronously. Until it arrives mMyRoleBitmap is null, and draw
        // then skips the hero together with its pet, weapon and cloud.
        Glide.with(mContext).asBitmap().load(user.getImage()).override(TILE_WIDTH,TILE_HEIGHT).into(new CustomTarget<Bitmap>(){
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                int w = resource.getWidth();
                int h = resource.getHeight();
                // Only images taller than a tile are shrunk, keeping the aspect ratio. A height of
                // 120 scales by 97/120, so the result is 97 px tall.
                if(h > TILE_HEIGHT){
                    float scale = (float) TILE_HEIGHT /h;
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale,scale);
                    mMyRoleBitmap = Bitmap.createBitmap(resource,0,0,w,h, matrix, false);
                }else{
                    mMyRoleBitmap = resource;
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });
        mMyRoleCloudBitmap = CUtils.readBitMap(mContext, R.drawable.island_cloud);
    }

    public synchronized void clearEvent(){
        if(mCLandEvents != null)
            mCLandEvents.clear();
    }

    /**
     * The first event stored under a key wins. Later puts with that key are ignored until
     * removeEvent clears it.
     */
    public synchronized void putEvent(String key, CLandRiskEvent event){
        if(mCLandEvents == null){
            mCLandEvents = new HashMap<>();
        }
        if(!mCLandEvents.containsKey(key)){
            mCLandEvents.put(key, event);
        }
    }

    public synchronized void removeEvent(String key){
        if(mCLandEvents == null){
            mCLandEvents = new HashMap<>();
        }
        mCLandEvents.remove(key);
    }

    /**
     * drawMap calls this for every drawn tile on the render thread. That is why all event methods
     * synchronize on the view.
     */
    public synchronized CLandRiskEvent getEvent(String key){
        if(mCLandEvents == null){
            mCLandEvents = new HashMap<>();
        }
        if(mCLandEvents.containsKey(key)){
            return Objects.requireNonNull(mCLandEvents.get(key));
        }
        return null;
    }

    String mPetImg;
    String mWeaponImg;
    /**
     * Each image reloads only when its URL differs from the last one seen. A null URL keeps the
     * current image. The method always returns true.
     */
    public boolean updateHeroPet(String petUrl, String weaponUrl){
        if(petUrl != null && !petUrl.equals(mPetImg)){
            mPetImg = petUrl;
            Glide.with(mContext).asBitmap().load(mPetImg).into(new CustomTarget<Bitmap>(){
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    int w = resource.getWidth();
                    int h = resource.getHeight();
                    // Scales the pet to 35 px wide, e.g. 70x90 becomes 35x45. It is mirrored when
                    // not facing 1, matching the hero's facing at the moment the image loads.
                    float scale = 35.0f /w;
                    Matrix matrix = new Matrix();
                    if(mHeroDirection == 1){
                        matrix.postScale(scale,scale);
                    }else{
                        matrix.postScale(-1*scale,scale);
                    }
                    mMyRolePet = Bitmap.createBitmap(resource,0,0,w,h, matrix, false);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }
            });
        }
        if(weaponUrl != null && !weaponUrl.equals(mWeaponImg)){
            mWeaponImg = weaponUrl;
            Glide.with(mContext).asBitmap().load(mWeaponImg).into(new CustomTarget<Bitmap>(){
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    int w = resource.getWidth();
                    int h = resource.getHeight();
                    // Scales the weapon to 40 px wide. When facing 1 it is mirrored and tilted -30
                    // degrees, otherwise tilted +30. createBitmap sizes the result to the rotated
                    // bounds.
                    float scale = 40.0f /w;
                    Matrix matrix = new Matrix();
                    if(mHeroDirection == 1){
                        matrix.postScale(-1*scale,scale);
                        matrix.postRotate(-30,0,0);
                    }else{
                        matrix.postScale(scale,scale);
                        matrix.postRotate(30,0,0);
                    }
                    mMyRoleEquip = Bitmap.createBitmap(resource,0,0,w,h, matrix, false);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }
            });
        }
        return true;
    }

    /**
     *
     * @return 首次调用时初始化地图并返回 true，之后只更新角色位置并返回 false
     */
    public boolean updateHero(int visionWidth,int visionHeight, int initX, int initY){
        // Later calls cancel any move in progress and jump straight to the new tile. The grid and
        // vision size keep their first values.
        if(mInit){
            mNeedMove = false;
            mHeroPosition.x = initX;
            mHeroPosition.y = initY;
            mMapPosX = (mHeroPosition.x-1)*TILE_WIDTH * -1;
            mMapPosY = (mHeroPosition.y-1)*TILE_HEIGHT * -1;
            return false;
        }
        mInit = true;
        // The 2 extra columns and rows form the border ring, whose tiles hold 0.
        TILE_WIDTH_COUNT = visionWidth + 2;
        TILE_HEIGHT_COUNT = visionHeight + 2;
        mHeroPosition.x = initX;
        mHeroPosition.y = initY;
        Log.i(Tag,"当前初始化位置 x" + mHeroPosition.x + " y=" + mHeroPosition.y);
        mMapPosX = (mHeroPosition.x-1)*TILE_WIDTH * -1;
        mMapPosY = (mHeroPosition.y-1)*TILE_HEIGHT * -1;
        for(int i = 0; i < TILE_HEIGHT_COUNT; i++){
            // The top and bottom rows stay all 0 with null actor keys. Inner rows get 0 and ""
            // only at their two ends.
            if(i == 0 || i == TILE_HEIGHT_COUNT-1){
                mMapView[i] = new int[TILE_WIDTH_COUNT];
                mMapActor[i] = new String[TILE_WIDTH_COUNT];
                continue;
            }
            int[] rowTileInfo = new int[TILE_WIDTH_COUNT];
            String[] rowTileActorMap = new String[TILE_WIDTH_COUNT];
            for(int j = 0; j < TILE_WIDTH_COUNT; j++){
                if(j == 0 || j == TILE_WIDTH_COUNT-1) {
                    rowTileInfo[j] = 0;
                    rowTileActorMap[j] = "";
                }else {
                    // Inner cells cycle through tile ids 1 to 9 in a 3x3 pattern. For example j=3,
                    // i=2 gives 1+2+3 = 6, and j=4, i=1 wraps back to 1.
                    rowTileInfo[j] = 1 + ((j - 1) % 3) + ((i - 1) % 3) * 3;
                    // The actor key uses the same "x_y" form as event keys, so getEvent finds the
                    // event placed on this cell.
                    rowTileActorMap[j] = String.format("%d_%d",j,i);
                }
            }
            mMapView[i] = rowTileInfo;
            mMapActor[i] = rowTileActorMap;
        }
        return true;
    }

    public boolean moveHero(CPosition newPos){
        // Only one move can run at a time. A new one is refused until updateMap clears mNeedMove.
        if (mNeedMove) {
            Log.d(Tag, "正在移动中,稍后再试");
            return false;
        }
        Log.i(Tag, "移动中。。。");
        // The scroll runs opposite to the step. Stepping one tile right (newPos.x = hero x + 1)
        // gives mMapNeedMoveDisX = -97.
        mMapNeedMoveDisX = (newPos.x - mHeroPosition.x) * TILE_WIDTH * -1;
        mMapNeedMoveDisY = (newPos.y - mHeroPosition.y) * TILE_HEIGHT * -1;
        // A target equal to the current tile still returns true, but no move starts.
        if(mMapNeedMoveDisX !=0 || mMapNeedMoveDisY != 0) {
            // The role images are re-converted only when the facing actually changes, i.e. the old
            // direction differs from the one set just below.
            if(
                (mMapNeedMoveDisX > 0 && mHeroDirection == 2) ||
                (mMapNeedMoveDisX <= 0 && mHeroDirection == 1)
            ){
                if(mMyRoleBitmap != null) mMyRoleBitmap = CUtils.convertBitmap(mMyRoleBitmap, -1);
                if(mMyRoleCloudBitmap != null) mMyRoleCloudBitmap = CUtils.convertBitmap(mMyRoleCloudBitmap, -1);
                if(mMyRolePet != null) mMyRolePet = CUtils.convertBitmap(mMyRolePet, -1);
                if(mMyRoleEquip != null)  mMyRoleEquip = CUtils.convertBitmap(mMyRoleEquip, -1);
            }
            // Moving left gives facing 1. Moving right or purely vertically gives 2.
            mHeroDirection = mMapNeedMoveDisX > 0 ? 1 : 2;
            mNeedMove = true;
        }
        return true;
    }

    protected void draw() {
        // Skips the frame until updateHero has built the grid, and after the mask has been
        // recycled.
        if(mCanvas == null || !mInit || !mIsRunning || mBitmapShader.isRecycled()) return;
        //绘制底色
        mCanvas.drawColor(Color.parseColor("#1C3A4C"));
        drawMap(mCanvas, mPaint, mBitmap, mBitmapBound);
        // The map is drawn before updateMap advances the scroll, so each frame shows the position
        // reached on the previous frame.
        updateMap();

        //绘制角色
        if(mMyRoleBitmap != null && !mMyRoleBitmap.isRecycled()) {
            float heroDrawX = mMapOffsetX + TILE_WIDTH;
            // The hero always sits at grid cell (1,1) from the map offset. An image narrower than
            // a tile is centered, e.g. 63 px wide shifts right by (97-63)/2 = 17.
            if(mMyRoleBitmap.getWidth() < TILE_WIDTH){
                heroDrawX = mMapOffsetX + TILE_WIDTH + (TILE_WIDTH - mMyRoleBitmap.getWidth())/2;
            }
            mCanvas.drawBitmap(mMyRoleBitmap, heroDrawX, mMapOffsetY + TILE_HEIGHT, mPaint);
            float nextPetDrawX = mMapOffsetX + TILE_WIDTH;
            float nextPetDrawY = mMapOffsetY + TILE_HEIGHT*2;
            if(mMyRolePet != null && !mMyRolePet.isRecycled()) {
                // The pet's bottom edge sits on the bottom of the hero tile. It is left-aligned,
                // or right-aligned when facing 1.
                nextPetDrawY = mMapOffsetY + TILE_HEIGHT*2 - mMyRolePet.getHeight();
                if(mHeroDirection == 1) {
                    nextPetDrawX = mMapOffsetX + TILE_WIDTH*2 - mMyRolePet.getWidth();
                }
                mCanvas.drawBitmap(mMyRolePet, nextPetDrawX, nextPetDrawY, mPaint);
            }
            float nextWeaponDrawX = mMapOffsetX + (TILE_WIDTH + TILE_WIDTH*0.3f);
            // The weapon's bottom sits 1.1 times its height above the bottom of the hero tile, and
            // its side edge is 0.3 of a tile inside the tile.
            float nextWeaponDrawY = mMapOffsetY + TILE_HEIGHT*2 - (mMyRoleEquip!=null ? mMyRoleEquip.getHeight() : TILE_HEIGHT)*1.1f;
            if(mMyRoleEquip != null && !mMyRoleEquip.isRecycled()) {
                if(mHeroDirection == 1) {
                    nextWeaponDrawX = mMapOffsetX + (TILE_WIDTH*2 - TILE_WIDTH*0.3f) - mMyRoleEquip.getWidth();
                }
                mCanvas.drawBitmap(mMyRoleEquip, nextWeaponDrawX, nextWeaponDrawY, mPaint);
            }
            // The cloud is shown only while a move is scrolling, aligned like the pet.
            if(mNeedMove && !mMyRoleCloudBitmap.isRecycled()) {
                float cloudDrawX = mMapOffsetX + TILE_WIDTH;
                float cloudDrawY = mMapOffsetY + TILE_HEIGHT*2 - mMyRoleCloudBitmap.getHeight();
                if(mHeroDirection == 1) {
                    cloudDrawX = mMapOffsetX + TILE_WIDTH*2 - mMyRoleCloudBitmap.getWidth();
                }
                mCanvas.drawBitmap(mMyRoleCloudBitmap, cloudDrawX, cloudDrawY , mPaint);
            }
        }

        //绘制遮罩
        mCanvas.drawBitmap(mBitmapShader, 0, 0, mPaint);
    }

    private void updateMap() {
        if(mNeedMove){
            // Example: -97 steps by 4 for 24 frames down to -1, then the last 1 px is applied at
            // once and the distance becomes 0.
            if(mMapNeedMoveDisX > 0) {
                if(mMapNeedMoveDisX > MAP_STEP) {
                    mMapNeedMoveDisX -= MAP_STEP;
                    mMapPosX += MAP_STEP;
                }else{
                    mMapPosX += mMapNeedMoveDisX;
                    mMapNeedMoveDisX = 0;
                }
            }else if(mMapNeedMoveDisX < 0){
                if (mMapNeedMoveDisX * -1 > MAP_STEP) {
                    mMapNeedMoveDisX += MAP_STEP;
                    mMapPosX -= MAP_STEP;
                } else {
                    mMapPosX += mMapNeedMoveDisX;
                    mMapNeedMoveDisX = 0;
                }
            }

            if(mMapNeedMoveDisY > 0) {
                if(mMapNeedMoveDisY > MAP_STEP) {
                    mMapNeedMoveDisY -= MAP_STEP;
                    mMapPosY += MAP_STEP;
                }else{
                    mMapPosY += mMapNeedMoveDisY;
                    mMapNeedMoveDisY = 0;
                }
            }else if(mMapNeedMoveDisY < 0){
                if (mMapNeedMoveDisY * -1 > MAP_STEP) {
                    mMapNeedMoveDisY += MAP_STEP;
                    mMapPosY -= MAP_STEP;
                } else {
                    mMapPosY += mMapNeedMoveDisY;
                    mMapNeedMoveDisY = 0;
                }
            }
        }
        // Once both remaining distances reach 0, the hero's tile is recomputed from the final
        // scroll position.
        if(mNeedMove && mMapNeedMoveDisX == 0 && mMapNeedMoveDisY == 0 ){
            //刚刚移动完成以后,更新队长的位置
            mNeedMove = false;
            // Example: mMapPosX = -485 gives 485/97 + 1 = 6.
            mHeroPosition.x = mMapPosX/-TILE_WIDTH+1;
            mHeroPosition.y = mMapPosY/-TILE_HEIGHT+1;
        }
        // Keeps the hero within the inner tiles. With 9 columns, mMapPosX stays in [-679, 0], so
        // the hero x stays in 1..8. Clamping also cancels the rest of that axis's move, which then
        // finishes on the next frame.
        if(mMapPosX >= 0){
            mMapPosX = 0;
            mMapNeedMoveDisX = 0;
        }else if(mMapPosX <= -(TILE_WIDTH_COUNT - 2) * TILE_WIDTH){
            mMapPosX = -(TILE_WIDTH_COUNT - 2) * TILE_WIDTH;
            mMapNeedMoveDisX = 0;
        }
        if(mMapPosY >= 0){
            mMapPosY = 0;
            mMapNeedMoveDisY = 0;
        }else if(mMapPosY <= -(TILE_HEIGHT_COUNT - 2) * TILE_HEIGHT){
            mMapPosY = -(TILE_HEIGHT_COUNT - 2) * TILE_HEIGHT;
            mMapNeedMoveDisY = 0;
        }
    }

    //绘制地图
    private void drawMap(Canvas canvas, Paint paint, Bitmap bitmap,Bitmap bitmapBound) {
        for(int y = 0; y < TILE_HEIGHT_COUNT; y++){
            for(int x = 0; x < TILE_WIDTH_COUNT; x++){
                // Tiles more than MAP_STEP (4) tiles from the hero on either axis are skipped.
                if(Math.abs(mHeroPosition.x - x) > MapSurfaceView.MAP_STEP || Math.abs(mHeroPosition.y - y) > MapSurfaceView.MAP_STEP) continue;
                int tileId = mMapView[y][x];
                // Id 0 marks a border cell, which gets the bound image instead of a tile from the
                // sheet.
                if(tileId > 0) {
                    drawMapTile(tileId, canvas, paint, bitmap, mMapOffsetX +mMapPosX + x*MapSurfaceView.TILE_WIDTH, mMapOffsetY +mMapPosY + y*MapSurfaceView.TILE_HEIGHT);
                }else{
                    if(!bitmapBound.isRecycled()) {
                        canvas.drawBitmap(bitmapBound, mMapOffsetX + mMapPosX + x * MapSurfaceView.TILE_WIDTH, mMapOffsetY + mMapPosY + y * MapSurfaceView.TILE_HEIGHT, paint);
                    }
                }

                //绘制地图其他对象
                String actorId = mMapActor[y][x];
                // Top and bottom border rows carry null keys. The map's containsKey finds no entry
                // for them, so no event is drawn.
                CLandRiskEvent actorEvent = getEvent(actorId);
                if (null != actorEvent) {
                    Bitmap actorBitmap = actorEvent.getBitmap();
                    if(actorBitmap != null && !actorBitmap.isRecycled()) {
                        canvas.drawBitmap(actorBitmap, mMapOffsetX + mMapPosX + x * MapSurfaceView.TILE_WIDTH, mMapOffsetY + mMapPosY + y * MapSurfaceView.TILE_HEIGHT, paint);
                    }
                }
            }
        }
    }

    private void drawMapTile(int tileId, Canvas canvas, Paint paint, Bitmap bitmap, int tileX, int tileY) {
        // Converts the 1-based id to a column and row in the sheet. For example, if the sheet is 3
        // tiles wide, id 6 maps to column 2, row 1, i.e. source pixels (194, 97).
        int srcTileX = tileId - 1 - mWidthTileCount * ((tileId-1)/mWidthTileCount);
        int srcTileY = (tileId-1)/mWidthTileCount;
        int nOffsetX = tileX;
        int nOffsetY = tileY;
        int nSrcX = srcTileX*TILE_WIDTH;
        int nSrcY = srcTileY*TILE_HEIGHT;
        int nWidth = TILE_WIDTH;
        int nHeight = TILE_HEIGHT;
        drawClipImage(canvas, paint, bitmap, nOffsetX, nOffsetY, nSrcX, nSrcY, nWidth, nHeight);
    }

    private void drawClipImage(Canvas canvas, Paint paint, Bitmap bitmap, int nOffsetX, int nOffsetY, int nSrcX, int nSrcY, int nWidth, int nHeight) {
        if(bitmap.isRecycled()) return;
        canvas.save();
        // Clips to the destination cell and then draws the whole sheet shifted so the chosen
        // source tile lands inside the clip. save/restore drop the clip afterwards.
        canvas.clipRect(nOffsetX, nOffsetY, nOffsetX + nWidth, nOffsetY + nHeight);
        canvas.drawBitmap(bitmap, nOffsetX-nSrcX, nOffsetY-nSrcY, paint);
        canvas.restore();
    }

    @Override
    public void run() {
        while (mIsRunning) {
            if (!mIsPause) {
                // Holding the holder's lock keeps lockCanvas, draw and unlockCanvasAndPost
                // together as one step.
                synchronized (Objects.requireNonNull(mSurfaceHolder)) {
                    try {
                        mCanvas = mSurfaceHolder.lockCanvas();

                        if (mCanvas != null) {
                            draw();
                        }
                    } catch (Exception e) {
                        // Any exception during a frame ends the render thread. surfaceCreated
                        // starts a new one for the next surface.
                        e.printStackTrace();
                        return;
                    } finally {
                        Surface surface = mSurfaceHolder.getSurface();
                        // Posts the canvas only if it was locked and the surface is still valid.
                        if (mCanvas != null && surface != null && surface.isValid()) {
                            mSurfaceHolder.unlockCanvasAndPost(mCanvas);
                        }
                    }
                }

                long now = System.nanoTime();
                long interval = now - mLastTickInNanoSeconds;
                // The first frame sees a huge interval because the last tick starts at 0, so it
                // does not sleep. Example: a 10 ms frame sleeps about 12 ms to reach the 22 ms
                // target.
                if (interval < sAnimationInterval) {
                    try {
                        Thread.sleep((sAnimationInterval - interval) / NANOSECONDSPERMICROSECOND);
                    } catch (Exception e) {
                        // do nothing
                    }
                }

                mLastTickInNanoSeconds = System.nanoTime();
            }
        }
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder surfaceHolder) {
        // Each new surface starts a fresh render thread. stopView and the back key only clear
        // mIsRunning, and the loop exits at its next check; surfaceDestroyed also waits for it.
        mIsRunning = true;
        mThread = new Thread(this);
        mThread.start();
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder surfaceHolder) {
        mIsRunning = false;
        if (mThread != null) {
            try {
                // Waits for the render thread to finish before the surface goes away, so no frame
                // draws onto a released surface.
                mThread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag that join cleared when it was interrupted.
                Thread.currentThread().interrupt();
            }
            mThread = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Stops the render loop but still passes the key to the superclass.
            mIsRunning = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new press starts as a tap. ACTION_MOVE turns it into a drag once the finger
                // travels more than 10 px on either axis.
                mFlagTouchMove = false;
                mStartTouchPosition.x = (int) event.getX();
                mStartTouchPosition.y = (int) event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (!mFlagTouchMove) {
                    if (mCLandEvents != null && CUtils.isFastClick()) {
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        float cx = x - mMapPosX - mMapOffsetX;
                        float cy = y - mMapPosY - mMapOffsetY;
                        // Converts the touch point to a tile index in grid coordinates. Example:
                        // cx = 200 gives ceil(2.06) - 1 = 2.
                        int tileX = (int) Math.ceil(cx * 1.0 / TILE_WIDTH) - 1;
                        int tileY = (int) Math.ceil(cy * 1.0 / TILE_HEIGHT) - 1;
                        Log.d(Tag, "当前点击位置 x=" + tileX + " y=" + tileY);
                        justMove(tileX, tileY);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(mStartTouchPosition.x - (int) event.getX()) > 10 || Math.abs(mStartTouchPosition.y - (int) event.getY()) > 10) {
                    mFlagTouchMove = true;
                }
                break;
            default:
                break;
        }
        return true;
    }

    public void justMove(int tileX, int tileY){
        // Accepts only the 8 tiles around the hero, diagonals included. Anything farther is logged
        // and dropped.
        if (Math.abs(tileX - mHeroPosition.x) < 2
                && Math.abs(tileY - mHeroPosition.y) < 2){
            if(tileX == mHeroPosition.x && tileY == mHeroPosition.y){
                Log.i(Tag, "当前要移动的位置不变");
                return;
            }
            CLandRiskEvent targetEvent = getEvent(String.format("%d_%d",tileX,tileY));
            // An event tile posts message 101 with the event's type, its id and the hero's current
            // tile.
            if(targetEvent != null) {
                int eventType = targetEvent.getEventType();
                long eventId = targetEvent.getId();
                Bundle bundle = new Bundle();
                bundle.putInt("eventType",eventType);
                bundle.putLong("operationId",eventId);
                bundle.putInt("nowX",mHeroPosition.x);
                bundle.putInt("nowY",mHeroPosition.y);
                HandleManager.getInstance().postMessage(101,bundle);
            }else{
                // An empty tile posts message 102 with the target tile, but only if it is inside
                // the border ring.
                if(tileX > 0 && tileX < TILE_WIDTH_COUNT -1 && tileY > 0 && tileY < TILE_HEIGHT_COUNT -1){
                    Bundle bundle = new Bundle();
                    bundle.putInt("eventX",tileX);
                    bundle.putInt("eventY",tileY);
                    HandleManager.getInstance().postMessage(102,bundle);
                }else {
                    Log.i(Tag, "当前要移动的位置在边界，无法前往");
                }
            }
        }else{
            Log.i(Tag, "当前要移动的位置超过1格");
        }
    }

    public void stopView() {
        mIsRunning = false;
    }

    @Override
    protected void finalize() {
    }

    public void pause(){
        // While this is set, run skips both drawing and frame pacing, but the loop keeps running.
        mIsPause = true;
    }

    public void resume(){
        mIsPause = false;
    }
}
