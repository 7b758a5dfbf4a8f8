package ru.quarorel.dpsorder;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start, through to the menu. It is also the README's start command: with the system property
 * dpsorder.screen set to a file name it prints what the screen shows and saves it as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void theSplashLoadsTheShopAndOpensTheMenu() throws IOException {
        ActivityMain_ main = AppRobot.start();

        View screen = main.getWindow().getDecorView();
        String texts = AppRobot.texts(screen);
        assertTrue(texts, texts.contains("Маргарита"));
        assertTrue(texts, texts.contains("Пицца"));

        String png = System.getProperty("dpsorder.screen");
        if (png != null) {
            System.out.println(texts);
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved to " + png);
        }
    }
}
