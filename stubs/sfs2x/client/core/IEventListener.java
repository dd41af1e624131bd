// Stands in for the SmartFoxServer 2X client API's IEventListener (written from the app's callers).
package sfs2x.client.core;

import com.smartfoxserver.v2.exceptions.SFSException;

public interface IEventListener {
    void dispatch(BaseEvent event) throws SFSException;
}
