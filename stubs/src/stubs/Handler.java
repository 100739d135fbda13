/* Stand-in servers: what each stand-in host answers (see StubServer). */
package stubs;

public interface Handler {
    StubServer.Reply handle(StubServer.Request r) throws Exception;
}
