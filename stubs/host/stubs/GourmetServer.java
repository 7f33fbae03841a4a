package stubs;

/**
 * The gourmet game's paths of its first part (login, the own and friends' restaurants and their layers) on the game server stand-in (see GameServer).
 */
class GourmetServer {
    static void routes(GameServer server) {
    }
}
