package stubs;

/**
 * The monkey game's paths of its second part (stages, fights, quiz, mines, pets and the shop) on the game server stand-in (see GameServer).
 */
class MonkeyPlayServer {
    static void routes(GameServer server) {
    }
}
