// Stand-in for the group-communication engine: message bytes are a 16-byte header (magic, version, type, body length) and the serialized elements.
package com.sun.enterprise.mgmt.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class MessageImpl implements Message {
    private static final int MAGIC = 0x474d5321;
    private static final int VERSION = 1;

    private int type;
    private final Map<String, Serializable> elements = new HashMap<>();

    public MessageImpl() {
    }

    public MessageImpl(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public synchronized Object addMessageElement(String name, Serializable value) {
        return elements.put(name, value);
    }

    public synchronized Object getMessageElement(String name) {
        return elements.get(name);
    }

    public synchronized byte[] getPlainBytes() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(new byte[16]);
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(elements);
        }
        byte[] result = bytes.toByteArray();
        ByteBuffer.wrap(result).putInt(MAGIC).putInt(VERSION).putInt(type).putInt(result.length - 16);
        return result;
    }

    public int parseHeader(byte[] bytes, int offset) throws VersionMismatchException {
        ByteBuffer header = ByteBuffer.wrap(bytes, offset, 16);
        int magic = header.getInt();
        int version = header.getInt();
        if (magic != MAGIC || version != VERSION) {
            throw new VersionMismatchException(VERSION, version);
        }
        type = header.getInt();
        return header.getInt();
    }

    @SuppressWarnings("unchecked")
    public synchronized void parseMessage(byte[] bytes, int offset, int length) throws MessageIOException {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes, offset, length))) {
            elements.putAll((Map<String, Serializable>) in.readObject());
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            throw new MessageIOException(e);
        }
    }

    @Override
    public String toString() {
        return "Message(type " + type + ", " + elements.keySet() + ")";
    }
}
