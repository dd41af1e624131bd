package ch.weltarel.swissjass;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;
import java.util.ArrayList;
import java.util.List;

import org.andengine.audio.sound.Sound;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.examples.adt.messages.client.ClientMessageFlags;
import org.andengine.examples.adt.messages.server.ServerMessageFlags;
import org.andengine.ui.activity.SimpleBaseGameActivity;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;
import sfs2x.client.entities.variables.SFSUserVariable;
import sfs2x.client.entities.variables.UserVariable;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.SetUserVariablesRequest;
import sfs2x.client.requests.SubscribeRoomGroupRequest;
import sfs2x.client.requests.UnsubscribeRoomGroupRequest;

// --------------------------------------------------------------------------
// SchieberActivity
// --------------------------------------------------------------------------
public class SchieberActivity
                extends SimpleBaseGameActivity
                implements IOnSceneTouchListener, ClientMessageFlags, ServerMessageFlags,
                           IEventListener {
        
        private Context        mCtx;
        private Animation      mAnimation;
        private Counter        mCounter;
        private Partie         mPartie;
        
        private Sound          mBellSound;
        private Sound          mDoorSound;
        
        private SharedPreferences          prefs;
        private boolean         showAvatars = false;
        private boolean         showEmoji = false;
        private boolean mSFSAdmin;
        private ArrayList<Player> mPlayers;
        private ArrayList<AsyncTask<String, Void, String>> mTasks = new ArrayList<AsyncTask<String, Void, String>>();   // pointers to tasks
        
        private SmartFox mSfsClient;
        private Room mRoom;
        private String mLoginError = "";
        private boolean mIsReconnecting;
        private String mOnlineName;
        
        private String mReconnectMessage;
        
        private ArrayList<Integer> mRemotePlayers = new ArrayList<Integer>();
        private int mReconnectId = -1;
        private boolean isRoomPasswordProtected = false;
               
        
        // --------------------------------------------------------------------------
        
        // checks if a player id is in the list of remote players
        // --------------------------------------------------------------------------
        private boolean isRemotePlayer(int userId) {
         boolean flag = false;
         for (Integer player : mRemotePlayers) {
             if (player == userId) {
                 flag = true;
             }
         }
         return flag;
        }
 
        
        // SmartFox client initialization
        // --------------------------------------------------------------------------
        private void initSmartFox() {
            SFSController.reset();                  // first reset previous sfs client
            this.mSfsClient = SFSController.getSFSClient();
            
            if ( mSfsClient.isConnected()) {
                finish();
            }
            
            mSfsClient.removeAllEventListeners();
            
            // add event listeners
            mSfsClient.addEventListener("connection", this);
            mSfsClient.addEventListener("connectionLost", this);
            mSfsClient.addEventListener("login", this);
            mSfsClient.addEventListener("loginError", this);
            mSfsClient.addEventListener("roomJoin", this);
            mSfsClient.addEventListener("publicMessage", this);
            mSfsClient.addEventListener("adminMessage", this);
            mSfsClient.addEventListener("moderatorMessage", this);
            mSfsClient.addEventListener("roomGroupSubscribe", this);
            mSfsClient.addEventListener("roomJoinError", this);
            mSfsClient.addEventListener("roomCreationError", this);
            mSfsClient.addEventListener("extensionResponse", this);
            mSfsClient.addEventListener("connectionRetry", this);
            mSfsClient.addEventListener("connectionResume", this);
            mSfsClient.addEventListener("userVariablesUpdate", this);
            mSfsClient.addEventListener("userExitRoom", this);
            mSfsClient.addEventListener("buddyAdd", this);
            mSfsClient.addEventListener("buddyError", this);
            mSfsClient.addEventListener("buddyListInit", this);
            mSfsClient.addEventListener("objectMessage", this);
            

            mAnimation.showStatus(getString(R.string.connecting_dialog_connecting));
            SFSController.connectToServer();
        }
        
        
        // Handle server events
        // --------------------------------------------------------------------------
        @Override
        public void dispatch(final BaseEvent event) throws SFSException {
        
            Log.v("dispatch", event.getType());
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
       
                    // ########
                    // Connection established
                    if (event.getType().equalsIgnoreCase("connection")) {

                        if (event.getArguments().get("success").equals(true)) {
                                
                                // get online-name
                                mOnlineName = prefs.getString("player1", mCtx.getString(R.string.player1Summary));
                                String pid = prefs.getString("player_id", "");
                                if (!pid.equalsIgnoreCase("") && SFSController.mPidlogin) {
                                    mOnlineName = pid;
                                }
                                mSfsClient.send(new LoginRequest(mOnlineName, "", "SwissJass"));
                                mAnimation.showStatus(getString(R.string.login_dialog_login));

                        } else {
                            // Connection failed
                            removeDialog(10);
                            showDialog(11);
                        }
                    
                    // ########
                    // Connection lost
                    } else if (event.getType().equalsIgnoreCase("connectionLost")) {
                        
                        // Display error message
                        try {
                            String reason = event.getArguments().get("errorMessage").toString();
                            mLoginError = reason;
                            showDialog(14);
                        } catch(Exception e) {
                            SchieberActivity.this.finish();
                        }
                        
                    // ########
                    // Login
                    } else if (event.getType().equalsIgnoreCase("login")) {

                        // Join SwissJass or Coiffeur lobby
                        if (mPartie.mGameTyp == 5) {
                            mSfsClient.send(new SubscribeRoomGroupRequest("Coiffeur"));
                        } else {
                            mSfsClient.send(new SubscribeRoomGroupRequest("SwissJass"));
                        }

                    // ########
                    // Login error
                    } else if (event.getType().equalsIgnoreCase("loginError")) {

                        int ec = Integer.valueOf(event.getArguments().get("errorCode").toString());
                        if (ec == 6) {
                            // retry login with an empty name
                            mSfsClient.send(new LoginRequest("", "", "SwissJass"));
                            mAnimation.showStatus(getString(R.string.login_dialog_login));
                        } else {
                            mLoginError = event.getArguments().get("errorMessage").toString();
                            showDialog(13);
                        }

                    // ########
                    // roomJoin
                    } else if (event.getType().equalsIgnoreCase("roomJoin")) {

                        Room newRoom = (Room) event.getArguments().get("room");  // cast room       
                        mRoom = newRoom;
                        
                        if (mPartie.mGameTyp == 5) {
                            mSfsClient.send(new UnsubscribeRoomGroupRequest("Coiffeur"));
                        } else {
                            mSfsClient.send(new UnsubscribeRoomGroupRequest("SwissJass"));
                        }
                        
                        if (mSFSAdmin) {
                            
                            mAnimation.showInviteButton();
                            
                            // save network-game-data
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("room_name", mRoom.getName());
                            editor.commit();
                                    
                            // admin is the local player 0
                            mPartie.mLocalPlayer = 0;
                            mAnimation.setClientPlayer(0);

                            if (mRoom.isPasswordProtected()) {
                                isRoomPasswordProtected = true;
                            }

                        } else {
                            
                            // get endpoints and color factors
                            int maxPoints = newRoom.getVariable("end_points").getIntValue();
                            mCounter.setEndOfGamePoints(maxPoints);                 
                            String faktors = newRoom.getVariable("color_factors").getStringValue();
                            String[] numbers = faktors.split(",");
                            int[] colorFactors = new int[8];
                            for (int i = 0; i < 8; i++) {
                                colorFactors[i] = Integer.valueOf(numbers[i]);
                            }
                            mCounter.setColorFactors(colorFactors);  
                                        
                            // get player names seatIds
                            for (User player : newRoom.getUserList()) {
                                if (player != mSfsClient.getMySelf()) {
                                    int seatId = player.getPlayerId()-1;

                                    if (player.getVariable("nick") != null && !player.getVariable("nick").getStringValue().equalsIgnoreCase("")) {
                                        mAnimation.setPlayerName(player.getVariable("nick").getStringValue(), seatId);
                                    } else {
                                            mAnimation.setPlayerName(player.getName(), seatId);
                                    }
                                    
                                    // download avatars
                                    if (showAvatars && player.getVariable("url") != null) {
                                        String userurl = player.getVariable("url").getStringValue();
                                        if (userurl != null && !userurl.equalsIgnoreCase("")) {
                                            String pid = "";
                                            if (player.getVariable("pid") != null) {
                                                pid = player.getVariable("pid").getStringValue();
                                            }
                                            mTasks.add(new DownloadAvatarImage().execute(new String[] { userurl, seatId+"", pid }));
                                        }
                                    }
                                    
                                } else {
                                    mPartie.mLocalPlayer = player.getPlayerId()-1;
                                    mAnimation.setClientPlayer(player.getPlayerId()-1);
                                }
                            }
                                
                        }
                        
                        mAnimation.showPlayerNames();
                        mAnimation.showTeamNames();
                        
                        mPlayers = mPartie.getPlayers();
                        mAnimation.showRoomName(mRoom.getName());

                        // send completed user-objekt
                        String icon_image_url = prefs.getString("icon_image_url", "");
                        String pid = prefs.getString("player_id", "");
                        String stat = prefs.getString("stat", "");
                        String nick = prefs.getString("player1", mCtx.getString(R.string.player1Summary));
                        
                        List<UserVariable> userVariables = new ArrayList<UserVariable>();
                        userVariables.add(new SFSUserVariable("pid", pid));
                        userVariables.add(new SFSUserVariable("nick", nick));
                        userVariables.add(new SFSUserVariable("stat", stat));
                        userVariables.add(new SFSUserVariable("trust", Boolean.valueOf(showEmoji)));
                        if (showAvatars) {
                            userVariables.add(new SFSUserVariable("url", icon_image_url));
                        }
                        mSfsClient.send(new SetUserVariablesRequest(userVariables));

                    
                    // ########
                    // user variable updates
                    } else if (event.getType().equalsIgnoreCase("userVariablesUpdate")) {
                                         
                        List<String>   changedVars  = (List<String>)event.getArguments().get("changedVars");
                        User           user         = (User)       event.getArguments().get("user");
                        int seatId = user.getPlayerId()-1;
                        String nick;
                        
                        if (changedVars.indexOf("nick") != -1 && user.getVariable("nick") != null) {
                            nick = user.getVariable("nick").getStringValue();
                        } else {
                            nick = user.getName();
                        }
                        
                        // check if icon_image is changed
                        if (showAvatars && changedVars.indexOf("url") != -1 && user.getVariable("url") != null) {
                            String userurl = user.getVariable("url").getStringValue();
                            if (userurl != null && !userurl.equalsIgnoreCase("")) {
                                
                                String pid = "";
                                if (changedVars.indexOf("pid") != -1 && user.getVariable("pid") != null) {
                                    pid = user.getVariable("pid").getStringValue();
                                }
                                
                                mTasks.add(new DownloadAvatarImage().execute(new String[] { userurl, (user.getPlayerId()-1)+"", pid }));
                            }
                        }
                        
                        // set online name

                        mAnimation.setPlayerName(nick, seatId);

                        // set game status or start game
                        if (mPartie.mGameStatus != 28) {
                            if (mSFSAdmin && mRoom.getUserCount() >= 1) {
                                mAnimation.showStatus(getString(R.string.touch_screen_start));
                                mPartie.mGameStatus = 8;
                            } else {
                                mAnimation.showStatus(getString(R.string.waiting_for_players));
                                mPartie.mGameStatus = -1;
                            }
                        }

                        // show player name and team name
                        mAnimation.showPlayerNames();
                        mAnimation.showTeamNames();
                        
                        // show message in chat window
                        mAnimation.addChatMessage(nick + " " + getString(R.string.player_has_join_room));
                        mBellSound.play();
                        
                    // ########
                    // join-room error
                    } else if (event.getType().equalsIgnoreCase("roomJoinError")) {
                        String errorCode = event.getArguments().get("errorCode").toString();
                        mLoginError = event.getArguments().get("errorMessage").toString();
                        if (errorCode.equalsIgnoreCase("21")) {
                            showDialog(21);
                        } else {
                            mAnimation.showStatus("ROOM_JOIN_ERROR: Code: " + mLoginError);
                        }
                        
                    // ########
                    // room-creation error
                    } else if (event.getType().equalsIgnoreCase("roomCreationError")) {
                        mLoginError = event.getArguments().get("errorMessage").toString();
                        showDialog(19);
                        
                    // ########
                    // room group joined
                    } else if (event.getType().equals("roomGroupSubscribe")) {
                        showDialog(15);
                    
                    // ########
                    // connection retry
                    } else if (event.getType().equals("connectionRetry")) {
                        mIsReconnecting = true;     
                        mAnimation.addChatMessage("Try to reconnect!");
                    
                    // ########
                    // connection resumed
                    } else if (event.getType().equals("connectionResume")) {

                        mIsReconnecting = false;
                            
                        if (mReconnectId > -1) { //should reconnect
                            sendMessage(mReconnectId, mReconnectMessage);      
                        }
                        mAnimation.addChatMessage("Connection resume!");
                        
                    // ########
                    // buddy add
                    } else if (event.getType().equals("buddyAdd")) {
                        Toast.makeText(mCtx, "BUDDY_ADD: " + mSfsClient.getBuddyManager().getBuddyList().toString(), Toast.LENGTH_LONG).show();
                        
                    // ########
                    // buddy error
                    } else if (event.getType().equals("buddyError")) {
                        Toast.makeText(mCtx, "BUDDY_ERROR: " + event.getArguments().get("errorMessage").toString(), Toast.LENGTH_LONG).show();
                        
                    // ########
                    // buddy list init
                    } else if (event.getType().equals("buddyListInit")) {
                        Toast.makeText(mCtx, "BUDDY_LIST_INIT", Toast.LENGTH_LONG).show();
                      
                    // ########
                    // user leaving room
                    } else if (event.getType().equals("userExitRoom")) {
                            
                        User player = (User) event.getArguments().get("user");
                        if (player != null) {
                           
                            int seatId = player.getPlayerId()-1;                            
                            String playername;
                            if (player.getVariable("nick") != null && !player.getVariable("nick").getStringValue().equalsIgnoreCase(""))
                            {
                                playername = player.getVariable("nick").getStringValue();
                            } else {
                                playername = player.getName();
                            }

                            // show message in chat window
                            mAnimation.addChatMessage(playername + " " + getString(R.string.player_has_left_room));                    
                            mDoorSound.play();
                            
                            // delete name and avatars
                            mAnimation.setPlayerName("Comp" + (seatId+1), seatId);
                            mAnimation.showPlayerNames();
                            mAnimation.showTeamNames();
                            mAnimation.removeAvatar(seatId);
                            mAnimation.removeSmiley(seatId);
                        }
                        
                    // ########
                    // public message
                    } else if (event.getType().equals("publicMessage")) {
                        String message = event.getArguments().get("message").toString();
                        decodeMessage(message);
                        
                    // ########
                    // admin message
                    } else if (event.getType().equals("adminMessage")) {
                        String message = event.getArguments().get("message").toString();
                        mAnimation.addChatMessage(message);
                    
                    // ########
                    // moderator message
                    } else if (event.getType().equals("moderatorMessage")) {
                        String message = event.getArguments().get("message").toString();
                        mAnimation.addChatMessage(message);
                        
                    // ########
                    // smileys
                    // ########
                    } else if (event.getType().equals("objectMessage")) {
                        // decode smiley object
                        if (showEmoji) {
                            ISFSObject smiley = (SFSObject) event.getArguments().get("message");
                            for (int i=0; i<=3; i++) {
                                if (smiley.get(Integer.toString(i)) != null) {
                                    mAnimation.setPlayerSmiley(i, smiley.getInt(Integer.toString(i)));
                                }
                            }
                            mAnimation.showPlayerNames();
                        }

                    // ########
                    // server messages
                    // ########
                    } else if (event.getType().equals("extensionResponse")) {
                        String cmd = event.getArguments().get("cmd").toString();
                        ISFSObject resObj = new SFSObject(); 
                        resObj = (ISFSObject)event.getArguments().get("params");

                        if (cmd.equalsIgnoreCase("exit_room")) {                            
                            // exit_room is ignored here
                        } else if (cmd.equalsIgnoreCase("server_message")) {
                            String message = resObj.getInt("message_type") + "," + resObj.getUtfString("message"); 
                            decodeMessage(message);
                        } else if (cmd.equalsIgnoreCase("game_stop")) {
                            mAnimation.showStatus(getString(R.string.game_stopped));
                        } else if (cmd.equalsIgnoreCase("game_continue")) {
                            mAnimation.showStatus(0);
                        }
                    }
                }
            });
        }

        // download-task for the player´s avatars
        // --------------------------------------------------------------------------
        private class DownloadAvatarImage extends AsyncTask<String, Void, String> {
             
             private String pid;
             private int player;
             
             @Override
             protected String doInBackground(String... params) {   

                 // url to the image
                 String url = params[0];

                 // seat ID of the player = 0-3
                 player = Integer.valueOf(params[1]);
                 pid = params[2];
                 
                 // filename where the image has to be stored
                 String filename = "profilePic" + ((String)params[1]);
                 Helper.downloadFilefromUrl(mCtx, url, filename);
                 return filename;
             }
             
             @Override
             protected void onPostExecute(String img) {
                 if (!isCancelled()) { 
                    createAvatarIcon(img, player, pid);
                 }
             }
             
             @Override
             protected void onPreExecute() {
             }
             
             @Override
             protected void onProgressUpdate(Void... nothing) {
             }
        }

        }
