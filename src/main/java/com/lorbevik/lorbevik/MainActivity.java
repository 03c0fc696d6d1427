package com.lorbevik.lorbevik;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides drawer selections, the activity listens to the three sliders of the chroma popup and to
 * touches. The touch handler only logs which way a horizontal swipe went.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener {
    public static final String SERVIDOR = "https://www.fotoeventos.example/app";

    /**
     * Etiqueta para el log
     **/
    static String LOG_TAG = "FUNEVENTDEPURANDO";

    // EVENTO
    // ------
    Eventos evento = new Eventos();                                                                 // Evento actual

    /**
     * Static, so every instance in the process shares it. Only the GIF task's UI step sets it to
     * true, when a GIF is shown. camara, dibujaGlobal, the GIF button, the cancel button and a tap
     * on the GIF view set it back to false. The single attachment in compartirFoto and the
     * attachment in compartirFotoWhatsApp use the GIF only while it is true.
     */
    public static boolean GIFABIERTO;                                                               // Indica si el gif se está mostrando
    /**
     * Palettes for the thermal effect. aplicarEfecto picks the row as valor_efecto / 3, which
     * turns values 0 to 8 into rows 0 to 2, one for each of the three rows. dameColorThermal picks
     * the entry from the pixel's luminance, so bright pixels take entries near the start of the
     * row and dark ones entries near the end.
     */
    static final int [][] filtros= new int[][]{
            {-1781551, -3301214, -4492938, -5566677, -5239254, -4977111, -4649688, -4387545, -4125658, -3863516, -3601629, -3339486, -3077599, -2815713, -2553570, -2357220, -2095077, -1898727, -1702377, -1374955, -1178349, -916464, -904944, -964593, -960497, -1022706, -1019634, -1082610, -1080307, -1143539, -1141748, -1205236, -1203445, -1267445, -1331190, -1329654, -1393911, -1391607, -1455864, -1454584, -1518841, -1517561, -1582074, -1580795, -1645307, -1709820, -1708796, -1970940, -2167548, -2429691, -2626299, -2888443, -3150587, -3412730, -3674618, -4067834, -4329978, -4592121, -4919801, -5181945, -5509625, -5837304, -6164984, -6558200, -6885880, -7279095, -7737847, -8131063, -8589559, -9113846, -9638134, -10293494, -10948854, -12259573, -13373685, -14750188, -14751191, -14817737, -14818751, -14819766, -14821038, -14822055, -14888865, -14890139, -14891413, -14892688, -14959499, -14960775, -14962306, -15029374, -15030906, -15033460, -15035248, -15102829, -15104873, -15107174, -15175010, -15177823, -15181148, -15184985},//VALENCIA
            {-65802, -66064, -131605, -131865, -197662, -197667, -197928, -263470, -263731, -329273, -329535, -329541, -395339, -395602, -461145, -461409, -526953, -527217, -527226, -593034, -593302, -658852, -659125, -724941, -725239, -726006, -726773, -727541, -662772, -663539, -664563, -665330, -666098, -667121, -668145, -603376, -604400, -605935, -606958, -607982, -609005, -544749, -545772, -547052, -548332, -549611, -550891, -552426, -488426, -489962, -491497, -493289, -495336, -497384, -499688, -438503, -441831, -446438, -454630, -586196, -717511, -848572, -979636, -1110956, -1242021, -1373087, -1504409, -1635476, -1766542, -1897866, -2028933, -2160001, -2291324, -2487926, -2684786, -2815855, -2946923, -3143784, -3274852, -3406177, -3602782, -3733851, -3930711, -4127316, -4258386, -4455247, -4651852, -4783177, -4979782, -5176388, -5373249, -5700925, -5897787, -6094392, -6290998, -6553396, -6750003, -6881079, -7077690, -7274302},//ORIGINAL
            {-12595, -14135, -15421, -16962, -84297, -20049, -21334, -23131, -156258, -27241, -29812, -32125, -34953, -38035, -40607, -43179, -48319, -56287, -194303, -259837, -260089, -194555, -259835, -325368, -390645, -521718, -521972, -586993, -652273, -783601, -783599, -848878, -914156, -1371635, -773869, -768493, -764653, -827374, -693485, -756717, -755441, -688113, -686063, -618737, -551666, -550132, -548596, -481521, -480499, -545013, -478451, -346100, -410100, -474614, -473335, -341239, -406010, -339705, -273144, -206329, -205562, -270074, -203772, -137211, -135932, -200957, -200445, -68350, -67582, -1023, -66302, -132095, -263421, -395007, -526591, -658175, -790014, -987134, -1184511, -1316096, -1447936, -1579520, -1776383, -1973760, -2105599, -2237181, -2500094, -2697472, -2829310, -3026687, -3158528, -3290110, -3618559, -3816191, -3947775, -4145152, -4408064, -4605693, -4869119, -4934652},//MATEU
    };
    public static final int WIDTH =500;
    /**
     * Componentes de color del ultimo pixel procesado en el efecto termal
     */
    static int rojo = 0, verde = 0, azul = 0;

    // TAMAÑO DE LA TIRA ///////////////////////////////////////////////
    static int anchoTira = 600;
    /**
     * The strip canvas is anchoTira by altoTira pixels, 600 by 1800. hacerTiraDe3 places its
     * photos and logo at fixed coordinates inside this size, so changing the size also means
     * changing those rectangles.
     */
    static int altoTira = 1800;
    /**
     * Datos del collage
     **/
    static int altoCollage = 1200;
    /**
     * Collage canvas size. Landscape collages are 1800 by 1200; when the photobooth is vertical,
     * hacerCollage and hacerCollageConFinal swap the two values to get 1200 by 1800.
     */
    static int anchoCollage = 1800;
    /**
     * margenTira insets the strip's logo area from the left and right edges. margenSuperiorTira is
     * the distance from the top to the first photo, and margenTiraInferior is the gap below each
     * photo, so photo i starts at i * (height + 6) + 36.
     */
    static int margenTira = 1;
    static int margenSuperiorTira = 36;
    static int margenTiraInferior = 6;
    /**
     * User code: the first seven hex digits of the MD5 of the device's ANDROID_ID, in upper case.
     * It appears in the drawer title, and encodeAsBitmap turns it into a CODE_128 barcode.
     */
    String QRcode;

    //Bitmap para guardar la imagen original
    Bitmap bitmapOriginal;
    //Bitmap para guardar la misma imagen sin fondo
    Bitmap bitmapSinfondo;
    //Aqui guardamos la imagen final.
    Bitmap bitmapFinal;
    //La imagen final de tira de fotos
    Bitmap tiraFinal;
    ImageView qrCodeImageview;
    Button btn_Cerrar;

      /*
     *VARIABLES GENERERALES BOTONES
      */
    Button btn_quiero_entrar_en_el_evento;
    EditText editTextCodigoComprobacion;
    /**
     * Most popups reassign popupWindow and popupView (backgrounds, frames, chroma, event code,
     * barcode, result and print count), so these fields always refer to the popup opened last.
     * camara, onBackPressed and the close receiver dismiss that one. onProgressChanged looks up
     * the chroma labels in popupView, so the chroma popup must be the latest one while its sliders
     * move.
     */
    LayoutInflater layoutInflater, layoutInflaterMarcos;
    PopupWindow popupWindow, popupWindowMarcos;
    
    View popupView,popupViewMarcos,vistaGeneral;
    ListaAdapter adapter;
    /**
     * Folder created under the public Pictures directory. Plain photos go in its root; framed
     * photos, strips and GIFs go in its FRAME, STRIP and GIF subfolders.
     */
    public final static String NOMBRECARPETA="funEvent";
    GifView gifImageViewNueva;                                                               // Vista donde se muestra el gif

    FloatingActionButton fabCamara = null;                                                          // Para mostrar/ocultar el botón flotante de cámara
    /**
     * Number typed in the WhatsApp popup. It is kept in a field so that onRequestPermissionsResult
     * can resume the share with it once contact access is granted.
     */
    String telefonoParaWhatApp="";
    /**
     * Las imagenes del photobooth
     **/
    int NMINIFOTOS = 4;
    /**
     * Fixed at four photos; several loops and the index i + NMINIFOTOS rely on this.
     */
    Bitmap miniFotos[] = new Bitmap[NMINIFOTOS];
    /**
     * Cache of the photobooth photos after background removal, one per mini photo.
     * dameMiniFotoConMarcoYFondo refills it unless the caller asks to reuse it, which is what
     * background and frame changes do.
     */
    Bitmap[] miniFotosSinFondos = new Bitmap [NMINIFOTOS];
    /**
     * Twice NMINIFOTOS long. The first NMINIFOTOS entries are the photos with background, frame
     * and text, and generateGIF animates these. The entries from index NMINIFOTOS on are the
     * versions placed in strips and collages.
     */
    Bitmap[] miniFotosFinales = new Bitmap [NMINIFOTOS*2];

    /**
     * Cleared when new photos arrive or the background or frame changes, so the next share, upload
     * or GIF view encodes a fresh file from the current minis.
     */
    boolean gifGenerado = false;                                                            // Para que sólo se genere el archivo Gif la primera vez

    /**
     * Per-pixel distances between the last image passed to quitarFondo and its background colour:
     * hue, saturation times 100 and brightness times 100, indexed by pixel as getPixels lays them
     * out. Keeping them lets a slider change apply new thresholds without converting every pixel
     * to HSV again. A call that reuses them assumes an image of the same size as the one that
     * filled them.
     */
    float[][] DIFERENCIAS = null;
    /**
     * Barcode bitmap. It is read from, or saved to, the app-private file named by nombreQRcode, so
     * it is generated only when that file does not exist.
     */
    Bitmap QRBitmap = null;
    String nombreQRcode = "barcode.png";
    Button buttonEmailPrincipal = null;
    Button buttonGIF = null;
             /*
    *TEMA ONTOUCH
    */
    float init_x;
    String[] titulo = {"Marco1", "Marco2", "Marco3", "Marco4", "Marco5"};
    int[] imagenes = {R.drawable.ic_menu_send, R.drawable.ic_menu_send, R.drawable.ic_menu_gallery, R.drawable.ic_menu_send, R.drawable.ic_menu_share};
     /**
      * Index i holds background i + 1 and frame i + 1, both downloaded by GetAsync. A slot is null
      * when the event has no text for that number or the download failed. Wherever a frame or
      * background is drawn, its number (1 to 6) becomes an index by subtracting one.
      */
     Bitmap[] fondosBitmap=new Bitmap[6];
    Bitmap marcosBitmap[] = new Bitmap[6];
    /**
     * Strip logo, strip background and app background, all downloaded by GetAsync. Each is null
     * when the event's URL for it has one character or fewer. When present, the strip logo
     * replaces the company logo at the bottom of strips.
     */
    Bitmap logo_tira = null;
    Bitmap fondo_tira = null;
    Bitmap fondoAppfotomaton = null;
    ImageView imageViewLogoBarCodeLateral;
    /**
     * Options menu kept from onCreateOptionsMenu. The result step of GetAsync and
     * lanzarActividadDePreEnvio rename its action_siguiente item, so the menu must exist before an
     * event finishes loading.
     */
    private Menu menu;
    // compartir
    public static final int FACEBOOK = 1;
    public static final int TWITTER = 2;
    public static final int INSTAGRAM = 3;
    public static final int EMAIL = 4;
    public static final int WHATSAPP = 5;
    public static final int COMPARTIR = 6;
    // MARCA BLANCA
    public static final boolean MARCABLANCA= true;
    private static final String CODIGOEVENTOPREFIJADO="AAAHOLAMADRID";
    public static final String URLMARCABLANCA="https://www.fotoeventos.example/app/textos/condicionesdeuso.html";
    private static final boolean EVENTOPREFIJADO=false;
    public static final boolean PERNOD=true;
    private NavigationView navigationView;
    private File photo;

    //Variables con uris de las imagenes
    private Uri imageUri;

    /**
     * Always true here. While it is true, ExifHelper receives the photo file before reading EXIF
     * data, and the gallery is asked to scan every rewritten file.
     */
    private boolean saveToPhotoAlbum = true;
    /**
     * Cadena con la url del Gif a descargar.
     */
    private String pathgif;

    private Uri gifUri = null;                                                    // Uri del gif generado
    private String date = null;

    /**
     * Width each photo is scaled to for the four-photo strip. With anchoTira at 600, the photos
     * are centred with (600 - 576) / 2 = 12 pixels on each side.
     */
    private int targetWidthTira = 576;

    //Anchura a la que se escalan las miniaturas del GIF
    private int targetWidthGIF = 1000;

    /**
     * JPEG quality used when cargarFoto overwrites the captured file with the processed photo.
     */
    private int mQuality = 50;

    //Color de fondo original de la imagen (suponiendo que esten en la parte de atras)
    private int colorFondoOriginal = 0;
    /**
     * Screen-saver countdown. onResume restarts it and onPause cancels it; it runs only when the
     * event sets a number of seconds.
     */
    private SalvaPantalla salvaPantalla = null;
    /**
     * Asks for the guest's name and mobile number before a WhatsApp share. The name field appears
     * only when the event asks for names, and starts with the stored name. The number starts with
     * the stored one or, when that has three characters or fewer, with the dialling prefix of the
     * device's country. OK requires the privacy box and at least 10 digits, saves both values into
     * the first guest slot, and continues only when WhatsApp or WhatsApp Business is installed.
     */
    void compartirPorWhatsAppsinNúmero(){
        // Inflate the custom layout/view
        LayoutInflater layoutInflater = getLayoutInflater();
        // The bundled font is loaded from the assets on every call.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/futura.ttf");
        final View popupViewPedirTelefono = layoutInflater.inflate(R.layout.pedir_telefono_layout, null);


        // NOMBRE:
        EditText editTextNombreParaWhatsAPP= (EditText) (popupViewPedirTelefono.findViewById(R.id.editTextNombreParaWhatsAPP));
        // The name is prefilled even when the field is hidden, and OK saves the field's text
        // either way.
        editTextNombreParaWhatsAPP.setText(evento.NOMBRES[0]);
        editTextNombreParaWhatsAPP.setVisibility((evento.isPido_nombre())?View.VISIBLE:View.GONE);

        // NUMERO:
        EditText editTextNumerotelefonoParaWhatsAPP= (EditText) (popupViewPedirTelefono.findViewById(R.id.editTextMovilParaWhatsAPP));
        // Formats the number as it is typed, following the device country's conventions.
        PhoneNumberFormattingTextWatcher nm = new PhoneNumberFormattingTextWatcher(Locale.getDefault().getCountry());
        editTextNumerotelefonoParaWhatsAPP.addTextChangedListener(nm);
        // A stored number of three characters or fewer, such as an empty one or a bare prefix, is
        // replaced by the prefix Iso2Phone gives for the device country.
        editTextNumerotelefonoParaWhatsAPP.setText((evento.TELEFONOS[0].length()>3)?evento.TELEFONOS[0]: Iso2Phone.getPhone(Locale.getDefault().getCountry()));
        // Puts the cursor at the end so typing continues after the prefix.
        editTextNumerotelefonoParaWhatsAPP.setSelection(((EditText) (popupViewPedirTelefono.findViewById(R.id.editTextMovilParaWhatsAPP))).getText().length());


        //AVISO LEGAL:
        TextView textViewVerTerminosVPrivacidadPedirTelefono= (TextView) (popupViewPedirTelefono.findViewById(R.id.textViewVerTerminosVPrivacidadPedirTelefono));
        textViewVerTerminosVPrivacidadPedirTelefono.setTypeface(font, Typeface.BOLD);
        textViewVerTerminosVPrivacidadPedirTelefono.setOnClickListener (new View.OnClickListener() {
            public void onClick(View v) {
                lanzarWeb(evento.getUrl_privacidad());

            }
        });

        // The layout's own label stays unless the event provides text for it.
        if (evento.getTexto_url_aviso_legal().length()>0) {
            textViewVerTerminosVPrivacidadPedirTelefono.setText(evento.getTexto_url_aviso_legal());
            System.out.println("Modificación.");
        }



        // Create the PopupWindow.

        int anchoMax= getResources().getDisplayMetrics().widthPixels;

        int altoMax= getResources().getDisplayMetrics().heightPixels;

        // 80% of the screen width (1 / 1.25) and about 59% of its height (1 / 1.7), which is 864
        // by 1129 on a 1080 by 1920 screen. The popup is focusable so its fields get the keyboard.
        final PopupWindow popupWindowPedirTelefono = new PopupWindow(
                popupViewPedirTelefono, (int)(anchoMax/1.25F), (int)((altoMax/1.7F)), true);

        popupWindowPedirTelefono.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                final View view = getCurrentFocus() != null ? getCurrentFocus() : getWindow().getDecorView();
                // Hides the keyboard 50 ms after dismissal, using the view that has focus at that
                // moment, or the window's own view when none has.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager inputMethodManager =
                                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                },50);
            }
        });


        // politica de privacidad whatsapp
        final CheckBox checkBoxAceptoPolitaWhatsApp=(CheckBox) (popupViewPedirTelefono.findViewById(R.id.checkBoxAceptoPolitaWhatsApp));

        Button buttonOKPedirTelefono=(Button) (popupViewPedirTelefono.findViewById(R.id.buttonOKPedirTelefono));
        buttonOKPedirTelefono.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v) {

                // Until the privacy box is ticked, nothing is saved and the popup stays open.
                if (!checkBoxAceptoPolitaWhatsApp.isChecked())
                {
                    Toast.makeText(MainActivity.this, R.string.debesaceptar, Toast.LENGTH_SHORT).show();
                    return;
                }

                EditText editTextMovilParaWhatsAPP= (EditText) (popupViewPedirTelefono.findViewById(R.id.editTextMovilParaWhatsAPP));
                EditText editTextNombreParaWhatsAPP= (EditText) (popupViewPedirTelefono.findViewById(R.id.editTextNombreParaWhatsAPP));
                telefonoParaWhatApp=editTextMovilParaWhatsAPP.getText().toString();
                // Only the digits count, not the separators the formatting watcher inserts.
                if (telefonoParaWhatApp.replaceAll("[^0-9]", "").length()<10)
                {
                    Toast.makeText(MainActivity.this, R.string.mínimo_10_cifras, Toast.LENGTH_LONG).show();
                    return;
                }
                // The values go into the first guest slot, which the upload and the next prefill
                // read.
                evento.NOMBRES[0]=editTextNombreParaWhatsAPP.getText().toString();
                evento.TELEFONOS[0]=telefonoParaWhatApp;
                popupWindowPedirTelefono.dismiss();
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.whatsapp");
                Intent launchIntentW4b = getPackageManager().getLaunchIntentForPackage("com.whatsapp.w4b");
                // Either WhatsApp or WhatsApp Business is enough to continue.
                if (launchIntent == null && launchIntentW4b == null) {
                    // no existe WahatsApp.
                    Toast.makeText(MainActivity.this, R.string.laaplicacionnoexiste, Toast.LENGTH_SHORT).show();
                }
                else{
                    // existe whatsapp
                    compartirFotoWhatsAppPidoPermisoAgenda(telefonoParaWhatApp);
                }
            }});

        // Shown centred horizontally, 50 pixels below the top of the screen.
        popupWindowPedirTelefono.showAtLocation(popupViewPedirTelefono, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);
    }

    /**
     * Request codes for permission requests. onRequestPermissionsResult matches them, and they are
     * separate from the activity request codes below, so MY_PERMISSIONS_PHONE and
     * WEBVIEW_REQUEST_CODE both being 4 does not clash.
     */
    static private final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    static private final int MY_PERMISSIONS_REQUEST_CAMERA = 2;
    static private final int MY_PERMISSIONS_PHONE = 4;
    static private final int MY_PERMISSIONS_CONTACTOS = 5;
    /**
     * Number of guest slots whose name, surname, e-mail and phone FileUploadTask sends as the
     * headers nombre1 to telefono6.
     */
    static private final int NUM_USUARIOS = 6;
    public static final int WEBVIEW_REQUEST_CODE = 4;
    /**
     * Request code for CameraActivity. ENVIO_REQUEST_CODE is shared by the pre-send and send
     * screens, GALERIA_REQUEST_CODE belongs to the image picker and WEBVIEW_REQUEST_CODE to the
     * web view.
     */
    public  static final int MI_REQUEST_CODE=1;
    /**
     * RESULT_OK, RESULT_CANCELED and RESULT_FIRST_USER repeat the platform's values -1, 0 and 1.
     * RESULT_QUIERO_GALERIA is what the camera screen returns when the user switches to the
     * gallery.
     */
    public static final int RESULT_OK = -1;
    public static final int RESULT_CANCELED = 0;
    public static final int RESULT_FIRST_USER = 1;
    public static final int RESULT_QUIERO_GALERIA=2;
    public static final int ENVIO_REQUEST_CODE=2;
    /**
     * Pause in milliseconds on the background thread of compartirFotoWhatsApp, between saving the
     * photo and opening WhatsApp.
     */
    private static final long TIEMPO_ESPERA_WHATSPP=4000;
    /**
     * Shared spinner dialog. The e-mail button, the WhatsApp share and both drawing tasks each
     * create a new one in this field, so only the last one created can be reached through it.
     */
    private ProgressDialog pDialog;                                                                 // Diálogo mientras se procesa el gif
    public static final int GALERIA_REQUEST_CODE=3;

    /**
     * pedirPermisos increments this each time it finds storage, camera and phone permissions all
     * granted.
     */
    private int PERMISOS_CONCEDIDOS = 0;

    //Guardar el nombre de la foto para cuandos vamos a la previsualizacion asi podemos recargarla.
    String nameFoto = "";
    /**
     * Delay of each GIF frame. With four photos, one loop lasts 4 * 350 = 1400 milliseconds.
     */
    private static final int TIEMPO_ENTRE_FRAMES=350;
    /**
     * Set when the user confirms a code in pedirCodigo, so that dismissing the popup does not
     * reopen it while the new code is being checked.
     */
    boolean quieroEntrar=false;
    private BroadcastReceiver closeReceiver;
    /**
     * Granted by typing the current event code in the check dialog. It lets one locked drawer item
     * through and is cleared on the next selection.
     */
    private boolean PERMISO_CAMBIO_CODIGO=false;

    /**
     * Event code held before GetAsync cleared it. After a failed load it is offered again in the
     * code popup; after a successful load with a different code, the stored guest data is reset.
     */
    private String codigoInicial = "";
    /**
     * Request code for opening WhatsApp. No branch of onActivityResult matches it.
     */
    private static final int VENGO_DE_WHATSAPP=100;

    /**
     * Handles each step of the permission chain. A denied storage or camera request shows a dialog
     * whose OK opens Settings and closes the activity. A granted phone request opens the camera,
     * because phone state is the last permission of the chain. A granted contact request resumes
     * the WhatsApp share. Apart from the denial cases, which return early, if storage, camera or
     * phone state is still missing, camara restarts the chain so the next permission is requested.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                // grantResults is empty when the request was interrupted, and that counts as a
                // denial here.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    break;
                }
                mostrarDialogoNecesitoPermisos();
                return;
            case MY_PERMISSIONS_REQUEST_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    break;
                }
                mostrarDialogoNecesitoPermisos();
                return;
            case MY_PERMISSIONS_PHONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Camera and storage were granted earlier in the chain, so the camera can open
                    // directly.
                    camaraReal();
                    break;
                }
                mostrarDialogoNecesitoPermisos();
                return;
            case MY_PERMISSIONS_CONTACTOS:
                // Continues with the WhatsApp share once granted, using the number stored when OK
                // was pressed; a denial ends it until the user taps OK again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    compartirFotoWhatsAppPidoPermisoAgenda(telefonoParaWhatApp);
                break;
            default:
                break;
        }
        // si aún falta algún permiso se vuelven a pedir a través de la cámara
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            camara();
        }
    }

    /**
     * Saves the event code, the server and the guest data held in evento to the MisPreferencias
     * file; cargarDatos reads the same keys back. It runs before each upload and every time the
     * result popup is shown.
     */
    void guardarDatos()
    {
        SharedPreferences sharedPref = this.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("id_evento", evento.getCodigo());
        editor.putString("IPLOCAL", evento.getIPLOCAL());
        editor.putBoolean("ACEPTATERMINOS", evento.isPermisoPrivacidad());
        editor.putString("MIDIRECCION", evento.getDireccion());
        editor.putString("MILOCALIDAD", evento.getLocalidad());
        editor.putString("MICP", evento.getCP());
        editor.putString("MICORREO", evento.getEMAILS()[0]);
        editor.putString("MINOMBRE", evento.getNOMBRES()[0]);
        editor.putString("MISAPELLIDOS", evento.getAPELLIDOS()[0]);
        editor.putString("MIMOVIL", evento.getTELEFONOS()[0]);
        editor.putString("MIHABITACION", evento.getNumHabitacion());
        editor.putInt("IMPRESIONESRESTANTES", evento.getImpresionesRestantes());
        editor.putString("LISTADODEFOTOS", evento.getListadoDeFotos());
        editor.putString("OPCIONAL1", evento.getCampoopcional1());
        editor.putString("OPCIONAL2", evento.getCampoopcional2());
        // commit writes synchronously, so the values are on disk before the upload or popup that
        // follows.
        editor.commit();

    }
    /**
     * Keeps id_evento, the server that evento holds (IPLOCAL, as guardarDatos stores it) and the
     * personal fields. Room, remaining prints and photo list are cleared both in preferences and in
     * evento; the terms flag only in preferences.
     */
    void resetearDatos()
    {
        SharedPreferences sharedPref = this.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("id_evento", evento.getCodigo());
        editor.putString("IPLOCAL", evento.getIPLOCAL());
        editor.putBoolean("ACEPTATERMINOS", false);
        editor.putString("MIHABITACION", "");
        evento.setNumHabitacion("");
        editor.putInt("IMPRESIONESRESTANTES", 0);
        evento.setImpresionesRestantes(0);
        editor.putString("LISTADODEFOTOS", "");
        evento.setListadoDeFotos("");
        editor.commit();
    }
    /**
     * Fills evento from MisPreferencias. Missing keys give empty strings, false for the terms
     * flag, 100 remaining prints and a null server; a null server makes every request use the
     * public address. It runs in onCreate, before onAttachedToWindow reads the code, and again
     * when the YO broadcast arrives.
     */
    void cargarDatos()
    {
        SharedPreferences sharedPref = this.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        evento.setCodigo(sharedPref.getString("id_evento", ""));
        evento.setPermisoPrivacidad(sharedPref.getBoolean("ACEPTATERMINOS", false));
        evento.setDireccion(sharedPref.getString("MIDIRECCION", ""));
        evento.setLocalidad(sharedPref.getString("MILOCALIDAD", ""));
        evento.setCP(sharedPref.getString("MICP", ""));
        evento.getEMAILS()[0]=sharedPref.getString("MICORREO", "");
        evento.getNOMBRES()[0]=sharedPref.getString("MINOMBRE", "");
        evento.getAPELLIDOS()[0]=sharedPref.getString("MISAPELLIDOS", "");
        evento.getTELEFONOS()[0]=sharedPref.getString("MIMOVIL", "");
        evento.setNumHabitacion(sharedPref.getString("MIHABITACION", ""));
        // The fallback of 100 applies only when the key has never been saved; resetearDatos stores
        // 0.
        evento.setImpresionesRestantes(sharedPref.getInt("IMPRESIONESRESTANTES", 100));
        evento.setListadoDeFotos(sharedPref.getString("LISTADODEFOTOS", ""));
        evento.setCampoopcional1(sharedPref.getString("OPCIONAL1", ""));
        evento.setCampoopcional2(sharedPref.getString("OPCIONAL2", ""));
        // Null selects the public server in GetAsync, PostAsync, FileUploadTask and the gallery
        // links. A non-null value makes them use plain http to that host.
        evento.setIPLOCAL(sharedPref.getString("IPLOCAL", null));
    }
    /**
     * Entry point for taking a photo. It is called from the camera, cancel and back buttons and
     * from the result popup, after an event loads, and when a permission is still missing. It
     * closes an open GIF view, dismisses the latest popup and starts the permission chain, which
     * opens the camera once every permission is in place.
     */
    public void camara(){
        if ((GIFABIERTO) && (gifImageViewNueva.getVisibility()==View.VISIBLE)){
            gifImageViewNueva.setVisibility(View.GONE);
            findViewById(R.id.foto).setVisibility(View.VISIBLE);
            GIFABIERTO=false;
            fabCamara.setVisibility(View.VISIBLE);
        }
        if (popupWindow!=null) popupWindow.dismiss();
        pedirPermisoCamara();
    }

    // Background countdown of the screen-saver seconds
    class SalvaPantalla extends AsyncTask<Object, Integer, Boolean> {

        private SalvaPantalla() {
        }

        /**
         * Sleeps one second for each second the event sets, checking for cancellation after each
         * sleep. cancel(true) interrupts the sleep in progress; the exception is printed and the
         * loop carries on, so the task ends after the next full second, when the check sees the
         * cancellation.
         */
        protected Boolean doInBackground(Object... params) {
            for (int i = 0; i < evento.getSegundosSalvaPantalla(); i++) {
                try {

                    Thread.sleep(1000);
                    System.out.println("SALVAPANTALLA :" + i);
                    if (isCancelled()) {
                        break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        protected void onProgressUpdate(Integer... progress) {
            int i = progress[0];
            Toast.makeText(MainActivity.this, "Cuenta: " + i, Toast.LENGTH_SHORT).show();
        }

        protected void onPostExecute(Boolean result) {
            if (isCancelled()) {
                return;
            }
            super.onPostExecute(result);
        }
    }

    // GZIPInputStream que da acceso a su Inflater
    private static class ExposedGZIPInputStream extends GZIPInputStream {
        public ExposedGZIPInputStream(InputStream stream) throws IOException {
            super(stream);
        }

        /**
         * inf is the Inflater field that InflaterInputStream keeps for subclasses. Exposing it
         * lets TrackingGZIPInputStream ask how many compressed bytes have been consumed.
         */
        public Inflater getInflater() {
            return inf;
        }
    }    // ExposedGZIPInputStream

    // Stream que informa del total de bytes sin procesar leídos
    private abstract static class TrackingInputStream extends FilterInputStream {
        public TrackingInputStream(InputStream stream) {
            super(stream);
        }

        /**
         * Bytes taken from the underlying stream as they arrived, before any decompression.
         */
        public abstract long getTotalRawBytesRead();
    }    // TrackingInputStream

    /**
     * Counts the bytes that pass through the read calls of an uncompressed stream.
     */
    private static class SimpleTrackingInputStream extends TrackingInputStream {

        private long bytesRead = 0;

        public SimpleTrackingInputStream(InputStream in) {
            super(in);
        }

        /**
         * Adds a read result to the total unless it is -1, the end-of-stream marker, and returns
         * it unchanged so that read can pass it back.
         */
        private int updateBytesRead(int newBytesRead) {
            if (newBytesRead != -1) {
                bytesRead += newBytesRead;
            }
            return newBytesRead;
        }

        @Override
        public int read() throws IOException {
            return updateBytesRead(super.read());
        }

        /*
         * Note: FilterInputStream#read(byte[] buffer) calls
         * FilterInputStream#read(byte[] buffer, int offset, int length), hence
         * no need to override it.
         */
        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            return updateBytesRead(super.read(buffer, offset, length));
        }

        @Override
        public long getTotalRawBytesRead() {
            return bytesRead;
        }
    }

    // Stream GZIP que devuelve los bytes comprimidos leídos según su Inflater
    private static class TrackingGZIPInputStream extends TrackingInputStream {
        private ExposedGZIPInputStream gzin;

        /**
         * Reads decompressed data through the GZIP stream, but reports through the Inflater how
         * many compressed bytes were read, not how many bytes were handed to the caller.
         */
        public TrackingGZIPInputStream(ExposedGZIPInputStream gzin) throws IOException {
            super(gzin);
            this.gzin = gzin;
        }

        @Override
        public long getTotalRawBytesRead() {
            return gzin.getInflater().getBytesRead();
        }
    }    // TrackingGZIPInputStream

    /**
     * XORs each character with the character at the mirrored position. For "abcd" the result is
     * a^d, b^c, c^b, d^a, so the output reads the same backwards, and for an odd length the middle
     * character becomes 0. The gallery menu items send this function applied to the device
     * identifier as the random parameter.
     */
    public static String encripta(String cadena){
        String res ="";
        String cadena2 = new StringBuffer(cadena).reverse().toString();
        for (int i=0;i<cadena.length();i++){
            res +=(char) (cadena.charAt(i)^cadena2.charAt(i));
        }
        return res;
    }
    /**
     * Picks the stream for a response body. When Content-Encoding is gzip, in any letter case, the
     * body is decompressed and the count is of compressed bytes; otherwise bytes pass through
     * unchanged and are counted as read. FileUploadTask reads the server reply through it.
     */
    private static TrackingInputStream getInputStream(final URLConnection urlConnection)
            throws IOException {
        final String contentEncoding = urlConnection.getContentEncoding();
        if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
            return new TrackingGZIPInputStream(
                    new ExposedGZIPInputStream(urlConnection.getInputStream()));
        }

        return new SimpleTrackingInputStream(urlConnection.getInputStream());
    }

    /**
     * Opens CameraActivity with request code MI_REQUEST_CODE. It passes a new timestamped file to
     * write into, the frame paths and proportion for the preview, and a copy of evento; the result
     * comes back in onActivityResult.
     */
    public void camaraReal() {

        //Capturamos foto con camara propia.
        photo = createCaptureFile();
        imageUri = Uri.fromFile(photo);

        Intent previsualizacionIntent = new Intent(MainActivity.this, CameraActivity.class);
        previsualizacionIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        previsualizacionIntent.putExtra("urlMarco", evento.getRutasMarcosCamara());
        previsualizacionIntent.putExtra("PROPORCION", evento.getProporcion());
        previsualizacionIntent.putExtra("evento", evento);

        // If a CameraActivity is already running in the task, it is reused and the activities
        // above it are cleared, instead of a second one starting.
        previsualizacionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);


        super.onResume();

        //Codigo de peticion de la camara
        this.startActivityForResult(previsualizacionIntent, MI_REQUEST_CODE);
    }

    /**
     * Asks the media scanner to index the file so gallery apps show it.
     */
    private void refreshGallery(Uri uri) {

        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(uri);
        sendBroadcast(mediaScanIntent);

    }

    //**********************************************************************************************
    //** CODIGO PARA RECORTAR LA FOTO A LA PROPORCION DEL EVENTO
    //**********************************************************************************************
    public Bitmap recortarBitmap(Bitmap bm, int rotation) {

        //Proporcion buscada (ancho/alto)*
        double productobuscado = evento.getProporcion();
        // Crops the bitmap to the event's width-to-height proportion, cutting equal amounts from
        // two opposite edges. A landscape 4000 by 3000 photo with proportion 1.5 has ratio 1.333,
        // so aRecortar = (4000 / 1.5 - 3000) / 2 = -166.67; 166 pixels are cut from the top and
        // from the bottom, giving 4000 by 2668. A portrait photo with rotation 0 uses the inverse
        // proportion: 3000 by 4000 has ratio 0.75 against 0.667, giving (0.667 * 4000 - 3000) / 2
        // = -166.67, so 166 pixels are cut from each side, giving 2668 by 4000.
        double anchoFuente = bm.getWidth();
        double altoFuente = bm.getHeight();
        //Resultado del producto de la imagen (ancho/alto)*
        double resultado = anchoFuente / altoFuente;

        //Indica si se recorta por los lados (true) o por arriba y abajo (false).
        boolean quitoAncho = true;

        //Lo que se recorta por cada lado
        double aRecortar;

        //Imagen Horizontal
        if (resultado > 1) {

            //La imagen es mas horizontal q vertical (se recorta por los lados)
            if (resultado > productobuscado) {
                // Landscape photo wider than the target: at this height the target width is
                // narrower than the source, so the result is negative and the sides are cut.
                aRecortar = (productobuscado * altoFuente - anchoFuente) / 2;
            } else {//La imagen es mas vertical q horizontal (se recorta por la parte superior e inferior)
                // Landscape photo narrower than the target: the height this width allows is less
                // than the source height, so the top and bottom are cut.
                aRecortar = (anchoFuente / productobuscado - altoFuente) / 2;
                quitoAncho = false;
            }

        } else {//Imagen vertical.
            // Only rotation 0 inverts the proportion for a portrait bitmap. With any other EXIF
            // rotation the stored proportion is used as given.
            if (rotation == 0) {
                productobuscado = 1 / productobuscado;
            }
            //La imagen es mas cuadrada q el el producto --> resultado<productobuscado
            if (resultado < productobuscado) {
                aRecortar = (anchoFuente / productobuscado - altoFuente) / 2;
                quitoAncho = false;
            } else {
                aRecortar = (productobuscado * altoFuente - anchoFuente) / 2;
            }
        }

        Log.d(LOG_TAG, "A QUITAR" + anchoFuente + "X" + altoFuente + " Aquitar: " + aRecortar + " quitoancho: " + quitoAncho);

        // Both formulas give a negative amount when cutting is needed. Its absolute value,
        // truncated to an int, is the number of pixels removed from each of the two edges.
        if (aRecortar < 0) {

            aRecortar = aRecortar * -1;

            if (quitoAncho) {
                //Recortamos por los lados
                int recorte = (int) aRecortar;
                return Bitmap.createBitmap(bm, recorte, 0, (int) anchoFuente - recorte * 2, (int) altoFuente);
            }

            //Recortamos por la parte superior e inferior
            int recorte = (int) aRecortar;
            return Bitmap.createBitmap(bm, 0, recorte, (int) anchoFuente, (int) altoFuente - recorte * 2);
        }

        // An amount of zero or more falls through to a side crop of that amount; at zero the full
        // width is kept.
        int recorte = (int) aRecortar;
        return Bitmap.createBitmap(bm, recorte, 0, (int) anchoFuente - recorte * 2, (int) altoFuente);
    }

    //**********************************************************************************************
    //** CODIGO PARA ESCALAR LA FOTO
    //**********************************************************************************************
    public Bitmap scaleBitmap(Bitmap bm, int targetWidth) {
        // Scales the bitmap so its longer side fits targetWidth, keeping its proportions. Because
        // targetHeight equals targetWidth, a positive target makes the longer side equal to it,
        // and a target of zero or less returns the bitmap unchanged. For example, 4000 by 2668
        // with a target of 1000 has ratio 1.499, above 1, and becomes 1000 by 2668 * 1000 / 4000 =
        // 667; a square source becomes exactly 1000 by 1000.
        int newWidth = -1;
        int newHeight = -1;

        // -1 requests the event's resolution; this is how cargarFoto scales the single photo.
        if (targetWidth == -1) {
            targetWidth = evento.getResolucion();
        }

        //La medida buscada es la misma para el ancho y el alto
        int targetHeight = targetWidth;

        int sourceWidth = bm.getWidth();
        int sourceHeight = bm.getHeight();



        // For example, an event resolution of 0 leaves the photo at its captured size.
        if (targetHeight <= 0 && targetWidth <= 0) {
            //No escalo la imagen
            return bm;
        }
        else if (targetHeight > 0 && targetWidth <= 0){
            //Solo hay que escalar con respecto a la altura

            newHeight = targetHeight;
            //Calculamos el nuevo ancho con regla de 3
            newWidth = sourceWidth * targetHeight / sourceHeight;
        }
        else if (targetHeight <= 0 && targetWidth > 0){

            //Escalar con respectoa  la anchura
            newWidth = targetWidth;
            //Hay que calcular con respecto a unaregla de 3 simple de q si yo quiero multiplicar el
            //ancho la altura tb se debe de escalar por lo mismo
            newHeight = sourceHeight * targetWidth / sourceWidth;
        }
        else {
            //La medida mayor de la imagen se ajusta a la buscada.
            double buscado = (double) targetWidth / targetHeight;
            double suimagen = (double) sourceWidth / sourceHeight;

            if (suimagen > buscado) {

                //La anchura es la medida mayor
                newWidth = targetWidth;
                newHeight = sourceHeight * targetWidth / sourceWidth;

            } else {
                if (suimagen < buscado) {
                    //La altura es la medida mayor
                    newHeight = targetHeight;
                    newWidth = sourceWidth * targetHeight / sourceHeight;

                } else {
                    //Ambas estan bien.
                    newHeight = targetHeight;
                    newWidth = targetWidth;
                }
            }
        }

        // Integer division truncates the computed side. Filtering smooths the resized pixels.
        return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);

    }

    //**********************************************************************************************
    //** CODIGO PARA GIRAR LA FOTO
    //**********************************************************************************************
    private Bitmap getRotatedBitmap(int degree, Bitmap bitmap, ExifHelper ei) {

        // Rotates by the EXIF angle so the pixels stand upright, then resets the orientation tag
        // in the helper so viewers do not turn the file written later a second time. At 90 or 270
        // degrees, width and height swap. If memory runs out while rotating, the original bitmap
        // comes back unrotated and the tag is left as it was.
        Matrix matrix = new Matrix();
        matrix.setRotate(degree);

        /* Try to update the bitmap */
        try {

            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            try {
                ei.resetOrientation();
            } catch (OutOfMemoryError ex) {
            }
            return rotatedBitmap;
        } catch (OutOfMemoryError ex) {
            return bitmap;
        }

    }

    //**********************************************************************************************
    //** RUTA DONDE GUARDAR LA FOTO
    //**********************************************************************************************
    private String getPicturesPath(int tipo) {
        // Builds a timestamped JPEG path under Pictures/funEvent. tipo 2 adds FRAME, 3 adds STRIP,
        // and 1 or any other value uses the folder itself. The timestamp has one-second
        // resolution, so two calls within the same second return the same path.
        String path = "";

        if (tipo == 1)
            path = "";
        else if (tipo == 2)
            path = "/FRAME";
        else if (tipo == 3)
            path = "/STRIP";

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        String nombreFoto = getResources().getString(R.string.app_name) + "_" + timeStamp + ".jpg";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);

        //Creo el directorio si no existe
        storageDir.mkdir();


        File dir = new File(storageDir, NOMBRECARPETA + path);
        // mkdirs also creates the funEvent folder when it is missing.
        dir.mkdirs();


        String fich = dir.getAbsolutePath() + "/" + nombreFoto;

        return fich;
    }

    //**********************************************************************************************
    //** Quitar el fondo pixel a pixel (lento)
    //**********************************************************************************************
    Bitmap quitarFondoLento(Bitmap originalImage, int valor_h, int valor_s, int valor_b, int colorFondo) {

        // Pixel-by-pixel version of the background removal that quitarFondo does in bulk. It
        // returns the input unchanged when the event has no chroma key or no backgrounds, or when
        // any threshold is 0.
        if (!(evento.isHay_croma()) || valor_h == 0 || valor_s == 0 || valor_b == 0 || evento.getNFONDOS() == 0)
            return originalImage;

        //Copiamos el bitmap a tratar (mutable, para poder cambiar sus pixeles)
        Bitmap bitmap = originalImage.copy(originalImage.getConfig(), true);

        //Arrays para almacenar HSV
        float[] hsv = new float[3];
        float[] hsvcolorFondo = new float[3];

        //Para transformar el color de fondo (int) a (HSV)
        Color.colorToHSV(colorFondo, hsvcolorFondo);

        for (int i = 0; i < bitmap.getWidth(); i++) {
            for (int j = 0; j < bitmap.getHeight(); j++) {
                int color = bitmap.getPixel(i, j);

                //Para transformar el color de FOREACH PIXEL (int) a (HSV)
                Color.colorToHSV(color, hsv);

                // Hue is compared in degrees, 0 to 360, against valor_h. With background hue 120,
                // a pixel at hue 125 passes a valor_h of 10.
                if (Math.abs(hsv[0] - hsvcolorFondo[0]) < valor_h) {

                    // Saturation and brightness are fractions from 0 to 1, multiplied by 100 for
                    // comparison with valor_s and valor_b, which the sliders keep between 0 and
                    // 100.
                    if ((Math.abs(hsv[1] - hsvcolorFondo[1]) * 100 < valor_s) && (Math.abs(hsv[2] - hsvcolorFondo[2]) * 100 < valor_b)) {

                        // Hacemos el pixel transparente
                        bitmap.setPixel(i, j, Color.TRANSPARENT);
                    }

                }
            }
        }

        return bitmap;
    }

    //**********************************************************************************************
    //** QUITAR FONDO
    //**********************************************************************************************

    Bitmap quitarFondo(Bitmap src, int valor_h, int valor_s, int valor_b, int colorFondo, boolean nuevo_fondo) {


        // Makes pixels close to colorFondo in HSV transparent; with effect 5 it paints them white
        // and everything else black. A pixel counts as background only when all three differences
        // are below their thresholds. With nuevo_fondo false, the differences are computed and
        // stored in DIFERENCIAS; with nuevo_fondo true and the array already filled, only the
        // thresholds are applied again, which is the path used when the chroma sliders change. The
        // input itself is returned when the event has no chroma key or backgrounds, or when a
        // threshold is 0.
        int[] newpixels = null;

        if (!(evento.isHay_croma()) || valor_h == 0 || valor_s == 0 || valor_b == 0 || evento.getNFONDOS() == 0)
            return src;

        float[] hsv = new float[3];
        float[] hsvcolorFondo = new float[3];

        // A mutable copy, so the caller's bitmap, such as bitmapOriginal, stays unchanged.
        Bitmap bitmap = src.copy(src.getConfig(), true);

        //Con el efecto 5 el fondo queda en blanco y el resto en negro
        boolean invertido = evento.getTipo_efecto() == 5;
        //Aseguramos el alpha en la imagen para esto
        bitmap.setHasAlpha(true);


        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int size = w * h;

        newpixels = new int[size];
        // One bulk read of all pixels, row by row with stride w, instead of one getPixel call per
        // pixel as in quitarFondoLento.
        bitmap.getPixels(newpixels, 0, w, 0, 0, w, h);

        Color.colorToHSV(colorFondo, hsvcolorFondo);
        //*************************
        if (nuevo_fondo == false || DIFERENCIAS == null) {
            // Recomputation always starts from a new array of w * h entries. The cached array is
            // reused only when nuevo_fondo is true and an array exists.
            DIFERENCIAS=null;
            DIFERENCIAS=new float[size][3];
        }
        //*************************
        if (nuevo_fondo == false) {
            //Se calculan de nuevo las diferencias de cada pixel con el color de fondo
            for (int i = 0; i < newpixels.length; i++) {
                int pixColor = newpixels[i];
                Color.colorToHSV(pixColor, hsv);
                //************
                DIFERENCIAS[i][0]=Math.abs(hsv[0] - hsvcolorFondo[0]);
                DIFERENCIAS[i][1]=Math.abs(hsv[1] - hsvcolorFondo[1])*100;
                DIFERENCIAS[i][2]=Math.abs(hsv[2] - hsvcolorFondo[2])*100;
                //***************
                if ((DIFERENCIAS[i][0] < valor_h) && (DIFERENCIAS[i][1] < valor_s) && (DIFERENCIAS[i][2] < valor_b)) {
                    // Background becomes fully transparent 0x00000000, or opaque white in the
                    // inverted mode.
                    newpixels[i] = (invertido == true) ? 0xFFFFFFFF : 0x00000000;
                } else {
                    //Si no es fondo mantenemos el mismo color
                    newpixels[i] = (invertido == true) ? 0xFF000000 : newpixels[i];

                }
            }
        } else {
            //El array de DIFERENCIAS esta ya calculado, solo hay que aplicarlo
            for (int i = 0; i < newpixels.length; i++) {
                // Same test as in the other branch, against the stored differences; the colours of
                // kept pixels still come from this image.
                if ((DIFERENCIAS[i][0] < valor_h) && (DIFERENCIAS[i][1] < valor_s) && (DIFERENCIAS[i][2] < valor_b)) {
                    newpixels[i] = (invertido == true) ? 0xFFFFFFFF : 0x00000000;
                } else {
                    newpixels[i] = (invertido == true) ? 0xFF000000 : newpixels[i];
                }
            }

        }

        // Writes the result back with the same layout it was read with.
        bitmap.setPixels(newpixels, 0, w, 0, 0, w, h);
        return bitmap;

    }

    //**********************************************************************************************
    //DIBUJAR EL MARCO EL LOS OBJETOS
    //**********************************************************************************************
    Bitmap dibujarMarco(int marco, Bitmap imagen) {

        // Returns a copy of the image with frame marco stretched over it, or null for a frame
        // number outside 1 to 6 or a null image. A frame that was not downloaded leaves the copy
        // plain.
        if (marco < 1 || marco > 6 || imagen == null)
            return null;

        Bitmap bmOverlay = imagen.copy(imagen.getConfig(), true);

        Canvas comboImage = new Canvas(bmOverlay);

        //Cargamos el marcos y lo dibujamos.
        if (marcosBitmap[marco - 1] != null) {

            Bitmap temp = Bitmap.createScaledBitmap(marcosBitmap[marco - 1], comboImage.getWidth(), comboImage.getHeight(), true);
            //Se lo metemos a la imagen.
            comboImage.drawBitmap(temp, 0f, 0f, null);
        }

        return bmOverlay;
    }

    //**********************************************************************************************
    //** FUNCIÓN DRAW
    //**********************************************************************************************
    void dibujaTira(boolean soloactualiza, boolean nuevoFondo) {

        // Rebuilds the photobooth output: first frames and backgrounds on each mini photo, then
        // the layout. With hay_tira10x15, layout 0 gives the four-photo collage and layout 1 the
        // single-photo collage, and any other layout value keeps the previous tiraFinal. Otherwise
        // a vertical photobooth gets the three-photo strip and a horizontal one the four-photo
        // strip. This runs on the drawing task's background thread, so only the call that sets the
        // image is posted to the UI thread.
        final TouchImageView img = (TouchImageView) findViewById(R.id.foto);

        //Generamos las imagenes con marco y fondo
        miniFotosFinales = dameMiniFotoConMarcoYFondo(soloactualiza);

        if (evento.hay_tira10x15) {
            if (evento.getLayout_foto() == 0) {
                tiraFinal = hacerCollage(miniFotosFinales);
            } else if (evento.getLayout_foto() == 1)
                tiraFinal = hacerCollageConFinal(miniFotosFinales);

        } else if (!evento.isHay_fotoMatonVertical()) {
            tiraFinal = hacerTira(miniFotosFinales);
        } else {
            tiraFinal = hacerTiraDe3(miniFotosFinales);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A full redraw resets zoom to 1 and remeasures the view. A refresh after a
                // background or frame change keeps the user's zoom.
                if (!soloactualiza) {
                    img.saveScale = 1f;
                    img.onMeasure(img.getWidth(), img.getHeight());
                }


                img.setImageBitmap((evento.isHay_fotoMaton() && evento.isHay_tira()) ? tiraFinal : bitmapFinal);


            }
        });

    }

    /**
     * Common entry for every redraw. nuevoFondo marks the GIF as stale, so the next share, upload
     * or GIF view encodes it again. Events without a photobooth strip go to dibuja. The others
     * rebuild the strip and, if the GIF view is open, close it and start the GIF task, which shows
     * the GIF again.
     */
    void dibujaGlobal(boolean actualizado, boolean nuevoFondo) {

        //Al cambiar el fondo hay que volver a generar el GIF
        if (nuevoFondo) {
            gifGenerado = false;

        }

        if (!evento.isHay_fotoMaton() || !evento.isHay_tira()) {
            dibuja(actualizado, nuevoFondo);
            return;
        }


        dibujaTira(actualizado, nuevoFondo);

        //Para gif hay q regenerarlo YA
        if (GIFABIERTO && gifImageViewNueva.getVisibility() == View.VISIBLE) {
            gifImageViewNueva.setVisibility(View.GONE);
            findViewById(R.id.foto).setVisibility(View.VISIBLE);
            GIFABIERTO = false;
            fabCamara.setVisibility(View.VISIBLE);

            // With nuevoFondo true, the task first encodes a new GIF from the redrawn minis;
            // otherwise it shows the existing file.
            new dibujaGIFAsincrono().execute(true);


        }
    }

    //**********************************************************************************************
