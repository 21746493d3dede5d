package com.drasavan.ra_54_kyoya;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start (not part of `mvn test`): the shop server and the app under Robolectric. Prints the
 * menu the top screen shows and writes its screenshot to target/top<menu_type>.png.
 * mvn -q test -Dtest=StartRun [-Dmenu_type=2|3]
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun extends AppTest {

	@Test
	public void start() throws Exception {
		// Set before launch so the top screen is built with the chosen menu type.
		if (System.getProperty("menu_type") != null) server.setMenuType(System.getProperty("menu_type"));
		TopActivity top = launch();
		System.out.println("Top screen menu:");
		for (String name : names(top.findViewById(R.id.wrap))) System.out.println("  " + name);
		View root = top.getWindow().getDecorView();
		// The decor view must already be laid out; a zero width or height makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Named from the server's current menu type, which holds its default when no -Dmenu_type
		// is given.
		File png = new File("target/top" + server.get("/mymakeapp/items/menu_type") + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
