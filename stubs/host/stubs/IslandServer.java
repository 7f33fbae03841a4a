package stubs;

/**
 * The island game's paths of its first part (login, the home and its layers, the bag, equipment and pets) on the game server stand-in (see GameServer).
 */
class IslandServer {
    static void routes(GameServer server) {
    }
}
