/*
 * Holds one fight's rounds, in list order, and its thumbnail images; both lists are set or
 * deserialized and read back unchanged.
 */
package com.pelviro.bd.island.model;

import java.util.List;

public class CFightSession {

    private List<CFightBout> fightBouts;

    private CFightRole fightRole;

    private CFightRole watchRole;

    private boolean watchFirst;

    private List<String> fightThumbnails;

    public void setFightBouts(List<CFightBout> fightBouts) {
        this.fightBouts = fightBouts;
    }

    public List<CFightBout> getFightBouts(){
        return fightBouts;
    }

    /**
     * Plain list access: an index outside 0 to size-1 throws IndexOutOfBoundsException, and a
     * session whose rounds were never set throws NullPointerException.
     */
    public CFightBout getBout(int currentBoutIndex) {
        return fightBouts.get(currentBoutIndex);
    }

    public List<String> getFightThumbnails() {
        return fightThumbnails;
    }

    public void setFightThumbnails(List<String> fightThumbnails) {
        this.fightThumbnails = fightThumbnails;
    }
}