// FUNCIÓN DRAW
//**********************************************************************************************
//soloactualiza: reutiliza la imagen sin fondo ya calculada.
//nuevofondoRapido: reutiliza las diferencias de color ya calculadas.
    void dibuja(boolean soloactualiza, boolean nuevofondoRapido) {
        //id objeto ImageView de la pantalla
        TouchImageView img = (TouchImageView) findViewById(R.id.foto);

        // With no photo loaded there is nothing to draw, and the image view keeps what it had.
        if (bitmapOriginal == null)
            return;

        // Without a chroma key, the background-free bitmap is just a copy, so dibujaTodo never
        // changes bitmapOriginal.
        if (!(evento.isHay_croma())) {
            bitmapSinfondo = bitmapOriginal.copy(bitmapOriginal.getConfig(), true);
        } else {

            // A refresh reuses the previous mask; otherwise the background is removed using
            // colorFondoOriginal, the top-centre colour stored when the photo was loaded.
            bitmapSinfondo = soloactualiza ?
                    bitmapSinfondo :
                    quitarFondo(bitmapOriginal, evento.getValor_h(), evento.getValor_s(), evento.getValor_b(), colorFondoOriginal, nuevofondoRapido);
        }

        if (evento.isHay_marco()) {

            //Nos cargamos la imagen en el ancho y el alto
            double ancho = bitmapOriginal.getWidth();
            double alto = bitmapOriginal.getHeight();
            boolean horizontal = false;

            if ((ancho / alto) > 1) {
                //rectangular horizontal
                horizontal = true;
            }


            // With exactly two frames, and frames 1 and 2 both active, the frame follows the
            // photo's shape: 1 for landscape, 2 for portrait or square. A 4000 by 2668 photo has
            // ratio 1.5 and gets frame 1.
            if (evento.getNMARCOS() < 3 && evento.getNMARCOS() > 1 && evento.MARCOSACTIVOS[1] == true && evento.MARCOSACTIVOS[2] == true) {
                //Cargamos el marco ideal horizontal.
                if (horizontal) {
                    evento.setMARCO(1);
                } else {
                    evento.setMARCO(2);
                }
            }
        }
        bitmapFinal = dibujaTodo(evento.getMARCO(), evento.getFONDO(), bitmapSinfondo);


        // dibuja is also called from the drawing task's background thread, so the view is updated
        // on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Zoom is reset only for a new photo. Background, frame and slider redraws keep
                // it.
                if (!soloactualiza && !nuevofondoRapido) {
                    img.saveScale = 1f;
                    img.onMeasure(img.getWidth(), img.getHeight());
                }

                img.setImageBitmap((evento.isHay_fotoMaton() && evento.isHay_tira()) ? tiraFinal : bitmapFinal);


            }
        });


    }

    /**
     * Composes one picture in layers: the chosen background behind the photo, whose removed pixels
     * are transparent, then the frame, then the code or counter text. Returns null for a null
     * picture. The input is never drawn on directly; the layers go onto either a new ARGB bitmap
     * or a mutable copy.
     */
    private Bitmap dibujaTodo(int marco, int fondo, Bitmap picture) {

        if (picture == null)
            return null;

        //*****************BITMAP DE LOS TEXTOS Y LOS MARCOS EN GENERAL
        Bitmap bmOverlay = null;
        Canvas comboImage;


        // A background is drawn only when the chroma key is on and its number is 1 to 6, and
        // fondosBitmap must hold that background. Background and photo are both stretched to the
        // photo's size, so pixels made transparent by quitarFondo show the background.
        if (evento.isHay_croma() && fondo > 0 && fondo < 7) {
            //Creamos un bitmap nuevo sobre el que pintar el fondo y la imagen.
            bmOverlay = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);

            //Colocamos el lienzo en la variable CANVAS desde que podamos pintar.
            comboImage = new Canvas(bmOverlay);

            //Ahora generamos el lienzo.
            Bitmap temp = Bitmap.createScaledBitmap(fondosBitmap[fondo - 1], comboImage.getWidth(), comboImage.getHeight(), true);
            //Se lo metemos a la imagen.
            comboImage.drawBitmap(temp, 0f, 0f, null);

            //Aqui dibujo la imagen escalamos la imagen acorde al canvas
            temp = Bitmap.createScaledBitmap(picture, comboImage.getWidth(), comboImage.getHeight(), true);

            //Se lo metemos a la imagen.
            comboImage.drawBitmap(temp, 0f, 0f, null);
        } else {

            bmOverlay = picture.copy(picture.getConfig(), true);

            //Colocamos el lienzo en la variable CANVAS desde que podamos pintar.
            comboImage = new Canvas(bmOverlay);
        }

        // With frames on, marco must be 1 to 6, since there is no range check here. A frame that
        // was not downloaded is skipped.
        if (evento.isHay_marco()) {
            //Cargamos el marco.
            if (marcosBitmap[marco - 1] != null) {
                Bitmap temp = Bitmap.createScaledBitmap(marcosBitmap[marco - 1], comboImage.getWidth(), comboImage.getHeight(), true);
                //Se lo metemos a la imagen.
                comboImage.drawBitmap(temp, 0f, 0f, null);
            }
        }

        if (evento.isHay_codigo() || evento.isHay_secuencia()) {
            //--------------------------------------------
            //Información adicional para la imagen.

            String texto = "";
            // With both code and sequence on, the combined value is printed; with only the
            // sequence, the bare counter; with only the code, the random code.
            if (evento.isHay_codigo() && evento.isHay_secuencia()) {
                texto = evento.getCODIGOCONTADOR();
            } else {
                if (!evento.isHay_codigo() && evento.isHay_secuencia()) {
                    texto = "" + evento.getCONTADOR();
                } else {
                    if (evento.isHay_codigo() && !evento.isHay_secuencia())
                        texto = evento.getCODIGOALEATORIO();
                }

            }

            Paint paint = new Paint();
            //Color del texto
            evento.getColordeltexto();
            // Color.parseColor throws IllegalArgumentException for a string it cannot read, so the
            // event's colour must be in a form it accepts, such as #RRGGBB.
            paint.setColor(Color.parseColor(evento.getColordeltexto()));
            // Styling the text
            paint.setTypeface(Typeface.SERIF);

            // Size and position are in pixels of the picture, so the same settings make the text
            // look smaller on a larger picture. getCroma_x and croma_y give the start of the
            // text's baseline.
            paint.setTextSize(evento.getTamaniotexto());
            //**pintamos el text
            comboImage.drawText(texto, evento.getCroma_x(), evento.croma_y, paint);

            }

        return bmOverlay;
    }

    //Lee la foto del disco y genera la miniatura con fondo, marco y texto
    Bitmap dibujarMiniatura(String nameFoto) {
        // Builds one finished miniature from a file on disk without touching the main photo's
        // bitmaps: crop, scale to targetWidthGIF, rotate, remove the background, then add the
        // frame and text through dibujaTodo. It does overwrite colorFondoOriginal with this
        // photo's top-centre colour, and it writes the EXIF data back to the file. Returns null if
        // the file cannot be decoded, or if reading the EXIF data fails before decoding.
        Bitmap bitmap = null;


        //Bitmap para guardar la misma imagen sin fondo
        Bitmap bitmapSinfondo;
        //Aqui guardamos la imagen final.
        Bitmap bitmapFinal;


        Uri imageUri = Uri.fromFile(new File(nameFoto));
        try {

            ExifHelper ei = new ExifHelper();

            if (this.saveToPhotoAlbum == true) {
                ei.createInFile(nameFoto); // .getPath() is the JPEG from Camera
            }
            ei.readExifData();

            int degree = ei.getOrientation();

            Log.i(LOG_TAG, "Rotacion: " + degree);


            bitmap = BitmapFactory.decodeFile(nameFoto);
            if (bitmap == null) {
                android.util.Log.d(LOG_TAG, "Error decodificando la imagen");
                return null;
            } else {

                // Crops before scaling, the reverse of the order in cargarFoto. The crop uses the
                // EXIF angle because the bitmap is still unrotated at this point.
                bitmap = recortarBitmap(bitmap, degree);
                bitmap = scaleBitmap(bitmap, targetWidthGIF);
                bitmap = getRotatedBitmap(degree, bitmap, ei);
                // The background colour is sampled after rotation, from the centre of the upright
                // top row.
                colorFondoOriginal = bitmap.getPixel(bitmap.getWidth() / 2, 0);
            }

            // The tags read earlier are written back with the orientation that getRotatedBitmap
            // reset.
            ei.createOutFile(imageUri.getPath());
            ei.writeExifData();

            if (this.saveToPhotoAlbum == true) {
                refreshGallery(imageUri);
            }

            // Asks the runtime to reclaim the large intermediate bitmaps now.
            System.gc();

        } catch (IOException ex) {
            ex.printStackTrace();

        }
        // The EXIF data could not be read before the photo was decoded: nothing to draw.
        if (bitmap == null)
            return null;

        if (evento.isHay_croma()) {
            bitmapSinfondo = quitarFondo(bitmap, evento.getValor_h(), evento.getValor_s(), evento.getValor_b(), colorFondoOriginal, false);
        } else {
            bitmapSinfondo = bitmap.copy(bitmap.getConfig(), true);
        }

        if (evento.isHay_marco()) {

            //Nos cargamos la imagen en el ancho y el alto
            double ancho = bitmap.getWidth();
            double alto = bitmap.getHeight();
            boolean horizontal = false;

            if ((ancho / alto) > 1) {
                //rectangular horizontal
                horizontal = true;
            }


            if (evento.getNMARCOS() < 3 && evento.getNMARCOS() > 1 && evento.MARCOSACTIVOS[1] == true && evento.MARCOSACTIVOS[2] == true) {
                //Cargamos el marco ideal horizontal.
                if (horizontal) {
                    evento.setMARCO(1);
                } else {
                    evento.setMARCO(2);
                }
            }
        }
        bitmapFinal = dibujaTodo(evento.getMARCO(), evento.getFONDO(), bitmapSinfondo);


        return bitmapFinal;
    }

    //**********************************************************************************************
    //* * CARGA LA FOTO, LA PROCESA Y LA VUELVE A GUARDAR
    //**********************************************************************************************
    void cargarFoto(String name) {

        // Loads the single photo into bitmapOriginal and rewrites the file with the processed
        // version. The photo is scaled to the event resolution, cropped to the event proportion,
        // turned upright and given the event effect, then saved as JPEG at quality mQuality. The
        // method also records the background colour used for chroma removal. On any failure
        // bitmapOriginal is left null, and dibuja then draws nothing.
        nameFoto = name;
        imageUri = Uri.fromFile(new File(nameFoto));

        try {

            ExifHelper ei = new ExifHelper();

            if (this.saveToPhotoAlbum == true) {
                ei.createInFile(nameFoto); // .getPath() is the JPEG from Camera
            }
            ei.readExifData();

            int degree = ei.getOrientation();

            Log.i(LOG_TAG, "Rotacion: " + degree);


            if (bitmapOriginal != null) {
                bitmapOriginal.isRecycled();
                bitmapOriginal = null;
            }

            try {

                // Decodes the file URI through the content resolver. A missing file is logged and
                // leaves bitmapOriginal null.
                bitmapOriginal = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);



                bitmapOriginal.getWidth();
                bitmapOriginal.getHeight();

            } catch (FileNotFoundException e) {
                android.util.Log.d(LOG_TAG, "No se pudo cargar la foto");
            }


            if (bitmapOriginal == null) {
                android.util.Log.d(LOG_TAG, "Error decodificando la imagen");
                return;
            } else {

                // Scaling comes first, so the crop and the effects work on the smaller bitmap.
                bitmapOriginal = scaleBitmap(bitmapOriginal, -1);
                bitmapOriginal = recortarBitmap(bitmapOriginal, degree);
                bitmapOriginal = getRotatedBitmap(degree, bitmapOriginal, ei);

                //Aplicar posible efecto a la imagen como rayos X.
                bitmapOriginal = aplicarEfecto(bitmapOriginal);

                OutputStream outputstream;



                // Opens the same file the camera wrote, so the processed photo replaces the
                // capture.
                outputstream = getContentResolver().
                        openOutputStream(imageUri);

                bitmapOriginal.
                        compress(Bitmap.CompressFormat.JPEG, mQuality, outputstream);


                //Podemos sacar el color del fondo del centro de la fila superior.
                colorFondoOriginal = bitmapOriginal.getPixel(bitmapOriginal.getWidth() / 2, 0);

                outputstream.close();
            }
            android.util.Log.i(LOG_TAG, "URI: " + imageUri.toString());

            // compress writes a JPEG without EXIF data, so the tags read at the start, with the
            // orientation now reset, are written back.
            ei.createOutFile(imageUri.getPath());
            ei.writeExifData();

            if (this.saveToPhotoAlbum == true) {
                refreshGallery(imageUri);
            }

            System.gc();

        } catch (IOException ex) {
            ex.printStackTrace();

        }
    }

    //**********************************************************************************************
    //** RUTA DEL FICHERO GIF
    //**********************************************************************************************
    String pathFicheroGif() {

        // Builds a new timestamped .gif path under Pictures/funEvent/GIF and creates the folders.
        // Each call reads the clock again.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        String nombreGif = getResources().getString(R.string.app_name) + "_" + timeStamp + "tira.gif";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);

        //Creo el directorio si no existe
        storageDir.mkdir();


        File dir = new File(storageDir, NOMBRECARPETA + "/GIF");
        dir.mkdirs();


        return dir.getAbsolutePath() + "/" + nombreGif;
    }

    /**
     * Writes the bitmap as a JPEG of quality 85 into Pictures/funEvent, named after the app with a
     * timestamp, then has the media scanner index it. Errors are only printed.
     */
    void guadarBitmapEnDisco(Bitmap finalBitmap) {


        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        String nombreImagen = getResources().getString(R.string.app_name) + "_" + timeStamp + "tira.jpg";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);

        //Creo el directorio si no existe
        storageDir.mkdir();


        File dir = new File(storageDir, NOMBRECARPETA);
        dir.mkdirs();


        String fich = dir.getAbsolutePath() + "/" + nombreImagen;

        File file = new File(fich);

        FileOutputStream out = null;

        try {
            out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            out.flush();
            out.close();
            MakeSureFileWasCreatedThenMakeAvabile(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Scans the file so it appears in galleries. The completion callback does nothing, so the
     * method returns before the scan ends.
     */
    private void MakeSureFileWasCreatedThenMakeAvabile(File file) {
        MediaScannerConnection.scanFile(getBaseContext(), new String[]{file.toString()},
                null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

    /**
     * Devuelve un bitmap con efecto grises
     *
     * @param bitmapsrc
     * @return dest (devuelve el bitmap dest en escala de grises)
     */
    Bitmap efectoGrayscale(Bitmap bitmapsrc) {
        // Draws the source through a colour matrix with saturation 0, giving a greyscale ARGB copy
        // of the same size.
        Bitmap dest = Bitmap.createBitmap(
                bitmapsrc.getWidth(), bitmapsrc.getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(dest);
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);

        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

        canvas.drawBitmap(bitmapsrc, 0, 0, paint);

        return dest;
    }

    /**
     * Convierte una imagen YUV420SP a colores de la paleta termal, procesando bloques de 2x2 pixeles
     **/
    public static int[] calculaPixelesEnTermal(final byte[] yuv420sp, int[] rgb, int width, int height, int indiceFiltro, int tipoAlgoritmo, int multiplicador) {
        // Turns a YUV 4:2:0 buffer into thermal palette colours. The buffer holds a full Y plane
        // followed by one V,U pair for each 2 by 2 block. Each pass fills the four pixels of one
        // block, all using the block's chroma, so width and height must be even. At the end of
        // each row pair the next index skips a row: for width 4, yp goes 0, 2, then 8, so the
        // blocks cover pixels 0,1,4,5, then 2,3,6,7, then 8,9,12,13.
        final int frameSize = width * height;
        int uvp = 0;
        int siguiente;

        for (int yp = 0; yp < frameSize; yp = siguiente + 2) {
            int y2 = yuv420sp[yp + 1] & 0xff;
            siguiente = width + yp;
            int y3 = yuv420sp[siguiente] & 0xff;
            int y4 = yuv420sp[siguiente + 1] & 0xff;

            // Chroma follows the Y plane, V before U, the same order encodeYUV420SP writes.
            // Subtracting 128 centres each value on zero.
            int v = (yuv420sp[frameSize + uvp] & 0xff) - 128;
            int u = (yuv420sp[frameSize + uvp + 1] & 0xff) - 128;

            rgb[yp] = dameColorThermal(dameColor(yuv420sp[yp] & 0xff, v, u), indiceFiltro, tipoAlgoritmo, multiplicador);
            rgb[yp + 1] = dameColorThermal(dameColor(y2, v, u), indiceFiltro, tipoAlgoritmo, multiplicador);
            rgb[siguiente] = dameColorThermal(dameColor(y3, v, u), indiceFiltro, tipoAlgoritmo, multiplicador);
            rgb[siguiente + 1] = dameColorThermal(dameColor(y4, v, u), indiceFiltro, tipoAlgoritmo, multiplicador);

            if (yp == 0 || ((yp + 2) % width) != 0) {
                // puesto que se rellenan 4 en 4, solo al acabar la fila
                // se salta la linea siguiente
                siguiente = yp;
            }
            // Each block uses one V,U pair, so the chroma index moves two bytes per pass.
            uvp += 2;
        }

        return rgb;
    }

    /**
     * Devuelve el color de la paleta termal que corresponde a la luminancia del pixel,
     * calculada segun tipoAlgoritmo
     *
     * @param pixel
     * @param indiceFiltro
     * @param tipoAlgoritmo
     * @param multiplicador valor que se resta a la luminancia
     * @return
     */
    private static int dameColorThermal(int pixel, int indiceFiltro, int tipoAlgoritmo, int multiplicador) {
        // Maps a pixel to a palette entry by its luminance. The components are first stored in the
        // static fields rojo, verde and azul.
        rojo = (pixel >> 16) & 0xff;
        verde = (pixel >> 8) & 0xff;
        azul = (pixel >> 0) & 0xff;

        double luminancia = 0.0;
        switch (tipoAlgoritmo) {
            // Algorithm numbers other than 1 and 2 fall through to the Rec. 601 weights.
            default:
            case 0:// Luminancia Rec. 601
                luminancia = 0.299 * rojo + 0.587 * verde + 0.114 * azul;
                break;
            case 1:// Luminancia Rec. 709
                luminancia = 0.2126 * rojo + 0.7152 * verde + 0.0722 * azul;
                break;
            case 2:// Media simple
                // Integer division: (10 + 11 + 12) / 3 gives 11 before the conversion to double.
                luminancia = (rojo + verde + azul) / 3;
                break;
        }

        // efectoThermal passes 1, so the luminance is lowered by one before being clamped to 0 to
        // 255.
        luminancia = luminancia - multiplicador;

        if (luminancia > 255.0) {
            luminancia = 255.0;
        } else if (luminancia < 0.0) {
            luminancia = 0.0;
        }

        // Index = length - floor(luminance * length / 255), clamped to the row. For a row of 100
        // entries, luminance 255 gives 0, luminance 127.5 gives 50, and luminance 0 gives 100,
        // which is clamped to 99.
        int numeroColorFiltroPaleta = filtros[indiceFiltro].length - (int) (luminancia * filtros[indiceFiltro].length
                / 255.0);

        if (numeroColorFiltroPaleta < 0) {
            numeroColorFiltroPaleta = 0;
        } else if (numeroColorFiltroPaleta > filtros[indiceFiltro].length - 1) {
            numeroColorFiltroPaleta = filtros[indiceFiltro].length - 1;
        }

        return filtros[indiceFiltro][numeroColorFiltroPaleta];
    }

    /**
     * Converts ARGB pixels to a YUV 4:2:0 buffer, a full Y plane followed by interleaved V,U
     * pairs, using integer Rec. 601 limited-range weights. White (255, 255, 255) gives Y = ((220 *
     * 255 + 128) >> 8) + 16 = 235 and U = V = 128. The buffer must hold width * height * 3 / 2
     * bytes.
     */
    void encodeYUV420SP(byte[] yuv420sp,int[] rgba, int width, int height) {
        final int frameSize = width * height;

        int cr = 0, cg = 0, cb = 0, y = 0, u = 0, v = 0;
        int yIndex = 0, uvIndex = frameSize, rgbIndex = 0;

        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++, rgbIndex++) {
                cr = ((rgba[rgbIndex] & 0xFF0000) >> 16);
                cg = ((rgba[rgbIndex] & 0x00FF00) >> 8);
                cb = ((rgba[rgbIndex] & 0x0000FF) >> 0);

                y = (((66 * cr + 129 * cg + 25 * cb + 128) >> 8) + 16);
                u = (((-38 * cr - 74 * cg + 112 * cb + 128) >> 8) + 128);
                v = (((112 * cr - 94 * cg - 18 * cb + 128) >> 8) + 128);

                yuv420sp[yIndex++] = (byte) (y < 0 ? 0 : (y > 255 ? 255 : y));

                // Chroma is taken from the top-left pixel of each 2 by 2 block: even rows and even
                // indexes, which for an even width means even columns. The length check keeps the
                // last pair inside the buffer.
                if (j % 2 == 0 && rgbIndex % 2 == 0 && (uvIndex + 1) < yuv420sp.length) {
                    yuv420sp[uvIndex++] = (byte) (v < 0 ? 0 : (v > 255 ? 255 : v));
                    yuv420sp[uvIndex++] = (byte) (u < 0 ? 0 : (u > 255 ? 255 : u));
                }
            }
        }
    }

    /**
     * Preprocesa la foto a YUV y le aplica el efecto Thermal. Si la foto no tiene proporcion 1.5
     * se escala a 1200x800.
     *
     * @param source
     * @param tipoThermal      indice de la paleta termal
     * @param efectoSinMapping algoritmo de calculo de la luminancia
     * @return
     */
    Bitmap efectoThermal(Bitmap source, int tipoThermal, int efectoSinMapping) {
        // Applies the thermal palette by going through the YUV form that calculaPixelesEnTermal
        // expects. A photo whose ratio is exactly 1.5, such as 1500 by 1000, keeps its size. Any
        // other photo is stretched to 1200 by 800, which also makes both sides even, and the
        // result keeps that size.
        Bitmap b = source;
        int width = b.getWidth(), height = b.getHeight();
        double aspectoFoto = (float) width / height;
        if (aspectoFoto != 1.5) {
            final int ANCHO_INTERMEDIO = 1200, ALTO_INTERMEDIO = 800;
            b = Bitmap.createScaledBitmap(b, ANCHO_INTERMEDIO, ALTO_INTERMEDIO, false);
            width = b.getWidth();
            height = b.getHeight();
        }


        ByteBuffer buffer = ByteBuffer.allocate(width * height * 4);
        b.setHasAlpha(false);
        b.copyPixelsToBuffer(buffer);

        int[] pixeles = new int[width * height];
        b.getPixels(pixeles, 0, width, 0, 0, width, height);

        // Room for the Y plane of width * height bytes plus half as many chroma bytes; 1200 by 800
        // needs 1,440,000.
        byte[] yuv420sp = new byte[width * height * 3 / 2];
        encodeYUV420SP(yuv420sp, pixeles, width, height);

        int[] calc_colors = new int[width * height];
        calc_colors = calculaPixelesEnTermal(yuv420sp, calc_colors, width, height, tipoThermal, efectoSinMapping, 1);

        b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.setPixels(calc_colors, 0, width, 0, 0, width, height);

        return b;
    }

    /**
     * Marks pixels by brightness band: above 0.7 red, from 0.5 to below 0.7 green, from 0.2 to
     * below 0.5 blue. Other pixels are not set and stay transparent in the new ARGB bitmap.
     */
    Bitmap efectoThermalBasico(Bitmap source) {
        Bitmap dibujo = Bitmap.createBitmap(
                source.getWidth(), source.getHeight(),
                Bitmap.Config.ARGB_8888);

        float[][] matrix = new float[source.getWidth()][source.getHeight()];
        float[] hsv = new float[3];

        for (int i = 0; i < source.getWidth(); i++) {
            for (int j = 0; j < source.getHeight(); j++) {
                int pixel = source.getPixel(i, j);
                Color.colorToHSV(pixel, hsv);
                if (hsv[2] > 0.7)
                    dibujo.setPixel(i, j, Color.RED);
                else if (hsv[2] >= 0.5 && hsv[2] < 0.7)
                    dibujo.setPixel(i, j, Color.GREEN);
                else if (hsv[2] >= 0.2 && hsv[2] < 0.5)
                    dibujo.setPixel(i, j, Color.BLUE);
            }
        }
        return dibujo;
    }

    /**
     * Aplica efecto Black and White..
     *
     * @param bitmapsrc
     */
    Bitmap efectoBlackAndWhite(Bitmap bitmapsrc) {
        // Desaturates, then maps each channel to 255 * value + alpha - 255 * 128, which with alpha
        // 255 is 255 * (value - 127), clamped to 0 to 255. Grey 128 gives 255 (white) and grey 127
        // gives 0 (black), so the result is pure black and white.
        Bitmap dest = Bitmap.createBitmap(
                bitmapsrc.getWidth(), bitmapsrc.getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(dest);
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);

        ColorMatrix colorMatrixScale = new ColorMatrix(new float[]{
                255, 0, 0, 1, -255 * 128,
                0, 255, 0, 1, -255 * 128,
                0, 0, 255, 1, -255 * 128,
                0, 0, 0, 1, 0});
        colorMatrix.postConcat(colorMatrixScale);

        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

        canvas.drawBitmap(bitmapsrc, 0, 0, paint);

        return dest;
    }

    /**
     * Aplica efecto Sepia
     *
     * @param src
     */
    Bitmap efectoSepia(Bitmap src) {
        // Desaturates, then scales blue by 0.8, so a grey of 200 becomes (200, 200, 160), a warm
        // tint.
        Bitmap dest = Bitmap.createBitmap(
                src.getWidth(), src.getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(dest);
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);

        ColorMatrix colorScale = new ColorMatrix();
        colorScale.setScale(1, 1, 0.8f, 1);

        colorMatrix.postConcat(colorScale);

        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

        canvas.drawBitmap(src, 0, 0, paint);

        return dest;
    }

    /**
     * Retorna una version espejo del bitmap
     *
     * @param src
     * @return
     */
    Bitmap efectoMirror(Bitmap src) {
        // Scaling x by -1 flips the picture from left to right.
        Matrix matrix = new Matrix();
        matrix.preScale(-1.0f, 1.0f);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * Black and White pixel a pixel, poco optimizado
     *
     * @param source
     * @return Un bitmap el cual tiene en color negro
     * aquellos colores con un brillo menor o igual a 0.5 y blanco aquellos con mas
     */
    Bitmap efectoBlackAndWhiteLento(Bitmap source) {
        // Create a bitmap with the same width and height of the original image
        Bitmap dibujo = Bitmap.createBitmap(
                source.getWidth(), source.getHeight(),
                Bitmap.Config.RGB_565);
        // HSV values of the current pixel
        float[] hsv = new float[3];

        // Verify every image's pixel
        for (int i = 0; i < source.getWidth(); i++) {
            for (int j = 0; j < source.getHeight(); j++) {
                int pixel = source.getPixel(i, j);
                Color.colorToHSV(pixel, hsv);
                // If the brightness of the original pixel is greater than 0.5,
                // set it white.
                // If it is not, set the color black.
                if (hsv[2] > .5) {
                    dibujo.setPixel(i, j, Color.WHITE);
                } else {
                    dibujo.setPixel(i, j, Color.BLACK);
                }
            }
        }
        return dibujo;
    }

    /**
     * Dada un bitmap lo convierte al efecto seleccionado
     *
     * @param bitmap
     */
    Bitmap aplicarEfecto(Bitmap bitmap) {
        // Applies the event's effect by number: 2 greyscale, 3 black and white, 4 sepia, 6 mirror,
        // 7 thermal. Effect 5 is applied by quitarFondo's inverted mode instead, and any other
        // number returns the bitmap unchanged.
        switch (evento.getTipo_efecto()) {
            case 2:
                bitmap = efectoGrayscale(bitmap);
                break;
            case 3:
                bitmap = efectoBlackAndWhite(bitmap);
                break;
            case 4:
                bitmap = efectoSepia(bitmap);
                break;
            case 6:
                bitmap = efectoMirror(bitmap);
                break;
            case 7:
                int valor = evento.getValor_efecto();
                // valor_efecto selects both the palette and the luminance formula. Values outside
                // 0 to 8 become 0; for example, 7 gives palette 7 / 3 = 2 and algorithm 7 % 3 = 1,
                // the Rec. 709 weights.
                if (valor < 0 || valor > 8)
                    valor = 0;
                bitmap = efectoThermal(bitmap,
                        // Tipo termal
                        valor / 3,
                        // Algoritmo de mapeado
                        (valor % 3));
                break;
            default:
                /**no hay Efecto**/
                break;
        }
        return bitmap;
    }

    /**
     * Carga las fotos originales ubicadas en un array<br>
     * al mismo tiempo aplica un efecto igual para todas las fotos del arreglo
     *
     * @param rutaFotos Las rutas donde se encuentran las imagenes
     */
    public void cargarMiniFotos(String[] rutaFotos) {
        // Loads each photobooth file into miniFotos at the same index: decode, crop, scale to
        // targetWidthGIF, turn upright and apply the event effect, then write the EXIF data back.
        // rutaFotos may hold at most NMINIFOTOS paths. A file that cannot be decoded stops the
        // loop, and the later slots keep their previous photos.
        ExifHelper exif = null;

        for (int j = 0; j < rutaFotos.length; j++) {
            Uri uri = Uri.fromFile(new File(rutaFotos[j]));
            Bitmap bm = null;
            try {
                exif = new ExifHelper();
                if (saveToPhotoAlbum)
                    exif.createInFile(rutaFotos[j]);
                exif.readExifData();

                int orientation = exif.getOrientation();
                Log.i(LOG_TAG, "Rotación foto: " + orientation);
                bm = BitmapFactory.decodeFile(rutaFotos[j]);
                if (bm == null) {
                    Log.d(LOG_TAG, "Error decodificando la imagen");
                    return;
                }

                bm = recortarBitmap(bm, orientation);
                bm = scaleBitmap(bm, targetWidthGIF);
                bm = getRotatedBitmap(orientation, bm, exif);
                bm = aplicarEfecto(bm);

                // Guardo el resultado
                exif.createOutFile(uri.getPath());
                exif.writeExifData();
                if (saveToPhotoAlbum)
                    refreshGallery(uri);
                System.gc();

            } catch (IOException e) {
                e.printStackTrace();
            }
            // Also reached after an IOException; the slot then gets whatever bm held, which is
            // null if the failure came before decoding.
            miniFotos[j] = bm;
        }

    }

    /**
     * Entrega un array de 2*NMINIFOTOS: las primeras NMINIFOTOS son las miniFotos con marco y fondo
     * y las siguientes son las miniFotos para la tira.
     *
     * @param noActualizarMiniFotosSinFondos Indica que se usan las miniFotosSinFondos ya calculadas
     * @return
     */
    Bitmap[] dameMiniFotoConMarcoYFondo(boolean noActualizarMiniFotosSinFondos) {

        // The second half, at index i + NMINIFOTOS, holds the strip versions. It stays null when
        // there is no strip, or when there are different frames but no frame.
        Bitmap[] miniFotosListas = new Bitmap[NMINIFOTOS * 2];

        // Each mini photo uses its own top-centre pixel as the background key, not
        // colorFondoOriginal. With the reuse flag, the cached background-free photos are used as
        // they are.
        for (int i = 0; i < NMINIFOTOS; i++) {
            if (evento.isHay_croma()) {
                miniFotosListas[i] = miniFotosSinFondos[i] = (noActualizarMiniFotosSinFondos ?
                        miniFotosSinFondos[i] : quitarFondo(miniFotos[i], evento.getValor_h(),
                        evento.getValor_s(), evento.getValor_b(), miniFotos[i].getPixel(miniFotos[i].getWidth() / 2, 0), false));
            } else
                miniFotosListas[i] = miniFotosSinFondos[i] = miniFotos[i];

            if (evento.isHay_marco()) {
                // Same two-frame rule as dibuja: landscape minis get frame 1, the rest frame 2.
                boolean esHorizontal = ((double) miniFotosListas[i].getWidth() / miniFotosListas[i].getHeight()) > 1.0;
                /** Si tengo exactamente 2 marcos*/
                if ((evento.getNMARCOS() < 3) && (evento.getNMARCOS() > 1)
                        && evento.MARCOSACTIVOS[1] && evento.MARCOSACTIVOS[2]) {
                    evento.setMARCO(esHorizontal ? 1 : 2);
                }


                // With different frames on, photo i gets frame i + 1, overriding the rule above.
                // The last frame chosen stays set in evento after the loop.
                if (evento.isHay_MarcosDiferentes())
                    evento.setMARCO(i + 1);
            }
            miniFotosListas[i] = dibujaTodo(evento.getMARCO(), evento.getFONDO(), miniFotosSinFondos[i]);


            if (evento.isHay_tira() && evento.isHay_MarcosDiferentes()) {
                if (evento.isHay_marco()) {
                    evento.setMARCO(i + 1);
                    miniFotosListas[i + NMINIFOTOS] = dibujaTodo(evento.getMARCO(), evento.getFONDO(), miniFotosSinFondos[i]);
                }


            } else if (evento.isHay_tira()) {
                // The frame flag in evento is shared, so it is switched off only around this one
                // dibujaTodo call and restored right after. The strip copy gets the background and
                // text but no frame.
                if (evento.isHay_marco()) {
                    evento.setHay_marco(false); // PARA QUE NO SE PONGA EN LA TIRA
                    miniFotosListas[i + NMINIFOTOS] = dibujaTodo(evento.getMARCO(), evento.getFONDO(), miniFotosSinFondos[i]);
                    evento.setHay_marco(true);
                } else
                    miniFotosListas[i + NMINIFOTOS] = miniFotosListas[i];
            }
        }
        return miniFotosListas;
    }

    /**
     * Crea los collage con las miniFotos recibidas con fondo y colocando los marcos
     *
     * @param miniFotosListas
     * @return
     */
    public Bitmap hacerCollage(Bitmap[] miniFotosListas) {

        // Places the four strip versions in a 2 by 2 grid on a white canvas and lays the frame
        // over the whole collage. Each photo is scaled so its longer side is 596. For a 596 by 397
        // photo on the 1800-wide canvas, x = (1800 - 1192 - 110) / 2 = 249, so the columns start
        // at 249 and 955, the first row at 200 and the second at 397 + 220 = 617.
        int anchoTotal = (evento.isHay_fotoMatonVertical()) ? altoCollage : anchoCollage;

        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        Bitmap resultadoFotoFinal = Bitmap.createBitmap(
                anchoTotal,
                (evento.isHay_fotoMatonVertical())
                        ? anchoCollage : altoCollage, conf);

        Canvas canvas = new Canvas(resultadoFotoFinal);

        canvas.drawColor(Color.WHITE);

        int margen = 110;
        int margenSuperior = 200;

        for (int i = 0; i < NMINIFOTOS; i++) {

            Bitmap imageCopy = scaleBitmap(miniFotosListas[NMINIFOTOS + i], 596);

            int altoCasa = imageCopy.getHeight();
            int anchoCasa = imageCopy.getWidth();

            int x = (anchoTotal - anchoCasa * 2 - margen) / 2;
            switch (i) {
                case 0:
                    canvas.drawBitmap(imageCopy, x, margenSuperior, null);
                    break;
                case 1:
                    x = x + margen;
                    canvas.drawBitmap(imageCopy, anchoCasa + x, 200, null);
                    break;
                case 2:
                    canvas.drawBitmap(imageCopy, x, altoCasa + 200 + 20, null);
                    break;
                case 3:
                    canvas.drawBitmap(imageCopy, anchoCasa + margen + x, altoCasa + 200 + 20, null);
                    break;
                default:
                    break;
            }
        }

        // The collage without its frame becomes bitmapOriginal, which the frames popup uses as its
        // preview background.
        bitmapOriginal = resultadoFotoFinal.copy(resultadoFotoFinal.getConfig(), true);

        // Marco sobre el collage
        if (evento.isHay_marco() && marcosBitmap[evento.getMARCO() - 1] != null) {
            // With different frames, the collage always gets frame 5 (index 4); otherwise it gets
            // the frame currently chosen. The condition above also requires the chosen frame to
            // have been downloaded.
            int marco = 4;
            if (!evento.isHay_MarcosDiferentes())
                marco = evento.getMARCO() - 1;

            if (marcosBitmap[marco] != null) {
                canvas.drawBitmap(Bitmap.createScaledBitmap(marcosBitmap[marco],
                        canvas.getWidth(), canvas.getHeight(), true), 0, 0, null);
            }
        }

        return resultadoFotoFinal;
    }

    /**
     * Crea una foto con solo un bitmap.
     *
     * @param imagenesListas
     * @return
     */
    public Bitmap hacerCollageConFinal(Bitmap[] imagenesListas) {

        // Puts a single photo on the collage canvas: the fourth framed photo, scaled so its longer
        // side equals the canvas's longer side (1800), drawn from the top-left corner, with the
        // frame drawn over everything. altoCollageConFinal is used as the canvas width: 1800 in
        // landscape, 1200 in vertical mode.
        int altoCollageConFinal = ((evento.isHay_fotoMatonVertical() ? altoCollage : anchoCollage));

        int anchoCollageConFinal = ((evento.isHay_fotoMatonVertical() ? anchoCollage : altoCollage));

        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        Bitmap resultadoFotoFinal = Bitmap.createBitmap(
                altoCollageConFinal, anchoCollageConFinal, conf);

        Canvas canvas = new Canvas(resultadoFotoFinal);

        canvas.drawColor(Color.WHITE);

        int anchoFinal = (anchoCollageConFinal > altoCollageConFinal) ? anchoCollageConFinal : altoCollageConFinal;
        // imagenesListas[3] is the last framed photo of the first half, the same picture
        // onActivityResult loads as the main photo for this layout.
        Bitmap imageCopy = scaleBitmap(imagenesListas[3], anchoFinal);

        int altoFoto = imageCopy.getHeight();
        int anchoFoto = imageCopy.getWidth();

        canvas.drawBitmap(imageCopy, 0, 0, null);

        bitmapOriginal = resultadoFotoFinal.copy(resultadoFotoFinal.getConfig(), true);

        // Marco sobre la foto
        if (evento.isHay_marco() && marcosBitmap[evento.getMARCO() - 1] != null) {
            // The frame is chosen as in hacerCollage: frame 5 with different frames, otherwise the
            // chosen one.
            int marco = 4;
            if (!evento.isHay_MarcosDiferentes()) {
                marco = evento.getMARCO() - 1;
            }
            if (marcosBitmap[marco] != null) {
                canvas.drawBitmap(Bitmap.createScaledBitmap(marcosBitmap[marco], canvas.getWidth(), canvas.getHeight(), true), 0, 0, null);
            }
        }

        return resultadoFotoFinal;
    }

    /**
     * Hace una tira de las miniFotos, en caso de no tener un logo pone uno transparente para cubrir
     * el error
     *
     * @param miniFotosListas
     * @return
     */
    public Bitmap hacerTira(Bitmap[] miniFotosListas) {
        // Builds the four-photo strip: a white canvas, an optional stretched strip background, the
        // strip versions scaled to targetWidthTira and centred, then a logo in the space left at
        // the bottom. With 576 by 384 photos, they start at y = 36, 426, 816 and 1206, and the
        // logo area runs from y = 1596 to 1800 between x = 1 and 599.
        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        Bitmap resultadoFoto = Bitmap.createBitmap(anchoTira, altoTira, conf);

        Canvas canvas = new Canvas(resultadoFoto);
        canvas.drawColor(Color.WHITE);

        int altoCasa = -1;

        /** Poner fondo tira **/
        if (fondo_tira != null)
            canvas.drawBitmap(fondo_tira, new Rect(0, 0, fondo_tira.getWidth(), fondo_tira
                            .getHeight()),
                    new Rect(0, 0, resultadoFoto.getWidth(), resultadoFoto.getHeight()), null);


        int anchoFoto = targetWidthTira;


        for (int i = 0; i < NMINIFOTOS; i++) {
            Bitmap imageCopy = scaleBitmap(miniFotosListas[NMINIFOTOS + i], anchoFoto);

            altoCasa = imageCopy.getHeight();
            int anchoCasa = imageCopy.getWidth();

            // x centres the photo; y stacks the photos with a 6-pixel gap after a 36-pixel top
            // margin.
            canvas.drawBitmap(imageCopy, (anchoTira - anchoCasa) / 2, altoCasa * i + margenTiraInferior * i + margenSuperiorTira, null);

        }

        /* Logo Abajo */
        Bitmap logoEmpresa = evento.getLogoEmpresa();

        if(logoEmpresa==null){ // no tengo logo.. evito un error
            logoEmpresa = Bitmap.createBitmap(4,4,Bitmap.Config.ARGB_8888);
            logoEmpresa.setHasAlpha(true);
        }

        Rect rectOrigen = new Rect(0, 0, logoEmpresa.getWidth(), logoEmpresa.getHeight());

        // The logo area runs from the bottom of the last photo to the bottom of the canvas, inset
        // by margenTira on both sides. The logo is stretched to fill it.
        Rect rectDestino = new Rect(margenTira, altoCasa * NMINIFOTOS + margenTiraInferior * NMINIFOTOS + margenSuperiorTira, anchoTira-margenTira,
                altoTira);

        /* Ajustar Tamaño*/
        float aspectRatio = (float) rectOrigen.width() / rectOrigen.height();
        float aspectRatioRectDestino = (float) rectDestino.width() / rectDestino.height();

        int nuevoEspacioEmpresaConProporcion = (int) (aspectRatio * rectDestino.height());
        if (nuevoEspacioEmpresaConProporcion < rectDestino.width()) {
             /** El nuevo logo mide menos que el espacio destinado; se mantiene el ancho completo */
            int diferenciaIzquierda = (rectDestino.width() - nuevoEspacioEmpresaConProporcion) / 2;
            rectDestino.set(rectDestino.left + (diferenciaIzquierda = 0), rectDestino.top, rectDestino.right - diferenciaIzquierda, rectDestino.bottom);
        }

        // A strip logo from the event replaces the company logo.
        if(logo_tira==null)
        canvas.drawBitmap(logoEmpresa, rectOrigen, rectDestino, null);
        else {
            canvas.drawBitmap(logo_tira, new Rect(0, 0, logo_tira.getWidth(), logo_tira.getHeight()), rectDestino, null);
            Log.d("Tamaños","yy TAMAÑO DEL LOGO EN LA TIRA:"+rectDestino.width() +" x "+ rectDestino.height());
        }
        return resultadoFoto;
    }

    public Bitmap hacerTiraDe3(Bitmap[] minis) {
        // Builds the three-photo strip with fixed coordinates for the 600 by 1800 canvas. Each of
        // the first three strip versions is scaled so its longer side is 900, and its region from
        // x 0 to 600 and y 100 to 600 fills a 600 by 500 slot at y = 25, 550 and 1075. The logo
        // fills x 0 to 600, y 1600 to 1800. A 3:2 landscape photo becomes 900 by 600, which covers
        // that region.
        Bitmap bmp = Bitmap.createBitmap(anchoTira, altoTira, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);

        if (fondo_tira != null) {
            canvas.drawBitmap(fondo_tira,
                    new Rect(0, 0, fondo_tira.getWidth(), fondo_tira.getHeight()),
                    new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), null);
        }

        // Las tres fotos, una debajo de otra
        Bitmap foto = null;
        // Divides the source coordinates; at 1 the region is used as written.
        int fotoFactorMult = 1;
        foto = scaleBitmap(minis[0 + NMINIFOTOS], 300 * 3);
        canvas.drawBitmap(foto, new Rect(0, 100 / fotoFactorMult, 600 / fotoFactorMult, 600 / fotoFactorMult), new Rect(0, 25, 600, 525), null);

        foto = scaleBitmap(minis[1 + NMINIFOTOS], 300 * 3);
        canvas.drawBitmap(foto, new Rect(0, 100 / fotoFactorMult, 600 / fotoFactorMult, 600 / fotoFactorMult), new Rect(0, 550, 600, 1050), null);

        foto = scaleBitmap(minis[2 + NMINIFOTOS], 300 * 3);
        canvas.drawBitmap(foto, new Rect(0, 100 / fotoFactorMult, 600 / fotoFactorMult, 600 / fotoFactorMult), new Rect(0, 1075, 600, 1575), null);

        // LOGO ABAJO
        Bitmap mLargeIcon = evento.getLogoEmpresa();
        if (mLargeIcon == null) {
            mLargeIcon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            mLargeIcon.setHasAlpha(true);
        }
        // Source rectangle
        Rect src = new Rect(0, 0, mLargeIcon.getWidth(), mLargeIcon.getHeight());
        // Destination rectangle
        Rect dst = new Rect(0, 1600, 600, 1800);
        if (logo_tira == null) {
            canvas.drawBitmap(mLargeIcon, src, dst, null);
        } else {
            canvas.drawBitmap(logo_tira, new Rect(0, 0, logo_tira.getWidth(), logo_tira.getHeight()), dst, null);
            Log.d("Tamaños", "yy TAMAÑO DEL LOGO EN LA TIRA:" + dst.width() + " x " + dst.height());

        }
        return bmp;
    }

    /**
     * Encodes the first NMINIFOTOS bitmaps as an animated GIF in memory, with encoder quality 10,
     * TIEMPO_ENTRE_FRAMES per frame, and repeat 0, which makes the animation loop without end.
     * fotos must hold at least NMINIFOTOS non-null bitmaps.
     */
    public byte[] generateGIF(Bitmap[] fotos) {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();


        AnimatedGifEncoder encoder = new AnimatedGifEncoder();
        encoder.setQuality(10);
        encoder.setDelay(TIEMPO_ENTRE_FRAMES);
        encoder.setRepeat(0);
        encoder.start(outStream);
        for (int r = 0; r < NMINIFOTOS; r++) {
            encoder.addFrame(fotos[r]);

        }
        encoder.finish();
        return outStream.toByteArray();
    }

    /**
     * Writes the GIF built from fotos to a new file under Pictures/funEvent/GIF, records its path
     * in pathgif and its URI in gifUri, and asks the media scanner to index it. Errors are only
     * printed.
     */
    void cargarGIF(Bitmap[] fotos) {
        FileOutputStream out = null;

        // create a File object for the output file

        try {
            pathgif = pathFicheroGif();
            out = new FileOutputStream(pathFicheroGif());
            File f = new File(pathgif);
            gifUri = Uri.fromFile(f);
            out.write(generateGIF(fotos));
            refreshGallery(gifUri);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // A result code of 100, and likewise RESULT_CANCELED, is ignored for every request before
        // any request-specific branch runs.
        if (resultCode == 100) {
            return;
        }
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        if (requestCode == MI_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // NOMBRE_FOTO holds one path, or for the photobooth several paths joined by ';'.
                String nameFotos = data.getStringExtra("NOMBRE_FOTO");
                // The logo is taken from the current evento before evento is replaced by the copy
                // from the extras, and is set on that copy afterwards.
                Bitmap l = evento.getLogoEmpresa();
                if (data != null) {
                    evento = data.getExtras().getParcelable("evento");
                }

                evento.setLogoEmpresa(l);
                gifGenerado = false;

                // Several paths go to miniFotos, and with layout 1 the fourth also becomes the
                // main photo, so that layout needs four paths. A single path loads only the main
                // photo.
                String[] c = nameFotos.split(";");
                if (c.length > 1) {
                    cargarMiniFotos(c);
                    if (evento.getLayout_foto() == 1)
                        cargarFoto(c[3]);
                } else {
                    cargarFoto(c[0]);
                }
                // Each photo gets a new random code for its text overlay.
                evento.nuevoCODIGOALEATORIO();//Nuevo codigo para cada foto
                // In photobooth mode the first guest's name and phone are cleared, so the next
                // guest starts with empty fields.
                if (evento.isHay_fotoMaton()) {
                    evento.NOMBRES[0] = "";
                    evento.TELEFONOS[0] = "";
                }
            } else if (resultCode == RESULT_QUIERO_GALERIA) {
                Log.d(LOG_TAG, "Salgo de la cámara a la galería");
                lanzarGaleriaLocal();
            }
            Log.d(LOG_TAG, "Verdadero nombre foto:" + nameFoto);
            // The redraw runs for every camera result that was not cancelled, including the switch
            // to the gallery.
            new dibujaAsincrono().execute();

        } else if (requestCode == ENVIO_REQUEST_CODE) {
            // Reached from the pre-send and send screens, and from lanzarActividadDePreEnvio with
            // null data, in which case the event is kept. The data is saved, the picture written
            // to disk, and then uploaded.
            if (resultCode == RESULT_OK) {
                Bitmap l = evento.getLogoEmpresa();
                if (data != null) {
                    evento = data.getExtras().getParcelable("evento");
                }
                evento.setLogoEmpresa(l);

                guardarDatos();
                guardarFoto();
                new FileUploadTask().execute();

            } else if (resultCode == RESULT_CANCELED) {
                Log.d(LOG_TAG, "Vengo de la página de envío y no hago nada.");
            } else if (resultCode == FACEBOOK || resultCode == TWITTER || resultCode == INSTAGRAM || resultCode == EMAIL || resultCode == WHATSAPP || resultCode == COMPARTIR) {
                guardarFoto();
                compartirFoto(resultCode);
            }
        } else if (requestCode == GALERIA_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // The picker returns a list of URIs as strings; only the first is loaded, using
                // the path taken from its URI.
                ArrayList<String> strs = data.getStringArrayListExtra("MULTIPLEFILENAMES");
                JSONArray j = new JSONArray(strs);
                try {
                    Log.d(LOG_TAG, "Vengo de la galería" + j.get(0));
                    evento.nuevoCODIGOALEATORIO();
                    cargarFoto(Uri.parse((String) j.get(0)).getPath());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                new dibujaAsincrono().execute();
            }
        }else if(requestCode == WEBVIEW_REQUEST_CODE){
            if(resultCode == RESULT_OK) {
                return;
            }
        }
    }

    /**
     * A timestamped JPEG path in the root of the app's Pictures folder.
     */
    private File createCaptureFile() {
        return new File(getPicturesPath(1));
    }

    /**
     * Checks camera, then storage, then phone state. Each missing permission stops the chain after
     * its own request. Phone state first gets an explanation dialog whose OK button sends request
     * code MY_PERMISSIONS_PHONE. camaraReal runs only when all three are granted.
     */
    void pedirPermisoCamara() {


        int permisoCamara = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (permisoCamara != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
        } else {
            try {
                // Each step waits half a second on the calling thread before the next check.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            int permisoEscritura = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permisoEscritura != PackageManager.PERMISSION_GRANTED) {
                boolean s = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (s) {
                    // The toast appears only when the system says a rationale should be shown,
                    // which happens after an earlier denial.
                    Toast.makeText(MainActivity.this, "Sin la cámara la aplicación se cerrará.", Toast.LENGTH_SHORT).show();
                }
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            } else {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                int permisoTelefono = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
                if (permisoTelefono != PackageManager.PERMISSION_GRANTED) {
                    //El permiso anterior ya se ha aceptado y le enviamos aquí.
                    mostrarDialogoExplicacionPermisos();
                } else {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    camaraReal();
                }
            }
        }
    }

    /**
     * Requests phone state with MY_PERMISSIONS_PHONE, so a grant continues to camaraReal in
     * onRequestPermissionsResult.
     */
    void pedirPermidoTrasSerInformado() {
        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE);
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_PHONE);
    }

    /**
     * Explains the phone permission. Its only button starts the request, so the user sees the
     * explanation before the system prompt.
     */
    void mostrarDialogoExplicacionPermisos() {
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(MainActivity.this);
        dialogo1.setTitle(getString(R.string.importante));
        dialogo1.setMessage(getString(R.string.explicacion_permiso));
        dialogo1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogo1, int id) {
                pedirPermidoTrasSerInformado();
            }
        });
        AlertDialog alertDialog = dialogo1.create();
        alertDialog.show();
        // getButton returns the button only after show, so the colour is set afterwards.
        Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btnPositive.setTextColor(getResources().getColor(R.color.verde_permiso));
    }

    /**
     * Shown after a denied request. OK opens the system Settings and closes this activity.
     */
    void mostrarDialogoNecesitoPermisos() {
        AlertDialog.Builder dialogo = new AlertDialog.Builder(MainActivity.this);
        dialogo.setTitle(getString(R.string.importante));
        dialogo.setMessage(getString(R.string.debesaceptarlospermisos));

        dialogo.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogo1, int id) {
                Intent i = new Intent(Settings.ACTION_SETTINGS);
                startActivityForResult(i, 0);
                finish();
            }
        });
        AlertDialog alertDialog = dialogo.create();
        alertDialog.show();
        Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btnPositive.setTextColor(getResources().getColor(R.color.verde_permiso));
    }

    /**
     * Checks storage, camera and phone state in that order and requests the first one missing.
     * Storage and camera are not requested when the system says a rationale should be shown first.
     * With all three granted it counts one more success.
     */
    void pedirPermisos() {

        int permisoEscritura = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permisoEscritura != PackageManager.PERMISSION_GRANTED) {
            boolean s = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (!s) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }
        } else {
            int permisoCamara = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (permisoCamara != PackageManager.PERMISSION_GRANTED) {
                boolean s = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
                if (!s) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
                }
            } else {
                //ya ha pasado por cámara y pedido permiso
                int permisoTelefono = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
                if (permisoTelefono != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_PHONE);
                } else {
                    PERMISOS_CONCEDIDOS++;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.evento.getSegundosSalvaPantalla() != 0) {
            if (this.salvaPantalla == null) {
                salvaPantalla = new SalvaPantalla();
                salvaPantalla.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                salvaPantalla.cancel(true);
                salvaPantalla = null;
                salvaPantalla = new SalvaPantalla();
                salvaPantalla.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

    }

    @Override
    protected void onPause() {
        // Stops the countdown while the activity is in the background.
        super.onPause();
        if (salvaPantalla != null) {
            salvaPantalla.cancel(true);
            salvaPantalla = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the screen: orientation and full screen, the toolbar and drawer, the listeners
        // of every button and popup, the user code, the long-press frame change and the YO
        // receiver. It then loads the stored data.
        super.onCreate(savedInstanceState);

        // Permite compartir URIs file:// a partir de Android 7
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Uses the event defaults, since nothing is loaded yet. GetAsync sets the orientation
        // again once the event arrives.
        if (evento.isHay_fotoMaton() &&!evento.isHay_fotoMatonVertical()  )
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        CoordinatorLayout coordinator = (CoordinatorLayout) findViewById(R.id.fondoApp);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        // Sizes the four main buttons before their listeners are attached.
        modicarTamanosBotonesFotomaton();
 ((FloatingActionButton) findViewById(R.id.fabgaleria)).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { lanzarGaleriaLocal(); }});
 // Kept in a field because closing a GIF view shows this button again.
 fabCamara=((FloatingActionButton) findViewById(R.id.fabcamara));
        fabCamara.setVisibility(View.VISIBLE);
        fabCamara.setOnClickListener(new View.OnClickListener() {  @Override public void onClick(View v) {  camara();  }});
        gifImageViewNueva= (GifView) findViewById(R.id.GifImageView2);

        ((FloatingActionButton) findViewById(R.id.fabfalsobotoncancelar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The button closes the GIF view only when it is open and shown; otherwise it
                // opens the camera.
                if (GIFABIERTO && gifImageViewNueva.getVisibility()==View.VISIBLE) {
                    gifImageViewNueva.setVisibility(View.GONE);
                    findViewById(R.id.foto).setVisibility(View.VISIBLE);
                    GIFABIERTO = false;
                    fabCamara.setVisibility(View.VISIBLE);
                }
                else
                    camara();

            }
        });

        TextView textViewFondos = ((TextView) findViewById(R.id.textViewFondos));


        textViewFondos.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the backgrounds popup on every tap: a full-width strip 20% of the screen
                // height, with one thumbnail per active background.
                layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                popupView = layoutInflater.inflate(R.layout.popup_fondos, null);
                int width = getResources().getDisplayMetrics().widthPixels;

                int anchopopup=(int)(getResources().getDisplayMetrics().heightPixels*.2f);
               popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.FILL_PARENT,anchopopup , true);


                int[] idfondos = {R.id.imageViewFondo1, R.id.imageViewFondo2, R.id.imageViewFondo3, R.id.imageViewFondo4, R.id.imageViewFondo5, R.id.imageViewFondo6};

                for (int i = 0; i <idfondos.length ; i++) {
                    ImageView imageViewFondos=(ImageView) popupView.findViewById(idfondos[i]);
                    // Each thumbnail is screen width / NFONDOS wide. GetAsync shows the label that
                    // opens this popup only when NFONDOS is above 0.
                    imageViewFondos.setMaxWidth(width/evento.getNFONDOS());
                    imageViewFondos.setMinimumWidth(width/evento.getNFONDOS());
                    // FONDOSACTIVOS is indexed by background number, 1 to 6, hence i + 1.
                    if (imageViewFondos!= null && evento.FONDOSACTIVOS[i+1]) {
                        imageViewFondos.setImageBitmap(fondosBitmap[i]);
                        imageViewFondos.setAdjustViewBounds(true);
                        imageViewFondos.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                switch (view.getId()) {
                                    case R.id.imageViewFondo1:
                                        evento.setFONDO(1);
                                        break;
                                    case R.id.imageViewFondo2:
                                        evento.setFONDO(2);
                                        break;
                                    case R.id.imageViewFondo3:
                                        evento.setFONDO(3);
                                        break;
                                    case R.id.imageViewFondo4:
                                        evento.setFONDO(4);
                                        break;
                                    case R.id.imageViewFondo5:
                                        evento.setFONDO(5);
                                        break;
                                    case R.id.imageViewFondo6:
                                        evento.setFONDO(6);
                                        break;
                                    default:
                                        break;
                                }
                                popupWindow.dismiss();
                                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                                drawer.closeDrawer(GravityCompat.START);
                                // Refresh with the current mask and a new background: the GIF is
                                // marked stale and the zoom is kept.
                                dibujaGlobal(true, true);
                            }
                        });
                    }else{
                        // Inactive slots shrink to one pixel so they take no space.
                        imageViewFondos.setMaxWidth(1);
                        imageViewFondos.setMinimumWidth(1);
                    }
                }
                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);

                // The background drawable makes touches outside the popup dismiss it.
                popupWindow.setBackgroundDrawable(new BitmapDrawable());

                // The vertical offset from the centre pushes the strip towards the bottom of the
                // screen.
                popupWindow.showAtLocation(view, Gravity.CENTER, 0, getResources().getDisplayMetrics().heightPixels -anchopopup);

                popupWindow.update();
            }
        });


        TextView textViewMarcos = ((TextView) findViewById(R.id.textViewMarcos));


        textViewMarcos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutInflaterMarcos = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                // Builds the frames popup: six slots, each one sixth of the screen wide and two
                // thirds as tall (180 by 120 on a 1080-pixel-wide screen), previewing each active
                // frame over the current photo.
                popupViewMarcos = layoutInflaterMarcos.inflate(R.layout.popup_marcos, null);
                int widtmarco = getResources().getDisplayMetrics().widthPixels;
                int anchopopup=(int)(getResources().getDisplayMetrics().heightPixels*.2f);
                popupWindowMarcos = new PopupWindow(popupViewMarcos, LinearLayout.LayoutParams.FILL_PARENT, anchopopup, true);

                int[] idmarcos = {R.id.imageViewMarco1, R.id.imageViewMarco2, R.id.imageViewMarco3, R.id.imageViewMarco4, R.id.imageViewMarco5, R.id.imageViewMarco6};
                for (int i = 0; i < idmarcos.length; i++) {
                    final ImageView imageViewMarcos = (ImageView) popupViewMarcos.findViewById(idmarcos[i]);
                    imageViewMarcos.setMaxWidth(widtmarco / 6);
                    imageViewMarcos.setMaxHeight((widtmarco/6)*2/3);

                    if (imageViewMarcos != null && evento.MARCOSACTIVOS[i + 1]) {
                        // The current photo is the slot's background and the frame its image, so
                        // each slot previews the result.
                        imageViewMarcos.setBackground(new BitmapDrawable(getResources(),bitmapOriginal));
                        imageViewMarcos.setAdjustViewBounds(true);
                        imageViewMarcos.setScaleType(ImageView.ScaleType.FIT_XY);
                        if(marcosBitmap[i]!=null){
                            imageViewMarcos.setImageBitmap(marcosBitmap[i]);
                        }
                        imageViewMarcos.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                switch (view.getId()) {
                                    case R.id.imageViewMarco1:
                                        evento.setMARCO(1);
                                        break;
                                    case R.id.imageViewMarco2:
                                        evento.setMARCO(2);
                                        break;
                                    case R.id.imageViewMarco3:
                                        evento.setMARCO(3);
                                        break;
                                    case R.id.imageViewMarco4:
                                        evento.setMARCO(4);
                                        break;
                                    case R.id.imageViewMarco5:
                                        evento.setMARCO(5);
                                        break;
                                    case R.id.imageViewMarco6:
                                        evento.setMARCO(6);
                                        break;
                                    default:
                                        break;
                                }

                                popupWindowMarcos.dismiss();

                                // Same refresh as for backgrounds: the mask is reused and the GIF
                                // marked stale.
                                dibujaGlobal(true, true);

                            }
                        });
                    } else {
                        imageViewMarcos.setMaxWidth(1);
                        imageViewMarcos.setMinimumWidth(1);
                    }
                }
                popupWindowMarcos.setOutsideTouchable(true);
                popupWindowMarcos.setFocusable(true);
                popupWindowMarcos.setBackgroundDrawable(new BitmapDrawable());

                popupWindowMarcos.showAtLocation(view, Gravity.CENTER, 0, getResources().getDisplayMetrics().heightPixels-anchopopup);
                popupWindowMarcos.update();
            }
        });


        ((Button) findViewById(R.id.buttonImprimirPrincipal)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The internal e-mail is filled in only while it is still empty.
                if(evento.getEmailInterno().length()==0) {
                    String cuenta = getEmailAsociado();
                    evento.setEmailInterno(cuenta);
                }
                // When multiple prints are allowed, printing is on and the print count is
                // positive, the guest first chooses how many copies to print; otherwise the
                // pre-send step runs directly.
                if(evento.isImpresionmultiple() && evento.isHay_impresion()  && evento.getNimpresiones()>0)
                    pedirNImpresionesNuevo();
                else
                    lanzarActividadDePreEnvio();


            };});

        buttonEmailPrincipal=(Button) findViewById(R.id.buttonEmailPrincipal);
        buttonEmailPrincipal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving and GIF encoding can take time, so they run on a new thread behind a
                // spinner that cannot be cancelled.
                pDialog = new ProgressDialog(MainActivity.this);
                pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pDialog.setMessage(getString(R.string.procesando));


                pDialog.setCancelable(false);
                pDialog.show();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        guardarFoto();
                        // The GIF is encoded once per set of photos, and only when it is the
                        // event's main output.
                        if (!gifGenerado && evento.isHay_gif() && evento.isEsprincipalgif()) {
                            cargarGIF(miniFotosFinales);
                            gifGenerado = true;
                        }

                        // The dialog is dismissed before sharing, so the chooser is not covered by
                        // it; the share goes back to the UI thread.
                        pDialog.dismiss();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                compartirFoto(EMAIL);
                            }
                        });
                    }
                }).start();
            }
        });

        ((Button) findViewById(R.id.buttonWhatsAppPrincipal)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button acts only when the event allows WhatsApp with a number; GetAsync sets
                // its visibility to match.
                if(evento.isHay_whatsappConNumero() ) {
                    compartirPorWhatsAppsinNúmero();
                 }
            }
        });



        buttonGIF=(Button) findViewById(R.id.buttonGIF);
        buttonGIF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Toggles the GIF: closes an open GIF view, otherwise encodes the GIF if needed
                // and shows it.
                if(GIFABIERTO) {

                    gifImageViewNueva.setVisibility(View.GONE);
                    findViewById(R.id.foto).setVisibility(View.VISIBLE);
                    GIFABIERTO=false;
                    fabCamara.setVisibility(View.VISIBLE);
                }
                else{
                    vistaGeneral=view;
                    new dibujaGIFAsincrono().execute(true);
                }


            }
        });


        // A second frames popup, sized to its content, that previews each frame over the drawable
        // currently shown in the main view.
        FloatingActionButton marcos = ((FloatingActionButton) findViewById(R.id.fabMarcos));
        marcos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                popupView = layoutInflater.inflate(R.layout.popup_marcos, null);
                popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                int[] idsmarcos = {R.id.imageViewMarco1, R.id.imageViewMarco2, R.id.imageViewMarco3, R.id.imageViewMarco4, R.id.imageViewMarco5, R.id.imageViewMarco6};
                for (int i = 0; i < idsmarcos.length; i++) {
                    ImageView imageViewMarcos = (ImageView) popupView.findViewById(idsmarcos[i]);

                    if (imageViewMarcos != null && evento.MARCOSACTIVOS[i + 1]) {
                        imageViewMarcos.setBackground(((ImageView) findViewById(R.id.foto)).getDrawable());
                        imageViewMarcos.setAdjustViewBounds(true);
                        imageViewMarcos.setImageBitmap(marcosBitmap[i]);
                            imageViewMarcos.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    switch (view.getId()){
                                        case R.id.imageViewMarco1:  evento.setMARCO(1);
                                            break;
                                        case R.id.imageViewMarco2:        evento.setMARCO(2);
                                            break;
                                        case R.id.imageViewMarco3:        evento.setMARCO(3);
                                            break;
                                        case R.id.imageViewMarco4:        evento.setMARCO(4);
                                            break;
                                        case R.id.imageViewMarco5:        evento.setMARCO(5);
                                            break;
                                        case R.id.imageViewMarco6:        evento.setMARCO(6);
                                            break;
                                        default: break;}

                                    popupWindow.dismiss();


                                    dibujaGlobal(true, true);

                                }
                            });

                    }
                }




                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                // Offset 200 pixels right of and below the centre.
                popupWindow.showAtLocation(view, Gravity.CENTER, 200, 200);
            }
        });

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        toolbar.setNavigationIcon(R.drawable.menu);

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The device's ANDROID_ID identifies it in requests and is the source of the user code.
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        evento.setUUID(androidId);
        // For a digest that starts with 3f2a9c1b, the code is 3F2A9C1.
        QRcode = MD5(evento.getUUID()).substring(0, 7).toUpperCase(); //Se toman los 7 primeros caracteres hex
        MenuItem nav = navigationView.getMenu().findItem(R.id.nav_codigo_de_usuario);
        nav.setTitle(this.getResources().getString(R.string.codigo_de_usuario) + " " + QRcode+" ➔");
        // The user code is hidden in photobooth mode, where guests share the device.
        navigationView.getMenu().findItem(R.id.nav_codigo_de_usuario).setVisible(!evento.isHay_fotoMaton());
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        TextView abrircamara = (TextView) findViewById(R.id.textViewGaleria);
        abrircamara.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lanzarGaleriaLocal();
            }
        });


        TouchImageView img = (TouchImageView) findViewById(R.id.foto);
        img.setClickable(true);
        // Long clicks are enabled so the long-press frame change below is delivered.
        img.setLongClickable(true);

        // Una pulsación larga pasa al siguiente marco
        img.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // Moves to the next frame: from the one after the current, frames with no text
                // are skipped; past frame 6 it wraps to frame 1. With frames 1, 2 and 4, 2 becomes
                // 4 and 4 becomes 1.
                int marco=evento.getMARCO()+1;
                while (marco<7 && evento.getTextoMarco(marco).length()==0)
                    ++marco;
                if (marco >= 7) marco=1;

                evento.setMARCO(marco);
                dibujaGlobal(true, true);
                return true;
            }
        });


 img.setMaxZoom(6f);
        // One-shot receiver for the YO broadcast: it unregisters itself, dismisses the latest
        // popup, reloads the stored data and reloads the event.
        closeReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                unregisterReceiver(this);
                if(popupWindow!=null) popupWindow.dismiss();
                cargarDatos();
                // The request code is the event code, followed by '#' and the server when one is
                // stored.
                String codigoFotomaton=evento.getCodigo() + ((evento.getIPLOCAL() != null) ? "#" + evento.getIPLOCAL() : "");

                new GetAsync().execute(codigoFotomaton, "");
            }
        };
        registerReceiver(closeReceiver, new IntentFilter("YO"));
        // Loads the stored data before onAttachedToWindow decides between loading an event and
        // asking for a code.
        cargarDatos();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The "YO" receiver goes with the activity, unless it has already unregistered itself.
        try {
            unregisterReceiver(closeReceiver);
        } catch (IllegalArgumentException yaQuitado) {
        }
    }

    @Override
    public void onAttachedToWindow() {
        // Starts the first event load once the window exists, which pedirCodigo's PopupWindow
        // needs before it can be shown. A stored code is checked with the server; otherwise the
        // code popup opens empty.
        super.onAttachedToWindow();
        if(evento.getCodigo().length()>0) {
            String codigofotomaton=evento.getCodigo() + ((evento.getIPLOCAL() != null) ? "#" + evento.getIPLOCAL() : "");
            new GetAsync().execute(codigofotomaton, "");
        }
        else
        pedirCodigo("");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the activity. It dismisses the latest popup, then closes the drawer if
        // it is open, or otherwise opens the camera.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();

        }        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else
            camara();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_siguiente) {
            // Same print flow as the print button.
            if(evento.getEmailInterno().length()==0) {
                String cuenta = getEmailAsociado();
                evento.setEmailInterno(cuenta);
            }
            if(evento.isImpresionmultiple() && evento.isHay_impresion() && evento.getNimpresiones()>0)
            pedirNImpresionesNuevo();
            else
                lanzarActividadDePreEnvio();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    // -------------------------------------------------------------------------------
    void compartirBD() {
        // Gets the stored rows for the current event from the local database and offers them in an
        // e-mail chooser, with the event code as the subject. If no app can handle it, a toast is
        // shown.
        ManejoBaseDatos manejoBaseDatos = new ManejoBaseDatos();
        String resultado = manejoBaseDatos.listarDatos(this, evento.getCodigo());
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
        intent.putExtra(Intent.EXTRA_SUBJECT, evento.getCodigo());
        intent.putExtra(Intent.EXTRA_TEXT, resultado);
        try {
            startActivity(Intent.createChooser(intent, null));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(MainActivity.this, R.string.laaplicacionnoexiste, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Shares the current photo to the app chosen by red: FACEBOOK, TWITTER, INSTAGRAM, EMAIL
     * (Gmail), WHATSAPP, or COMPARTIR (any app that accepts ACTION_SEND). Any other value leaves
     * taskId empty and behaves like COMPARTIR.
     */
    void compartirFoto(final int red){
        String taskId="";
        switch (red){
            case FACEBOOK: taskId="com.facebook.katana";break;
            case TWITTER:  taskId="com.twitter.android";break;
            case INSTAGRAM: taskId="com.instagram.android";break;
            case EMAIL: taskId="com.google.android.gm"; break;
            case WHATSAPP:{
                taskId="com.whatsapp";
                if(evento.isHay_fotoMaton()){
                    compartirPorWhatsAppsinNúmero();
                    return;
                }
                break;
            }
            case COMPARTIR: taskId="";break;
        }
        Intent sendIntent =null;
        // For a named app, the launch intent only checks that the app is installed; the share
        // itself goes out as the ACTION_SEND intent built below.
        if(taskId.length()>0) sendIntent = getPackageManager().getLaunchIntentForPackage(taskId);
        else sendIntent = new Intent(Intent.ACTION_SEND);


        if (sendIntent != null) {
            Intent openApp = new Intent();
            openApp.setAction(Intent.ACTION_SEND);
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if(taskId.length()>0) openApp.setPackage(taskId);
            // The GIF is sent only when it has been generated, the event has a GIF as its main
            // output and the GIF view is open. Instagram always gets the PNG.
            if((gifGenerado)&&(evento.isHay_gif())&&(evento.isEsprincipalgif()) &&(GIFABIERTO) && (red!=INSTAGRAM)) {
                openApp.putExtra(Intent.EXTRA_STREAM, gifUri);
                openApp.setType("image/*");
            }else {
                openApp.putExtra(Intent.EXTRA_STREAM, imageUri);
                openApp.setType("image/png");
            }
            openApp.putExtra(Intent.EXTRA_TEXT, evento.getTexto_face());
            // Photobooth e-mails get the event's HTML template as the body, the event's subject
            // line, and both the picture and the GIF as attachments.
            if((red==EMAIL)&& (evento.isHay_fotoMaton())){
                openApp.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(evento.getPlantillacorreo()));
                ArrayList<Uri> uris = new ArrayList<Uri>();
                uris.add(imageUri);
                uris.add(gifUri);
                openApp.setAction(Intent.ACTION_SEND_MULTIPLE);
                openApp.putParcelableArrayListExtra(Intent.EXTRA_STREAM,uris);
                openApp.setType("image/*");
                openApp.putExtra(Intent.EXTRA_SUBJECT, evento.getAsuntocorreo());
            }
                // sms_body carries the same text for messaging apps.
                openApp.putExtra("sms_body", evento.getTexto_face());
                startActivity(openApp);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            Toast.makeText(this,R.string.laaplicacionnoexiste,Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Needs contact access because the number is saved as a contact before WhatsApp is opened.
     * Without permission it requests read and write access with MY_PERMISSIONS_CONTACTOS and shares
     * nothing on this call.
     */
    void compartirFotoWhatsAppPidoPermisoAgenda(final String telefono){

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {

            // Asked again after an earlier denial too.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_CONTACTS,Manifest.permission.WRITE_CONTACTS},
                    MY_PERMISSIONS_CONTACTOS);
        } else {
            // The spinner is created here and shown on the UI thread. The work runs on a new
            // thread because compartirFotoWhatsApp saves files and waits TIEMPO_ESPERA_WHATSPP.
            pDialog = new ProgressDialog(this);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setMessage(getString(R.string.procesando));
            pDialog.setCancelable(false);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pDialog.show();
                }
            });
            new Thread(new Runnable() {
                @Override
                public void run() {
                    compartirFotoWhatsApp(telefono);
                }
            }).start();
        }
    }

    /**
     * Saves the number as a contact, saves the picture (and the GIF if needed), waits, then opens
     * WhatsApp, or WhatsApp Business when installed, on that number with the picture or GIF, and
     * records the send in the local database. Returns false when neither app is installed.
     */
    boolean compartirFotoWhatsApp(String telefono){
        // Plus signs, spaces and dashes are removed: "+12 345-678-901" becomes "12345678901".
        String telefonosinmas=telefono.replace("+","").replace(" ","").replace("-","");
        // The stripped number becomes the contact's name and the typed number its phone.
        addContact(telefonosinmas,telefono);
        guardarFoto();
        if((!gifGenerado)&&(evento.isHay_gif())&&(evento.isEsprincipalgif())){
            cargarGIF(miniFotosFinales);
            gifGenerado=true;
        }
        try {
            Thread.sleep(TIEMPO_ESPERA_WHATSPP);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        pDialog.dismiss();
        Intent openApp = new Intent("android.intent.action.MAIN");
        String rutaFotoEnviada="";
        if((gifGenerado)&&(evento.isHay_gif())&&(evento.isEsprincipalgif()) && (GIFABIERTO)) {
            rutaFotoEnviada=gifUri.getPath();
            openApp.putExtra(Intent.EXTRA_STREAM, gifUri);
            openApp.setType("image/gif");
        } else {
            openApp.putExtra(Intent.EXTRA_STREAM, imageUri);
            rutaFotoEnviada=imageUri.getPath();
            openApp.setType("image/png");
        }
        openApp.setAction(Intent.ACTION_SEND);
        // The jid extra names the chat as the number followed by @s.whatsapp.net.
        openApp.putExtra("jid", telefonosinmas + "@s.whatsapp.net");
        openApp.putExtra(Intent.EXTRA_TEXT, evento.getTexto_face());
        PackageManager packageManager=getPackageManager();
        Intent whatsaap = packageManager.getLaunchIntentForPackage("com.whatsapp");
        Intent whatsaapbusines = packageManager.getLaunchIntentForPackage("com.whatsapp.w4b");
        // Business is preferred when both apps are installed.
        if(whatsaapbusines!=null) {
            openApp.setPackage("com.whatsapp.w4b");
        }else{
            openApp.setPackage("com.whatsapp");
        }
        if((whatsaap!=null)||(whatsaapbusines!=null)) {

            ManejoBaseDatos manejoBaseDatos=new ManejoBaseDatos();
            // Row format: time and date; the name when the event asks for it; the typed phone; an
            // empty field; the path of the file sent.
            String respuesta= ""+new SimpleDateFormat("HH:mm:ss - dd/MM/yyyy").format(new Date())+";"
                    +(evento.isPido_nombre() ? evento.NOMBRES[0]:"")+";"
                    +telefono+";"
                    +""+";"
                    +rutaFotoEnviada+";";
            manejoBaseDatos.insertarDatos(this,evento.getCodigo(),respuesta,""+new SimpleDateFormat("HH:mm:ss - dd/MM/yyyy").format(new Date()));
            manejoBaseDatos.listarDatos(this,evento.getCodigo());
            startActivityForResult(openApp, VENGO_DE_WHATSAPP, null);

        }else return false;
        return true;
    }

    /**
     * Looks up contacts by phone number and deletes the first one whose display name matches name,
     * ignoring case; returns true only in that case. The cursor is closed in every case.
     */
    public boolean deleteContact(String name, String phone) {
        Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
        Cursor cursor = this.getContentResolver().query(contactUri, null, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    if (cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)).equalsIgnoreCase(name)) {
                        String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
                        this.getContentResolver().delete(uri, null, null);
                        return true;
                    }
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            System.out.println(e.getStackTrace());
        } finally {
            cursor.close();
        }
        return false;
    }
    /**
     * Adds a contact through the legacy Contacts.People provider: a person row with the name and
     * number, then a mobile phone row under the returned URI's phones path. It needs contact write
     * permission, which compartirFotoWhatsAppPidoPermisoAgenda checks.
     */
    private void addContact(String name,String number ) {

        ContentValues values = new ContentValues();
        values.put(Contacts.People.NUMBER, number);
        values.put(Contacts.People.TYPE, 0);
        values.put(Contacts.People.LABEL, name);
        values.put(Contacts.People.NAME, name);
        Uri dataUri = getContentResolver().insert(Contacts.People.CONTENT_URI, values);
        Uri updateUri = Uri.withAppendedPath(dataUri, "phones");
        values.clear();
        values.put(Contacts.People.Phones.TYPE, Contacts.People.TYPE_MOBILE);
        values.put(Contacts.People.NUMBER, number);
        getContentResolver().insert(updateUri, values);
    }

    /**
     * Opens a WhatsApp click-to-chat link for numero with a URL-encoded message, but only when an
     * app can handle it. Any error is printed.
     */
    void compartirFotoWhatsApp3(String numero) {
        try {
            PackageManager packageManager = getPackageManager();
            Intent i = new Intent(Intent.ACTION_VIEW);

            String url = "https://api.whatsapp.com/send?phone="+ numero +"&text=" + URLEncoder.encode("Mensaje Test", "UTF-8");
            i.setPackage("com.whatsapp");
            i.setData(Uri.parse(url));
            if (i.resolveActivity(packageManager) != null) {
                startActivity(i);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Writes the finished picture as PNG: the strip for a photobooth with strips, otherwise
     * bitmapFinal. It goes into the STRIP folder when the event has strips and into FRAME
     * otherwise. imageUri and nameFoto then point at the file, which is what sharing and
     * FileUploadTask use. PNG ignores the quality value. Always returns true; errors are printed.
     */
    boolean guardarFoto(){
        boolean hayTira=evento.isHay_tira();
        String nombre="";

        nombre=getPicturesPath((hayTira ? 3:2));
        try {
            OutputStream fOut = null;
            File file = new File(nombre);
            file.createNewFile();
            fOut = new FileOutputStream(file);
            if((evento.isHay_fotoMaton())&&(hayTira)) {
                tiraFinal.compress(Bitmap.CompressFormat.PNG, evento.getCalidad(), fOut);
            }else {
                bitmapFinal.compress(Bitmap.CompressFormat.PNG, evento.getCalidad(), fOut);
            }
            imageUri=Uri.fromFile(file);
            fOut.close();
            refreshGallery(imageUri);
            nameFoto=nombre;
        } catch ( Exception e) {
            e.printStackTrace();
        }
        return true;

    }

    /**
     * Saves what the image view currently draws, including zoom and position, as a PNG in the root
     * folder, and records the path in nameFoto.
     */
    boolean guardarFotoVisualizada(){
        ImageView imagen = findViewById(R.id.foto);
        imagen.setDrawingCacheEnabled(true);
        imagen.buildDrawingCache();
        Bitmap bmp = imagen.getDrawingCache();
        String nombre=getPicturesPath(1);
        try {
            OutputStream fOut = null;
            File file = new File(nombre);
            file.createNewFile();
            fOut = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, evento.getCalidad(), fOut);
            fOut.close();
            imagen.setDrawingCacheEnabled(true);
            imagen.destroyDrawingCache();
            nameFoto=nombre;
            if(bmp!=null)  bmp.isRecycled();
        } catch ( Exception e) {
            imagen.setDrawingCacheEnabled(true);
            e.printStackTrace();
        }
        return true;

    }

    /**
     * Opens the picker for one image at full size and quality. When the event limits the gallery,
     * DATE carries the event start in seconds since the epoch; otherwise DATE is 0. A start value
     * that cannot be split or parsed leaves it at 0.
     */
    void lanzarGaleriaLocal(){
        Intent intent = new Intent(this, MultiImageChooserActivity.class);
        long inicioevento = 0;
        try {
            // inicioevento is expected as a date and a time separated by one space, in the form
            // yyyy-MM-dd HH:mm:ss.
            String fecha = evento.getInicioevento().split(" ")[0];
            String hora = evento.getInicioevento().split(" ")[1];
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Parse the string
            inicioevento = (sdf.parse(fecha+" "+hora).getTime()) / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
        intent.putExtra("MAX_IMAGES",1);
        intent.putExtra("WIDTH",0);
        intent.putExtra("HEIGHT",0);
        intent.putExtra("QUALITY",100);
        intent.putExtra("DATE",evento.isHay_galeria_limitada()?inicioevento:0);
        intent.putExtra("evento",evento);
        startActivityForResult(intent, GALERIA_REQUEST_CODE);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * In photobooth mode with a locked menu, every item except the privacy policy asks for the
     * event code first, and the contacts item always asks unless permission was just granted. A
     * correct code re-enters this method with PERMISO_CAMBIO_CODIGO set, and the else branch
     * clears it, so the permission covers a single selection.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        if(((evento.isHay_fotoMaton())&&(!PERMISO_CAMBIO_CODIGO)&&((item.getItemId()!=R.id.nav_politica_de_privacidad)&&(evento.isBloquearMenu())))||((item.getItemId()==R.id.nav_contactos)&&(!PERMISO_CAMBIO_CODIGO))){
            devolverDialogoPeticionCodigo(item).show();
            return true;
        }else{
            PERMISO_CAMBIO_CODIGO=false;
        }
        int id = item.getItemId();

        if (id == R.id.nav_tus_fotos_del_evento) {
            lanzarPupupTeRecordamos(false);
        } else if (id == R.id.nav_ayuda) {
            lanzarWebview("http://fiesta-galeria.example/");
        } else if (id == R.id.nav_galeria_del_evento) {
            // al is a random int appended after evento.aleatorio() in the al parameter, so each
            // gallery request carries a different value. random is encripta applied to the device
            // id.
            long seed = System.currentTimeMillis();
            Random rand = new Random(seed);
            int al = rand.nextInt();
            String random = encripta(evento.getUUID());
            // A stored server makes the gallery load from it over http; otherwise the public
            // address is used.
            lanzarWebview((evento.getIPLOCAL()==null?"https://www.fiesta-galeria.example/app":"http://"+evento.getIPLOCAL())+"/galerias/galeria.php?evento=" + evento.getCodigo() + "&al="+evento.aleatorio()+al + "&identificador=" + evento.getUUID() + "&random=" + random);

        } else if (id == R.id.nav_galeria_gif_del_evento) {
            long seed = System.currentTimeMillis();
            Random rand = new Random(seed);
            int al = rand.nextInt();
            String random = encripta(evento.getUUID());
            lanzarWebview((evento.getIPLOCAL()==null?"https://www.fiesta-galeria.example/app":"http://"+evento.getIPLOCAL())+"/galerias/galeria.php?evento=" + evento.getCodigo() + "&al="+evento.aleatorio()+al + "&identificador=" + evento.getUUID() + "&random=" + random + "&tipo=gif");
        } else if (id == R.id.nav_salirApp){
            // Sends the task to the background instead of finishing the activity.
            moveTaskToBack(true);
        }else if(id==R.id.nav_galeria_local) {
            lanzarGaleriaLocal();
        }else if(id==R.id.nav_croma){
            // Chroma popup, 90% by 50% of the screen, starting from the event's thresholds. The
            // buttons change values one unit at a time, keeping hue within 0 to 360 and saturation
            // and brightness within 0 to 100. Each step stores the value and redraws.
            layoutInflater = getLayoutInflater();
            popupView = layoutInflater.inflate(R.layout.popup_croma, null);
            int ancho= getResources().getDisplayMetrics().widthPixels;
            int alto= getResources().getDisplayMetrics().heightPixels;
            popupWindow = new PopupWindow(
                    popupView,(int)(ancho*0.9),(int)(alto*0.5), true);
            ((SeekBar)popupView.findViewById(R.id.seekBarCroma1)).setProgress(evento.getValor_h());
            ((SeekBar)popupView.findViewById(R.id.seekBarCroma2)).setProgress(evento.getValor_s());
            ((SeekBar)popupView.findViewById(R.id.seekBarCroma3)).setProgress(evento.getValor_b());
            ((TextView)popupView.findViewById(R.id.textViewCroma1)).setText(""+evento.getValor_h());
            ((TextView)popupView.findViewById(R.id.textViewCroma2)).setText(""+evento.getValor_s());
            ((TextView)popupView.findViewById(R.id.textViewCroma3)).setText(""+evento.getValor_b());
            ((SeekBar)popupView.findViewById(R.id.seekBarCroma1)).setOnSeekBarChangeListener(this);
            ((SeekBar)popupView.findViewById(R.id.seekBarCroma2)).setOnSeekBarChangeListener(this);
            ((SeekBar)popupView.findViewById(R.id.seekBarCroma3)).setOnSeekBarChangeListener(this);
            ((Button)popupView.findViewById(R.id.buttonMenosCroma1)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int valor= ((SeekBar)popupView.findViewById(R.id.seekBarCroma1)).getProgress();
                    if(valor>0) valor--;
                    ((SeekBar)popupView.findViewById(R.id.seekBarCroma1)).setProgress(valor);
                    evento.setValor_h(valor);
                    // dibujaGlobal(false, true) recomputes the mask, reusing the stored colour
                    // differences on the single-photo path, and marks the GIF stale.
                    dibujaGlobal(false,true);
                }
            });
            ((Button)popupView.findViewById(R.id.buttonMasCroma1)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int valor=((SeekBar)popupView.findViewById(R.id.seekBarCroma1)).getProgress();
                    if(valor<360) valor++;
                    ((SeekBar)popupView.findViewById(R.id.seekBarCroma1)).setProgress(valor);
                    evento.setValor_h(valor);
                    dibujaGlobal(false,true);
                }
            });
            ((Button)popupView.findViewById(R.id.buttonMenosCroma2)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int valor=((SeekBar)popupView.findViewById(R.id.seekBarCroma2)).getProgress();
                    if(valor>0) valor--;
                    ((SeekBar)popupView.findViewById(R.id.seekBarCroma2)).setProgress(valor);
                    evento.setValor_s(valor);
                    dibujaGlobal(false,true);
                }
            });
            ((Button)popupView.findViewById(R.id.buttonMasCroma2)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int valor=((SeekBar)popupView.findViewById(R.id.seekBarCroma2)).getProgress();
                    if(valor<100) valor++;
                    ((SeekBar)popupView.findViewById(R.id.seekBarCroma2)).setProgress(valor);
                    evento.setValor_s(valor);
                    dibujaGlobal(false,true);
                }
            });
            ((Button)popupView.findViewById(R.id.buttonMenosCroma3)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int valor=((SeekBar)popupView.findViewById(R.id.seekBarCroma3)).getProgress();
                    if(valor>0) valor--;
                    ((SeekBar)popupView.findViewById(R.id.seekBarCroma3)).setProgress(valor);
                    evento.setValor_b(valor);
                    dibujaGlobal(false,true);
                }
            });
            ((Button)popupView.findViewById(R.id.buttonMasCroma3)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int valor=((SeekBar)popupView.findViewById(R.id.seekBarCroma3)).getProgress();
                    if(valor<100) valor++;
                    ((SeekBar)popupView.findViewById(R.id.seekBarCroma3)).setProgress(valor);
                    evento.setValor_b(valor);
                    dibujaGlobal(false,true);
                }
            });
            btn_Cerrar=(Button)popupView.findViewById(R.id.button_cerrar_croma);
            btn_Cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.showAtLocation((View) findViewById(R.id.drawer_layout), Gravity.CENTER, 0, 0);
        }else if(id==R.id.nav_codigo_del_evento) {
            pedirCodigo(codigoInicial);
        }else if(id==R.id.nav_politica_de_privacidad) {
            lanzarWeb(evento.getUrl_privacidad());
        }else if(id==R.id.nav_codigo_de_usuario) {
            mostrarCodigoDeBarras();
        }else if(id==R.id.nav_contactos) {
            compartirBD();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    /**
     * Encodes str as a CODE_128 barcode in a 1000 by 500 bitmap, with the app's black for bars and
     * its white elsewhere. Content the writer rejects gives null.
     */
    Bitmap encodeAsBitmap(String str) throws WriterException {
        BitMatrix result;
        try {
            result = new MultiFormatWriter().encode(str,
                    BarcodeFormat.CODE_128, 1000, 500, null);
        } catch (IllegalArgumentException iae) {
            return null;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ? getResources().getColor(R.color.negro):getResources().getColor(R.color.blanco);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, 1000, 0, 0, w, h);
        return bitmap;
    }
    /**
     * Empty URLs are ignored; any other URL opens in whichever app handles it.
     */
    void lanzarWeb(String url){
        if(url.length()==0) return;
        Intent i= new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    /**
     * Shows the full-screen event-code popup. Orientation is unlocked while it is shown and
     * restored when it is dismissed. Dismissing it while there is no event code and nothing was
     * confirmed reopens it, so the screen stays until a code is sent. Both confirm controls
     * require the privacy box, convert the text to upper case and split it on '#': "abc#srv" gives
     * code ABC and server SRV, and text without '#' clears the server.
     */
    void pedirCodigo(final String copiaantiguo){

        final int orientaciónAnterior = getRequestedOrientation();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        layoutInflater= getLayoutInflater();
        popupView = layoutInflater.inflate(R.layout.popup_peticion_codigo, null);
        quieroEntrar=false;
        popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                true);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setRequestedOrientation(orientaciónAnterior);
				// Runs on every dismissal, including the one that confirming triggers;
				// quieroEntrar exempts that one.
				if ( evento.codigo.length()==0 && quieroEntrar==false){
                    pedirCodigo(copiaantiguo);
                }

            }
        });

        String auxIP="";
        if (evento.getIPLOCAL()!=null){
            auxIP="#"+evento.getIPLOCAL();
        }
        // Prefills the previous code with its server, as code#server.
        String codigoConIP=copiaantiguo+auxIP;
        ((EditText)popupView.findViewById(R.id.editTextCodigoEvento)).setText(codigoConIP);
        ((EditText)popupView.findViewById(R.id.editTextCodigoEvento)).setVisibility(View.VISIBLE);
        ((TextView)popupView.findViewById(R.id.textView2)).setVisibility(View.VISIBLE);

       btn_quiero_entrar_en_el_evento = (Button) (popupView.findViewById(R.id.button_quiero_entrar));
        Typeface plain = Typeface.createFromAsset(getAssets(), "fonts/futura.ttf");
        btn_quiero_entrar_en_el_evento.setTypeface(plain,Typeface.BOLD);
        btn_quiero_entrar_en_el_evento.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                evento.setPermisoPrivacidad(((CheckBox)popupView.findViewById(R.id.checkBoxPermisoPrivacidad)).isChecked());
                if (evento.isPermisoPrivacidad()==false){
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.debesaceptar), Toast.LENGTH_LONG).show();
                    ((CheckBox)popupView.findViewById(R.id.checkBoxPermisoPrivacidad)).requestFocus();

                }else{
                    String aux=((EditText)popupView.findViewById(R.id.editTextCodigoEvento)).getText().toString().toUpperCase();
                    String codigo="";
                    String[] parts = aux.split("#");
                    codigo=parts[0];
                    evento.setIPLOCAL(parts.length>1?parts[1]:null);
                    quieroEntrar=true;
                    popupWindow.dismiss();
                    new GetAsync().execute(codigo,codigo);
                }
            }
        });

       TextView textViewVerTerminosVPrivacidad = (TextView) (popupView.findViewById(R.id.textViewVerTerminosVPrivacidad));
        textViewVerTerminosVPrivacidad.setTypeface(plain,Typeface.BOLD);
        textViewVerTerminosVPrivacidad.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                lanzarWeb(evento.getUrl_privacidad());
            }
        });


        ((ImageView)popupView.findViewById(R.id.imageViewAtrasQuieroEntrar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                // Dismissal runs the listener above, so without an event this reopens the popup.
                popupWindow.dismiss();
            }
        });
        ((TextView)popupView.findViewById(R.id.textViewAdelanteQuieroEntrar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                evento.setPermisoPrivacidad(((CheckBox)popupView.findViewById(R.id.checkBoxPermisoPrivacidad)).isChecked());
                if (evento.isPermisoPrivacidad()==false){
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.debesaceptar), Toast.LENGTH_LONG).show();
                    ((CheckBox)popupView.findViewById(R.id.checkBoxPermisoPrivacidad)).requestFocus();
                }else{
                    String aux=((EditText)popupView.findViewById(R.id.editTextCodigoEvento)).getText().toString().toUpperCase();
                    String codigo="";
                    String[] parts = aux.split("#");
                    codigo=parts[0];
                    quieroEntrar=true;
                    popupWindow.dismiss();
                    evento.setIPLOCAL(parts.length>1?parts[1]:null);
                    new GetAsync().execute(codigo,"");
                }
            }
        });
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation((View) findViewById(R.id.drawer_layout), Gravity.NO_GRAVITY, 0, 0);


    }
    /**
     * Builds, without showing it, a dialog that compares the typed text with the current event
     * code exactly, letter case included. A match retries the selected item with permission; a
     * mismatch shows a toast. Cancel only closes the dialog.
     */
    AlertDialog.Builder devolverDialogoPeticionCodigo(final MenuItem item){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);


        View view=getLayoutInflater().inflate(R.layout.comprobar_codigo,null);

        builder.setView(view);
        editTextCodigoComprobacion=(EditText)view.findViewById(R.id.editTextCodigoComprobacion);
