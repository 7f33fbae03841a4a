/*
 * Checks the adventure layer opened from the home's main_adventure: which rank links it shows, and
 * what each link opens. openAdventure is the shared way in. It enters the island with the story
 * closed, taps the button and waits for the layer. The second test empties the module list first,
 * and tv_rank2 must then be GONE.
 */
package com.pelviro.bd.island;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.pelviro.bd.island.layer.AdventureLayer;
import com.pelviro.bd.island.layer.PvpLayer;
import com.pelviro.bd.island.layer.RankLayer;
import com.pelviro.bd.island.layer.TaskLayer;
import com.pelviro.coll.app.R;

import org.junit.Test;

import stubs.GameServer;

/**
 * The adventure layer from the home's main_adventure, and its links.
 */
public class AdventureTest extends IslandFlow {
    /**
     * enterIsland closes the story dialog first, so the tap reaches the home. The layer is polled
     * rather than read at once, because it may be added after the tap returns.
     */
    private AdventureLayer openAdventure() {
        enterIsland();
        tap(view(R.id.main_adventure));
        idleUntil(() -> layer(AdventureLayer.class) != null);
        return layer(AdventureLayer.class);
    }

    @Test
    public void theAdventureLinksToTheTasksAndBothRanks() {
        AdventureLayer adventure = openAdventure();
        // With the default module list the PVP link shows; the second test's empty list is what
        // hides it.
        assertEquals(View.VISIBLE, adventure.findViewById(R.id.tv_rank2).getVisibility());

        // tap lets 500 ms pass, so the layer that opens has finished its animation before layer()
        // looks for it.
        tap(adventure.findViewById(R.id.tv_rank));
        assertNotNull(layer(RankLayer.class));
        tap(adventure.findViewById(R.id.tv_rank2));
        assertNotNull(layer(PvpLayer.class));
        // No run is going on (instanceId 0): the task list opens.
        tap(adventure.findViewById(R.id.tv_task));
        idleUntil(() -> layer(TaskLayer.class) != null);
        // Opening the tasks first asks for the player's running instance by the login's player id
        // 1001, which is why the task list and not a run opens.
        assertEquals("1001", server.calls(GameServer.ISLAND, "island/playerInstance/queryInstanceIdByPlayerId")
                .get(0).param("playerId"));
    }

    @Test
    public void withoutThePvpModuleTheSecondRankIsHidden() {
        // The override must come before openAdventure, so the adventure reads the empty module
        // list when it opens.
        server.override(GameServer.ISLAND, "operating/app/module/api/list",
                GameServer.envelope("200", "ok", GameServer.arr()));
        assertEquals(View.GONE, openAdventure().findViewById(R.id.tv_rank2).getVisibility());
    }
}
