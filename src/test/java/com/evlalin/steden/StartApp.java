/*
 * Launches the app through AppTestBase.launch and lays the window's decor view out at phone size.
 * It then prints the action bar title, the side menu's row texts, the front fragment's texts and,
 * when one is attached, the guide fragment's texts. Finally it draws the decor view into a bitmap
 * and writes it to target/start-screen.png.
 */
package com.evlalin.steden;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.cityinformation.grancanaria.android.R;
import com.evlalin.steden.ui.activity.ManagerActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app the way its users do (the README's start command): against the content server
 * stand-in, prints what the first screen shows and saves it as target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws IOException {
        ManagerActivity activity = launch();
        View decor = activity.getWindow().getDecorView();
        layout(decor);
        // The settle runs the main looper, which can add or change views after the first pass; the
        // second layout measures them before anything is read or drawn.
        settle(500);
        layout(decor);

        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        ListView menu = (ListView) fragmentIn(activity, R.id.left_drawer).getView().findViewById(R.id.list);
        // The menu is laid out on its own so the ListView creates its rows before texts reads
        // them; texts skips views that are not VISIBLE and empty TextViews.
        layout(menu);
        System.out.println("Side menu: " + texts(menu));
        System.out.println("Front screen: " + texts(fragmentIn(activity, R.id.front).getView()));
        // guide_frame may hold no fragment, and calling getView on null would throw.
        if (fragmentIn(activity, R.id.guide_frame) != null) {
            System.out.println("Guide: " + texts(fragmentIn(activity, R.id.guide_frame).getView()));
        }

        // The decor view's size comes from AppTestBase.layout, so the bitmap is 1080 by 1920.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/start-screen.png");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
