/*
 * A Robolectric test that launches the app's launcher activity and captures what it shows.
 * arrancar seeds the device ID and resolves the launcher intent against the app's own package. It
 * builds that activity and runs pending main-thread work. It then draws the decor view and any
 * showing popup into one bitmap, saves it as a PNG and prints visible texts through the recursive
 * imprimirTextos.
 */
package com.lorbevik.lorbevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start (README): plays the host's part, as Android's launcher does. It starts the activity
 * that the manifest gives the launcher intent, writes a PNG of the screen to
 * target/pantalla.png and prints the texts that it shows.
 * Run: mvn -B -q test -Dtest=Arranque -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

    @Test
    public void arrancar() throws Exception {
        // Android da a cada dispositivo su ANDROID_ID
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // Limiting the package means only this app's own launcher activities are returned.
        Intent lanzador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> actividades = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(lanzador, 0);
        // Takes the first match; an app with no launcher activity makes get(0) throw.
        String clase = actividades.get(0).activityInfo.name;
        lanzador.setClassName(RuntimeEnvironment.getApplication(), clase)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setup takes the activity through its lifecycle to a resumed, visible state.
        Activity actividad = Robolectric.buildActivity(
                Class.forName(clase).asSubclass(Activity.class), lanzador).setup().get();
        // Runs tasks already posted to the main thread, so posted layout work and popups exist
        // before anything is drawn.
        shadowOf(Looper.getMainLooper()).idle();

        View pantalla = actividad.getWindow().getDecorView();
        Bitmap imagen = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas lienzo = new Canvas(imagen);
        // A white base so transparent areas come out white in the PNG.
        lienzo.drawColor(Color.WHITE);
        pantalla.draw(lienzo);
        System.out.println("== " + clase);
        imprimirTextos(pantalla);
        // Only the most recent popup is captured, and only if it is still showing.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            View vista = popup.getContentView();
            // The popup content is measured and laid out to exactly the screen size at 0,0, then
            // drawn over the screen image on the same canvas.
            vista.measure(View.MeasureSpec.makeMeasureSpec(pantalla.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(pantalla.getHeight(), View.MeasureSpec.EXACTLY));
            vista.layout(0, 0, pantalla.getWidth(), pantalla.getHeight());
            vista.draw(lienzo);
            System.out.println("== popup");
            imprimirTextos(vista);
        }
        File png = new File("target/pantalla.png");
        // try-with-resources closes the file even if compress throws.
        try (FileOutputStream salida = new FileOutputStream(png)) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        System.out.println("== " + png.getAbsolutePath());
    }

    private static void imprimirTextos(View vista) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees are
        // skipped entirely.
        if (!vista.isShown()) return;
        // Empty texts are not printed; a view that is both a text view and a container would also
        // have its children printed.
        if (vista instanceof TextView && ((TextView) vista).getText().length() > 0) {
            System.out.println(((TextView) vista).getText());
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                imprimirTextos(((ViewGroup) vista).getChildAt(i));
            }
        }
    }
}
