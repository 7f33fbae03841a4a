package stubs;

/**
 * The gourmet game's paths of its second part (trip, tasks, fights, quiz, garden, contest, ranks, take-out and the shop) on the game server stand-in (see GameServer).
 */
class GourmetPlayServer {
    static void routes(GameServer server) {
    }
}
