package stub.server;

/**
 * Stand-in for the school platform server: one area's trans codes and ui_show actions. Each
 * area registers its handlers on the server; StandInServer.newAreas() lists the areas.
 */
public interface Area {

	void register(StandInServer server);
}
