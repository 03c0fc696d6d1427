package com.lorbevik.lorbevik;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener {
    public static final String SERVIDOR = "https://www.fotoeventos.example/app";
    static String LOG_TAG= "FUNEVENTDEPURANDO";
    Eventos evento= new Eventos();
    public static boolean GIFABIERTO=false;
    /**
     * One colour table per row; the trailing comment names each row, and its position in the array
     * is its index.
     */
    static final int [][] filtros= new int[][]{
            {-1781551, -3301214, -4492938, -5566677, -5239254, -4977111, -4649688, -4387545, -4125658, -3863516, -3601629, -3339486, -3077599, -2815713, -2553570, -2357220, -2095077, -1898727, -1702377, -1374955, -1178349, -916464, -904944, -964593, -960497, -1022706, -1019634, -1082610, -1080307, -1143539, -1141748, -1205236, -1203445, -1267445, -1331190, -1329654, -1393911, -1391607, -1455864, -1454584, -1518841, -1517561, -1582074, -1580795, -1645307, -1709820, -1708796, -1970940, -2167548, -2429691, -2626299, -2888443, -3150587, -3412730, -3674618, -4067834, -4329978, -4592121, -4919801, -5181945, -5509625, -5837304, -6164984, -6558200, -6885880, -7279095, -7737847, -8131063, -8589559, -9113846, -9638134, -10293494, -10948854, -12259573, -13373685, -14750188, -14751191, -14817737, -14818751, -14819766, -14821038, -14822055, -14888865, -14890139, -14891413, -14892688, -14959499, -14960775, -14962306, -15029374, -15030906, -15033460, -15035248, -15102829, -15104873, -15107174, -15175010, -15177823, -15181148, -15184985},//VALENCIA
            {-65802, -66064, -131605, -131865, -197662, -197667, -197928, -263470, -263731, -329273, -329535, -329541, -395339, -395602, -461145, -461409, -526953, -527217, -527226, -593034, -593302, -658852, -659125, -724941, -725239, -726006, -726773, -727541, -662772, -663539, -664563, -665330, -666098, -667121, -668145, -603376, -604400, -605935, -606958, -607982, -609005, -544749, -545772, -547052, -548332, -549611, -550891, -552426, -488426, -489962, -491497, -493289, -495336, -497384, -499688, -438503, -441831, -446438, -454630, -586196, -717511, -848572, -979636, -1110956, -1242021, -1373087, -1504409, -1635476, -1766542, -1897866, -2028933, -2160001, -2291324, -2487926, -2684786, -2815855, -2946923, -3143784, -3274852, -3406177, -3602782, -3733851, -3930711, -4127316, -4258386, -4455247, -4651852, -4783177, -4979782, -5176388, -5373249, -5700925, -5897787, -6094392, -6290998, -6553396, -6750003, -6881079, -7077690, -7274302},//ORIGINAL
            {-12595, -14135, -15421, -16962, -84297, -20049, -21334, -23131, -156258, -27241, -29812, -32125, -34953, -38035, -40607, -43179, -48319, -56287, -194303, -259837, -260089, -194555, -259835, -325368, -390645, -521718, -521972, -586993, -652273, -783601, -783599, -848878, -914156, -1371635, -773869, -768493, -764653, -827374, -693485, -756717, -755441, -688113, -686063, -618737, -551666, -550132, -548596, -481521, -480499, -545013, -478451, -346100, -410100, -474614, -473335, -341239, -406010, -339705, -273144, -206329, -205562, -270074, -203772, -137211, -135932, -200957, -200445, -68350, -67582, -1023, -66302, -132095, -263421, -395007, -526591, -658175, -790014, -987134, -1184511, -1316096, -1447936, -1579520, -1776383, -1973760, -2105599, -2237181, -2500094, -2697472, -2829310, -3026687, -3158528, -3290110, -3618559, -3816191, -3947775, -4145152, -4408064, -4605693, -4869119, -4934652},//MATEU
    };
    public static final int WIDTH =500;
    static int azul=0;
    static int rojo;
    static int verde =0;
    // VARIABLES GLOBALES DEL COLLAGE
    static int anchoTira =600;
    static int altoTira =1800;
    static int altoCollage=1200;
    static int anchoCollage =1800;
    static int margenTira =1;
    static int margenSuperiorTira=36;
    static int margenTiraInferior=6;
    String QRcode;
    Bitmap bitmapOriginal;
    Bitmap bitmapSinfondo;
    Bitmap bitmapFinal;
    Bitmap tiraFinal;
    ImageView qrCodeImageview;
    Button btn_Cerrar;
    Button btn_quiero_entrar_en_el_evento;
    EditText editTextCodigoComprobacion;
    LayoutInflater layoutInflater, layoutInflaterMarcos;
    PopupWindow popupWindow, popupWindowMarcos;
    View popupView,popupViewMarcos,vistaGeneral;
    ListaAdapter adapter;
    public final static String NOMBRECARPETA="funEvent";
    GifView gifImageViewNueva;
    FloatingActionButton fabCamara=null;
    String telefonoParaWhatApp="";
    int NMINIFOTOS = 4;
    Bitmap[] miniFotos = new Bitmap[NMINIFOTOS];
    Bitmap[] miniFotosSinFondos = new Bitmap [NMINIFOTOS];
    /**
     * Twice NMINIFOTOS, i.e. 8 slots. All three arrays are sized when the instance is built, so
     * changing NMINIFOTOS later does not resize them.
     */
    Bitmap[] miniFotosFinales = new Bitmap [NMINIFOTOS*2];
    boolean gifGenerado=false;
    float [][] DIFERENCIAS=null;
    Bitmap QRBitmap=null;
    String nombreQRcode="barcode.png";
    Button buttonEmailPrincipal=null;
    Button buttonGIF=null;
    float init_x;
    String[] titulo = {"Marco1", "Marco2", "Marco3", "Marco4", "Marco5"};
    int[] imagenes = {R.drawable.ic_menu_send, R.drawable.ic_menu_send, R.drawable.ic_menu_gallery, R.drawable.ic_menu_send, R.drawable.ic_menu_share};
    /**
     * Six slots each, while titulo and imagenes list five frames.
     */
    Bitmap[] fondosBitmap= new Bitmap[6];
    Bitmap[] marcosBitmap= new Bitmap[6];
    Bitmap logo_tira = null;
    Bitmap fondo_tira= null;
    Bitmap fondoAppfotomaton = null;
    ImageView imageViewLogoBarCodeLateral;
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
    /**
     * Used only when EVENTOPREFIJADO is true.
     */
    private static final String CODIGOEVENTOPREFIJADO="AAAHOLAMADRID";
    public static final String URLMARCABLANCA="https://www.fotoeventos.example/app/textos/condicionesdeuso.html";
    private static final boolean EVENTOPREFIJADO=false;
    public static final boolean PERNOD=true;
    private NavigationView navigationView;
    private File photo;

    private Uri imageUri;


    private boolean saveToPhotoAlbum = true;
    /**
     * Cadena con la url del Gif a descargar.
     */
    private String pathgif;

    private Uri gifUri = null;
    private String date = null;

    private int targetWidthTira = 576;
    private int targetWidthGIF=1000;
    private int mQuality=50;
    private int colorFondoOriginal = 0;
    private SalvaPantalla salvaPantalla = null;
    void compartirPorWhatsAppsinNúmero(){
        // Inflate the custom layout/view
        LayoutInflater layoutInflater =(LayoutInflater)getLayoutInflater();
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/futura.ttf");
        final View popupViewPedirTelefono = layoutInflater.inflate(R.layout.pedir_telefono_layout, null);


        // NOMBRE:
        EditText editTextNombreParaWhatsAPP= (EditText) (popupViewPedirTelefono.findViewById(R.id.editTextNombreParaWhatsAPP));
        editTextNombreParaWhatsAPP.setText(evento.NOMBRES[0]);
        editTextNombreParaWhatsAPP.setVisibility((evento.isPido_nombre())?View.VISIBLE:View.GONE);

        // NUMERO:
        EditText editTextNumerotelefonoParaWhatsAPP= (EditText) (popupViewPedirTelefono.findViewById(R.id.editTextMovilParaWhatsAPP));
        PhoneNumberFormattingTextWatcher nm = new PhoneNumberFormattingTextWatcher(Locale.getDefault().getCountry());
        editTextNumerotelefonoParaWhatsAPP.addTextChangedListener(nm);
        // A stored number is reused only if longer than 3 chars; otherwise the field starts with
        // the country prefix for the device locale.
        editTextNumerotelefonoParaWhatsAPP.setText((evento.TELEFONOS[0].length()>3)?evento.TELEFONOS[0]: Iso2Phone.getPhone(Locale.getDefault().getCountry()));
        // Cursor goes to the end so the user types after the prefilled prefix.
        editTextNumerotelefonoParaWhatsAPP.setSelection(((EditText) (popupViewPedirTelefono.findViewById(R.id.editTextMovilParaWhatsAPP))).getText().length());


        //AVISO LEGAL:
        TextView textViewVerTerminosVPrivacidadPedirTelefono= (TextView) (popupViewPedirTelefono.findViewById(R.id.textViewVerTerminosVPrivacidadPedirTelefono));
        textViewVerTerminosVPrivacidadPedirTelefono.setTypeface(font, Typeface.BOLD);
        textViewVerTerminosVPrivacidadPedirTelefono.setOnClickListener (new View.OnClickListener() {
            public void onClick(View v) {
                lanzarWeb(evento.getUrl_privacidad());

            }
        });

        if (evento.getTexto_url_aviso_legal().length()>0) {
            textViewVerTerminosVPrivacidadPedirTelefono.setText(evento.getTexto_url_aviso_legal());
            System.out.println("Modificaci\u00f3n.");
        }



        // Create the PopupWindow.

        int anchoMax= getResources().getDisplayMetrics().widthPixels;

        int altoMax= (int) (float) getResources().getDisplayMetrics().heightPixels;

        // Sized from the screen: on 1080x1920, 864 wide and 1129 high. Focusable (true) so the
        // EditTexts can get the keyboard.
        final PopupWindow popupWindowPedirTelefono = new PopupWindow(
                popupViewPedirTelefono, (int)(anchoMax/1.25F), (int)((altoMax/1.7F)), true);

        popupWindowPedirTelefono.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                final View view = getCurrentFocus();
                // Hides the keyboard 50 ms after dismissal, using the view that has focus at that
                // moment.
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

                // The privacy checkbox must be ticked before anything is read or saved.
                if (!checkBoxAceptoPolitaWhatsApp.isChecked())
                {
                    Toast.makeText(MainActivity.this, R.string.debesaceptar, Toast.LENGTH_SHORT).show();
                    return;
                }

                EditText editTextMovilParaWhatsAPP= (EditText) (popupViewPedirTelefono.findViewById(R.id.editTextMovilParaWhatsAPP));
                EditText editTextNombreParaWhatsAPP= (EditText) (popupViewPedirTelefono.findViewById(R.id.editTextNombreParaWhatsAPP));
                telefonoParaWhatApp=editTextMovilParaWhatsAPP.getText().toString();
                // The length counts the text as shown, including separators the formatting watcher
                // inserts, so fewer than ten digits can pass.
                if (telefonoParaWhatApp.length()<10)
                {
                    Toast.makeText(MainActivity.this, R.string.mínimo_10_cifras, Toast.LENGTH_LONG).show();
                    return;
                }
                // Name and phone are stored in evento before the popup closes so the permission
                // callback can reuse the number.
                evento.NOMBRES[0]=editTextNombreParaWhatsAPP.getText().toString();
                evento.TELEFONOS[0]=telefonoParaWhatApp;
                popupWindowPedirTelefono.dismiss();
                // Either regular WhatsApp or WhatsApp Business is enough to go on.
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.whatsapp");
                Intent launchIntentW4b = getPackageManager().getLaunchIntentForPackage("com.whatsapp.w4b");
                if (launchIntent == null && launchIntentW4b == null) {
                    // no existe WahatsApp.
                    Toast.makeText(MainActivity.this, R.string.laaplicacionnoexiste, Toast.LENGTH_SHORT).show();
                }
                else{
                    // existe whatsapp
                    compartirFotoWhatsAppPidoPermisoAgenda(telefonoParaWhatApp);
                }
            }});

        // Anchored at the top, 50 px down, so the keyboard does not cover it.
        popupWindowPedirTelefono.showAtLocation(popupViewPedirTelefono, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);
    }

    /**
     * Permission request codes; onRequestPermissionsResult switches on these exact values.
     */
    static private final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    static private final int MY_PERMISSIONS_REQUEST_CAMERA = 2;
    static private final int MY_PERMISSIONS_PHONE = 4;
    static private final int MY_PERMISSIONS_CONTACTOS = 5;
    static private final int NUM_USUARIOS = 6;
    public static final int WEBVIEW_REQUEST_CODE = 4;
    public  static final int MI_REQUEST_CODE=1;
    /**
     * Same values as the Activity result codes (-1, 0, 1); these names hide the inherited ones
     * inside this class.
     */
    public static final int RESULT_OK = -1;
    public static final int RESULT_CANCELED = 0;
    public static final int RESULT_FIRST_USER = 1;
    /**
     * Next value after RESULT_FIRST_USER, so it does not clash with the standard codes.
     */
    public static final int RESULT_QUIERO_GALERIA=2;
    public static final int ENVIO_REQUEST_CODE=2;
    private static final long TIEMPO_ESPERA_WHATSPP=4000;
    private ProgressDialog pDialog;
    public static final int GALERIA_REQUEST_CODE=3;
    private int PERMISOS_CONCEDIDOS=0;
    String nameFoto="";
    private static final int TIEMPO_ENTRE_FRAMES=350;
    boolean quieroEntrar=false;
    private BroadcastReceiver closeReceiver;
    private boolean PERMISO_CAMBIO_CODIGO= false;
    private String codigoInicial="";
    private static final int VENGO_DE_WHATSAPP=100;

    /**
     * An empty grantResults (request interrupted) is treated as a denial. A denial shows the
     * explanation dialog and returns without re-requesting; a grant falls through to the check
     * below, which goes back through camara() until storage, camera and phone state are all
     * granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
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
                    // The phone-state grant is the one that starts the real camera directly.
                    camaraReal();
                    break;
                }
                mostrarDialogoNecesitoPermisos();
                return;
            case MY_PERMISSIONS_CONTACTOS:
                // Continues with the WhatsApp share whatever the user answered, using the number
                // stored when OK was pressed.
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

    void guardarDatos()
    {
        // The file name and keys must match those in resetearDatos and cargarDatos, or values are
        // lost between runs.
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
        // commit() writes synchronously, so the values are on disk before the method returns.
        editor.commit();

    }
    /**
     * Keeps id_evento and the personal fields. Room, remaining prints and photo list are cleared
     * both in preferences and in evento; IPLOCAL and the terms flag only in preferences.
     */
    void resetearDatos()
    {
        SharedPreferences sharedPref = this.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("id_evento", evento.getCodigo());
        editor.putString("IPLOCAL", "");
        editor.putBoolean("ACEPTATERMINOS", false);
        editor.putString("MIHABITACION", "");
        evento.setNumHabitacion("");
        editor.putInt("IMPRESIONESRESTANTES", 0);
        evento.setImpresionesRestantes(0);
        editor.putString("LISTADODEFOTOS", "");
        evento.setListadoDeFotos("");
        editor.commit();
    }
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
        // 100 applies only when the key was never written; after resetearDatos the stored 0 is
        // read back.
        evento.setImpresionesRestantes(sharedPref.getInt("IMPRESIONESRESTANTES", 100));
        evento.setListadoDeFotos(sharedPref.getString("LISTADODEFOTOS", ""));
        evento.setCampoopcional1(sharedPref.getString("OPCIONAL1", ""));
        evento.setCampoopcional2(sharedPref.getString("OPCIONAL2", ""));
        // Defaults to null, unlike the other strings, which default to "".
        evento.setIPLOCAL(sharedPref.getString("IPLOCAL", null));
    }
    public void camara(){
        // If the GIF view is showing, the photo view and camera button are restored before asking
        // for permissions.
        if ((GIFABIERTO) && (gifImageViewNueva.getVisibility()==View.VISIBLE)){
            gifImageViewNueva.setVisibility(View.GONE);
            findViewById(R.id.foto).setVisibility(View.VISIBLE);
            GIFABIERTO=false;
            fabCamara.setVisibility(View.VISIBLE);
        }
        // Closes any open popup so it does not stay over the camera.
        if (popupWindow!=null) popupWindow.dismiss();
        pedirPermisoCamara();
    }



    class  SalvaPantalla extends AsyncTask<Object, Integer, Boolean> {
        @Override
        protected void onProgressUpdate(Integer... values) {
            int progreso = values[0].intValue();
            Toast.makeText(MainActivity.this, "Cuenta: " + progreso, Toast.LENGTH_SHORT).show();
        }

        private SalvaPantalla() {
            super();
        }
        @Override
        protected void onPostExecute(Boolean resultado) {
            if (isCancelled()){
            }
            else {
                super.onPostExecute(resultado);
            }
        }
        @Override
        protected Boolean doInBackground(Object... params) {
            // Waits one second per step for evento.getSegundosSalvaPantalla() seconds; zero or
            // negative returns at once.
            for (int i = 0; i < evento.getSegundosSalvaPantalla(); i++) {
                try {
                    Thread.sleep(1000L);
                    System.out.println("SALVAPANTALLA :" + i);
                    // Checked after each sleep so a cancel stops the count within about a second.
                    if (isCancelled()) break;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return true;
        }
    }

    private static class ExposedGZIPInputStream extends GZIPInputStream {

        public ExposedGZIPInputStream(InputStream in) throws IOException {
            super(in);
        }

        /**
         * Exposes the protected inflater of GZIPInputStream so the compressed byte count can be
         * read.
         */
        public Inflater getInflater() {
            return inf;
        }
    }

    private static abstract class TrackingInputStream extends FilterInputStream {

        public TrackingInputStream(InputStream in) {
            super(in);
        }

        public abstract long getTotalRawBytesRead();
    }

    private static class SimpleTrackingInputStream extends TrackingInputStream {

        private long bytesRead = 0;

        public SimpleTrackingInputStream(InputStream in) {
            super(in);
        }

        /**
         * -1 marks end of stream and must not be added, or the total would drop by one at every
         * EOF.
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
            // Adds the count returned by the underlying read; the single-array read reaches this
            // override through FilterInputStream.
            return updateBytesRead(super.read(buffer, offset, length));
        }

        @Override
        public long getTotalRawBytesRead() {
            return bytesRead;
        }
    }

    private static class TrackingGZIPInputStream extends TrackingInputStream {

        private ExposedGZIPInputStream gzin;

        public TrackingGZIPInputStream(ExposedGZIPInputStream gzin) throws IOException {
            super(gzin);
            this.gzin = gzin;
        }

        @Override
        public long getTotalRawBytesRead() {
            // Counts the compressed bytes the Inflater has consumed, not the decompressed bytes
            // handed to the caller, so for gzip this is normally smaller than what read()
            // delivered.
            return gzin.getInflater().getBytesRead();
        }
    }



    public static String encripta(String cadena){
        String res ="";
        String cadena2 = new StringBuffer(cadena).reverse().toString();
        for (int i=0;i<cadena.length();i++){
            res +=(char) (cadena.charAt(i)^cadena2.charAt(i));
        }
        return res;
    }
    /**
     * Wraps the response stream so callers can ask how many raw bytes came off the connection. The
     * gzip check ignores case; any other or absent encoding is counted byte for byte as read.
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

}
