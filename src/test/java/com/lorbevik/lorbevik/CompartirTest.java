/*
 * Drives MainActivity through the ways a taken photo leaves the device: share intents from the
 * pre-print screen, the automatic share and reminder mail after an upload, the e-mail button,
 * WhatsApp with a contact and a record, the drawer's contact export and the GIF-or-PNG choice.
 * Each test gets a server from Escenario.servidor() in antes() and stops it in despues(). Another
 * app exists only after instalar() registers its launcher activity. Robolectric only records the
 * intents MainActivity starts, so the tests read them back with getNextStartedActivity. Where a
 * form is involved, the tests build that activity themselves and hand its result back with
 * receiveResult.
 */
package com.lorbevik.lorbevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Contacts;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lorbevik.stubs.ServidorEventos;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class CompartirTest {
    /**
     * Gmail's package name, used both to install it and to check the mail intent's target package.
     */
    private static final String GMAIL = "com.google.android.gm";
    /**
     * Set in antes() and stopped in despues(), so every test runs against its own server.
     */
    private ServidorEventos servidor;

    @Before
    public void antes() throws Exception {
        servidor = Escenario.servidor();
        MainActivity.GIFABIERTO = false; // static: one test must not leave it to the next
    }

    @After
    public void despues() {
        servidor.parar();
    }

    // Job 9: the pre-print share buttons start the chosen app with the saved photo; a missing app
    // gives the toast.
    @Test
    public void laPreimpresionComparteLaFotoGuardada() throws Exception {
        // conFoto also empties the intents the camera started, so the next recorded activity is
        // the share.
        MainActivity actividad = conFoto("BODA");

        // The generic share carries no package, so it is started even though this test installs no
        // other app.
        preimpresion(actividad, R.id.imageViewCompartirPre);
        Intent envio = shadowOf(actividad).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertNull(envio.getPackage());
        assertEquals("image/png", envio.getType());
        assertEquals("#BodaAnaYLuis", envio.getStringExtra(Intent.EXTRA_TEXT));
        // EXTRA_STREAM points at a file whose first bytes are the PNG signature, so the saved
        // photo is what gets shared.
        assertPng(envio.getParcelableExtra(Intent.EXTRA_STREAM));

        // The e-mail share targets an app that instalar() never registered here, so no activity is
        // started and the laaplicacionnoexiste toast is the only result.
        preimpresion(actividad, R.id.imageViewEmailPre);
        assertNull(shadowOf(actividad).getNextStartedActivity());
        assertEquals(actividad.getString(R.string.laaplicacionnoexiste), ShadowToast.getTextOfLatestToast());
    }

    // Job 9: after the upload the event's auto-share runs, then the reminder popup's e-mail button
    // sends the strip and its GIF to Gmail with the subject and the mail template.
    @Test
    public void trasLaSubidaCompartePorSiSoloYDesdeElRecordatorio() throws Exception {
        // Registering both launchers lets the package manager resolve them; without this, these
        // shares would end in the same toast as the first test's e-mail button.
        instalar("com.facebook.katana");
        instalar(GMAIL);
        MainActivity actividad = conFoto("FOTOMATON");
        actividad.evento.setHay_face(true); // an event that auto-shares on Facebook (the data have none)

        actividad.findViewById(R.id.buttonImprimirPrincipal).performClick();    // no view has focus
        // The first copies button makes MainActivity start the form for a result. Robolectric only
        // records that intent, so the test builds EnvioActivity from it.
        Escenario.ultimoPopup().getContentView().findViewById(R.id.buttonPedirImpresion1).performClick();
        Intent pedido = shadowOf(actividad).getNextStartedActivity();
        Activity envio = Robolectric.buildActivity(EnvioActivity.class, pedido).setup().get();
        ((CheckBox) envio.findViewById(R.id.checkBoxNoComprobar)).setChecked(true);
        // The box is ticked before this click, and no field of the form is filled in this test.
        envio.findViewById(R.id.buttonImprimir).performClick();
        // Delivers the form's result code and data to MainActivity as Android would, which starts
        // the upload that Escenario.esperar() waits out.
        shadowOf(actividad).receiveResult(pedido, shadowOf(envio).getResultCode(),
                shadowOf(envio).getResultIntent());
        Escenario.esperar();

        // With hay_face set, the first activity after the upload is the send aimed at Facebook's
        // package, carrying the PNG.
        Intent facebook = shadowOf(actividad).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, facebook.getAction());
        assertEquals("com.facebook.katana", facebook.getPackage());
        assertPng(facebook.getParcelableExtra(Intent.EXTRA_STREAM));

        // After the upload the reminder is the latest popup; its e-mail button starts the Gmail
        // intent checked by assertGmailConTiraYGif.
        Escenario.ultimoPopup().getContentView().findViewById(R.id.imageButtonemail).performClick();
        assertGmailConTiraYGif(shadowOf(actividad).getNextStartedActivity());
    }

    // Job 10: the e-mail button saves the strip, makes the GIF the event wants and opens Gmail.
    @Test
    public void elBotonDeCorreoGuardaHaceElGifYAbreGmail() throws Exception {
        instalar(GMAIL);
        MainActivity actividad = conFoto("FOTOMATON");
        actividad.evento.setEsprincipalgif(true); // the event wants its GIF mailed

        actividad.findViewById(R.id.buttonEmailPrincipal).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());        // the work goes on behind it
        // peekNextStartedActivity leaves the intent queued, so the wait can poll for it and the
        // next line still takes it.
        Escenario.esperarHasta(() -> shadowOf(actividad).peekNextStartedActivity() != null);

        assertGmailConTiraYGif(shadowOf(actividad).getNextStartedActivity());
    }

    // Job 11: the phone popup's checks, the contacts permission, then the contact, the photo, the
    // record and WhatsApp with the number's jid.
    @Test
    public void whatsAppConNumero() throws Exception {
        instalar("com.whatsapp");
        MainActivity actividad = conFoto("FOTOMATON");
        actividad.findViewById(R.id.buttonWhatsAppPrincipal).performClick();
        // The popup opened by the WhatsApp button holds the name and phone fields, the policy box
        // and the OK button.
        View popup = Escenario.ultimoPopup().getContentView();
        EditText telefono = popup.findViewById(R.id.editTextMovilParaWhatsAPP);
        ((EditText) popup.findViewById(R.id.editTextNombreParaWhatsAPP)).setText("Ana");
        telefono.setText("+34600111222");
        // The policy box is still unticked, so OK only gives the debesaceptar toast.
        popup.findViewById(R.id.buttonOKPedirTelefono).performClick();
        assertEquals(actividad.getString(R.string.debesaceptar), ShadowToast.getTextOfLatestToast());

        ((CheckBox) popup.findViewById(R.id.checkBoxAceptoPolitaWhatsApp)).setChecked(true);
        // Once the box is ticked, five digits give the mínimo_10_cifras toast, while the later
        // eleven-digit number goes on to the permission request.
        telefono.setText("+34 600");
        popup.findViewById(R.id.buttonOKPedirTelefono).performClick();
        assertEquals(actividad.getString(R.string.mínimo_10_cifras), ShadowToast.getTextOfLatestToast());

        telefono.setText("+34600111222");
        popup.findViewById(R.id.buttonOKPedirTelefono).performClick();    // no view has focus as it closes
        PermissionsRequest pedido = shadowOf(actividad).getLastRequestedPermission();
        // The callbacks below pass this same code 5 so that MainActivity handles them as the
        // answer to this request.
        assertEquals(5, pedido.requestCode);
        shadowOf(actividad).getNextStartedActivity(); // the host's permission request
        // denied once: nothing more now, and the next OK asks again
        shadowOf(actividad.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS, true);
        // -1 and 0 are PackageManager.PERMISSION_DENIED and PERMISSION_GRANTED. With the rationale
        // flag on, this double denial starts nothing.
        actividad.onRequestPermissionsResult(5, new String[]{Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS}, new int[]{-1, -1});
        assertNull(shadowOf(actividad).getNextStartedActivity());
        // Reopening the popup shows the number typed before. Only the box needs ticking again, and
        // OK then records a new request object.
        actividad.findViewById(R.id.buttonWhatsAppPrincipal).performClick();
        popup = Escenario.ultimoPopup().getContentView();
        telefono = popup.findViewById(R.id.editTextMovilParaWhatsAPP);     // the number kept, as shown
        ((CheckBox) popup.findViewById(R.id.checkBoxAceptoPolitaWhatsApp)).setChecked(true);
        popup.findViewById(R.id.buttonOKPedirTelefono).performClick();
        assertNotSame(pedido, shadowOf(actividad).getLastRequestedPermission());
        // Granting the permissions in the shadow application makes later permission checks inside
        // MainActivity agree with the granted result passed next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        actividad.onRequestPermissionsResult(5, new String[]{Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS}, new int[]{0, 0});
        Escenario.esperarHasta(() -> shadowOf(actividad).peekNextStartedActivity() != null);

        Intent whatsapp = shadowOf(actividad).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsapp.getPackage());
        // The jid is the number without its plus sign, followed by "@s.whatsapp.net"; here that is
        // 34600111222 plus the suffix.
        assertEquals("34600111222@s.whatsapp.net", whatsapp.getStringExtra("jid"));
        Uri foto = whatsapp.getParcelableExtra(Intent.EXTRA_STREAM);
        assertPng(foto);
        // A row is inserted into Contacts.People whose NAME is the bare number, the same digits as
        // the jid.
        assertTrue(shadowOf(actividad.getContentResolver()).getInsertStatements().stream().anyMatch(
                i -> i.getUri().equals(Contacts.People.CONTENT_URI)
                        && "34600111222".equals(i.getContentValues().getAsString(Contacts.People.NAME))));
        String registros = new ManejoBaseDatos().listarDatos(actividad, "FOTOMATON");
        // The stored line is a time and a ten-character date, then the name, the number as typed,
        // an empty field and the shared photo's path, each ended by ';'. Pattern.quote keeps the
        // path's dots and the number's plus sign literal.
        assertTrue(registros, registros.matches("\\d\\d:\\d\\d:\\d\\d - [\\d/]{10};Ana;"
                + Pattern.quote(telefono.getText() + ";;" + foto.getPath()) + ";\n"));
    }

    // Job 18: the drawer's contacts item asks for the event code, then e-mails the stored records.
    @Test
    public void exportaLosContactosDelEvento() throws Exception {
        MainActivity actividad = Escenario.arrancar();
        // After Escenario.entrar opens the event, two records are written straight into the local
        // database under its code.
        Escenario.entrar("FOTOMATON", servidor);
        ManejoBaseDatos base = new ManejoBaseDatos();
        base.insertarDatos(actividad, "FOTOMATON", "12:00;Ana;+34600111222;;a.png;", "12:00");
        base.insertarDatos(actividad, "FOTOMATON", "12:05;Luis;+34600333444;;b.png;", "12:05");

        ((NavigationView) actividad.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_contactos, 0);
        // Running the drawer item's action opened this dialog, which asks for the event code
        // before anything is exported.
        AlertDialog codigo = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) codigo.findViewById(R.id.editTextCodigoComprobacion)).setText("FOTOMATON");
        codigo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Escenario.esperar();

        // The started intent carries the mail intent in EXTRA_INTENT, the way a chooser does, so
        // the mail intent is taken out of it.
        Intent correo = shadowOf(actividad).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, correo.getAction());
        assertEquals("mailto", correo.getData().getScheme());
        assertEquals("FOTOMATON", correo.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is the records in insertion order, each followed by a newline.
        assertEquals("12:00;Ana;+34600111222;;a.png;\n12:05;Luis;+34600333444;;b.png;\n",
                correo.getStringExtra(Intent.EXTRA_TEXT));
    }

    // The local records of one event don't show in another's list.
    @Test
    public void laBaseDeDatosSeparaLosEventos() {
        ManejoBaseDatos base = new ManejoBaseDatos();
        base.insertarDatos(RuntimeEnvironment.getApplication(), "A", "uno", "1");
        base.insertarDatos(RuntimeEnvironment.getApplication(), "B", "dos", "2");
        base.insertarDatos(RuntimeEnvironment.getApplication(), "A", "tres", "3");
        // A listing joins only the given event's records, each ended by "\n"; an event with no
        // records gives the empty string.
        assertEquals("uno\ntres\n", base.listarDatos(RuntimeEnvironment.getApplication(), "A"));
        assertEquals("dos\n", base.listarDatos(RuntimeEnvironment.getApplication(), "B"));
        assertEquals("", base.listarDatos(RuntimeEnvironment.getApplication(), "C"));
    }

    // With the event's GIF open the shares send the GIF, except Instagram, which gets the PNG.
    @Test
    public void conElGifAbiertoSeCompartenElGifSalvoEnInstagram() throws Exception {
        instalar("com.facebook.katana");
        instalar("com.instagram.android");
        MainActivity actividad = conFoto("FOTOMATON");
        // The GIF button makes the event's GIF, and Escenario.esperar() waits for it; the main-GIF
        // flag is set only afterwards.
        actividad.findViewById(R.id.buttonGIF).performClick();
        Escenario.esperar();
        actividad.evento.setEsprincipalgif(true);

        // The test checks index 1 as the Facebook share and index 3 as the Instagram one; only the
        // type and the file header are compared.
        actividad.compartirFoto(1);
        Intent facebook = shadowOf(actividad).getNextStartedActivity();
        assertEquals("image/*", facebook.getType());
        assertGif(facebook.getParcelableExtra(Intent.EXTRA_STREAM));
        actividad.compartirFoto(3);
        Intent instagram = shadowOf(actividad).getNextStartedActivity();
        assertEquals("image/png", instagram.getType());
        // Only checks, from the first four bytes, that the file is not a GIF.
        assertNotEquals("GIF8", cabecera(instagram.getParcelableExtra(Intent.EXTRA_STREAM)));
    }

    /** Gmail with the strip's PNG and its GIF, the event's subject and its mail template. */
    private static void assertGmailConTiraYGif(Intent gmail) throws Exception {
        assertEquals(Intent.ACTION_SEND_MULTIPLE, gmail.getAction());
        assertEquals(GMAIL, gmail.getPackage());
        assertEquals("Tu tira del fotomatón", gmail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text extra is read as a CharSequence and trimmed, so whitespace around the template
        // does not matter.
        assertEquals("¡Gracias por pasar por el fotomatón! Aquí tienes tu tira.",
                gmail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().trim());
        ArrayList<Uri> adjuntos = gmail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Exactly two attachments: the PNG strip first and the GIF second.
        assertEquals(2, adjuntos.size());
        assertPng(adjuntos.get(0));
        assertGif(adjuntos.get(1));
    }

    private static void assertPng(Uri uri) throws Exception {
        assertEquals("\u0089PNG", cabecera(uri));
    }

    private static void assertGif(Uri uri) throws Exception {
        assertEquals("GIF8", cabecera(uri));
    }

    private static String cabecera(Uri uri) throws Exception {
        byte[] b = new byte[4];
        try (FileInputStream in = new FileInputStream(uri.getPath())) {
            assertEquals(4, in.read(b));
        }
        return new String(b, "ISO-8859-1");
    }

    /** Another app on the device: the package manager knows its launcher activity. */
    private static void instalar(String paquete) {
        // The ResolveInfo's activity name is the package plus ".Principal". It is bound to a
        // MAIN/LAUNCHER intent limited to that package, so a launcher lookup for the package finds
        // an activity.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = paquete;
        info.activityInfo.name = paquete + ".Principal";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(paquete), info);
    }

    /** Enters the event with the camera permissions given and takes its photo(s) through CameraActivity. */
    private MainActivity conFoto(String codigo) throws Exception {
        MainActivity actividad = Escenario.conFoto(codigo, servidor);
        // Each call removes one recorded intent; looping until null empties the queue.
        while (shadowOf(actividad).getNextStartedActivity() != null) {
            // the camera's shots are taken: what the tests look at starts after them
        }
        return actividad;
    }

    /** The toolbar's "next" → PreimpresionActivity → the given share button → back in MainActivity. */
    private static void preimpresion(MainActivity actividad, int boton) {
        // The toolbar item starts PreimpresionActivity for a result. The test builds that activity
        // from the recorded intent, clicks the given button and feeds its result back to
        // MainActivity, and Escenario.esperar() waits out the work this starts.
        shadowOf(actividad).clickMenuItem(R.id.action_siguiente);
        Intent pedido = shadowOf(actividad).getNextStartedActivity();
        Activity pre = Robolectric.buildActivity(PreimpresionActivity.class, pedido).setup().get();
        pre.findViewById(boton).performClick();
        shadowOf(actividad).receiveResult(pedido, shadowOf(pre).getResultCode(),
                shadowOf(pre).getResultIntent());
        Escenario.esperar();
    }
}
