package stubs;

/**
 * The monkey game's paths of its first part (login, the main screen and its layers) on the game server stand-in (see GameServer).
 */
class MonkeyServer {
    static void routes(GameServer server) {
    }
}
