// Stand-in for the host server's utilities: base of the message catalogs.
package jeus.util.message;

public abstract class JeusMessage {
}
