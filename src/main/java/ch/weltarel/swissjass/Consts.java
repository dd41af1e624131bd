package ch.weltarel.swissjass;

public class Consts {
	// Game server host (SmartFoxServer); replaced by Config.ip in SFSController.checkOnlineAvailability
	public static String SFS_IP					= "203.0.113.10";

	// Text of the subscription dialog when online play is not valid
	public static String SFS_VALID_TEXT			= "Server is not available! Try again later";

	// Salt of the licensing obfuscator (PrefUtil)
	public static final byte[] SALT				= new byte[] {
		110, -111, -83, -100, -125, -107, 112, 14, -67, -75,
		-73, 50, 51, -123, -82, 54, 46, -8, 0, 9
	};
}
