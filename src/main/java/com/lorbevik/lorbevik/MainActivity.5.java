package com.lorbevik.lorbevik;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;

public class MainActivity  extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener {

    public static boolean GIFABIERTO;
    private BroadcastReceiver closeReceiver;

    FloatingActionButton fabCamara=null;
    GifView gifImageViewNueva;
    LayoutInflater layoutInflater;
    LayoutInflater layoutInflaterMarcos;
    View popupView;
    View vistaGeneral;
    View popupViewMarcos;
    PopupWindow popupWindow;
    PopupWindow popupWindowMarcos;
    private ProgressDialog pDialog;


     Eventos evento=new Eventos();
     /**
      * Holds twice NMINIFOTOS small frames. cargarGIF reads from it when the email button first
      * builds the GIF.
      */
     Bitmap[] miniFotosFinales =new Bitmap[NMINIFOTOS*2];
     boolean gifGenerado=false;
     Button buttonEmailPrincipal=null;
     Button buttonGIF=null;
     /**
      * Six slots, indexed 0 to 5, matching imageViewFondo1..6 and imageViewMarco1..6 in the
      * popups.
      */
     Bitmap[] fondosBitmap=new Bitmap[6];
     Bitmap[] marcosBitmap=new Bitmap[6];


    @Override
    protected void onCreate(Bundle savedInstanceState) {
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


        // Landscape is forced only in photo-booth mode when it is not the vertical variant; every
        // other case is portrait.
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
        modicarTamanosBotonesFotomaton();
 ((FloatingActionButton) findViewById(R.id.fabgaleria)).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { lanzarGaleriaLocal(); }});
 fabCamara=((FloatingActionButton) findViewById(R.id.fabcamara));
        fabCamara.setVisibility(View.VISIBLE);
        fabCamara.setOnClickListener(new View.OnClickListener() {  @Override public void onClick(View v) {  camara();  }});
        gifImageViewNueva= (GifView) findViewById(R.id.GifImageView2);

        ((FloatingActionButton) findViewById(R.id.fabfalsobotoncancelar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A visibility of 0 is View.VISIBLE. The button closes the GIF view only when it
                // is open and shown; otherwise it opens the camera.
                if (GIFABIERTO && gifImageViewNueva.getVisibility()==0) {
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
                layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                popupView = layoutInflater.inflate(R.layout.popup_fondos, null);
                int width = getResources().getDisplayMetrics().widthPixels;

                int anchopopup=(int)(getResources().getDisplayMetrics().heightPixels*.2f);
               popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.FILL_PARENT,anchopopup , true);


                int[] idfondos = {R.id.imageViewFondo1, R.id.imageViewFondo2, R.id.imageViewFondo3, R.id.imageViewFondo4, R.id.imageViewFondo5, R.id.imageViewFondo6};

                for (int i = 0; i <idfondos.length ; i++) {
                    ImageView imageViewFondos=(ImageView) popupView.findViewById(idfondos[i]);
                    // Each thumbnail gets an equal share of the screen width, e.g. 1080 / 6 = 180
                    // px. getNFONDOS() must not be zero.
                    imageViewFondos.setMaxWidth(width/evento.getNFONDOS());
                    imageViewFondos.setMinimumWidth(width/evento.getNFONDOS());
                    // FONDOSACTIVOS is 1-based (slot i uses entry i+1), so it needs at least seven
                    // entries. fondosBitmap is 0-based.
                    if (imageViewFondos!= null && evento.FONDOSACTIVOS[i+1]) {
                        imageViewFondos.setImageBitmap(fondosBitmap[i]);
                        imageViewFondos.setAdjustViewBounds(true);
                        imageViewFondos.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                switch (view.getId()) {
                                    case R.id.imageViewFondo1:
                                        // Background numbers passed to setFONDO run 1..6, one more
                                        // than the loop index.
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
                                dibujaGlobal(true, true);
                            }
                        });
                    }else{
                        // Inactive slots are shrunk to 1 px rather than removed, so the id array
                        // and index mapping stay fixed.
                        imageViewFondos.setMaxWidth(1);
                        imageViewFondos.setMinimumWidth(1);
                    }
                }
                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);

                // PopupWindow only dismisses on outside touch or Back when it has a background
                // drawable, even an empty one.
                popupWindow.setBackgroundDrawable(new BitmapDrawable());

                popupWindow.showAtLocation(view, Gravity.CENTER, 0, getResources().getDisplayMetrics().heightPixels -anchopopup);

                popupWindow.update();
            }
        });


        TextView textViewMarcos = ((TextView) findViewById(R.id.textViewMarcos));


        textViewMarcos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutInflaterMarcos = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                popupViewMarcos = layoutInflaterMarcos.inflate(R.layout.popup_marcos, null);
                int widtmarco = getResources().getDisplayMetrics().widthPixels;
                int anchopopup=(int)(getResources().getDisplayMetrics().heightPixels*.2f);
                popupWindowMarcos = new PopupWindow(popupViewMarcos, LinearLayout.LayoutParams.FILL_PARENT, anchopopup, true);

                int[] idmarcos = {R.id.imageViewMarco1, R.id.imageViewMarco2, R.id.imageViewMarco3, R.id.imageViewMarco4, R.id.imageViewMarco5, R.id.imageViewMarco6};
                for (int i = 0; i < idmarcos.length; i++) {
                    final ImageView imageViewMarcos = (ImageView) popupViewMarcos.findViewById(idmarcos[i]);
                    // Frame thumbnails are one sixth of the width with a 3:2 shape, e.g. 1080 px
                    // gives 180 x 120.
                    imageViewMarcos.setMaxWidth(widtmarco / 6);
                    imageViewMarcos.setMaxHeight((widtmarco/6)*2/3);

                    if (imageViewMarcos != null && evento.MARCOSACTIVOS[i + 1]) {
                        // The current photo is the background and the frame bitmap lies on top, so
                        // each thumbnail previews the frame over the photo.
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
                // The internal email is filled from the device account only when empty, so a value
                // set earlier is kept.
                if(evento.getEmailInterno().length()==0) {
                    String cuenta = getEmailAsociado();
                    evento.setEmailInterno(cuenta);
                }
                if(evento.isImpresionmultiple() && evento.isHay_impresion()  && evento.getNimpresiones()>0)
                    pedirNImpresionesNuevo();
                else
                    lanzarActividadDePreEnvio();


            };});

        buttonEmailPrincipal=(Button) findViewById(R.id.buttonEmailPrincipal);
        buttonEmailPrincipal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pDialog = new ProgressDialog(MainActivity.this);
                pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pDialog.setMessage(getString(R.string.procesando));


                // Not cancelable, so the user cannot act while the photo is being saved and
                // shared.
                pDialog.setCancelable(false);
                pDialog.show();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        guardarFoto();
                        // gifGenerado makes the GIF build at most once per activity instance, and
                        // only when the event has GIF enabled and GIF as the main output.
                        if (!gifGenerado && evento.isHay_gif() && evento.isEsprincipalgif()) {
                            cargarGIF(miniFotosFinales);
                            gifGenerado = true;
                        }

                        // The dialog is dismissed before sharing, so the chooser is not covered by
                        // it.
                        pDialog.dismiss();

                        compartirFoto(4);
                    }
                }).run();
            }
        });

        ((Button) findViewById(R.id.buttonWhatsAppPrincipal)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The WhatsApp button does nothing unless the event enables WhatsApp with a
                // number.
                if(evento.isHay_whatsappConNumero() ) {
                    compartirPorWhatsAppsinNúmero();
                 }
            }
        });



        buttonGIF=(Button) findViewById(R.id.buttonGIF);
        buttonGIF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // GIFABIERTO is static, so its open/closed state is shared by every instance of
                // this activity.
                if(GIFABIERTO) {

                    gifImageViewNueva.setVisibility(View.GONE);
                    findViewById(R.id.foto).setVisibility(View.VISIBLE);
                    GIFABIERTO=false;
                    fabCamara.setVisibility(View.VISIBLE);
                }
                else{
                    // vistaGeneral keeps the clicked view for the asynchronous GIF task.
                    vistaGeneral=view;
                    new dibujaGIFAsincrono().execute(true);
                }


            }
        });


        FloatingActionButton marcos = ((FloatingActionButton) findViewById(R.id.fabMarcos));
        marcos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                popupView = layoutInflater.inflate(R.layout.popup_marcos, null);
                int widtmarco = getResources().getDisplayMetrics().widthPixels;

                int heitmarco = getResources().getDisplayMetrics().heightPixels;
                new PopupWindow(popupView);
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
        // ANDROID_ID becomes the event UUID, from which the user code below is derived.
        String ANDROAID_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        evento.setUUID(ANDROAID_ID);
        QRcode = MD5(evento.getUUID()).substring(0, 7).toUpperCase(); //Se toman los 7 primeros caracteres hex
        MenuItem nav = navigationView.getMenu().findItem(R.id.nav_codigo_de_usuario);
        nav.setTitle(this.getResources().getString(R.string.codigo_de_usuario) + " " + QRcode+" ➔");
        // The user-code entry is hidden in photo-booth mode.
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
        img.setLongClickable(true);

        // Una pulsación larga pasa al siguiente marco
        img.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // Moves to the next frame. Frames whose text is non-empty are skipped, then one
                // more is added. With frame 2 empty, 2 becomes 3. With frames 2 and 3 having text
                // and 4 empty, 2 becomes 5. If all up to 6 have text, the count wraps to 1 and
                // sets 2.
                int marco=evento.getMARCO();
                while (marco<7 && evento.getTextoMarco(marco).length()>0)
                    ++marco;
                if (marco >= 7) marco=1;

                evento.setMARCO(++marco);
                dibujaGlobal(true, true);
                return true;
            }
        });


 img.setMaxZoom(6f);
        // Reacts to the "YO" broadcast. It unregisters itself first, so it runs at most once per
        // registration, then reloads data and requests the booth code.
        closeReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String data = getIntent().getStringExtra("name");

                unregisterReceiver(this);
                if(popupWindow!=null) popupWindow.dismiss();
                cargarDatos();
                // The request key is the event code, plus "#" and the local IP when one is set.
                String codigoFotomaton=evento.getCodigo() + ((evento.getIPLOCAL() != null) ? "#" + evento.getIPLOCAL() : "");

                new GetAsync().execute(codigoFotomaton, "");
            }
        };
        registerReceiver(closeReceiver, new IntentFilter("YO"));
        // Data loads at the end of onCreate, after the receiver is registered, so a broadcast
        // during loading is not missed.
        cargarDatos();
    }



    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This runs after onCreate, so cargarDatos has already run. An empty code prompts for one
        // instead of sending a request.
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
        // Back closes an open popup and then still goes on to close the drawer or open the camera.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();

        }        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else
            camara();
    }

    private Menu menu;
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
            if(evento.getEmailInterno().length()==0) {
                String cuenta = getEmailAsociado();
                evento.setEmailInterno(cuenta);
            }
            if(evento.isImpresionmultiple())
            pedirNImpresionesNuevo();
            else
                lanzarActividadDePreEnvio();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    String QRcode;
    Bitmap bitmapOriginal;
    // -------------------------------------------------------------------------------
    void compartirBD() {
        ManejoBaseDatos manejoBaseDatos = new ManejoBaseDatos();
        String poster[] = {""};
        String posterrr[] = {""};
        String resultado = manejoBaseDatos.listarDatos(this, evento.getCodigo());
        // A mailto URI with an empty address leaves the recipient to the user. The event code is
        // the subject and the listed database rows are the body.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
        intent.putExtra(Intent.EXTRA_SUBJECT, evento.getCodigo());
        intent.putExtra(Intent.EXTRA_TEXT, resultado);
        try {
            startActivity(Intent.createChooser(intent, null));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(MainActivity.this, R.string.laaplicacionnoexiste, Toast.LENGTH_SHORT).show();
        }
    }

    private NavigationView navigationView;

}