// Chain together various setter methods to set the dialog characteristics
        builder.setMessage(R.string.introduce_el_codigo)
                .setTitle(R.string.codigo);

// Add the buttons
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button
                if (editTextCodigoComprobacion.getText().toString().equals(evento.getCodigo())){
                    PERMISO_CAMBIO_CODIGO=true;
                    onNavigationItemSelected(item);

                }else{
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.codigoincorrectoomas), Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });


        return builder;
    }

    /**
     * Shows the barcode in the drawer, reading it once from its private file when it is not yet in
     * memory; photobooth events show no image. It is called from GetAsync's background thread, so
     * the image is set on the UI thread.
     */
    void mostrarCodigoDeBarrasEnMenuLateral(){
        imageViewLogoBarCodeLateral=(ImageView)findViewById(R.id.imageViewLogoBarCodeLateral);
        if (QRBitmap==null){
            if (nombreQRcode.length()>0){
                try {
                    FileInputStream fis = openFileInput(nombreQRcode);
                    QRBitmap= BitmapFactory.decodeStream(fis);
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        runOnUiThread(new Runnable() {
            public void run() {
                imageViewLogoBarCodeLateral.setImageBitmap(evento.isHay_fotoMaton()?null:QRBitmap);
            }
        });
        imageViewLogoBarCodeLateral.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                mostrarCodigoDeBarras();
            }
        });
    }
    /**
     * Full-screen popup with the barcode; tapping the barcode closes it.
     */
    void mostrarCodigoDeBarras() {
        layoutInflater = getLayoutInflater();
        popupView = layoutInflater.inflate(R.layout.barcodelayout, null);
        popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                true);
        qrCodeImageview=(ImageView)popupView.findViewById(R.id.imageViewCodigoDeBarras);
        if (QRBitmap==null){
            if (nombreQRcode.length()>0){
                try {
                    FileInputStream fis = openFileInput(nombreQRcode);
                    QRBitmap= BitmapFactory.decodeStream(fis);
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        qrCodeImageview.setImageBitmap(QRBitmap);
        qrCodeImageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                popupWindow.dismiss();
            }
        });

        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation((View) findViewById(R.id.drawer_layout), Gravity.NO_GRAVITY, 0, 15);


    }

    /**
     * While the user drags, only the number labels change. The value is stored, and the picture
     * redrawn, once the finger lifts.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId()==R.id.seekBarCroma1)
            ((TextView)popupView.findViewById(R.id.textViewCroma1)).setText(progress+"");
        if (seekBar.getId()==R.id.seekBarCroma2)
            ((TextView)popupView.findViewById(R.id.textViewCroma2)).setText(progress+"");
        if (seekBar.getId()==R.id.seekBarCroma3)
            ((TextView)popupView.findViewById(R.id.textViewCroma3)).setText(progress+"");
    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId()==R.id.seekBarCroma1)
            evento.setValor_h(seekBar.getProgress());
        if (seekBar.getId()==R.id.seekBarCroma2)
            evento.setValor_s(seekBar.getProgress());
        if (seekBar.getId()==R.id.seekBarCroma3)
            evento.setValor_b(seekBar.getProgress());
        // One redraw per gesture, reusing the stored colour differences on the single-photo path.
        dibujaGlobal(false,true);
    }
    /**
     * Records the x position on touch down and, on release, logs whether the finger moved left or
     * right. The return value comes from onTouchEvent, which this activity overrides to return
     * false.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float delta_x;
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                init_x = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                delta_x = init_x - event.getX();
                if ( delta_x > 0)
                    Log.d(LOG_TAG,"Hacia la izquierda");
                if ( delta_x < 0)
                    Log.d(LOG_TAG,"Hacia la derecha");
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Muestra el popup de recordatorio tras la foto, con las opciones de compartir y el número de impresión.
     * @param realmentedescargadookno si la respuesta del servidor corresponde a una foto realmente recibida
     */
    void lanzarPupupTeRecordamos(final boolean realmentedescargadookno)
    {

        // The popup covers the screen. When fondoAppfotomaton has been downloaded, it becomes the
        // popup's background.
        layoutInflater
                = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        popupView = LayoutInflater.from(MainActivity.this).inflate(R.layout
                .popupterecordamos, null);
        popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        if (fondoAppfotomaton!=null ){
            ScrollView scrollVPopupTeRecordamos=(ScrollView)popupView.findViewById(R.id.scrollVPopupTeRecordamos);
            scrollVPopupTeRecordamos.setBackground(new BitmapDrawable(fondoAppfotomaton));

        }
        ImageView imageViewAtrasTeRecordamos=((ImageView)popupView.findViewById(R.id.imageViewAtrasTeRecordamos));

        ImageView buttonWhatsAppPopupTeRecordamos=(ImageView)popupView.findViewById(R.id.imageButtonWhatsappPopupTeRecordamos);


        // The WhatsApp button takes the size of the main WhatsApp button and opens the number
        // popup.
        if (evento.isHay_whatsappConNumero()){
            Button buttonWhatsAppPrincipal=(Button)findViewById(R.id.buttonWhatsAppPrincipal);
            ViewGroup.LayoutParams aux=buttonWhatsAppPrincipal.getLayoutParams();
            ViewGroup.LayoutParams aux2=buttonWhatsAppPopupTeRecordamos.getLayoutParams();
            aux2.height=aux.height;
            aux2.width=aux.width;
            buttonWhatsAppPopupTeRecordamos.setLayoutParams(aux2);
            buttonWhatsAppPopupTeRecordamos.setVisibility(View.VISIBLE);
            buttonWhatsAppPopupTeRecordamos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    popupWindow.dismiss();
                    compartirPorWhatsAppsinNúmero();
                }
            });
        }else{
            buttonWhatsAppPopupTeRecordamos.setVisibility(View.INVISIBLE);
        }
        if (evento.isHay_fotoMaton()){
            imageViewAtrasTeRecordamos.setVisibility(View.VISIBLE);
            imageViewAtrasTeRecordamos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
        }else{
            imageViewAtrasTeRecordamos.setVisibility(View.INVISIBLE);
        }

        ((Button)popupView.findViewById(R.id.buttonOKRecuerda)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // In photobooth mode, OK also opens the camera for the next guest.
                if (evento.isHay_fotoMaton()){
                    camara();
                    popupWindow.dismiss();
                }else{
                    popupWindow.dismiss();
                }

            }
        });







        ImageView imageButtonFace=(ImageView)popupView.findViewById(R.id.imageButtonFace);
        imageButtonFace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Each icon and its label use the same share code and the same visibility.
                compartirFoto(FACEBOOK);
            }
        });
        imageButtonFace.setVisibility(evento.isCompartir_facebook()?View.VISIBLE:View.GONE);
        ((TextView)popupView.findViewById(R.id.textViewFacePre2)).setVisibility(evento.isCompartir_facebook()?View.VISIBLE:View.GONE);
        ((TextView)popupView.findViewById(R.id.textViewFacePre2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                compartirFoto(FACEBOOK);
            }
        });

        ImageView imageButtoninstagram=(ImageView)popupView.findViewById(R.id.imageButtoninstagram);
        imageButtoninstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                compartirFoto(INSTAGRAM);
            }
        });
        imageButtoninstagram.setVisibility(evento.isCompartir_instagram()?View.VISIBLE:View.GONE);
        ((TextView)popupView.findViewById(R.id.textViewInstagramPre2)).setVisibility(evento.isCompartir_instagram()?View.VISIBLE:View.GONE);
        ((TextView)popupView.findViewById(R.id.textViewInstagramPre2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                compartirFoto(INSTAGRAM);
            }
        });

        ImageView imageButtontwitter=(ImageView)popupView.findViewById(R.id.imageButtontwitter);
        imageButtontwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                compartirFoto(TWITTER);
            }
        });
        imageButtontwitter.setVisibility(evento.isCompartir_twitter()?View.VISIBLE:View.GONE);
        TextView textViewTwitterPre2=(TextView)popupView.findViewById(R.id.textViewTwitterPre2);
        textViewTwitterPre2.setVisibility(evento.isCompartir_twitter()?View.VISIBLE:View.GONE);
        textViewTwitterPre2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                compartirFoto(TWITTER);
            }
        });

        ImageView imageButtonemail=(ImageView)popupView.findViewById(R.id.imageButtonemail);
        imageButtonemail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                compartirFoto(EMAIL);
            }
        });
        imageButtonemail.setVisibility(evento.isCompartir_e_mail()?View.VISIBLE:View.GONE);
        ((TextView)popupView.findViewById(R.id.textViewEmailPre2)).setVisibility(evento.isCompartir_e_mail()?View.VISIBLE:View.GONE);
        ((TextView)popupView.findViewById(R.id.textViewEmailPre2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                compartirFoto(EMAIL);
            }
        });

        ImageView imageButtonWhatsapp=(ImageView)popupView.findViewById(R.id.imageButtonWhatsapp);
        imageButtonWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                compartirFoto(WHATSAPP);
            }
        });
        imageButtonWhatsapp.setVisibility(evento.isCompartir_whatsapp()?View.VISIBLE:View.GONE);
        ((TextView)popupView.findViewById(R.id.textViewWhatsappPre2)).setVisibility(evento.isCompartir_whatsapp()?View.VISIBLE:View.GONE);
        ((TextView)popupView.findViewById(R.id.textViewWhatsappPre2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                compartirFoto(WHATSAPP);
            }
        });

        ImageView imageButtonCompartir=(ImageView)popupView.findViewById(R.id.imageButtonCompartir);
        imageButtonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                compartirFoto(COMPARTIR);
            }
        });
        imageButtonCompartir.setVisibility(evento.isCompartir_otros()?View.VISIBLE:View.GONE);
        ((TextView)popupView.findViewById(R.id.textViewCompartirPre2)).setVisibility(evento.isCompartir_otros()?View.VISIBLE:View.GONE);
        ((TextView)popupView.findViewById(R.id.textViewCompartirPre2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                compartirFoto(COMPARTIR);
            }
        });

        // The share section is shown when at least one share target is enabled.
        if (evento.isCompartir_otros()||evento.isCompartir_e_mail()||evento.isCompartir_whatsapp()||evento.isCompartir_instagram()||evento.isCompartir_twitter()||evento.isCompartir_facebook())
            ((RelativeLayout)popupView.findViewById(R.id.relativeLayoutComparte)).setVisibility(View.VISIBLE);
        else
            ((RelativeLayout)popupView.findViewById(R.id.relativeLayoutComparte)).setVisibility(View.GONE);

        ImageView imageViewLogoEmpresaRecuerda = (ImageView) popupView.findViewById(R.id.imageViewLogoEmpresaRecuerda);
        imageViewLogoEmpresaRecuerda.setImageBitmap(evento.getLogoEmpresa());
        // Both numbers come from the upload reply: the print number sits between two '%' signs and
        // the remaining count between two '€' signs, so a reply containing %12% and €3€ gives 12
        // and 3. Either is -1 when missing.
        int numfoto=devolverNumeroImpresion(evento.getRespuesta());
        int impresiones_restantes=devolverImpresionesRestantes(evento.getRespuesta());
        // For a photo that was really received, the list is extended: the previous conjunction
        // becomes a comma, the closing period becomes the conjunction, and the new number and a
        // period are appended, so the list always ends with the newest number.
        if (numfoto!=-1 && realmentedescargadookno){
            evento.setListadoDeFotos(evento.getListadoDeFotos().replace(getString(R.string.y),", "));
            evento.setListadoDeFotos(evento.getListadoDeFotos().replace(".",  " "+  getString(R.string.y)+" "    )   );
            evento.setListadoDeFotos(evento.getListadoDeFotos()+numfoto+".");
        }
        String aux="";
        if (evento.isHay_impresion()){

            if (numfoto!=-1 && realmentedescargadookno){
                aux=getString(R.string.tufototieneelnumero)+" <font color=\"" + "#3388cc" + "\"> "+ numfoto+"</font>.<br>";
            }else
                aux=aux+"<br>";

            // Outside photobooth mode, the remaining count decides the message: 1 or more says how
            // many prints are left, 0 says this is the last one, and a negative count says
            // printing is over. The last two cases store -1, which lanzarActividadDePreEnvio reads
            // as no prints left.
            if (!evento.isHay_fotoMaton()){
                if (impresiones_restantes>=1 )
                {
                    aux=aux+getString(R.string.aunpuedesimprimir)+" "+impresiones_restantes+ ( (impresiones_restantes==1)?(" "+getString(R.string.fotomas)):(" "+getString(R.string.fotosmas) ))+"<br>";
                }else	if (impresiones_restantes==0){
                    aux=aux+getString(R.string.estaeslaultimafoto);
                    //DESACTIVAMOS LAS IMPRESIONES RESTANTES PARA QUE NO MUESTRE MÁS TODO ESTO
                    evento.setImpresionesRestantes(-1);
                }
                else		{
                    aux=aux+getString(R.string.Puedes_seguir_haciendo);
                    evento.setImpresionesRestantes(-1);
                }
            }
            // A list containing "y" shows all the numbers. A single number is shown here only when
            // it was not already shown above.
            if (evento.getListadoDeFotos().length()>1  ){
                if (evento.getListadoDeFotos().indexOf("y")>0)
                    aux=aux+getString(R.string.tufotostienenlosnumeros)+" <font color=\"" + "#3388cc" + "\"> "+ evento.getListadoDeFotos()+"</font>";
                else if (numfoto==-1 || !realmentedescargadookno) {
                    aux=aux+getString(R.string.tufototieneelnumero)+" <font color=\"" + "#3388cc" + "\"> "+ evento.getListadoDeFotos()+"</font><br>";
                }

            }


            aux=aux+evento.getMensaje_recogida()+"<br>";
        }else{
            aux=getString(R.string.Puedes_seguir_haciendo);
        }
        ((TextView)popupView.findViewById(R.id.textViewNFoto)).setText(Html.fromHtml((evento.getRespuesta().equals(getString(R.string.errorenconexion)))?evento.getRespuesta():aux));
        TextView texviewrespuesta=(TextView)popupView.findViewById(R.id.textViewRespuesta);
        // When the reply has an 'e' after its first character and is not the connection error, the
        // text from that 'e' onward is shown, with the part after each colon coloured and the
        // sent-to label translated.
        if (evento.getRespuesta().indexOf("e")>0 && realmentedescargadookno && !(evento.getRespuesta().equals(getString(R.string.errorenconexion)))){
            texviewrespuesta.setText(Html.fromHtml(evento.getRespuesta().substring(evento.getRespuesta().indexOf("e")).replace(":", ":<font color=\"" + "#3388cc" + "\">").replace("e-mail enviado a:",getString(R.string.emailenvaidoa))+"</font>"));

        }else{
            texviewrespuesta.setText("");
        }

        // Saves the updated list and counts.
        guardarDatos();
        if (evento.getListadoDeFotos().length()>1  )
            navigationView.getMenu().findItem(R.id.nav_tus_fotos_del_evento).setVisible(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(popupView, Gravity.NO_GRAVITY, 0, 0);


    }

    /**
     * Returns the MD5 digest of the string's bytes in the default charset as 32 lower-case hex
     * digits, or null when MD5 is unavailable. OR-ing with 0x100 forces three hex digits, so
     * substring(1, 3) keeps any leading zero: byte 0x0a gives "10a", then "0a".
     */
    public String MD5(String md5) {
        try {
            java.security.MessageDigest md = java.security.MessageDigest
                    .getInstance("MD5");
            byte[] array = md.digest(md5.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(
                        1, 3));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
        }
        return null;
    }

    /**
     * Returns the integer between the first two '%' signs, or -1 when there is no '%'. A missing
     * second sign or a non-numeric value throws inside the try, which also gives -1.
     */
    int devolverNumeroImpresion(String texto) {
        int salida = -1;
        try {
            int intInicio = texto.indexOf("%");
            if (intInicio != -1) {
                int intFin = texto.indexOf("%", intInicio + "%".length());
                salida = Integer.parseInt(texto.substring(
                        intInicio + "%".length(), intFin));
                String parteIzq = texto.substring(0, intInicio);
                String parteDer = texto
                        .substring(intFin + "%".length());
                texto = parteIzq + parteDer;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return salida;
    }

    /**
     * Same as devolverNumeroImpresion, with '€' as the delimiter.
     */
    int devolverImpresionesRestantes(String texto) {
        int salida = -1;
        try {
            int intInicio = texto.indexOf("€");
            if (intInicio != -1) {
                int intFin = texto.indexOf("€", intInicio + "€".length());
                salida = Integer.parseInt(texto.substring(
                        intInicio + "€".length(), intFin));
                String parteIzq = texto.substring(0, intInicio);
                String parteDer = texto
                        .substring(intFin + "€".length());
                texto = parteIzq + parteDer;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return salida;
    }

    void lanzarWebview(String _url) {
        // Web content can be inspected only in a debuggable build.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // The web view receives the URL and a copy of the event.
        Intent intent = new Intent(MainActivity.this, webViewActivity.class);
        intent.putExtra("url", _url);

        intent.putExtra("evento", evento);
        // WEBVIEW_REQUEST_CODE marks a return from the web view in onActivityResult.
        startActivityForResult(intent, WEBVIEW_REQUEST_CODE);
        overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);


    }

    /**
     * Decides the next screen after a photo. Outside photobooth mode, an event that only prints
     * (prints left, no gallery, no interest in the image, no third-party data and no sharing)
     * skips the pre-send screen and uploads at once. In every other case, the company logo is
     * written to a private file and PreimpresionActivity opens with ENVIO_REQUEST_CODE.
     */
    void lanzarActividadDePreEnvio() {
        boolean hayImpresion = evento.isHay_impresion();
        int impresionesRestantes = evento.getImpresionesRestantes();
        // -1 is the value the result popup stores when no prints remain.
        boolean hayImpresiones = (impresionesRestantes != -1);
        boolean hay_galeria = evento.isHay_galeria();
        // An e-mail target longer than three characters, or an image upload, counts as interest in
        // receiving the image.
        boolean hayInteresEnRecibirImagen = (evento.getEmail_face().length() > 3 || evento.isHay_subidaInstagram());
        boolean compartirterceros = ( evento.isHay_email() || evento.isHay_habitacion() ||
                evento.isHay_campoopcional1() || evento.isHay_campoopcional2() );
        boolean compartiralgo = ( evento.isCompartir_facebook() || evento.isCompartir_twitter() ||
                evento.isCompartir_instagram() || evento.isCompartir_whatsapp() ||
                evento.isCompartir_e_mail() || evento.isCompartir_otros() );
        if (!evento.isHay_fotoMaton()) {
            MenuItem next_item2 = MainActivity.this.menu
                    .findItem(R.id.action_siguiente);
            String strSiguiente = getResources().getString(
                    R.string.siguiente);
            next_item2.setTitle(strSiguiente);
            applyFontToMenuItem(next_item2);
            // Only printing is wanted: skip the pre-send screen and print directly
            if (hayImpresion && hayImpresiones && (!hay_galeria) && (!hayInteresEnRecibirImagen) && (!compartirterceros) &&(!compartiralgo)) {


                String strImprimir = getResources().getString(
                        R.string.imprimir);
                next_item2.setTitle(strImprimir);
                applyFontToMenuItem(next_item2);

                // Reuses ENVIO_REQUEST_CODE, the code PreimpresionActivity returns with, so that
                // handler must accept null data.
                onActivityResult(ENVIO_REQUEST_CODE, RESULT_OK, null);
                return;
            }
        }


        Intent intent = new Intent(MainActivity.this,
                PreimpresionActivity.class);
        if (evento.getLogoEmpresa() != null) {

            try {
                // MODE_PRIVATE overwrites the file. Only the file name goes in the
                // Intent, which keeps the bitmap out of the extras.
                FileOutputStream fs = openFileOutput("logempresa.png", MODE_PRIVATE);
                evento.getLogoEmpresa().compress(Bitmap.CompressFormat.PNG, 100,
                        fs);
                intent.putExtra("image", "logempresa.png");
                fs.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            intent.putExtra("image", "");
        }
        intent.putExtra("evento", evento);
        startActivityForResult(intent,
                ENVIO_REQUEST_CODE);
        overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }

    /**
     * Opens EnvioActivity with the event and the company logo file. It is reached after the guest
     * picks a number of prints.
     */
    void lanzarActividadDeEnvio() {

        Intent intent = new Intent(MainActivity.this, EnvioActivity.class);
        if (evento.getLogoEmpresa() != null) {

            try {
                FileOutputStream fs = openFileOutput("logempresa.png", MODE_PRIVATE);
                evento.getLogoEmpresa().compress(Bitmap.CompressFormat.PNG, 100,
                        fs);
                intent.putExtra("image", "logempresa.png");
                fs.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            intent.putExtra("image", "");
        }
        intent.putExtra("evento", evento);
        // Shares ENVIO_REQUEST_CODE with the pre-send screen, so both come back through the same
        // onActivityResult branch.
        startActivityForResult(intent,
                ENVIO_REQUEST_CODE);
        overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }

    /**
     * Older count picker: the spinner position plus one becomes the number of prints, then the
     * send screen opens.
     */
    void pedirNImpresiones() {

        layoutInflater = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);


        popupView = LayoutInflater.from(this).inflate(R.layout.nimpresiones_layout, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        Button buttonOK = (Button) popupView.findViewById(R.id.buttonOKNimpresiones);
        buttonOK.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                popupWindow.dismiss();
                int posicionNImpresiones = ((Spinner) popupView.findViewById(R.id.spinnerNimpresiones)).getSelectedItemPosition();
                evento.setImpresiones(posicionNImpresiones + 1);
                lanzarActividadDeEnvio()  ;

            }


        });
        Button buttonCancelar = (Button) popupView.findViewById(R.id.buttonCancelarNimpresiones);
        buttonCancelar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });


        popupWindow.showAtLocation((View) findViewById(R.id.drawer_layout), Gravity.CENTER, 0, 0);

    }

    /**
     * Six buttons choose the number of copies and open the send screen. The popup is half the
     * screen wide, but at least 300 dp, and half the screen high; at density 3 on a
     * 1080-pixel-wide screen, 300 dp is 900 pixels, which is wider than 540. When gallery consent
     * is mandatory, the send is refused until its box is ticked.
     */
    void pedirNImpresionesNuevo() {
        // Get the screen width
        final int screenWidth = getResources().getDisplayMetrics().widthPixels;
        final int popWindowWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
        int anchuraVentana = screenWidth / 2;
        if (anchuraVentana < popWindowWidth) {
            anchuraVentana = popWindowWidth;
        } // Get the screen height
        final int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int altuarVentana = screenHeight / 2;

        View popupView = LayoutInflater.from(this).inflate(R.layout.popup_pedir_numero_impresiones, null);


        final PopupWindow popup_pedir_numero_impresiones = new PopupWindow(popupView, anchuraVentana, altuarVentana, true);
        Button buttonPedirImpresion1 = (Button) popupView.findViewById(R.id.buttonPedirImpresion1);
        Button buttonPedirImpresion2 = (Button) popupView.findViewById(R.id.buttonPedirImpresion2);
        Button buttonPedirImpresion3 = (Button) popupView.findViewById(R.id.buttonPedirImpresion3);
        Button buttonPedirImpresion4 = (Button) popupView.findViewById(R.id.buttonPedirImpresion4);
        Button buttonPedirImpresion5 = (Button) popupView.findViewById(R.id.buttonPedirImpresion5);
        Button buttonPedirImpresion6 = (Button) popupView.findViewById(R.id.buttonPedirImpresion6);
        LinearLayout linearComparteEnGaleria = (LinearLayout) popupView.findViewById(R.id.linearLayoutComparteEnGaleria);

        boolean hay_galeria = evento.isHay_galeria();
        if(hay_galeria){linearComparteEnGaleria.setVisibility(View.VISIBLE);}
        else { linearComparteEnGaleria.setVisibility(View.GONE);}
        final CheckBox checkBoxComparteGaleriaPre2 = (CheckBox) popupView.findViewById(R.id.checkBoxComparteGaleriaPre2);



            buttonPedirImpresion1.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {


                evento.setImpresiones(1);


                evento.setPermisoGaleria((checkBoxComparteGaleriaPre2.isChecked()) ? 1 : 0);
                if (evento.permisoobligatoriogaleria && (evento.getPermisoGaleria() != 1)) {
                    Toast.makeText(MainActivity.this, getText(R.string.debesaceptarRRSS), Toast.LENGTH_LONG).show();
                } else {
                    popup_pedir_numero_impresiones.dismiss();

                    lanzarActividadDeEnvio()  ;
                }
            }


        });
        buttonPedirImpresion2.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // For strips that are not 10x15, buttons 1 to 6 set 1, 1, 2, 2, 3 and 3 prints,
                // half the button number rounded up; otherwise each button sets its own number.
                if ((evento.isHay_tira()) && !(evento.isHay_tira10x15())) {
                    evento.setImpresiones(1);
                } else {
                    evento.setImpresiones(2);
                }


                evento.setPermisoGaleria((checkBoxComparteGaleriaPre2.isChecked()) ? 1 : 0);
                if (evento.permisoobligatoriogaleria && (evento.getPermisoGaleria() != 1)) {
                    Toast.makeText(MainActivity.this, getText(R.string.debesaceptarRRSS), Toast.LENGTH_LONG).show();
                } else {
                    popup_pedir_numero_impresiones.dismiss();

                       lanzarActividadDeEnvio()  ;
                }
            }


        });
        buttonPedirImpresion3.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if ((evento.isHay_tira()) && !(evento.isHay_tira10x15())) {
                    evento.setImpresiones(2);
                } else {
                    evento.setImpresiones(3);
                }


                evento.setPermisoGaleria((checkBoxComparteGaleriaPre2.isChecked()) ? 1 : 0);
                if (evento.permisoobligatoriogaleria && (evento.getPermisoGaleria() != 1)) {
                    Toast.makeText(MainActivity.this, getText(R.string.debesaceptarRRSS), Toast.LENGTH_LONG).show();
                } else {
                    popup_pedir_numero_impresiones.dismiss();

                    lanzarActividadDeEnvio()  ;
                }
            }


        });
        buttonPedirImpresion4.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if ((evento.isHay_tira()) && !(evento.isHay_tira10x15())) {
                    evento.setImpresiones(2);
                } else {
                    evento.setImpresiones(4);
                }


                evento.setPermisoGaleria((checkBoxComparteGaleriaPre2.isChecked()) ? 1 : 0);
                if (evento.permisoobligatoriogaleria && (evento.getPermisoGaleria() != 1)) {
                    Toast.makeText(MainActivity.this, getText(R.string.debesaceptarRRSS), Toast.LENGTH_LONG).show();
                } else {
                    popup_pedir_numero_impresiones.dismiss();

                    lanzarActividadDeEnvio()  ;
                }
            }


        });
        buttonPedirImpresion5.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if ((evento.isHay_tira()) && !(evento.isHay_tira10x15())) {
                    evento.setImpresiones(3);
                } else {
                    evento.setImpresiones(5);
                }


                evento.setPermisoGaleria((checkBoxComparteGaleriaPre2.isChecked()) ? 1 : 0);
                if (evento.permisoobligatoriogaleria && (evento.getPermisoGaleria() != 1)) {
                    Toast.makeText(MainActivity.this, getText(R.string.debesaceptarRRSS), Toast.LENGTH_LONG).show();
                } else {
                    popup_pedir_numero_impresiones.dismiss();

                    lanzarActividadDeEnvio()  ;
                }
            }


        });
        buttonPedirImpresion6.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if ((evento.isHay_tira()) && !(evento.isHay_tira10x15())) {
                    evento.setImpresiones(3);
                } else {
                    evento.setImpresiones(6);
                }


                evento.setPermisoGaleria((checkBoxComparteGaleriaPre2.isChecked()) ? 1 : 0);
                if (evento.permisoobligatoriogaleria && (evento.getPermisoGaleria() != 1)) {
                    Toast.makeText(MainActivity.this, getText(R.string.debesaceptarRRSS), Toast.LENGTH_LONG).show();
                } else {
                    popup_pedir_numero_impresiones.dismiss();

                    lanzarActividadDeEnvio()  ;
                }
            }
        });


        // Anchored to the activity's layout, which is there even when no view has focus.
        popup_pedir_numero_impresiones.showAtLocation((View) findViewById(R.id.drawer_layout), Gravity.CENTER, 0, 0);

    }

    /**
     * Sets the bundled futura font on the menu item's whole title through a span.
     */
    private void applyFontToMenuItem(MenuItem mi) {
        Typeface font = Typeface.createFromAsset(getAssets(),
                "fonts/futura.ttf");
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        mNewTitle.setSpan(new CustomTypefaceSpan("", font), 0,
                mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);
    }

    /**
     * Sizes the GIF, WhatsApp, print and e-mail buttons as squares whose side is the shorter
     * screen side divided by 5.5; on a 1080 by 1920 screen that is 196 pixels.
     */
    private void modicarTamanosBotonesFotomaton() {
        final ConstraintLayout layoutBotonera = (ConstraintLayout) findViewById(R.id.botonera);
        final CoordinatorLayout fondoapp = (CoordinatorLayout) findViewById(R.id.fondoApp);
        System.out.println("Ancho Botonera: " + layoutBotonera.getWidth() + " Alto: " + fondoapp.getHeight());
        int altoDispositivo;
        if (getResources().getDisplayMetrics().widthPixels > getResources().getDisplayMetrics().heightPixels) {
            altoDispositivo = getResources().getDisplayMetrics().heightPixels;
        } else {
            altoDispositivo = getResources().getDisplayMetrics().widthPixels;
        }
        System.out.println("Alto dispositivo botonera: " + altoDispositivo);




        int anchoLayoutBotones = (int) (altoDispositivo / 5.5f);
        System.out.println("Ancho Botones: " + anchoLayoutBotones);


        buttonGIF = (Button) findViewById(R.id.buttonGIF);
        Button whatsapp = (Button) findViewById(R.id.buttonWhatsAppPrincipal);
        Button buttonImprimir = (Button) findViewById(R.id.buttonImprimirPrincipal);
        buttonEmailPrincipal = (Button) findViewById(R.id.buttonEmailPrincipal);
        ViewGroup.LayoutParams params = buttonGIF.getLayoutParams();
        params.height = anchoLayoutBotones;
        params.width = anchoLayoutBotones;
        buttonGIF.setLayoutParams(params);
        ViewGroup.LayoutParams params2 = whatsapp.getLayoutParams();
        params2.height = anchoLayoutBotones;
        params2.width = anchoLayoutBotones;
        whatsapp.setLayoutParams(params2);
        ViewGroup.LayoutParams params3 = buttonImprimir.getLayoutParams();
        params3.height = anchoLayoutBotones;
        params3.width = anchoLayoutBotones;
        buttonImprimir.setLayoutParams(params3);
        ViewGroup.LayoutParams params4 = buttonEmailPrincipal.getLayoutParams();
        params4.height = anchoLayoutBotones;
        params4.width = anchoLayoutBotones;
        buttonEmailPrincipal.setLayoutParams(params4);

    }

    /**
     * Converts a Y value and two centred chroma values into an opaque colour using unscaled
     * offsets. The first component is Y + VValue, the second is Y minus (0.344 * UValue + 0.714 *
     * VValue), and the third is Y + UValue, each clamped to 0 to 255. The result is packed with
     * Blue in bits 16 to 23, Green in 8 to 15 and Red in 0 to 7. Y 100 with both offsets 0 gives
     * 0xFF646464.
     */
    private static int dameColor(int YValue, int UValue, int VValue) {
        int Color = 0;
        // YCbCr to RGB conversion
        int Red = 0;
        int Green = 0;
        int Blue = 0;
        Red = YValue + VValue;
        Green = YValue - (int) (0.344f * UValue + 0.714f * VValue);
        Blue = YValue + UValue;
        if (Red > 255) {
            Red = 255;
        } else if (Red < 0) {
            Red = 0;
        }
        if (Green > 255) {
            Green = 255;
        } else if (Green < 0) {
            Green = 0;
        }
        if (Blue > 255) {
            Blue = 255;
        } else if (Blue < 0) {
            Blue = 0;
        }
        Color = 0xff000000 | (Blue << 16) | (Green << 8) | Red;
        return Color;
    }

    String getEmailAsociado() {
        String posibleEmail = "";
        return posibleEmail;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent even) {
        return false;
    }

	/**
	 * Uploads the saved picture, plus the GIF for photobooth strips, in one multipart POST; the
	 * event, guest and device data travel as request headers. Progress appears in a horizontal
	 * dialog, the server reply or a connection error goes into evento, and the result popup
	 * follows. nameFoto must point at the saved picture when the task starts, which guardarFoto
	 * ensures.
	 */
	private class FileUploadTask extends AsyncTask<Object, Integer, Void> {
		/**
		 * The address is fixed when the task is created: the stored server over http, or else the
		 * public address.
		 */
		String urlString = ((evento.getIPLOCAL() == null) ? "https://www.eventupload.example/app" : "http://" + evento.getIPLOCAL()) + "/conf/upload.php";//URL a la que hacemos la peticion web

		int maxBufferSize = 256 * 1024;
		int headerSize = 89;
		int fileSize = 0;
		int infoSize = 0;
		byte[] dataToServer;
		private ProgressDialog dialog;
		String fileName, fileNameGIF;
		FileInputStream fis,fis2;

		String params;
		String responseString;
		URL connectURL;
		String charset = "UTF-8";

		@Override
		protected void onPreExecute() {
			try {
				connectURL = new URL(urlString);
			} catch (Exception ex) {
				Log.i("URL FORMATION", "MALFORMATED URL");
			}

			params = "";
			// The photo file is opened here, on the UI thread, from the path guardarFoto stored.
			fileName = nameFoto;
			fileNameGIF = pathgif;
			try {
				Log.d(LOG_TAG, "Nombre del fichero:" + fileName);
				fis = new FileInputStream(fileName);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			dialog = new ProgressDialog(MainActivity.this);
			String mensaje = "";
			// The plain sending message is used when no prints remain, printing is off or only the
			// gallery is wanted; otherwise the message says the photo is going to print.
			if (evento.getImpresionesRestantes() == -1 || !evento.isHay_impresion() || evento.isSoloGaleriaDelEvento()) {
				mensaje = getString(R.string.enviando);
			} else {
				mensaje = getString(R.string.enviando_a_imprimir);
			}
			SpannableString ss1 = new SpannableString(mensaje);
			ss1.setSpan(new RelativeSizeSpan(2f), 0, ss1.length(), 0); // set size
			ss1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, ss1.length(), 0);// set color
			dialog.setMessage(ss1);
			dialog.setIndeterminate(false);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.getWindow().setBackgroundDrawableResource(R.drawable.fondo_envio);
			dialog.setProgress(0);
			dialog.show();


		}

		@Override
		protected Void doInBackground(Object... arg0) {
			// For photobooth strips, the GIF is encoded first if needed and then opened for
			// upload.
			if (!gifGenerado && evento.isHay_fotoMaton() && evento.isHay_tira()) {
				cargarGIF(miniFotosFinales);
				gifGenerado = true;
			}

			if (gifGenerado && evento.isHay_fotoMaton() && evento.isHay_tira()) {
				try {
					fileNameGIF = pathgif;
					if(gifGenerado) fis2= new FileInputStream(fileNameGIF);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			String nombreFichero = fileName;
			// Photobooth uploads are also logged in the local database: time, first guest's name,
			// phone, e-mail and file, the surname when asked for, then each extra guest's fields
			// and the address and optional fields that have more than one character, each followed
			// by ';'.
			if (evento.isHay_fotoMaton()) {
				ManejoBaseDatos manejoBaseDatos = new ManejoBaseDatos();

				String formato = "HH:mm:ss - dd/MM/yyyy";
				SimpleDateFormat formatofecha = new SimpleDateFormat(formato);
				String datos = formatofecha.format(new Date()) + ";";
				datos += evento.getNOMBRES()[0] + ";";
				datos += evento.getTELEFONOS()[0] + ";";
				datos += evento.getEMAILS()[0] + ";";
				datos += fileName + ";";
				if (evento.isPido_apellidos()) {
					datos += evento.getAPELLIDOS()[0] + ";";
				}
				for (int i = 1; i < NUM_USUARIOS; i++) {
					datos += evento.getNOMBRES()[i].length() > 1 ? evento.getNOMBRES()[i] + ";" : "";
					datos += evento.getAPELLIDOS()[i].length() > 1 ? evento.getAPELLIDOS()[i] + ";" : "";
					datos += evento.getEMAILS()[i].length() > 1 ? evento.getEMAILS()[i] + ";" : "";
					datos += evento.getTELEFONOS()[i].length() > 1 ? evento.getTELEFONOS()[i] + ";" : "";
				}
				datos += evento.getDireccion().length() > 1 ? evento.getDireccion() + ";" : "";
				datos += evento.getCP().length() > 1 ? evento.getCP() + ";" : "";
				datos += evento.getLocalidad().length() > 1 ? evento.getLocalidad() + ";" : "";
				datos += evento.getNumHabitacion().length() > 1 ? evento.getNumHabitacion() + ";" : "";
				datos += evento.getCampoopcional1().length() > 1 ? evento.getCampoopcional1() + ";" : "";
				datos += evento.getCampoopcional2().length() > 1 ? evento.getCampoopcional2() + ";" : "";

				manejoBaseDatos.insertarDatos(getApplicationContext(), evento.getCodigo(), datos, formatofecha.format(new Date()));
			}

			HttpURLConnection conn;
			DataOutputStream dos;
			String lineEnd = "\r\n";
			String twoHyphens = "--";
			String boundary = "*****";
			int bytesRead, bytesAvailable, bufferSize, porsen = 0;
			byte[] buffer;
			// This local 1024-byte chunk size is what the copy loops use.
			int maxBufferSize = 1024;

			try {
				Log.e(LOG_TAG, "Starting to bad things");
				// The photo could not be opened in onPreExecute: nothing to send.
				if (fis == null) throw new FileNotFoundException(fileName);
				conn = (HttpURLConnection) connectURL.openConnection();
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);

				// The counter goes up before the upload, so the file-name header carries the new
				// code and counter.
				evento.sumarCONTADOR();
				conn.addRequestProperty("nombrefichero", evento.getCODIGOCONTADOR());
				conn.addRequestProperty("id_evento", evento.getCodigo());
				String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				evento.setUUID(android_id);
				String myVersion = android.os.Build.VERSION.RELEASE;
				String myModel = android.os.Build.MODEL;
				String myManufacturer = android.os.Build.MANUFACTURER;
				String myProduct = android.os.Build.PRODUCT;
				String modelo = myVersion + "-" + myManufacturer + "-" + myModel + "-" + myProduct;
				evento.setModelo(modelo);

				conn.addRequestProperty("modelo", evento.getModelo());
				conn.addRequestProperty("identificador", android_id);
				conn.addRequestProperty("permisoGaleria", evento.getPermisoGaleria() + "");
				conn.addRequestProperty("permisoFace", evento.getPermisoFace() + "");
				conn.addRequestProperty("permisoInstagram", evento.getPermisoFace() + "");
				conn.addRequestProperty("numHabitacion", URLEncoder.encode(evento.getNumHabitacion(), "UTF-8"));
				conn.addRequestProperty("emailface", evento.getEmail_face());
				conn.addRequestProperty("asunto", URLEncoder.encode(evento.getAsuntocorreo(), "UTF-8"));
				conn.addRequestProperty("hayFace", evento.isHay_face() ? "1" : "0");
				conn.addRequestProperty("impresiones", evento.getImpresiones() + "");
				// Reset to one copy once the count has been sent, so the next upload starts from
				// one.
				evento.setImpresiones(1);
				conn.addRequestProperty("haySms", evento.isHay_sms() ? "1" : "0");
				conn.addRequestProperty("hayCorreo", evento.isHay_email() ? "1" : "0");
				conn.addRequestProperty("fotopeque", evento.isHay_fotopeque() ? "1" : "0");
				for (int i = 0; i < NUM_USUARIOS; i++) {
					conn.addRequestProperty("nombre" + (i + 1), URLEncoder.encode(evento.getNOMBRES()[i], "UTF-8"));
					conn.addRequestProperty("apellidos" + (i + 1), URLEncoder.encode(evento.getAPELLIDOS()[i], "UTF-8"));
					conn.addRequestProperty("email" + (i + 1), evento.getEMAILS()[i]);
					conn.addRequestProperty("telefono" + (i + 1), evento.getTELEFONOS()[i]);
				}
				conn.addRequestProperty("direccion", URLEncoder.encode(evento.getDireccion(), "UTF-8"));
				conn.addRequestProperty("CP", URLEncoder.encode(evento.getCP(), "UTF-8"));
				conn.addRequestProperty("localidad", URLEncoder.encode(evento.getLocalidad(), "UTF-8"));
				conn.addRequestProperty("campoopcional1", URLEncoder.encode(evento.getCampoopcional1(), "UTF-8"));
				conn.addRequestProperty("campoopcional2", URLEncoder.encode(evento.getCampoopcional2(), "UTF-8"));
				conn.addRequestProperty("soloGaleriaDelEvento", evento.isSoloGaleriaDelEvento() ? "1" : "0");
				conn.addRequestProperty("texto_instagram", URLEncoder.encode(evento.getTexto_instagram(), "UTF-8"));
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Connection", "Keep-Alive");
				// The fixed boundary '*****' separates the parts of the body.
				conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

				dos = new DataOutputStream(conn.getOutputStream());
				dos.writeBytes(twoHyphens + boundary + lineEnd);

				// Both parts use the field name file[], so the server receives them as one array.
				dos.writeBytes("Content-Disposition: form-data; name=\"file[]\";filename=\""
						+ nombreFichero + "\"" + lineEnd);

				dos.writeBytes(lineEnd);
				Log.e(LOG_TAG, "Headers are written");

				// create a buffer of maximum size
				bytesAvailable = fis.available();

				// Copies the file in chunks of at most 1024 bytes while available() reports data,
				// publishing a percentage after each read.
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				buffer = new byte[bufferSize];
				// read file and write it into form...
				bytesRead = fis.read(buffer, 0, bufferSize);

				int totalSize = fis.available();
				int subactual = 0;

				while (bytesRead > 0) {
					dos.write(buffer, 0, bufferSize);
					bytesAvailable = fis.available();
					bufferSize = Math.min(bytesAvailable, maxBufferSize);
					bytesRead = fis.read(buffer, 0, bufferSize);
					porsen = (int) (((float) subactual / (float) totalSize) * 100);
					subactual += bytesRead;
					publishProgress(porsen);
				}
				dos.writeBytes(lineEnd);


				// The GIF part follows the photo part whenever a GIF has been generated.
				if(gifGenerado){
					publishProgress(50); //Si hay gif y foto pondremos la barra hasta la mitad tras subir la foto y como subimos el gif escribimos los datos del gif.
					dos.writeBytes(twoHyphens + boundary + lineEnd);

					dos.writeBytes("Content-Disposition: form-data; name=\"file[]\";filename=\""
							+ fileNameGIF + "\"" + lineEnd);

					dos.writeBytes(lineEnd);
					Log.e(LOG_TAG, "Headers are written");

					// create a buffer of maximum size
					bytesAvailable = fis2.available();

					bufferSize = Math.min(bytesAvailable, maxBufferSize);
					buffer = new byte[bufferSize];
					// read file and write it into form...
					bytesRead = fis2.read(buffer, 0, bufferSize);

					totalSize = fis2.available();
					subactual = 0;

					while (bytesRead > 0) {
						dos.write(buffer, 0, bufferSize);
						bytesAvailable = fis2.available();
						bufferSize = Math.min(bytesAvailable, maxBufferSize);
						bytesRead = fis2.read(buffer, 0, bufferSize);
						porsen = (int) (((float) subactual / (float) totalSize) * 100);
						subactual += bytesRead;
						publishProgress(porsen);
					}
					publishProgress(100);
					dos.writeBytes(lineEnd);

					dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
					fis2.close();

				}
				dos.writeBytes(lineEnd);

				dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

				Log.e(LOG_TAG, "File is written");

				fis.close();
				dos.flush();

				// getResponseCode sends the request and waits for the reply.
				int responseCode = conn.getResponseCode();
				Log.d(LOG_TAG, "response code: " + responseCode);
				Log.d(LOG_TAG, "response headers: " + conn.getHeaderFields());
				try {
					// Read the contents of the response
					InputStream in = getInputStream(conn);
					// The buffer starts at the announced length, or at 1024 when the length is
					// unknown and getContentLength returns -1.
					ByteArrayOutputStream response = new ByteArrayOutputStream(Math.max(1024, conn.getContentLength()));
					byte[] buf = new byte[1024];
					int r;
					while ((r = in.read(buf)) > 0) {
						response.write(buf, 0, r);
					}
					in.close();
					String responseAsString = response.toString("UTF-8");
					// lanzarPupupTeRecordamos parses this reply for the print number and the
					// remaining prints.
					evento.setRespuesta(responseAsString + "");
					Log.i("Response", responseAsString);
				} catch (Exception e) {
					// Error reading the response
					evento.setRespuesta(getString(R.string.errorenconexion));
				}
				conn.disconnect();


			} catch (MalformedURLException ex) {
				// Any failure leaves the connection-error text as the reply, and the result popup
				// shows that text instead of its own.
				evento.setRespuesta(getString(R.string.errorenconexion));
				Log.e(LOG_TAG, "error: " + ex.getMessage(), ex);
			} catch (IOException ioe) {
				evento.setRespuesta(getString(R.string.errorenconexion));
				Log.e(LOG_TAG, "error: " + ioe.getMessage(), ioe);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... integers) {
			dialog.setProgress(integers[0]);
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			// Shares automatically to each network the event enables, then shows the result popup
			// with the reply. Errors here are only printed.
			try {
				dialog.dismiss();
				if(evento.isHay_face()) compartirFoto(FACEBOOK); //si hay que compartir en facebook se comparte.
				if(evento.isHay_twitter()) compartirFoto(TWITTER); //si hay que compartir en twitter se comparte.
				if(evento.isHay_instagram()) compartirFoto(INSTAGRAM); //si hay que compartir en instagram se comparte.
				lanzarPupupTeRecordamos(true);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Downloads an image from the URL in params[0] and sets it on the given button. A failed
	 * download sets null, which clears the image.
	 */
	class LoadImage extends AsyncTask<String, Void, Bitmap> {

		ImageButton bmImage;

		public LoadImage(ImageButton bmImage) {
			this.bmImage = bmImage;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			String urldisplay = params[0];
			Bitmap logo = null;
			try (InputStream in = (InputStream) new java.net.URL(urldisplay).getContent()) {
				logo = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return logo;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			bmImage.setImageBitmap(result);
		}
	}

    /**
     * Posts the event code, a password and a random value to the event script, shows the JSON
     * reply in a toast and logs its message. Nothing else changes.
     */
    class PostAsync extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();
        /**
         * The URL is chosen when the task is created, from the server stored at that moment.
         */
        private String LOGIN_URL = (evento.getIPLOCAL()==null) ? "https://www.fiesta-server.example/app/conf/evento.php" : "http://" + evento.getIPLOCAL() + "/conf/evento.php";

        private static final String TAG_SUCCESS = "success";
        private static final String TAG_MESSAGE = "message";

        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(MainActivity.this);
            pDialog.setMessage(getString(R.string.descargandoEvento));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected JSONObject doInBackground(String... args) {

            try {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("evento", args[0]);
                params.put("password", args[1]);
                params.put("ale", evento.aleatorio());
                Log.d(LOG_TAG, "starting");

                JSONObject json = jsonParser.makeHttpRequest(LOGIN_URL, "POST", params);

                if (json != null){
                    Log.d(LOG_TAG, json.toString());

                    return json;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(JSONObject json) {
            int success = 0;
            String message ="";

            if (pDialog != null && pDialog.isShowing())
            { pDialog.dismiss(); }
            if (json != null){
                Toast.makeText(MainActivity.this, json.toString(), Toast.LENGTH_LONG).show();
                try {
                    success = json.getInt(TAG_SUCCESS);
                    message = json.getString(TAG_MESSAGE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (success == 1) {
                Log.d(LOG_TAG, message);
            }else{
                Log.d(LOG_TAG, message);
            }
        }
    }

    class GetAsync extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();
        /**
         * The server is read when the task is created; pedirCodigo stores the typed server before
         * creating its task.
         */
        private String LOGIN_URL = (evento.getIPLOCAL()==null) ? "https://www.fiesta-server.example/app/conf/evento.php" : "http://" + evento.getIPLOCAL() + "/conf/evento.php";

        private static final String TAG_SUCCESS = "success";
        private static final String TAG_MESSAGE = "message";

        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(MainActivity.this);
            pDialog.setMessage(getString(R.string.descargandoEvento));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
            // The previous code is kept for the retry prompt and to detect a change of event.
            codigoInicial = evento.getCodigo();
            evento.setCodigo(""); //Obligamos a decir que no hay evento hasta recibir uno válido.
        }

        protected JSONObject doInBackground(String... args) {

            try {
                // Opening and closing the private barcode file only checks that it exists. If it
                // does, the barcode is shown; otherwise it is generated.
                openFileInput(nombreQRcode).close();
                mostrarCodigoDeBarrasEnMenuLateral();

            } catch(IOException e) {
                //Si no existe el código QR guardado, se genera y se guarda
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            synchronized (this) {
                                // After a 10 ms wait, the barcode is encoded, saved and shown on
                                // the UI thread.
                                this.wait(10);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            QRBitmap = encodeAsBitmap(QRcode);
                                            FileOutputStream out = openFileOutput(nombreQRcode, MODE_PRIVATE);
                                            QRBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                            out.close();
                                            mostrarCodigoDeBarrasEnMenuLateral();
                                        } catch (WriterException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });
                            }
                        }
                        catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

            try {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("evento", args[0]);
                params.put("aleat", evento.aleatorio());

                //Identificador del dispositivo
                String androidId = Settings.Secure.getString(MainActivity.this.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                evento.setUUID(androidId);
                String devicemodelo = Build.VERSION.RELEASE + "-" +
                        Build.MANUFACTURER + "-" +
                        Build.MODEL + "-" +
                        Build.PRODUCT;
                evento.setModelo(devicemodelo);
                params.put("modelo",evento.getModelo());
                params.put("identificador",androidId);
                Log.d(LOG_TAG, "starting");

                // GET request with the code, a random value, the device model and the device id.
                JSONObject json = jsonParser.makeHttpRequest(LOGIN_URL, "GET", params);

                if (json != null) {
                    Log.d(LOG_TAG, json.toString());

                    try {
                        JSONArray todo = json.getJSONArray("todo");
                        JSONObject json_obj = todo.getJSONObject(0);
                        evento.llenar(json_obj);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((ImageView) findViewById(R.id.imageViewLogoBarCodeLateral)).setImageBitmap(!evento.isHay_fotoMaton() ? QRBitmap : null);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        // The old logo is dropped first, so a failed download leaves the event
                        // without one.
                        if (evento.getLogoEmpresa() != null && !evento.getLogoEmpresa().isRecycled()) {
                            evento.setLogoEmpresa(null);
                        }

                        URL url = null;
                        // A URL of one character or fewer counts as absent.
                        if (evento.getUrl_logo().length() > 1){
                            url = new URL(evento.getUrl_logo());
                        }

                        Bitmap bmp = null;
                        if(url!=null){
                            try (InputStream in = (InputStream) url.getContent()) { bmp = BitmapFactory.decodeStream(in); }
                        }

                        evento.setLogoEmpresa(bmp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (evento.getUrl_logo_tira().length() > 1) {
                            URL url = new URL(evento.getUrl_logo_tira());
                            try (InputStream in = (InputStream) url.getContent()) { logo_tira = BitmapFactory.decodeStream(in); }
                        }else{
                            logo_tira = null;
                        }

                        if (evento.getUrl_fondo_tira().length() > 1) {
                            URL url = new URL(evento.getUrl_fondo_tira());
                            try (InputStream in = (InputStream) url.getContent()) { fondo_tira = BitmapFactory.decodeStream(in); }
                        }else{
                            fondo_tira = null;
                        }

                        if (evento.getUrl_fondo_app().length() > 1) {
                            URL url = new URL(evento.getUrl_fondo_app());
                            try (InputStream in = (InputStream) url.getContent()) { fondoAppfotomaton = BitmapFactory.decodeStream(in); }
                        }else{
                            fondoAppfotomaton = null;
                        }


                    } catch (Exception e) {
                        Log.e("ErrorFunevent", String.valueOf(e.getMessage()));
                        e.printStackTrace();
                    }

                    // Background i + 1 is fetched as fondo<i+1>.jpg from the event's FONDOS folder
                    // on the chosen server, but only when the event has text for it. Old
                    // backgrounds are dropped first, so a failed download leaves the slot null.
                    for (int i=0; i<6; i++) {
                        if (fondosBitmap[i] != null) {
                            fondosBitmap[i].isRecycled();
                            fondosBitmap[i] = null;
                        }
                        if (evento.getTextoFondo(i + 1).length() > 0) {
                            try {
                                URL url = new URL(((evento.getIPLOCAL()==null) ? "https://www.fiesta-server.example/app/"  : "http://" + evento.getIPLOCAL() + "/") + "FONDOS/" + evento.getCodigo() + "/fondo" + (i + 1) + ".jpg");
                                try (InputStream in = (InputStream) url.getContent()) { fondosBitmap[i] = BitmapFactory.decodeStream(in); }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Frames are fetched the same way, as marco<i+1>.png from the MARCOS folder.
                    for (int i=0; i<6; i++) {
                        if (marcosBitmap[i] != null) {
                            marcosBitmap[i].isRecycled();
                            marcosBitmap[i] = null;
                        }

                        if (evento.getTextoMarco(i + 1).length() > 0) {
                            try {
                                URL url = new URL(((evento.getIPLOCAL()==null) ? "https://www.fiesta-server.example/app/" : "http://" + evento.getIPLOCAL() + "/") + "MARCOS/" + evento.getCodigo() + "/marco" + (i + 1) + ".png");
                                try (InputStream in = (InputStream) url.getContent()) { marcosBitmap[i] = BitmapFactory.decodeStream(in); }

                                Log.d(LOG_TAG + " MARCO " + i, "CORRECTO");
                            } catch (Exception e) {
                                Log.e("Error: EVENTO DIVERTIDO", String.valueOf(e.getMessage()));
                                e.printStackTrace();
                            }
                        }
                    }

                    return json;
                }

            } catch (Exception e) {
                // Any failure clears the code, and onPostExecute treats an empty code as a wrong
                // one.
                e.printStackTrace();
                evento.setCodigo("");
            }
            return null;
        }

        protected void onPostExecute(JSONObject json) {
            if (pDialog != null && pDialog.isShowing())
            { pDialog.dismiss(); }

            // The drawer items are updated for both outcomes.
            navigationView.getMenu().findItem(R.id.nav_codigo_de_usuario).setVisible(!evento.isHay_fotoMaton());
            navigationView.getMenu().findItem(R.id.nav_contactos).setVisible(evento.isHay_fotoMaton());

            if(evento.getCodigo().length()==0) {
                Toast.makeText(MainActivity.this, R.string.codigoincorrectoomas, Toast.LENGTH_LONG).show();
                pedirCodigo(codigoInicial);
            } else {
                //Si el nuevo evento no se llama igual que el evento almacenado en memoria debemos borrar todos los datos en memoria
                if(!evento.getCodigo().equals(codigoInicial)) {
                    resetearDatos();
                    codigoInicial = evento.getCodigo();
                }

                if (evento.isHay_fotoMaton() && !evento.isHay_fotoMatonVertical()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

                // The options menu must exist by now; its action item is retitled for the mode.
                MenuItem itemBotonMenu = menu.findItem(R.id.action_siguiente);
                Button buttonImprimir = (Button) findViewById(R.id.buttonImprimirPrincipal);

                // Events without printing show a share icon on the print button.
                if (!evento.isHay_impresion()) {
                    Drawable dw = getResources().getDrawable(R.drawable.compartir_fun);
                    buttonImprimir.setBackground(dw);
                } else {
                    Drawable dw = getResources().getDrawable(R.drawable.icono_imprimir);
                    buttonImprimir.setBackground(dw);
                }

                buttonEmailPrincipal = (Button) findViewById(R.id.buttonEmailPrincipal);
                // Photobooth events show the print button, and the e-mail button when e-mail
                // sharing is on. Other events hide both and use the action item instead.
                if (evento.isHay_fotoMaton()) {
                    if (!evento.isHay_fotoMatonVertical()) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    itemBotonMenu.setTitle("");
                    buttonImprimir.setVisibility(View.VISIBLE);
                    if (evento.isPido_nombre() || evento.isPido_apellidos() || evento.isPido_direccion() || evento.isPido_telefono() || evento.isHay_habitacion() || evento.isHay_campoopcional1() || evento.isHay_campoopcional2()) {
                    }
                    buttonEmailPrincipal.setVisibility((evento.isCompartir_e_mail()) ? View.VISIBLE : View.GONE);


                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    itemBotonMenu.setTitle(getResources().getString(R.string.siguiente));
                    applyFontToMenuItem(itemBotonMenu);
                    buttonImprimir.setVisibility(View.GONE);
                    buttonEmailPrincipal.setVisibility(View.GONE);
                }

                getSupportActionBar().setTitle(evento.getDescripcion());
                getSupportActionBar().setTitle("");

                ImageView ivLogoEmpresa = (ImageView) findViewById(R.id.imageViewLogoEmpresaLateral);
                ImageView ivLogoEmpresaTool = (ImageView) findViewById(R.id.toolbar_title);

                try {
                    ivLogoEmpresa.setImageBitmap(evento.getLogoEmpresa());
                    ivLogoEmpresaTool.setImageBitmap(evento.getLogoEmpresa());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                buttonGIF = (Button) findViewById(R.id.buttonGIF);
                // The GIF button appears only for photobooth strips with a GIF.
                buttonGIF.setVisibility(((evento.isHay_fotoMaton() && evento.isHay_tira() && evento.isHay_gif())) ? View.VISIBLE : View.GONE);

                Button buttonWhatsApp = (Button) findViewById(R.id.buttonWhatsAppPrincipal);
                buttonWhatsApp.setVisibility(evento.isHay_whatsappConNumero() ? View.VISIBLE : View.GONE);

                TextView textViewGaleria = (TextView) findViewById(R.id.textViewGaleria);
                textViewGaleria.setVisibility(evento.isHay_fotoMaton() ? View.INVISIBLE : View.VISIBLE);

                TextView textViewMarcos = (TextView) findViewById(R.id.textViewMarcos);
                // The frames label needs more than two frames, because with exactly two the frame
                // follows the photo's shape.
                textViewMarcos.setVisibility((evento.isHay_marco() && evento.getNMARCOS() > 2) ? View.VISIBLE : View.INVISIBLE);

                TextView textViewFondos = (TextView) findViewById(R.id.textViewFondos);
                textViewFondos.setVisibility((evento.isHay_croma() && evento.getNFONDOS() > 0) ? View.VISIBLE : View.INVISIBLE);

                navigationView.getMenu().findItem(R.id.nav_croma).setVisible((evento.isHay_croma() && evento.getNFONDOS() > 0));
                navigationView.getMenu().findItem(R.id.nav_galeria_local).setVisible(false);
                navigationView.getMenu().findItem(R.id.nav_ayuda).setVisible(false);
                navigationView.getMenu().findItem(R.id.nav_tus_fotos_del_evento).setVisible(false);
                navigationView.getMenu().findItem(R.id.nav_galeria_del_evento).setVisible(evento.isHay_galeria());
                navigationView.getMenu().findItem(R.id.nav_galeria_gif_del_evento).setVisible(evento.isHay_galeria() && evento.hay_gif && evento.isHay_fotoMaton());
                navigationView.getMenu().findItem(R.id.nav_codigo_del_evento).setVisible(true);
                navigationView.getMenu().findItem(R.id.nav_ayuda).setVisible(false);


                CoordinatorLayout fondoAppFototon = (CoordinatorLayout) findViewById(R.id.fondoApp);
                Toolbar barraPrincipal = (Toolbar) findViewById(R.id.toolbar);
                LinearLayout linea2botones = (LinearLayout) findViewById(R.id.linearLayout2);

                // A downloaded app background makes the toolbar and button bar transparent over
                // it; without one, the default drawables return.
                if (fondoAppfotomaton != null) {
                    fondoAppFototon.setBackground(new BitmapDrawable(fondoAppfotomaton));
                    barraPrincipal.setBackgroundResource(R.color.transparente);
                    linea2botones.setBackgroundResource(R.color.transparente);
                } else {
                    fondoAppFototon.setBackgroundResource(R.drawable.fondo);
                    barraPrincipal.setBackgroundResource(R.drawable.borde_superior_nuevo);
                    linea2botones.setBackgroundResource(R.drawable.borde_superior_nuevo);
                }
                Log.d(LOG_TAG,"EVENTO:====>" +evento.toString());
                Log.d(LOG_TAG,"");

                // A loaded event goes straight to the camera.
                camara();
            }

        }
    }

    /**
     * Redraws after new photos behind a spinner that cannot be cancelled, running
     * dibujaGlobal(false, false) off the UI thread, so the zoom resets and backgrounds are
     * recomputed. For photobooth strips whose main output is the GIF, it then clicks the GIF
     * button, which encodes and opens the GIF.
     */
    private class dibujaAsincrono extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            dibujaGlobal(false,false);
            return true;
        }

        @Override
        protected void onPreExecute() {
            // Closes any spinner still open from another step before showing its own in the shared
            // field.
            if(pDialog!=null){
                pDialog.dismiss();
            }
            pDialog = new ProgressDialog(MainActivity.this);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setMessage(getString(R.string.procesando));
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                pDialog.dismiss();
            }

            if (evento.isHay_fotoMaton() && evento.isHay_gif() && evento.isEsprincipalgif() && evento.isHay_tira()) {
                buttonGIF.callOnClick();
            }
        }

        @Override
        protected void onCancelled() {
            Toast.makeText(MainActivity.this, R.string.tarea_cancelada, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Crea el archivo Gif (sólo la primera vez) y lo muestra por pantalla.
     */
    private class dibujaGIFAsincrono extends AsyncTask<Boolean, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Boolean... params) {

            // true shows the GIF after encoding it; false only encodes it.
            boolean mostrarGif = params[0];                                                       // Si se debe mostrar el Gif o no

            if (!gifGenerado) {                                                                // Crea el archivo gif (sólo la primera vez)
                cargarGIF(miniFotosFinales);
                gifGenerado = true;
            }

            if (mostrarGif) {
                // Al pulsar en el gif se oculta y se vuelve a mostrar la foto
                gifImageViewNueva.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GIFABIERTO = false;
                        gifImageViewNueva.setVisibility(View.GONE);
                        findViewById(R.id.foto).setVisibility(View.VISIBLE);                        // Mostramos la foto
                    }
                });        // OnClickListener
                // Esto ya se tiene que hacer en el UIThread de la Activity ...
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (gifUri != null) {                                                       // Sólo modificamos la imagen si hay algo que mostrar
                            GIFABIERTO = true;                                                      // El gif queda abierto
                            gifImageViewNueva.setVisibility(View.VISIBLE);
                            gifImageViewNueva.setGifImageUri(gifUri);                               // El gif en el GifImageView
                            findViewById(R.id.foto).setVisibility(View.GONE);                       // O sea, ocultamos la foto en el ImageView y ponemos el GifImageView
                            }
                        // The camera button is shown again whether or not there was a GIF.
                        fabCamara.show();
                    } // run
                });

            }   // if (mostrarGif)
            return true;
        }    // doInBackground


        @Override
        protected void onPreExecute() {
            // The spinner goes into the shared pDialog field, replacing any earlier reference.
            pDialog = new ProgressDialog(MainActivity.this);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setMessage(getString(R.string.procesando));
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean valorRetorno) {
            if (valorRetorno) {
                pDialog.dismiss();
            }
        }    // onPostExecute

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Nada a actualizar de momento
        }    // onProgressUpdate


        @Override
        protected void onCancelled() {
            Toast.makeText(MainActivity.this, R.string.tarea_cancelada, Toast.LENGTH_SHORT).show();
        }    // onCancelled


    }    // dibujaGIFAsincrono
}
