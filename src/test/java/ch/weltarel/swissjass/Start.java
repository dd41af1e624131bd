package ch.weltarel.swissjass;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import sfs2x.server.SfsServerStandIn;
import web.AdServerStandIn;
import web.WebStandIn;

/**
 * Starts the program in its host, Robolectric: the stand-in servers from stubs/, then StartupActivity, which opens
 * the main menu; prints what the menu offers. Run by the README's start command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		WebStandIn.start();
		AdServerStandIn.start();
		SfsServerStandIn server = new SfsServerStandIn("Lobby");
		server.start(9933);
		try {
			SettingsActivity menu = MenuTest.openMenu();
			for (int i = 0; i < 20; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			}
			System.out.println("Main menu:");
			print(menu.getEngine().getScene(), "");
		} finally {
			server.stop();
		}
	}

	private static void print(Entity entity, String indent) {
		for (int i = 0; i < entity.getChildCount(); i++) {
			IEntity child = entity.getChildByIndex(i);
			if (indent.isEmpty() && child.getX() < 0 || !child.isVisible()) {
				continue;
			}
			if (child instanceof Text && ((Text) child).getText().length() > 0) {
				System.out.println(indent + ((Text) child).getText());
			}
			if (child instanceof Entity) {
				print((Entity) child, indent + "  ");
			}
		}
	}
}
