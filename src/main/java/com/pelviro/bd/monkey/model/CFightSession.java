/*
 * Holds one fight's bouts in order, the fighting and watching roles, a watch-first flag and
 * thumbnail images; bouts are fetched by round.
 */
package com.pelviro.bd.monkey.model;

import java.util.List;

public class CFightSession {

    private List<CFightBout> fightBouts;
    private Role fightRole;
    private Role watchRole;
    private boolean watchFirst;
    private List<String> fightThumbnails;

    public CFightSession() {
    }

    public void setFightBouts(List<CFightBout> fightBouts) {
        this.fightBouts = fightBouts;
    }

    public List<CFightBout> getFightBouts() {
        return fightBouts;
    }

    public Role getWatchRole() {
        return watchRole;
    }

    /**
     * round is a 0-based index into fightBouts; the list must be set and the round in range, or
     * List.get throws.
     */
    public CFightBout getBout(int round) {
        return fightBouts.get(round);
    }

    public List<String> getFightThumbnails() {
        return fightThumbnails;
    }

    public void setFightThumbnails(List<String> fightThumbnails) {
        this.fightThumbnails = fightThumbnails;
    }
}
