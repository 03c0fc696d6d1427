package com.lorbevik.lorbevik;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.google.zxing.WriterException;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, SeekBar.OnSeekBarChangeListener,
        View.OnTouchListener {

    static String LOG_TAG = "FUNEVENTDEPURANDO";
    String QRcode;
    ImageView imageViewLogoBarCodeLateral;
    private NavigationView navigationView;
    private Menu menu;
    Eventos evento = new Eventos();
    private ProgressDialog pDialog;
    Bitmap QRBitmap = null;
    String nombreQRcode = "barcode.png";
    Button buttonEmailPrincipal = null;

    Button buttonGIF = null;
    Bitmap fondosBitmap[] = new Bitmap[6];
    Bitmap marcosBitmap[] = new Bitmap[6];
    Bitmap logo_tira = null;
    Bitmap fondo_tira = null;
    Bitmap fondoAppfotomaton = null;

    private String codigoInicial = "";

    class PostAsync extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();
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
            codigoInicial = evento.getCodigo();
            evento.setCodigo(""); //Obligamos a decir que no hay evento hasta recibir uno válido.
        }

        protected JSONObject doInBackground(String... args) {

            try {
                openFileInput(nombreQRcode);
                mostrarCodigoDeBarrasEnMenuLateral();

            } catch(FileNotFoundException e) {
                //Si no existe el código QR guardado, se genera y se guarda
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            synchronized (this) {
                                this.wait(10);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            QRBitmap = encodeAsBitmap(QRcode);
                                            FileOutputStream out = openFileOutput(nombreQRcode, MODE_PRIVATE);
                                            QRBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                            mostrarCodigoDeBarrasEnMenuLateral();
                                        } catch (WriterException e) {
                                            e.printStackTrace();
                                        } catch (FileNotFoundException e) {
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

                JSONObject json = jsonParser.makeHttpRequest(LOGIN_URL, "GET", params);

                if (json != null) {
                    Log.d(LOG_TAG, json.toString());

                    try {
                        JSONArray todo = json.getJSONArray("todo");
                        JSONObject json_obj = (JSONObject) todo.getJSONObject(0);
                        evento.llenar(json_obj);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imageViewLogoBarCodeLateral.setImageBitmap(!evento.isHay_fotoMaton() ? QRBitmap : null);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        if (evento.getLogoEmpresa() != null && !evento.getLogoEmpresa().isRecycled()) {
                            evento.setLogoEmpresa(null);
                        }

                        URL url = null;
                        if (evento.getUrl_logo().length() > 1){
                            url = new URL(evento.getUrl_logo());
                        }

                        Bitmap bmp = null;
                        if(url!=null){
                            bmp = BitmapFactory.decodeStream((InputStream) url.getContent());
                        }

                        evento.setLogoEmpresa(bmp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (evento.getUrl_logo_tira().length() > 1) {
                            URL url = new URL(evento.getUrl_logo_tira());
                            logo_tira = BitmapFactory.decodeStream((InputStream) url.getContent());
                        }else{
                            logo_tira = null;
                        }

                        if (evento.getUrl_fondo_tira().length() > 1) {
                            URL url = new URL(evento.getUrl_fondo_tira());
                            fondo_tira = BitmapFactory.decodeStream((InputStream) url.getContent());
                        }else{
                            fondo_tira = null;
                        }

                        if (evento.getUrl_fondo_app().length() > 1) {
                            URL url = new URL(evento.getUrl_fondo_app());
                            fondoAppfotomaton = BitmapFactory.decodeStream((InputStream) url.getContent());
                        }else{
                            fondoAppfotomaton = null;
                        }


                    } catch (Exception e) {
                        Log.e("ErrorFunevent", e.getMessage());
                        e.printStackTrace();
                    }

                    for (int i=0; i<6; i++) {
                        if (fondosBitmap[i] != null) {
                            fondosBitmap[i].isRecycled();
                            fondosBitmap[i] = null;
                        }
                        if (evento.getTextoFondo(i + 1).length() > 0) {
                            try {
                                URL url = new URL(((evento.getIPLOCAL()==null) ? "https://www.fiesta-server.example/app/"  : "http://" + evento.getIPLOCAL() + "/") + "FONDOS/" + evento.getCodigo() + "/fondo" + (i + 1) + ".jpg");
                                Bitmap bmp = BitmapFactory.decodeStream((InputStream) url.getContent());
                                fondosBitmap[i] = bmp;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    for (int i=0; i<6; i++) {
                        if (marcosBitmap[i] != null) {
                            marcosBitmap[i].isRecycled();
                            marcosBitmap[i] = null;
                        }

                        if (evento.getTextoMarco(i + 1).length() > 0) {
                            try {
                                URL url = new URL(((evento.getIPLOCAL()==null) ? "https://www.fiesta-server.example/app/" : "http://" + evento.getIPLOCAL() + "/") + "MARCOS/" + evento.getCodigo() + "/marco" + (i + 1) + ".png");
                                Bitmap bmp = BitmapFactory.decodeStream((InputStream) url.getContent());
                                marcosBitmap[i] = bmp;

                                Log.d(LOG_TAG + " MARCO " + i, "CORRECTO");
                            } catch (Exception e) {
                                Log.e("Error: EVENTO DIVERTIDO", e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    }

                    return json;
                }

            } catch (Exception e) {
                e.printStackTrace();
                evento.setCodigo("");
            }
            return null;
        }

        protected void onPostExecute(JSONObject json) {
            if (pDialog != null && pDialog.isShowing())
            { pDialog.dismiss(); }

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

                ActionMenuItemView hayFotomaton = (ActionMenuItemView) findViewById(R.id.action_siguiente);
                MenuItem itemBotonMenu = menu.findItem(R.id.action_siguiente);
                Button buttonImprimir = (Button) findViewById(R.id.buttonImprimirPrincipal);

                if (!evento.isHay_impresion()) {
                    Drawable dw = getResources().getDrawable(R.drawable.compartir_fun);
                    buttonImprimir.setBackground(dw);
                } else {
                    Drawable dw = getResources().getDrawable(R.drawable.icono_imprimir);
                    buttonImprimir.setBackground(dw);
                }

                buttonEmailPrincipal = (Button) findViewById(R.id.buttonEmailPrincipal);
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
                FloatingActionButton fAB = (FloatingActionButton) findViewById(R.id.fabMarcos);

                buttonGIF = (Button) findViewById(R.id.buttonGIF);
                buttonGIF.setVisibility(((evento.isHay_fotoMaton() && evento.isHay_tira() && evento.isHay_gif())) ? View.VISIBLE : View.GONE);

                Button buttonWhatsApp = (Button) findViewById(R.id.buttonWhatsAppPrincipal);
                buttonWhatsApp.setVisibility(evento.isHay_whatsappConNumero() ? View.VISIBLE : View.GONE);

                TextView textViewGaleria = (TextView) findViewById(R.id.textViewGaleria);
                textViewGaleria.setVisibility(evento.isHay_fotoMaton() ? View.INVISIBLE : View.VISIBLE);

                TextView textViewMarcos = (TextView) findViewById(R.id.textViewMarcos);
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

                camara();
            }

        }
    }

    private class dibujaAsincrono extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            dibujaGlobal(false,false);
            return true;
        }

        @Override
        protected void onPreExecute() {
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



}
