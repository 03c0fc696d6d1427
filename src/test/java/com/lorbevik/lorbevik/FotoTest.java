package com.lorbevik.lorbevik;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static com.lorbevik.lorbevik.Escenario.SUJETOS;
import static com.lorbevik.lorbevik.Escenario.VERDE;
import static com.lorbevik.lorbevik.Escenario.fotografiar;
import static com.lorbevik.lorbevik.Escenario.jpeg;
import static com.lorbevik.lorbevik.Escenario.responder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.lorbevik.stubs.ServidorEventos;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.sql.Timestamp;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/** Jobs 2 to 6 and 12: taking and composing photos, as the app joins them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Escenario.ImagenesReales.class)
public class FotoTest {
    static final int FONDO1 = 0xFF4FC3F7, FONDO2 = 0xFFFFB74D;
    private ServidorEventos servidor;

    @Before
    public void antes() throws Exception {
        servidor = Escenario.servidor();
        MainActivity.GIFABIERTO = false;
    }

    @After
    public void despues() {
        servidor.parar();
    }

    // Job 2 (BODA): a denial → the dialog; the camera button again → the chain → one photo scaled,
    // cropped to 4:3, turned by its EXIF orientation, framed and numbered.
    @Test
    public void fotoTrasLosPermisos() throws Exception {
        MainActivity main = Escenario.arrancar();
        Escenario.entrar("BODA", servidor);
        responder(main, CAMERA, 2, PERMISSION_DENIED);
        assertEquals(main.getString(R.string.debesaceptarlospermisos),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        main.findViewById(R.id.fabcamara).performClick();
        responder(main, CAMERA, 2, PERMISSION_GRANTED);
        responder(main, WRITE_EXTERNAL_STORAGE, 1, PERMISSION_GRANTED);
        AlertDialog explicacion = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.explicacion_permiso), shadowOf(explicacion).getMessage().toString());
        explicacion.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Escenario.esperar();
        responder(main, READ_PHONE_STATE, 4, PERMISSION_GRANTED);
        String[] fotos = fotografiar(main, ExifInterface.ORIENTATION_ROTATE_90);

        assertEquals(1, fotos.length);
        // 1600x1000 → 1800x1125 (resolution level 1200) → 1500x1125 (4:3) → turned 90° clockwise
        Bitmap foto = main.bitmapFinal;
        assertEquals(1125, foto.getWidth());
        assertEquals(1500, foto.getHeight());
        assertSame(foto, enPantalla(main));
        assertColor(Color.BLUE, foto.getPixel(560, 300));      // the photo's left third is now on top
        assertColor(VERDE, foto.getPixel(560, 1200));
        assertColor(0xFFD32F2F, foto.getPixel(10, 750));       // frame 1
        assertTrue(hayTexto(foto, 30, 40, 120, 72));           // the sequence number at (30, 70)
        // the file holds the processed photo, no longer to be turned
        assertEquals(1125, BitmapFactory.decodeFile(fotos[0]).getWidth());
        assertEquals(ExifInterface.ORIENTATION_NORMAL, new ExifInterface(fotos[0])
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
    }

    // Job 2 (FOTOMATON): four shots make the 600x1800 strip, each photo over the event background.
    @Test
    public void tiraDeCuatroFotos() throws Exception {
        MainActivity main = Escenario.conFoto("FOTOMATON", servidor);
        Bitmap tira = main.tiraFinal;
        assertEquals(600, tira.getWidth());
        assertEquals(1800, tira.getHeight());
        assertSame(tira, enPantalla(main));
        for (int i = 0; i < 4; i++) {
            int y = 36 + i * 390 + 190;
            assertColor(SUJETOS[i], tira.getPixel(80, y));
            assertColor(FONDO1, tira.getPixel(450, y));        // green taken out, background 1 in
        }
        assertColor(0xFF6A1B9A, tira.getPixel(300, 1700));     // the event's strip logo
    }

    // Job 3: the event's effect (4, sepia) is given to the photo taken.
    @Test
    public void efectoEnLaFoto() throws Exception {
        MainActivity main = Escenario.conPermisos("BODA", servidor);
        main.evento.setTipo_efecto(4);
        fotografiar(main, ExifInterface.ORIENTATION_NORMAL);
        assertColor(0xFFB6B692, main.bitmapOriginal.getPixel(1000, 560));   // green 255 → grey 182, blue × 0.8
        assertColor(0xFF12120F, main.bitmapOriginal.getPixel(200, 560));    // blue 255 → grey 18
    }

    // Job 4: the Fondos popup puts the picked background behind; the Croma popup's slider and
    // buttons change the thresholds and redraw.
    @Test
    public void fondosYCroma() throws Exception {
        MainActivity main = Escenario.conFoto("FOTOMATON", servidor);
        main.findViewById(R.id.textViewFondos).performClick();
        Escenario.ultimoPopup().getContentView().findViewById(R.id.imageViewFondo2).performClick();
        Escenario.esperar();
        assertColor(FONDO2, main.tiraFinal.getPixel(450, 226));
        // a photo's thumbnail gets the background too; a photo that can't be read gives none
        File foto = new File(main.getCacheDir(), "miniatura.jpg");
        jpeg(foto, 1600, 1000, ExifInterface.ORIENTATION_NORMAL, Color.BLUE);
        assertColor(FONDO2, main.dibujarMiniatura(foto.getPath()).getPixel(750, 333));
        assertNull(main.dibujarMiniatura(new File(main.getCacheDir(), "no-existe.jpg").getPath()));

        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_croma));  // locked menu: code first, no view focused
        AlertDialog codigo = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) codigo.findViewById(R.id.editTextCodigoComprobacion)).setText("FOTOMATON");
        codigo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Escenario.esperar();
        View popup = Escenario.ultimoPopup().getContentView();
        SeekBar h = popup.findViewById(R.id.seekBarCroma1);
        assertEquals(30, h.getProgress());
        h.setProgress(0);
        main.onStopTrackingTouch(h);                           // the user lets go of the slider
        Escenario.esperar();
        assertColor(VERDE, main.tiraFinal.getPixel(450, 226));  // no hue threshold: nothing removed
        popup.findViewById(R.id.buttonMasCroma1).performClick();
        Escenario.esperar();
        assertEquals(1, main.evento.getValor_h());
        assertColor(FONDO2, main.tiraFinal.getPixel(450, 226));
    }

    // Job 5: the Marcos popup, the frames button and the long press change the frame drawn; the
    // long press skips frames with no text (FOTOMATON has 1, 2, 3 and 5).
    @Test
    public void marcos() throws Exception {
        MainActivity main = Escenario.conFoto("FOTOMATON", servidor);
        assertColor(0xFFD32F2F, main.miniFotosFinales[0].getPixel(5, 300));
        Bitmap leida = main.miniFotos[0].copy(Bitmap.Config.ARGB_8888, false);    // as decoded: immutable
        assertColor(0xFFD32F2F, main.dibujarMarco(1, leida).getPixel(5, 300));
        main.findViewById(R.id.textViewMarcos).performClick();
        Escenario.ultimoPopup().getContentView().findViewById(R.id.imageViewMarco2).performClick();
        Escenario.esperar();
        assertColor(0xFF1976D2, main.miniFotosFinales[0].getPixel(5, 300));

        main.findViewById(R.id.foto).performLongClick();
        Escenario.esperar();
        assertColor(0xFFFFA000, main.miniFotosFinales[0].getPixel(5, 300));
        main.findViewById(R.id.foto).performLongClick();           // frame 4 has no text: on to 5
        Escenario.esperar();
        assertColor(0xFFFAFAFA, main.miniFotosFinales[0].getPixel(5, 300));

        main.findViewById(R.id.fabMarcos).performClick();
        PopupWindow marcos = Escenario.ultimoPopup();
        assertTrue(marcos.isShowing());
        marcos.getContentView().findViewById(R.id.imageViewMarco1).performClick();
        Escenario.esperar();
        assertTrue(!marcos.isShowing());
        assertColor(0xFFD32F2F, main.miniFotosFinales[0].getPixel(5, 300));
    }

    // Job 6 (BODA, gallery limited to the event): the chooser lists the pictures since the event
    // start and the one picked becomes the photo.
    @Test
    public void galeriaLocal() throws Exception {
        MainActivity main = Escenario.arrancar();
        Escenario.entrar("BODA", servidor);
        File carpeta = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File vieja = new File(carpeta, "vieja.jpg"), nueva = new File(carpeta, "Boda/nueva.jpg");
        jpeg(vieja, 1600, 1000, ExifInterface.ORIENTATION_NORMAL, Color.BLUE);
        vieja.setLastModified(1420070400000L);                 // 2015, before the event
        jpeg(nueva, 1600, 1000, ExifInterface.ORIENTATION_NORMAL, Color.YELLOW);

        main.findViewById(R.id.textViewGaleria).performClick();
        assertGaleria(main);
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_galeria_local));
        assertGaleria(main);
        main.findViewById(R.id.fabgaleria).performClick();
        IntentForResult pedida = assertGaleria(main);
        MultiImageChooserActivity galeria = Robolectric.buildActivity(MultiImageChooserActivity.class, pedida.intent).setup().get();
        assertTrue(galeria.fotos.contains(nueva) && !galeria.fotos.contains(vieja));
        GridView grid = (GridView) shadowOf(galeria).getContentView();
        int i = galeria.fotos.indexOf(nueva);
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        shadowOf(main).receiveResult(pedida.intent, shadowOf(galeria).getResultCode(), shadowOf(galeria).getResultIntent());
        Escenario.esperar();
        assertEquals(1500, main.bitmapFinal.getWidth());
        assertEquals(1125, main.bitmapFinal.getHeight());
        assertColor(Color.YELLOW, main.bitmapFinal.getPixel(200, 560));
    }

    // Job 12: the GIF button makes the 4-frame GIF under Pictures/funEvent/GIF and shows it; a tap
    // or the button closes it.
    @Test
    public void gif() throws Exception {
        MainActivity main = Escenario.conFoto("FOTOMATON", servidor);
        View foto = main.findViewById(R.id.foto), gif = main.findViewById(R.id.GifImageView2);
        main.findViewById(R.id.buttonGIF).performClick();
        Escenario.esperar();
        File[] gifs = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "funEvent/GIF").listFiles();
        assertEquals(1, gifs.length);
        try (ImageInputStream in = ImageIO.createImageInputStream(gifs[0])) {
            ImageReader lector = ImageIO.getImageReadersByFormatName("gif").next();
            lector.setInput(in);
            assertEquals(4, lector.getNumImages(true));
        }
        assertTrue(gif.isShown() && !foto.isShown());
        assertNotNull(((ImageView) gif).getDrawable());
        gif.performClick();
        assertTrue(!gif.isShown() && foto.isShown());

        main.findViewById(R.id.buttonGIF).performClick();
        Escenario.esperar();
        assertTrue(gif.isShown());
        main.findViewById(R.id.buttonGIF).performClick();
        assertTrue(!gif.isShown());
    }

    //----------------------------------------------------------------------------------------------

    /** Enters the event with the permissions granted: the camera opens and shoots. */

    /** A real JPEG: a green backdrop with the subject's colour on its left third. */
    static IntentForResult assertGaleria(MainActivity main) {
        IntentForResult pedida = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MultiImageChooserActivity.class.getName(), pedida.intent.getComponent().getClassName());
        assertEquals(3, pedida.requestCode);
        assertEquals(Timestamp.valueOf("2025-05-17 12:00:00").getTime() / 1000, pedida.intent.getLongExtra("DATE", -1));
        return pedida;
    }

    static Bitmap enPantalla(MainActivity main) {
        return ((BitmapDrawable) ((ImageView) main.findViewById(R.id.foto)).getDrawable()).getBitmap();
    }

    static boolean hayTexto(Bitmap b, int x0, int y0, int x1, int y1) {
        for (int x = x0; x < x1; x++)
            for (int y = y0; y < y1; y++)
                if (cerca(0xFF3E2723, b.getPixel(x, y), 40)) return true;
        return false;
    }

    static void assertColor(int esperado, int color) {
        assertTrue(String.format("%08X, not %08X", color, esperado), cerca(esperado, color, 40));
    }

    static boolean cerca(int esperado, int color, int margen) {
        return Math.abs(Color.red(color) - Color.red(esperado)) <= margen
                && Math.abs(Color.green(color) - Color.green(esperado)) <= margen
                && Math.abs(Color.blue(color) - Color.blue(esperado)) <= margen;
    }
}
