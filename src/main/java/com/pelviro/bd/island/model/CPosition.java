/*
 * Mutable integer x/y coordinate pair with public fields.
 */
package com.pelviro.bd.island.model;

public class CPosition {
    public int x;
    public int y;

    public CPosition(){    }

    /**
     * Copy constructor; a null source gives the origin (0, 0) instead of throwing.
     */
    public CPosition(CPosition pos){
        if (pos == null){
            x = 0;
            y = 0;
        }else{
            x = pos.x;
            y = pos.y;
        }
    }
    public CPosition(int _x, int _y){
        x = _x;
        y = _y;
    }
}
