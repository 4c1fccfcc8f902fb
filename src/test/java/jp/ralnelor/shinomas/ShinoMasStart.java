package jp.ralnelor.shinomas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.fz.gamesdk.FZGSDK;
import com.fz.gamesdk.SdkTestSupport;
import com.fz.gamesdk.extend.FZExtendSDKConfig;

import dalnorix.WrapJNI;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.SdkServer;

/**
 * The start (README): launches ShinoMas in its host, Robolectric, as Android launches a launcher
 * activity, with the engine stand-in loaded and the SDK server stand-in running. It waits for the
 * start to finish, saves the screen as target/shinomas-start.png and prints what the engine
 * received. Not a test: run it with mvn test -Dtest=ShinoMasStart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ShinoMasStart {

	@Test
	public void start() throws Exception {
		SdkServer server = new SdkServer();
		FZExtendSDKConfig.WEB_DOMAIN = server.url();
		try {
			Context context = RuntimeEnvironment.getApplication();
			WrapJNI.initDBG();
			final ShinoMas game = SdkTestSupport.launchShinoMas(context).get();
			SdkTestSupport.waitFor(() -> FZGSDK.getSdkConfig(game) != null);

			View screen = game.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1),
					Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			File png = new File("target/shinomas-start.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}

			System.out.println("== ShinoMas started; the engine received:");
			System.out.print(WrapJNI.getDBG());
			System.out.println("== the SDK server received: " + server.paths());
			System.out.println("== screen saved as " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}
}
