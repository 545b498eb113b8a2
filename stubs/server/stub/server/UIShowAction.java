package stub.server;

/**
 * Stand-in for the school platform server: answers one ui_show action. The app sometimes sends
 * cmd empty, so ui_show is dispatched on action alone.
 */
public interface UIShowAction {

	void show(InfobusRequest request, UIShowReply reply) throws Exception;
}
