package stubs;

/**
 * The gourmet game's paths on the game server stand-in (see GameServer).
 */
class GourmetServer {
    static void routes(GameServer server) {
    }
}
