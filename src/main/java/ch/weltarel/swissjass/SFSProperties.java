/*
 * Connects briefly to the SmartFox server to collect the occupied game rooms, then reports back to
 * the caller's Handler. The constructor first checks availability. If the server may be used and
 * the showOpenRooms preference is on, initSmartFox registers this object as listener, and dispatch
 * drives a fixed chain: connect, anonymous login, subscription to the SwissJass, Differenzler and
 * Coiffeur room groups in turn. It then copies the rooms into mOnlineRooms, logs out and
 * disconnects. The count methods read that list, so they return 0 until SFS_INIT_OK has arrived.
 */
package ch.weltarel.swissjass;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.ArrayList;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.entities.Room;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.LogoutRequest;
import sfs2x.client.requests.SubscribeRoomGroupRequest;

public class SFSProperties implements IEventListener {
	private SmartFox mSfsClient;
	private Context mContext;
	private Handler mHandler;
	private int mCardType;
	/**
	 * These codes share the Handler's what field with SFSController's availability codes; 0 means
	 * OK and 1 an error in both sets.
	 */
	public final static int SFS_INIT_OK = 0;
	public final static int SFS_INIT_ERROR = 1;
	public String mValidText = "";
	public int mOnlineAvailability = SFSController.ONLINE_AVAILABILITY_NO_CONNECTION;
	private ArrayList<OnlineRoom> 	mOnlineRooms		= new ArrayList<OnlineRoom>();


	SFSProperties(Context aContext, Handler aHandler, int aCardType) {
		mContext = aContext;
		mHandler = aHandler;
		mCardType = aCardType;
		mOnlineAvailability = SFSController.checkOnlineAvailability(aContext);
		if (mOnlineAvailability == SFSController.ONLINE_AVAILABILITY_OK) {
			if (PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("showOpenRooms", true)) {
				initSmartFox();
				return;
			}
		}
		// Reached whenever the room query is skipped, so the handler gets the availability code
		// itself: for example 2 for an expired validity date, or 0 when the preference turns the
		// query off.
		mHandler.sendMessage(mHandler.obtainMessage(mOnlineAvailability));
	}

	/**
	 * Counts rooms of the game type that are not hidden; getActiveRoomCount below counts the
	 * hidden ones.
	 */
	public int getOpenRoomCount(int aGameType) {
		int result = 0;
		OnlineRoom room;
		for (int i=0; i<mOnlineRooms.size(); i++) {
			room = mOnlineRooms.get(i);
			if (room.getGameTypeNo() == aGameType && 	room.getIsHidden() == false) {
				result += 1;
			}
		}
		return result;
	}

	public int getActiveRoomCount(int aGameType) {
		int result = 0;
		OnlineRoom room;
		for (int i=0; i<mOnlineRooms.size(); i++) {
			room = mOnlineRooms.get(i);
			if (room.getGameTypeNo() == aGameType && 	room.getIsHidden() == true) {
				result += 1;
			}
		}
		return result;
	}

	private void initSmartFox() {
		// The shared client is reset first, so the listeners below attach to a new instance rather
		// than one that may carry other listeners.
		SFSController.reset();
		mSfsClient = SFSController.getSFSClient();
		mSfsClient.addEventListener(SFSEvent.CONNECTION, this);
		mSfsClient.addEventListener(SFSEvent.CONNECTION_ATTEMPT_HTTP, this);
		mSfsClient.addEventListener(SFSEvent.CONNECTION_LOST, this);
		mSfsClient.addEventListener(SFSEvent.LOGIN, this);
		mSfsClient.addEventListener(SFSEvent.LOGOUT, this);
		mSfsClient.addEventListener(SFSEvent.ROOM_JOIN, this);
		mSfsClient.addEventListener(SFSEvent.ROOM_GROUP_SUBSCRIBE, this);
		mSfsClient.addEventListener(SFSEvent.ROOM_GROUP_SUBSCRIBE_ERROR, this);
		if (mSfsClient.isConnected()) {
			// Login uses an empty user name and password in the SwissJass zone.
			mSfsClient.send(new LoginRequest("", "", "SwissJass"));
		} else {
			SFSController.connectToServer();
		}
	}

