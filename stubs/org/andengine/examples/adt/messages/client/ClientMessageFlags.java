// Stands in for the AndEngine examples' ClientMessageFlags (flags of the client messages). The activities only
// implement it and use none of its flags, so it holds none.
package org.andengine.examples.adt.messages.client;

public interface ClientMessageFlags {
}
