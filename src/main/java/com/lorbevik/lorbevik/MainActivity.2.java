package com.lorbevik.lorbevik;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener {

    //Variables con uris de las imagenes
    private Uri imageUri;
    private File photo;

    //Variable que almacena el evento actual
    Eventos evento = new Eventos();

    //Bitmap para guardar la imagen original
    Bitmap bitmapOriginal;
    //Bitmap para guardar la misma imagen sin fondo
    Bitmap bitmapSinfondo;
    //Aqui guardamos la imagen final.
    Bitmap bitmapFinal;
    //Bitmaps de las fotos en miniatura para las tiras.
    Bitmap[] miniFotosFinales = new Bitmap[NMINIFOTOS * 2];
    //La imagen final de tira de fotos
    Bitmap tiraFinal;

    //Guardar el nombre de la foto para cuandos vamos a la previsualizacion asi podemos recargarla.
    String nameFoto = "";

    //Botones flotantes
    FloatingActionButton fabCamara = null;

    GifView gifImageViewNueva;

    static String LOG_TAG = "FUNEVENTDEPURANDO";

    boolean gifGenerado = false;

    //Bandera que nos indica que esta pendiente de mostrarse el gift
    public static boolean GIFABIERTO = false;

    /**
     * Cache of per-pixel HSV distances to the background color, filled by quitarFondo. Row i is
     * pixel i in getPixels order (row by row, stride = width).
     */
    float[][] DIFERENCIAS = null;

    //TAMAÑOS DE LOS FONDOS
    Bitmap[] fondosBitmap = new Bitmap[6];
    Bitmap[] marcosBitmap = new Bitmap[6];

    //Color de fondo original de la imagen (suponiendo que esten en la parte de atras)
    private int colorFondoOriginal = 0;

    private boolean saveToPhotoAlbum = true;

    //Anchura a la que se escalan las miniaturas del GIF
    private int targetWidthGIF = 1000;

    /**
     * JPEG quality used when cargarFoto overwrites the captured photo.
     */
    private int mQuality = 50;

    public void camaraReal() {

        //Capturamos foto con camara propia.
        photo = createCaptureFile();
        imageUri = Uri.fromFile(photo);

        Intent previsualizacionIntent = new Intent(MainActivity.this, CameraActivity.class);
        // The camera writes the capture to this file URI.
        previsualizacionIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        previsualizacionIntent.putExtra("urlMarco", evento.getRutasMarcosCamara());
        previsualizacionIntent.putExtra("PROPORCION", evento.getProporcion());
        previsualizacionIntent.putExtra("evento", evento);

        // An existing camera activity on top of the stack is reused instead of a new one being
        // stacked.
        previsualizacionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);


        super.onResume();

        //Codigo de peticion de la camara
        this.startActivityForResult(previsualizacionIntent, 1);
    }

    private void refreshGallery(Uri uri) {

        // Asks the media scanner to index this one file so the gallery shows the updated photo.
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
                // Negative when the source is wider than the target ratio. Example: 4000x3000 with
                // ratio 1.0 gives (3000 - 4000) / 2 = -500, so 500 px come off each side and the
                // result is 3000x3000.
                aRecortar = (productobuscado * altoFuente - anchoFuente) / 2;
            } else {//La imagen es mas vertical q horizontal (se recorta por la parte superior e inferior)
                // Negative when the source is taller than the target ratio. Example: 4000x3000
                // with ratio 1.5 gives (2666.67 - 3000) / 2 = -166.67; the cast truncates to 166,
                // so the height becomes 3000 - 332 = 2668.
                aRecortar = (anchoFuente / productobuscado - altoFuente) / 2;
                quitoAncho = false;
            }

        } else {//Imagen vertical.
            if (rotation == 0) {
                // For a portrait bitmap that will not be rotated afterwards, the target becomes
                // height/width, so the crop keeps the event shape in portrait.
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

        // The sign only says which way the source overshoots; it is flipped to get the pixels
        // removed from each edge.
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

        // Reached only when the amount is zero or positive; that amount is cut from the left and
        // right edges.
        int recorte = (int) aRecortar;
        return Bitmap.createBitmap(bm, recorte, 0, (int) anchoFuente - recorte * 2, (int) altoFuente);
    }

    //**********************************************************************************************
    //** CODIGO PARA ESCALAR LA FOTO
    //**********************************************************************************************
    public Bitmap scaleBitmap(Bitmap bm, int targetWidth) {
        int newWidth = -1;
        int newHeight = -1;

        // -1 means use the event resolution.
        if (targetWidth == -1) {
            targetWidth = evento.getResolucion();
        }

        //La medida buscada es la misma para el ancho y el alto
        int targetHeight = targetWidth;

        int sourceWidth = bm.getWidth();
        int sourceHeight = bm.getHeight();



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

            // The longer side is fitted to the target and the other keeps the aspect. Example:
            // 4000x3000 with target 1000 gives 1000x750. Multiplying before dividing keeps the
            // integer result as exact as possible.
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

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bm, (int) newWidth,
                (int) newHeight, true);

        return scaledBitmap;

    }

    //**********************************************************************************************
    //** CODIGO PARA GIRAR LA FOTO
    //**********************************************************************************************
    private Bitmap getRotatedBitmap(int degree, Bitmap bitmap, ExifHelper ei) {

        // If building the rotated bitmap runs out of memory, the unrotated bitmap is returned and
        // the EXIF orientation stays as it was.
        Matrix matrix = new Matrix();
        matrix.setRotate(degree);

        /* Try to update the bitmap */
        try {

            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            try {
                // The orientation is cleared only after the pixels have actually been rotated, so
                // viewers do not rotate the saved file a second time.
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
        String path = "";

        // Type 1, or any value other than 2 and 3, saves to the root of the funEvent folder.
        if (tipo == 1)
            path = "";
        else if (tipo == 2)
            path = "/FRAME";
        else if (tipo == 3)
            path = "/STRIP";

        // Names have one-second resolution, so two saves in the same second produce the same path.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        String nombreFoto = getResources().getString(R.string.app_name) + "_" + timeStamp + ".jpg";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);

        //Creo el directorio si no existe
        storageDir.mkdir();


        // mkdirs creates funEvent and any subfolder; an existing folder is left as is.
        File dir = new File(storageDir, "funEvent" + path);
        dir.mkdirs();


        String fich = dir.getAbsolutePath() + "/" + nombreFoto;

        return fich;
    }

    //**********************************************************************************************
    //** Quitar el fondo pixel a pixel (lento)
    //**********************************************************************************************
    Bitmap quitarFondoLento(Bitmap originalImage, int valor_h, int valor_s, int valor_b, int colorFondo) {

        // Any zero threshold, no chroma, or no backgrounds returns the input bitmap untouched.
        if (!(evento.isHay_croma()) || valor_h == 0 || valor_s == 0 || valor_b == 0 || evento.getNFONDOS() == 0)
            return originalImage;

        //Copiamos el bitmap a tratar
        Bitmap bitmap = Bitmap.createBitmap(originalImage);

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

                // Same thresholds as quitarFondo: hue in degrees, saturation and brightness as
                // percentages.
                if (Math.abs(hsv[0] - hsvcolorFondo[0]) < valor_h) {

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


        int[] newpixels = null;

        // A zero threshold on any channel, no chroma, or no backgrounds returns the input itself,
        // not a copy.
        if (!(evento.isHay_croma()) || valor_h == 0 || valor_s == 0 || valor_b == 0 || evento.getNFONDOS() == 0)
            return src;

        float[] hsv = new float[3];
        float[] hsvcolorFondo = new float[3];

        Bitmap bitmap = src.copy(src.getConfig(), true);

        //Con el efecto 5 el fondo queda en blanco y el resto en negro
        boolean invertido = (evento.getTipo_efecto() == 5) ? true : false;
        //Aseguramos el alpha en la imagen para esto
        bitmap.setHasAlpha(true);


        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int size = w * h;

        newpixels = new int[size];
        // Reading and writing the whole pixel array at once avoids one getPixel/setPixel call per
        // pixel.
        bitmap.getPixels(newpixels, 0, w, 0, 0, w, h);

        Color.colorToHSV(colorFondo, hsvcolorFondo);
        //*************************
        if (nuevo_fondo == false || DIFERENCIAS == null) {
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
                // Saturation and value are in 0..1, so they are scaled by 100 to compare with
                // percentage thresholds. Hue is in degrees (0..360) and is compared as is.
                DIFERENCIAS[i][1]=Math.abs(hsv[1] - hsvcolorFondo[1])*100;
                DIFERENCIAS[i][2]=Math.abs(hsv[2] - hsvcolorFondo[2])*100;
                //***************
                if ((DIFERENCIAS[i][0] < valor_h) && (DIFERENCIAS[i][1] < valor_s) && (DIFERENCIAS[i][2] < valor_b)) {
                    // With effect 5 the output is a mask: background opaque white, everything else
                    // opaque black. Otherwise the background becomes fully transparent and the
                    // rest keeps its color.
                    newpixels[i] = (invertido == true) ? 0xFFFFFFFF : 0x00000000;
                } else {
                    //Si no es fondo mantenemos el mismo color
                    newpixels[i] = (invertido == true) ? 0xFF000000 : newpixels[i];

                }
            }
        } else {
            //El array de DIFERENCIAS esta ya calculado, solo hay que aplicarlo
            for (int i = 0; i < newpixels.length; i++) {
                if ((DIFERENCIAS[i][0] < valor_h) && (DIFERENCIAS[i][1] < valor_s) && (DIFERENCIAS[i][2] < valor_b)) {
                    newpixels[i] = (invertido == true) ? 0xFFFFFFFF : 0x00000000;
                } else {
                    newpixels[i] = (invertido == true) ? 0xFF000000 : newpixels[i];
                }
            }

        }

        bitmap.setPixels(newpixels, 0, w, 0, 0, w, h);
        return bitmap;

    }


    //**********************************************************************************************
    //DIBUJAR EL MARCO EL LOS OBJETOS
    //**********************************************************************************************
    Bitmap dibujarMarco(int marco, Bitmap imagen) {

        // Frames are numbered 1..6 and stored at index marco - 1; anything outside that range, or
        // a null image, gives null.
        if (marco < 1 || marco > 6 || imagen == null)
            return null;

        Bitmap bmOverlay = Bitmap.createBitmap(imagen);

        Canvas comboImage = new Canvas(bmOverlay);

        //Cargamos el marcos y lo dibujamos.
        if (marcosBitmap[marco - 1] != null) {

            // The frame is stretched to the image size, so its aspect follows the photo.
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
                // Zoom is reset only on a full redraw; updates keep the current zoom and pan.
                if (!soloactualiza) {
                    img.saveScale = 1f;
                    img.onMeasure(img.getWidth(), img.getHeight());
                }


                // With photo booth strip mode the view shows the strip, otherwise the single final
                // image.
                img.setImageBitmap((evento.isHay_fotoMaton() && evento.isHay_tira()) ? tiraFinal : bitmapFinal);


            }
        });

    }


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

            new dibujaGIFAsincrono().execute(new Boolean[]{new Boolean(true)});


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

        if (bitmapOriginal == null)
            return;

        if (!(evento.isHay_croma())) {
            bitmapSinfondo = bitmapOriginal.copy(bitmapOriginal.getConfig(), true);
        } else {

            // soloactualiza reuses the bitmap without background from the previous draw and skips
            // the chroma pass.
            bitmapSinfondo = soloactualiza ?
                    bitmapSinfondo :
                    quitarFondo(bitmapOriginal, evento.getValor_h(), evento.getValor_s(), evento.getValor_b(), colorFondoOriginal, nuevofondoRapido);
        }

        if (evento.isHay_marco()) {

            //Nos cargamos la imagen en el ancho y el alto
            double ancho = bitmapOriginal.getWidth();
            double alto = bitmapOriginal.getHeight();
            boolean cuadrada = false;

            // Only a ratio above 1 counts as horizontal, so a square image gets the portrait
            // frame.
            if ((ancho / alto) > 1) {
                //rectangular horizontal
                cuadrada = true;
            }


            // With exactly two frames and frames 1 and 2 both active, the frame follows the
            // orientation: landscape gets 1, square or portrait gets 2.
            if (evento.getNMARCOS() < 3 && evento.getNMARCOS() > 1 && evento.MARCOSACTIVOS[1] == true && evento.MARCOSACTIVOS[2] == true) {
                //Cargamos el marco ideal cuadrado,horizontal realmente.
                if (cuadrada) {
                    evento.setMARCO(1);
                } else {
                    evento.setMARCO(2);
                }
            }
        }
        bitmapFinal = dibujaTodo(evento.getMARCO(), evento.getFONDO(), bitmapSinfondo);


        // Drawing can run off the UI thread, so the view is only touched on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Zoom is reset only on a full redraw; slider or background updates keep the
                // user's zoom and pan.
                if (!soloactualiza && !nuevofondoRapido) {
                    img.saveScale = 1f;
                    img.onMeasure(img.getWidth(), img.getHeight());
                }

                img.setImageBitmap((evento.isHay_fotoMaton() && evento.isHay_tira()) ? tiraFinal : bitmapFinal);


            }
        });


    }

    private Bitmap dibujaTodo(int marco, int fondo, Bitmap picture) {

        if (picture == null)
            return null;

        //*****************BITMAP DE LOS TEXTOS Y LOS MARCOS EN GENERAL
        Bitmap bmOverlay = null;
        Canvas comboImage;


        // Only backgrounds 1..6 exist (index fondo - 1 into fondosBitmap). The background is drawn
        // first and the photo on top, so its transparent pixels show the background.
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

        // The frame is drawn after background and photo so it stays on top; with frames enabled,
        // marco must be 1..6.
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
            // Code and sequence together use the combined value; only the sequence uses the
            // counter; only the code uses the random code.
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
            // Color.parseColor throws IllegalArgumentException when the string is not a valid
            // color.
            paint.setColor(Color.parseColor(evento.getColordeltexto()));
            // Styling the text
            paint.setTypeface(Typeface.SERIF);

            paint.setTextSize(evento.getTamaniotexto());
            //**pintamos el text
            comboImage.drawText(texto, evento.getCroma_x(), evento.croma_y, paint);

            }

        return bmOverlay;
    }

    //Lee la foto del disco y genera la miniatura con fondo, marco y texto
    Bitmap dibujarMiniatura(String nameFoto) {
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
            // Returns null when the file cannot be decoded, so callers must check.
            if (bitmap == null) {
                android.util.Log.d(LOG_TAG, "Error decodificando la imagen");
                return null;
            } else {

                // Unlike cargarFoto, the crop runs before scaling here, and the width is fixed at
                // targetWidthGIF instead of the event resolution.
                bitmap = recortarBitmap(bitmap, degree);
                bitmap = scaleBitmap(bitmap, targetWidthGIF);
                bitmap = getRotatedBitmap(degree, bitmap, ei);
                // Top-center pixel of the rotated bitmap, taken as the chroma background color.
                colorFondoOriginal = bitmap.getPixel(bitmap.getWidth() / 2, 0);
            }

            ei.createOutFile(imageUri.getPath());
            ei.writeExifData();

            if (this.saveToPhotoAlbum == true) {
                refreshGallery(imageUri);
            }

            System.gc();

        } catch (IOException ex) {
            ex.printStackTrace();

        }

        if (evento.isHay_croma()) {
            bitmapSinfondo = bitmap.copy(bitmap.getConfig(), true);
            quitarFondo(bitmap, evento.getValor_h(), evento.getValor_s(), evento.getValor_b(), colorFondoOriginal, false);
        } else {
            bitmapSinfondo = bitmap.copy(bitmap.getConfig(), true);
        }

        if (evento.isHay_marco()) {

            //Nos cargamos la imagen en el ancho y el alto
            double ancho = bitmap.getWidth();
            double alto = bitmap.getHeight();
            boolean cuadrada = false;

            // Same orientation rule as in dibuja: ratio above 1 selects frame 1, otherwise frame
            // 2.
            if ((ancho / alto) > 1) {
                //rectangular horizontal
                cuadrada = true;
            }


            if (evento.getNMARCOS() < 3 && evento.getNMARCOS() > 1 && evento.MARCOSACTIVOS[1] == true && evento.MARCOSACTIVOS[2] == true) {
                //Cargamos el marco ideal cuadrado,horizontal realmente.
                if (cuadrada) {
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

                // Scaling first makes the crop and rotation work on the smaller bitmap.
                bitmapOriginal = scaleBitmap(bitmapOriginal, -1);
                bitmapOriginal = recortarBitmap(bitmapOriginal, degree);
                bitmapOriginal = getRotatedBitmap(degree, bitmapOriginal, ei);

                //Aplicar posible efecto a la imagen como rayos X.
                bitmapOriginal = aplicarEfecto(bitmapOriginal);

                OutputStream outputstream;



                // The processed photo overwrites the original file at quality mQuality.
                outputstream = getContentResolver().
                        openOutputStream(imageUri);

                bitmapOriginal.
                        compress(Bitmap.CompressFormat.JPEG, mQuality, outputstream);


                //Podemos sacar el color del fondo del centro de la fila superior.
                colorFondoOriginal = bitmapOriginal.getPixel(bitmapOriginal.getWidth() / 2, 0);

                outputstream.close();
            }
            android.util.Log.i(LOG_TAG, "URI: " + imageUri.toString());

            // The EXIF block is written back after compress, which writes a bare JPEG; the
            // orientation was already reset by getRotatedBitmap.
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

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        String nombreGif = getResources().getString(R.string.app_name) + "_" + timeStamp + "tira.gif";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);

        //Creo el directorio si no existe
        storageDir.mkdir();


        // GIFs go to Pictures/funEvent/GIF as <app_name>_<yyyyMMdd_HHmmss>tira.gif.
        File dir = new File(storageDir, "funEvent/GIF");
        dir.mkdirs();


        return dir.getAbsolutePath() + "/" + nombreGif;
    }


    void guadarBitmapEnDisco(Bitmap finalBitmap) {


        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        // Saved strips share the one-second timestamp naming, so two saves in the same second
        // target the same file.
        String nombreImagen = getResources().getString(R.string.app_name) + "_" + timeStamp + "tira.jpg";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);

        //Creo el directorio si no existe
        storageDir.mkdir();


        File dir = new File(storageDir, "funEvent");
        dir.mkdirs();


        String fich = dir.getAbsolutePath() + "/" + nombreImagen;

        File file = new File(fich);

        FileOutputStream out = null;

        try {
            out = new FileOutputStream(file);
            // Strips are saved at JPEG quality 85, higher than the mQuality used for single
            // photos.
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            out.flush();
            out.close();
            // Scanning the file makes the new image appear in the gallery.
            MakeSureFileWasCreatedThenMakeAvabile(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void MakeSureFileWasCreatedThenMakeAvabile(File file) {
        MediaScannerConnection.scanFile(getBaseContext(), new String[]{file.toString()},
                null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

}
