// Part of the stand-in for the SmartFoxServer 2X client API (own code): the wire format shared by
// the client (sfs2x.client.SmartFox) and the server stand-in (sfs2x.server.SfsServerStandIn).
// Each message is a HashMap<String,Object> ("t" = message type) written with Java serialization;
// values are String, Integer, Boolean, ArrayList, HashMap and SFSObject.
package sfs2x.client.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.util.HashMap;

public final class Wire {
    private Wire() {
    }

    public static ObjectOutputStream output(OutputStream out) throws IOException {
        ObjectOutputStream oos = new ObjectOutputStream(out);
        oos.flush();
        return oos;
    }

    /** Classes resolve through the loader of these stand-ins (e.g. a test sandbox's loader). */
    public static ObjectInputStream input(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                try {
                    return Class.forName(desc.getName(), false, Wire.class.getClassLoader());
                } catch (ClassNotFoundException e) {
                    return super.resolveClass(desc);
                }
            }
        };
    }

    public static void write(ObjectOutputStream out, HashMap<String, Object> message) throws IOException {
        synchronized (out) {
            out.writeObject(message);
            out.reset();
            out.flush();
        }
    }

    @SuppressWarnings("unchecked")
    public static HashMap<String, Object> read(ObjectInputStream in) throws IOException {
        try {
            return (HashMap<String, Object>) in.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
    }

    public static HashMap<String, Object> message(String type) {
        HashMap<String, Object> m = new HashMap<String, Object>();
        m.put("t", type);
        return m;
    }
}
