/*
 * Starts MainActivity with no saved data and a fixed ANDROID_ID, then checks two things: a popup
 * holding the event-code field appears, and pressing the enter button without the privacy box
 * ticked only shows the debesaceptar toast while the popup stays up.
 */
package com.lorbevik.lorbevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArranqueTest {

    // Sin datos guardados se pide el código; sin aceptar la privacidad no se entra.
    @Test
    public void sinDatosPideElCodigoYExigeLaPrivacidad() {
        // Android da a cada dispositivo su ANDROID_ID
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        MainActivity actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper runs the tasks queued while the activity started, so the popup is
        // in place before the latest one is read.
        shadowOf(Looper.getMainLooper()).idle();

        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View vista = popup.getContentView();
        assertTrue(vista.findViewById(R.id.editTextCodigoEvento).isShown());

        vista.findViewById(R.id.button_quiero_entrar).performClick();
        // Idled again so that the click's queued effects, the toast included, land before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(actividad.getString(R.string.debesaceptar), ShadowToast.getTextOfLatestToast());
        assertTrue(popup.isShowing());
    }
}
