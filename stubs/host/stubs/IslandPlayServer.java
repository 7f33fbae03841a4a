package stubs;

/**
 * The island game's paths of its second part (instance runs on the map, fights, quiz, ranked season and the shop) on the game server stand-in (see GameServer).
 */
class IslandPlayServer {
    static void routes(GameServer server) {
    }
}
