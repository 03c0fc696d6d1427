/*
 * Each test runs MainActivity under Robolectric against a local ServidorEventos that is started in
 * antes and stopped in despues, so each test gets its own port and upload folder. A test either
 * stores the event first and then starts the activity (boda), or starts the activity and enters
 * the event through Escenario. The drawer items are then chosen with Escenario.elegir, and the
 * test reads what they produce: popups (barcodes decoded with ZXing), started intents, the web
 * view's loaded URL and page, and the task being moved back.
 */
package com.lorbevik.lorbevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.NavigationView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.lorbevik.stubs.ServidorEventos;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The drawer's jobs: 13 user code, 14 galleries, 15 privacy policy, 16 your photos, 19 exit. */
@RunWith(RobolectricTestRunner.class)
public class MenuLateralTest {
    /**
     * Set anew before each test; the tests read its port to build the URLs they expect.
     */
    private ServidorEventos servidor;

    @Before
    public void antes() throws Exception {
        servidor = Escenario.servidor();
    }

    @After
    public void despues() {
        servidor.parar();
    }

    /**
     * Commits the stored BODA event before arrancar, so the activity starts inside that event.
     * politicaDePrivacidad instead calls arrancar with nothing stored and gets the code popup.
     */
    private MainActivity boda() {
        Escenario.guardado("BODA", servidor).commit();
        return Escenario.arrancar();
    }

    // The drawer item and the side image show the CODE_128 barcode of the user code.
    @Test
    public void codigoDeUsuarioEnCodigoDeBarras() throws Exception {
        MainActivity actividad = boda();
        String titulo = ((NavigationView) actividad.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.nav_codigo_de_usuario).getTitle().toString();

        Escenario.elegir(actividad, R.id.nav_codigo_de_usuario);
        String codigo = leerCodigoDeBarras(Escenario.ultimoPopup());
        // The decoded text must be 7 characters long and appear as a separate word, with spaces on
        // both sides, in the drawer item's title, so the menu and the barcode show the same code.
        assertTrue(titulo, codigo.length() == 7 && titulo.contains(" " + codigo + " "));

        // Dismissed first, so the isShowing check below can only pass if the click on the side
        // image shows a popup.
        Escenario.ultimoPopup().dismiss();
        actividad.findViewById(R.id.imageViewLogoBarCodeLateral).performClick();
        assertTrue(Escenario.ultimoPopup().isShowing());
        assertEquals(codigo, leerCodigoDeBarras(Escenario.ultimoPopup()));
    }

    /** Android's WebView, noting whether web content debugging was switched on. */
    @Implements(WebView.class)
    public static class DepuracionWeb extends ShadowWebView {
        /**
         * Static because the shadowed method is static; it stays false unless the app passes true
         * to setWebContentsDebuggingEnabled.
         */
        static boolean activada;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean activar) {
            activada = activar;
        }
    }

    /**
     * Copies the bitmap's ARGB pixels row by row into one array (the stride is the width) for
     * RGBLuminanceSource. HybridBinarizer turns them into black and white, and MultiFormatReader
     * tries every format, throwing when it finds no code, which fails the test. The format is then
     * pinned to CODE_128.
     */
    private static String leerCodigoDeBarras(PopupWindow popup) throws Exception {
        ImageView imagen = popup.getContentView().findViewById(R.id.imageViewCodigoDeBarras);
        Bitmap b = ((BitmapDrawable) imagen.getDrawable()).getBitmap();
        int[] pixeles = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixeles, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        Result leido = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixeles))));
        assertEquals(BarcodeFormat.CODE_128, leido.getBarcodeFormat());
        return leido.getText();
    }

    // The event's gallery opens in the app's web view, on the replacement server's page; a build
    // that is not debuggable leaves web content debugging off.
    @Test
    @Config(shadows = DepuracionWeb.class)
    public void galeriaDelEventoEnLaVistaWeb() throws Exception {
        MainActivity actividad = boda();
        Escenario.elegir(actividad, R.id.nav_galeria_del_evento);
        assertFalse(DepuracionWeb.activada);

        // The trailing & in the expected prefix requires more query parameters after evento=BODA.
        Intent intent = shadowOf(actividad).getNextStartedActivityForResult().intent;
        String url = intent.getStringExtra("url");
        assertTrue(url, url.startsWith("http://127.0.0.1:" + servidor.getPuerto() + "/galerias/galeria.php?evento=BODA&"));
        webViewActivity web = Robolectric.buildActivity(webViewActivity.class, intent).setup().get();
        // The web view is taken as the first child of the activity's content frame.
        WebView vista = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(vista).getLastLoadedUrl());
        // fetched as the web view does, with the characters a URL can't hold escaped
        URL partes = new URL(url);
        URL escapada = new URI("http", partes.getAuthority(), partes.getPath(), partes.getQuery(), null).toURL();
        try (InputStream pagina = escapada.openConnection(Proxy.NO_PROXY).getInputStream()) {
            // The expected text is the BODA event's descripcion, which galeria.php writes into the
            // page heading.
            assertTrue(new String(pagina.readAllBytes(), StandardCharsets.UTF_8).contains("Boda de Ana y Luis"));
        }
    }

    // The code popup's link and the drawer open the policy: the default one before an event is
    // entered, the event's after; the locked menu lets this item through.
    @Test
    public void politicaDePrivacidad() {
        MainActivity actividad = Escenario.arrancar();
        // With no event stored, the last popup is the code popup; its terms link must fire
        // ACTION_VIEW with the default policy URL.
        Escenario.ultimoPopup().getContentView().findViewById(R.id.textViewVerTerminosVPrivacidad).performClick();
        Intent web = shadowOf(actividad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Eventos.URL_PRIVACIDAD_POR_DEFECTO, web.getDataString());

        Escenario.entrar("FOTOMATON", servidor);
        // Cleared so that the next intent read comes from the drawer item, not from anything
        // started while the event was entered.
        shadowOf(actividad).clearNextStartedActivities();
        Escenario.elegir(actividad, R.id.nav_politica_de_privacidad);
        // Unlike nav_croma in FotoTest, which asks for the code first, this item must show no code
        // dialog.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        web = shadowOf(actividad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://127.0.0.1:" + servidor.getPuerto() + "/textos/privacidad.html", web.getDataString());
    }

    // The reminder popup with the numbers of the photos kept for the event.
    @Test
    public void tusFotosDelEvento() {
        // The photo numbers are stored with the event before the start; the popup must show the
        // translated lead-in and the stored text word for word.
        Escenario.guardado("BODA", servidor).putString("LISTADODEFOTOS", "5 y 8.").commit();
        MainActivity actividad = Escenario.arrancar();
        Escenario.elegir(actividad, R.id.nav_tus_fotos_del_evento);

        assertTrue(Escenario.ultimoPopup().isShowing());
        String texto = ((TextView) Escenario.ultimoPopup().getContentView().findViewById(R.id.textViewNFoto))
                .getText().toString();
        assertTrue(texto, texto.contains(actividad.getString(R.string.tufotostienenlosnumeros)) && texto.contains("5 y 8."));
    }

    @Test
    public void salirLlevaLaAppAlFondo() {
        MainActivity actividad = boda();
        Escenario.elegir(actividad, R.id.nav_salirApp);
        // Robolectric's shadow records a call to moveTaskToBack, and this flag reads it.
        assertTrue(shadowOf(actividad).isTaskMovedToBack());
    }
}
