/*
 * State of one risk island map: its size, the player's position, blood and stamina, per-instance
 * counters, and the events placed on it, keyed by string. Y coordinates are flipped with mapLength
 * + 1 - y, the same rule CLandRiskEvent.getKey uses for its keys, so lookups need keys built that
 * way.
 */
package com.pelviro.bd.island.model;

import android.graphics.Bitmap;

import java.util.Map;
import java.util.Objects;

public class CLandRisk {

    private int mapWide;

    private int mapLength;

    private int playerStamina;

    private int playerBlood;

    private long id;

    private int instanceId;

    private int playerX;

    private int playerY;

    private int instanceCurrentBlood;

    private int instanceCurrentStamina;

    // 地图上的事件
    private Map<String, CLandRiskEvent> eventMap;

    public int getMapWide() {
        return mapWide;
    }

    public int getMapLength() {
        return mapLength;
    }

    public long getId() {
        return id;
    }

    public int getInstanceId() {
        return instanceId;
    }

    public int getInstanceCurrentStamina() {
        return instanceCurrentStamina;
    }

    /**
     * Adds consume to the counter, so a cost must be passed as a negative number to lower it: 10
     * with consume -3 becomes 7.
     */
    public void useInstanceCurrentStamina(int consume) {
        this.instanceCurrentStamina = this.instanceCurrentStamina + consume;
    }

    public void setInstanceCurrentStamina(int instanceCurrentStamina) {
        this.instanceCurrentStamina = instanceCurrentStamina;
    }

    public void setInstanceCurrentBlood(int instanceCurrentBlood) {
        this.instanceCurrentBlood = instanceCurrentBlood;
    }

    public int getInstanceCurrentBlood() {
        return instanceCurrentBlood;
    }

    /**
     * Same add-to-current rule as useInstanceCurrentStamina.
     */
    public void useInstanceCurrentBlood(int consume) {
        this.instanceCurrentBlood =  this.instanceCurrentBlood + consume;
    }

    public int getPlayerBlood() {
        return playerBlood;
    }

    public int getPlayerStamina() {
        return playerStamina;
    }

    public void setPlayerBlood(int playerBlood) {
        this.playerBlood = playerBlood;
    }

    public void setPlayerStamina(int playerStamina) {
        this.playerStamina = playerStamina;
    }

    public void setPlayerX(int x){
        this.playerX = x;
    }

    public void setPlayerY(int y){
        this.playerY = y;
    }

    public int getPlayerX() {
        return playerX;
    }

    public int getPlayerY() {
        return playerY;
    }

    public int getRePlayerX() {
        return playerX;
    }

    /**
     * Flips Y across the map: mapLength 10 and playerY 3 give 8; getRePlayerX returns X unchanged.
     */
    public int getRePlayerY() {
        return mapLength + 1 - playerY;
    }

    public int translateX(int x){
        return x;
    }

    /**
     * Same flip for any y; applying it twice returns the input, e.g. 3 to 8 to 3 with mapLength
     * 10.
     */
    public int translateY(int y){
        return mapLength + 1 - y;
    }

    public void setEventMap(Map<String, CLandRiskEvent> eventMap) {
        this.eventMap = eventMap;
    }


    public void removeEvent(String key){
        if(null!=eventMap && eventMap.containsKey(key)){
            eventMap.remove(key);
        }
    }

    /**
     * Returns null for a missing key or an absent map; requireNonNull throws NullPointerException
     * if the key is present but mapped to null.
     */
    public CLandRiskEvent getEvent(String key){
        if(null!=eventMap && eventMap.containsKey(key)){
            return Objects.requireNonNull(eventMap.get(key));
        }
        return null;
    }

    /**
     * Null if the map or the event is missing; otherwise delegates to CLandRiskEvent.getBitmap,
     * which starts an asynchronous load and may return null until it completes.
     */
    public Bitmap getBitmapWithKey(String key){
        if(null!=eventMap && eventMap.get(key)!=null){
            return Objects.requireNonNull(eventMap.get(key)).getBitmap();
        } else {
            return null;
        }
    }
}
