package ch.weltarel.swissjass;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.examples.adt.messages.client.ClientMessageFlags;
import org.andengine.examples.adt.messages.server.ServerMessageFlags;
import org.andengine.ui.activity.SimpleBaseGameActivity;

import sfs2x.client.SmartFox;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;
import sfs2x.client.entities.variables.RoomVariable;
import sfs2x.client.entities.variables.SFSRoomVariable;
import sfs2x.client.requests.CreateRoomRequest;
import sfs2x.client.requests.JoinRoomRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.RoomExtension;
import sfs2x.client.requests.RoomSettings;

public class SchieberActivity extends SimpleBaseGameActivity implements IOnSceneTouchListener, ClientMessageFlags, ServerMessageFlags, IEventListener {
	// ===========================================================
	// Constants
	// ===========================================================
	private static int ACHIEVEMENT_INCREMENT = 1;

	// ===========================================================
	// Fields
	// ===========================================================
	private Context mCtx;
	private Partie mPartie;
	private Counter mCounter;

	private Animation mAnimation;

	private String mOnlineName;

	private SharedPreferences prefs;

	private SmartFox mSfsClient;
	private String mLoginError = "";


	private String mPassword;
	private String mRoomName = "";
	private boolean mSFSAdmin;

	private Dialog getRoomDialog() {
		List<Room> roomList;
		final ArrayList roomEntries;
		String[] items;
		if (mPartie.mCardSuffix.equalsIgnoreCase("_f"))
			items = getResources().getStringArray(R.array.gameItemsFranzFull);
		else
			items = getResources().getStringArray(R.array.gameItemsGermanFull);
		final String[] weisItems = getResources().getStringArray(R.array.weisItems);

		roomList = mSfsClient.getRoomList();
		roomEntries = new ArrayList();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// list only joinable, visible, unprotected game rooms that already have players
		for (Room room : roomList) {
			if ((room.getUserCount() < room.getMaxUsers()) && (!room.getName().equalsIgnoreCase(getString(R.string.lobbyRoom))) &&
					((room.isHidden() == false) && (room.getVariable("game_type") != null))) {
				if ((room.getVariable("game_type").getIntValue() <= 5) && (room.getUserCount() > 0) && (room.isPasswordProtected() == false)) {
					HashMap map = new HashMap();
					map.put("name", room.getName());
					String players = "";
					for (User user : room.getPlayerList()) {
						if (players.equalsIgnoreCase("")) players += ", ";
						players += user.getName();
					}
					map.put("players", "" + room.getUserCount());
					int gameType = room.getVariable("game_type").getIntValue();
					int weisSettings = room.getVariable("weis_settings").getIntValue();
					map.put("gameType", items[gameType].toString());
					if (gameType == 6) {
						map.put("endPoints", ", " + getString(R.string.zielspieleTitle) + ": " + room.getVariable("end_points").getIntValue().toString());
						map.put("weisSettings", "");
					} else if (gameType == 5) {
						map.put("endPoints", "");
						map.put("weisSettings", "");
					} else {
						map.put("endPoints", ", " + getString(R.string.targetPoints) + ": " + room.getVariable("end_points").getIntValue().toString());
						map.put("weisSettings", ", " + weisItems[weisSettings].toString());
					}
					map.put("protected", (room.isPasswordProtected() ? "J" : "N"));
					roomEntries.add(map);
				}
			}
		}
		CharSequence[] cs = new CharSequence[roomEntries.size()];
		for (int i = 0; i < roomEntries.size(); i++) {
			cs[i] = ((((String) ((HashMap) roomEntries.get(i)).get("protected")).equalsIgnoreCase("J") ? (getString(R.string.protected_room) + "\n") : "") + getString(R.string.room) + ": " + (String) ((HashMap) roomEntries.get(i)).get("name") + " / " + (String) ((HashMap) roomEntries.get(i)).get("players") + " " +
					getString(R.string.player) + "\n" + (String) ((HashMap) roomEntries.get(i)).get("gameType") + (String) ((HashMap) roomEntries.get(i)).get("weisSettings") + (String) ((HashMap) roomEntries.get(i)).get("endPoints"));
		}
		builder.setTitle(getString(R.string.room_dialog_titel));
		builder.setItems(cs, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				removeDialog(15);
				if (((String) ((HashMap) roomEntries.get(item)).get("protected")).equalsIgnoreCase("J")) {
					mRoomName = (String) ((HashMap) roomEntries.get(item)).get("name");
					SchieberActivity.this.showDialog(21);
				} else {
					mSfsClient.send(new JoinRoomRequest((String) ((HashMap) roomEntries.get(item)).get("name")));
				}
			}
		});
		builder.setPositiveButton(R.string.create_room_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				removeDialog(15);
				SchieberActivity.this.showDialog(16);

			}
		});
		builder.setCancelable(true);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		return builder.create();
	}

	private Dialog getConnectingDialog() {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.connecting_dialog_connecting));
		dialog.setCancelable(true);

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});

		return dialog;
	}

	private Dialog getConnectionErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.connection_error_dialog_connection_error)
				.setCancelable(false)
				.setPositiveButton(R.string.tryAgainButton,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								removeDialog(11);
							}
						});
		builder.setNeutralButton(R.string.cancelButton,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						removeDialog(11);
						finish();
					}
				});
		return builder.create();
	}

	private Dialog getSubscriptionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(Consts.SFS_VALID_TEXT)
				.setCancelable(false)
				.setPositiveButton(R.string.okButton, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				});

		return builder.create();
	}

	private Dialog getUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.need_newest_version)
				.setCancelable(false)
				.setPositiveButton(R.string.updateButton,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent intent = new Intent(Intent.ACTION_VIEW,
										Uri.parse("market://details?id=" + getPackageName()));
								startActivity(intent);
								finish();
							}
						})
				.setNegativeButton(R.string.cancelButton,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								finish();
							}
						});
		return builder.create();
	}

	private Dialog getLoginDialog() {
		LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = li.inflate(R.layout.login_dialog, (ViewGroup) findViewById(R.id.login_dialog_layout_root));

		EditText text = (EditText) layout.findViewById(R.id.text_username);
		text.setText(prefs.getString("player1", mCtx.getString(R.string.player1Summary)));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout)
				.setCancelable(true)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				}).setPositiveButton(R.string.login_dialog_login, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				EditText text = (EditText) ((Dialog) dialog).findViewById(R.id.text_username);
				String username = text.getText().toString();
				removeDialog(12);
				mSfsClient.send(new LoginRequest(username, "", "SwissJass"));
			}
		});
		return builder.create();
	}

	private Dialog getPasswordDialog() {
		LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = li.inflate(R.layout.password_dialog, (ViewGroup) findViewById(R.id.password_dialog_layout_root));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout)
				.setMessage(mLoginError)
				.setCancelable(true)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				}).setPositiveButton(R.string.login_dialog_login, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				EditText text = (EditText) ((Dialog) dialog).findViewById(R.id.password);
				String password = text.getText().toString();
				removeDialog(21);
				mSfsClient.send(new JoinRoomRequest(mRoomName, password));
				mLoginError = "";
			}
		});

		return builder.create();
	}

	private Dialog getCreateRoomDialog() {
		LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = li.inflate(R.layout.create_room_dialog, (ViewGroup) findViewById(R.id.room_dialog_layout_root));
		final EditText textRoomPassword = (EditText) layout.findViewById(R.id.room_password);
		final CheckBox isProtected = (CheckBox) layout.findViewById(R.id.is_protected);
		final TextView passwordTitle = (TextView) layout.findViewById(R.id.password_title);
		isProtected.setVisibility(View.GONE);
		EditText text = (EditText) layout.findViewById(R.id.text_roomname);
		text.setText(prefs.getString("room_name", ""));
		((EditText) layout.findViewById(R.id.text_roomname)).selectAll();
		isProtected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					textRoomPassword.setVisibility(View.VISIBLE);
					passwordTitle.setVisibility(View.VISIBLE);
				} else {
					textRoomPassword.setVisibility(View.GONE);
					passwordTitle.setVisibility(View.GONE);
				}
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout)
				.setCancelable(true)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				}).setPositiveButton(R.string.login_dialog_login, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				mAnimation.showStatus("Create room...");
				removeDialog(16);
				EditText text = (EditText) ((Dialog) dialog).findViewById(R.id.text_roomname);
				mRoomName = text.getText().toString();
				mPassword = textRoomPassword.getText().toString();
				RoomSettings roomSetting = new RoomSettings(mRoomName);
				roomSetting.setMaxUsers(4);
				roomSetting.setGame(true);
				roomSetting.setPassword(textRoomPassword.getText().toString());
				final List<RoomVariable> roomVariables = new ArrayList<RoomVariable>();
				roomVariables.add(new SFSRoomVariable("game_type", mPartie.mGameTyp));
				roomVariables.add(new SFSRoomVariable("weis_settings", mPartie.mWeisSetting));
				roomVariables.add(new SFSRoomVariable("end_points", mCounter.getEndOfGamePoints()));
				roomVariables.add(new SFSRoomVariable("color_factors", Helper.intArrayToString(mCounter.getColorFactors())));
				roomSetting.setVariables(roomVariables);

				if (mPartie.mGameTyp == 5) roomSetting.setGroupId("Coiffeur");
				else roomSetting.setGroupId("SwissJass");
				roomSetting.setExtension(new RoomExtension("swissjass", "ch.weltarel.sfs.SwissJassExtension"));
				mSFSAdmin = true;
				mSfsClient.send(new CreateRoomRequest(roomSetting, true, mSfsClient.getLastJoinedRoom()));
			}
		});

		return builder.create();
	}

	private Dialog getLoginErrorDialog() {
		LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = li.inflate(R.layout.login_dialog, (ViewGroup) findViewById(R.id.login_dialog_layout_root));

		EditText text = (EditText) layout.findViewById(R.id.text_username);
		text.setSelectAllOnFocus(true);
		text.setText(mOnlineName);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (mLoginError.equalsIgnoreCase("") == false) builder.setMessage(mLoginError);
		builder.setView(layout)
				.setCancelable(true)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				}).setPositiveButton(R.string.login_dialog_login, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				EditText text = (EditText) ((Dialog) dialog).findViewById(R.id.text_username);
				String username = text.getText().toString();
				removeDialog(12);
				mSfsClient.send(new LoginRequest(username, "", "SwissJass"));
				mAnimation.showStatus(getString(R.string.login_dialog_login));
				mLoginError = "";
			}
		});
		return builder.create();
	}

	private Dialog getCreateRoomErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(mLoginError)
				.setCancelable(false)
				.setNeutralButton(R.string.okButton, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						removeDialog(19);
						SchieberActivity.this.showDialog(16);
						mLoginError = "";
					}
				});
		return builder.create();
	}

	private Dialog getConnectionLostDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.connection_lost_dialog_connection_lost)
				.setCancelable(false)
				.setNeutralButton(R.string.okButton,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								removeDialog(14);
								finish();
							}
						});
		return builder.create();
	}


	private void saveRoundCounter() {
		SharedPreferences prefs = getApplicationContext().getSharedPreferences("GoogleGamesService", 0);
		SharedPreferences.Editor editor = prefs.edit();

		if (mPartie.mGameTyp == 5) {
			if (mPartie.mMultiplayerType == 0) {
				int coiffeurRoundCounter = prefs.getInt("coiffeur_achievement", 0);
				coiffeurRoundCounter += ACHIEVEMENT_INCREMENT;
				editor.putInt("coiffeur_achievement", coiffeurRoundCounter);
			} else {
				int coiffeurMultiplayerRoundCounter = prefs.getInt("coiffeur_multiplayer_achievement", 0);
				coiffeurMultiplayerRoundCounter += ACHIEVEMENT_INCREMENT;
				editor.putInt("coiffeur_multiplayer_achievement", coiffeurMultiplayerRoundCounter);
			}
		} else {
			if (mPartie.mMultiplayerType == 0) {
				int schieberRoundCounter = prefs.getInt("schieber_achievement", 0);
				schieberRoundCounter += ACHIEVEMENT_INCREMENT;
				editor.putInt("schieber_achievement", schieberRoundCounter);
			} else {
				int schieberMultiplayerRoundCounter = prefs.getInt("schieber_multiplayer_achievement", 0);
				schieberMultiplayerRoundCounter += ACHIEVEMENT_INCREMENT;
				editor.putInt("schieber_multiplayer_achievement", schieberMultiplayerRoundCounter);
			}
		}
		editor.commit();
	}

	private void writeStatistic() {
		SharedPreferences prefs = getApplicationContext().getSharedPreferences("GoogleGamesService", 0);
		SharedPreferences.Editor editor = prefs.edit();
		int wonGames, lostGames;
		if (mPartie.mGameTyp == 5) {
			if (mPartie.mWinnerTeam == 1) {
				wonGames = prefs.getInt("wonCoiffeurGames", 0);
				wonGames++;
				editor.putInt("wonCoiffeurGames", wonGames);
			} else {
				lostGames = prefs.getInt("lostCoiffeurGames", 0);
				lostGames++;
				editor.putInt("lostCoiffeurGames", lostGames);
			}
		} else {
			if (mPartie.mWinnerTeam == 1) {
				wonGames = prefs.getInt("wonSchieberGames", 0);
				wonGames++;
				editor.putInt("wonSchieberGames", wonGames);
			} else {
				lostGames = prefs.getInt("lostSchieberGames", 0);
				lostGames++;
				editor.putInt("lostSchieberGames", lostGames);
			}
		}
		editor.commit();
	}


	public void sendLog() {
		writeLog();

		Uri uri = FileProvider.getUriForFile(this, "ch.weltarel.swissjass_free", new File(getFilesDir() + "/status_log"));

		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "SwissJass Log");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@cardgame.example"});
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.log_text));
		emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
		emailIntent.setType("message/rfc822");
		emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(emailIntent, "Send mail"));
	}

}
