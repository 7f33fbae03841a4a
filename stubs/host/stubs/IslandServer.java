package stubs;

/**
 * The island game's paths on the game server stand-in (see GameServer).
 */
class IslandServer {
    static void routes(GameServer server) {
    }
}
