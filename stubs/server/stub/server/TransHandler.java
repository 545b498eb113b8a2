package stub.server;

/**
 * Stand-in for the school platform server: answers one trans code (/svc/<code>.aspx).
 */
public interface TransHandler {

	void handle(InfobusRequest request, InfobusReply reply) throws Exception;
}
