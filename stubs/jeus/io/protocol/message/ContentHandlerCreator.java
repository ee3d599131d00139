// Stand-in for the host server's I/O: names how an endpoint reads its content; here always plain byte frames.
package jeus.io.protocol.message;

public class ContentHandlerCreator {
}
