package stubs;

/**
 * The monkey game's paths on the game server stand-in (see GameServer).
 */
class MonkeyServer {
    static void routes(GameServer server) {
    }
}