	@Override
	public void dispatch(BaseEvent aEvent) throws SFSException {
		if (aEvent.getType().equalsIgnoreCase(SFSEvent.CONNECTION)) {
			if (aEvent.getArguments().get("success").equals(true)) {
				mSfsClient.send(new LoginRequest("", "", "SwissJass"));
			} else {
				Message msg = mHandler.obtainMessage(SFS_INIT_ERROR);
				mHandler.sendMessage(msg);
			}
		} else if (aEvent.getType().equalsIgnoreCase(SFSEvent.LOGIN)) {
			mSfsClient.send(new SubscribeRoomGroupRequest("SwissJass"));
		} else if (aEvent.getType().equalsIgnoreCase(SFSEvent.ROOM_JOIN)) {
			// Joining the lobby restarts the subscription chain at the SwissJass group.
			String roomName = ((Room) aEvent.getArguments().get("room")).getName();
			if (roomName.equalsIgnoreCase(mContext.getString(R.string.lobbyRoom))) {
				mSfsClient.send(new SubscribeRoomGroupRequest("SwissJass"));
			}
		} else if (aEvent.getType().equals(SFSEvent.ROOM_GROUP_SUBSCRIBE)) {
			// subscribe the groups one after another, then collect the rooms
			String groupId = (String) aEvent.getArguments().get("groupId");
			
			// Only the Coiffeur confirmation ends the chain; a confirmation for any other group id
			// sends no further request.
			if (groupId.equalsIgnoreCase("SwissJass")) {
				mSfsClient.send(new SubscribeRoomGroupRequest("Differenzler"));
			}
			if (groupId.equalsIgnoreCase("Differenzler")) {
				mSfsClient.send(new SubscribeRoomGroupRequest("Coiffeur"));
			}
			if (groupId.equalsIgnoreCase("Coiffeur")) {
				for (Room room : mSfsClient.getRoomList()) {
					if (!room.getName().equalsIgnoreCase(mContext.getString(R.string.lobbyRoom))) {
						// Only non-lobby rooms that carry a game_type variable and have at least
						// one user are kept, and for those weis_settings and end_points are read
						// as well.
						if (room.getVariable("game_type") != null) {
							if (room.getUserCount() > 0) {
								OnlineRoom onlineRoom = new OnlineRoom(mContext, mCardType, room.getName(), room.getVariable("game_type").getIntValue(),
										room.getPlayerList(), room.getVariable("weis_settings").getIntValue(), room.getVariable("end_points").getIntValue(),
										room.isPasswordProtected(), room.isHidden());
								mOnlineRooms.add(onlineRoom);
							}
						}
					}
				}
				// Logging out leads to the LOGOUT branch below, which detaches this listener and
				// disconnects; the handler is told OK right away without waiting for that.
				mSfsClient.send(new LogoutRequest());
				Message msg = mHandler.obtainMessage(SFS_INIT_OK);
				mHandler.sendMessage(msg);
			}
		} else if (aEvent.getType().equals(SFSEvent.CONNECTION_LOST)) {
		} else if (aEvent.getType().equals(SFSEvent.CONNECTION_ATTEMPT_HTTP)) {
		} else if (aEvent.getType().equals(SFSEvent.LOGOUT)) {
			mSfsClient.removeAllEventListeners();
			mSfsClient.disconnect();
		} else if (aEvent.getType().equals(SFSEvent.ROOM_GROUP_SUBSCRIBE_ERROR)) {
			// A failed group subscription ends the session and reports SFS_INIT_ERROR, leaving
			// mOnlineRooms empty.
			mSfsClient.disconnect();
			mSfsClient.removeAllEventListeners();
			Message msg = mHandler.obtainMessage(SFS_INIT_ERROR);
			mHandler.sendMessage(msg);

		} else {
			// Any other event type ends the session and reports an error in the same way.
			mSfsClient.disconnect();
			mSfsClient.removeAllEventListeners();
			Message msg = mHandler.obtainMessage(SFS_INIT_ERROR);
			mHandler.sendMessage(msg);
		}
	}

}
