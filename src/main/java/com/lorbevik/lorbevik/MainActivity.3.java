package com.lorbevik.lorbevik;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        SeekBar.OnSeekBarChangeListener, View.OnTouchListener {

    /**
     * Etiqueta para el log
     **/
    static String LOG_TAG = "FUNEVENTDEPURANDO";
    /**
     * Componentes de color del ultimo pixel procesado en el efecto termal
     */
    static int rojo = 0, verde = 0, azul = 0;
    Bitmap bitmapOriginal;
    Eventos evento = new Eventos();
    /**
     * Datos del collage
     **/
    static int altoCollage = 1200;
    static int anchoCollage = 1800;
    /**
     * Datos de la TIRA
     **/
    static int anchoTira = 600;
    static int altoTira = 1800;
    static int margenTira = 1;
    static int margenTiraInferior = 6;
    static int margenSuperiorTira = 36;
    /**
     * Las imagenes del photobooth
     **/
    int NMINIFOTOS = 4;
    /**
     * Fixed at four photos; several loops and the index i + 4 rely on this.
     */
    Bitmap miniFotos[] = new Bitmap[NMINIFOTOS];
    Bitmap miniFotosSinFondos[] = new Bitmap[NMINIFOTOS];
    /**
     * Six frames, so getMARCO() must stay within 1..6.
     */
    Bitmap marcosBitmap[] = new Bitmap[6];
    Bitmap logo_tira = null;
    Bitmap fondo_tira = null;
    private boolean saveToPhotoAlbum = true;
    private int targetWidthTira = 576;
    private int targetWidthGIF = 1000;

    /**
     * Devuelve un bitmap con efecto grises
     *
     * @param bitmapsrc
     * @return dest (devuelve el bitmap dest en escala de grises)
     */
    Bitmap efectoGrayscale(Bitmap bitmapsrc) {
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
        final int frameSize = width * height;
        int uvp = 0;
        int siguiente;

        // Walks the Y plane in 2x2 blocks: yp is the top-left pixel and siguiente the one below
        // it. Width and height must be even, rgb needs width*height entries and yuv420sp
        // width*height*3/2 bytes.
        for (int yp = 0; yp < frameSize; yp = siguiente + 2) {
            int y2 = yuv420sp[yp + 1] & 0xff;
            siguiente = width + yp;
            int y3 = yuv420sp[siguiente] & 0xff;
            int y4 = yuv420sp[siguiente + 1] & 0xff;

            // One V,U pair serves all four pixels of the block. It is read V first, the order
            // encodeYUV420SP writes, and uvp moves two bytes per block.
            int v = (yuv420sp[frameSize + uvp] & 0xff) - 128;
            int u = (yuv420sp[frameSize + uvp + 1] & 0xff) - 128;

            rgb[yp] = dameColorThermal(dameColor(yuv420sp[yp] & 0xff, v, u), indiceFiltro, tipoAlgoritmo, multiplicador);
            rgb[yp + 1] = dameColorThermal(dameColor(y2, v, u), indiceFiltro, tipoAlgoritmo, multiplicador);
            rgb[siguiente] = dameColorThermal(dameColor(y3, v, u), indiceFiltro, tipoAlgoritmo, multiplicador);
            rgb[siguiente + 1] = dameColorThermal(dameColor(y4, v, u), indiceFiltro, tipoAlgoritmo, multiplicador);

            // Inside a row the next block starts two pixels further on. After the last block of a
            // row siguiente stays on the lower row, so yp jumps past the row already filled. With
            // width 4, yp goes 0, then 2, then 8.
            if (yp == 0 || ((yp + 2) % width) != 0) {
                // puesto que se rellenan 4 en 4, solo al acabar la fila
                // se salta la linea siguiente
                siguiente = yp;
            }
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
        // These static fields are overwritten for every pixel and hold only the last pixel's
        // components.
        rojo = (pixel >> 16) & 0xff;
        verde = (pixel >> 8) & 0xff;
        azul = (pixel >> 0) & 0xff;

        double luminancia = 0.0;
        switch (tipoAlgoritmo) {
            // Any unknown tipoAlgoritmo falls through to Rec. 601.
            default:
            case 0:// Luminancia Rec. 601
                luminancia = 0.299 * rojo + 0.587 * verde + 0.114 * azul;
                break;
            case 1:// Luminancia Rec. 709
                luminancia = 0.2126 * rojo + 0.7152 * verde + 0.0722 * azul;
                break;
            case 2:// Media simple
                // The integer division happens before the value becomes a double, so the mean is
                // truncated.
                luminancia = (rojo + verde + azul) / 3;
                break;
        }

        // Despite its name, multiplicador is subtracted. efectoThermal passes 1, so every
        // luminance drops by one before clamping.
        luminancia = luminancia - multiplicador;

        if (luminancia > 255.0) {
            luminancia = 255.0;
        } else if (luminancia < 0.0) {
            luminancia = 0.0;
        }

        // Brighter pixels pick lower palette indices. With a 10-colour palette, luminance 255
        // gives 0, 127.5 gives 5 and 0 gives 10, which the clamp below turns into 9.
        int numeroColorFiltroPaleta = filtros[indiceFiltro].length - (int) (luminancia * filtros[indiceFiltro].length
                / 255.0);

        if (numeroColorFiltroPaleta < 0) {
            numeroColorFiltroPaleta = 0;
        } else if (numeroColorFiltroPaleta > filtros[indiceFiltro].length - 1) {
            numeroColorFiltroPaleta = filtros[indiceFiltro].length - 1;
        }

        return filtros[indiceFiltro][numeroColorFiltroPaleta];
    }

    void encodeYUV420SP(byte[] yuv420sp,int[] rgba, int width, int height) {
        final int frameSize = width * height;

        int cr = 0, cg = 0, cb = 0, y = 0, u = 0, v = 0;
        int yIndex = 0, uvIndex = frameSize, rgbIndex = 0;

        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++, rgbIndex++) {
                cr = ((rgba[rgbIndex] & 0xFF0000) >> 16);
                cg = ((rgba[rgbIndex] & 0x00FF00) >> 8);
                cb = ((rgba[rgbIndex] & 0x0000FF) >> 0);

                // Integer BT.601 conversion to limited range. White (255,255,255) gives Y 235 and
                // U = V = 128.
                y = (((66 * cr + 129 * cg + 25 * cb + 128) >> 8) + 16);
                u = (((-38 * cr - 74 * cg + 112 * cb + 128) >> 8) + 128);
                v = (((112 * cr - 94 * cg - 18 * cb + 128) >> 8) + 128);

                yuv420sp[yIndex++] = (byte) (y < 0 ? 0 : (y > 255 ? 255 : y));

                // Chroma is taken only from even rows and even pixel indices, one pair per 2x2
                // block, written V first. The length check keeps the last pair inside the array.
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
        Bitmap b = source;
        int width = b.getWidth(), height = b.getHeight();
        double aspectoFoto = (float) width / height;
        // An aspect of exactly 1.5, e.g. 3000x2000, keeps the original size. Anything else is
        // stretched to 1200x800 without keeping proportions.
        if (aspectoFoto != 1.5) {
            final int ANCHO_INTERMEDIO = 1200, ALTO_INTERMEDIO = 800;
            b = Bitmap.createScaledBitmap(b, ANCHO_INTERMEDIO, ALTO_INTERMEDIO, false);
            width = b.getWidth();
            height = b.getHeight();
        }


        ByteBuffer buffer = ByteBuffer.allocate(width * height * 4);
        // When no scaling happened, b is still the caller's bitmap, so this changes its alpha
        // flag.
        b.setHasAlpha(false);
        b.copyPixelsToBuffer(buffer);

        int[] pixeles = new int[width * height];
        b.getPixels(pixeles, 0, width, 0, 0, width, height);

        byte[] yuv420sp = new byte[width * height * 3 / 2];
        encodeYUV420SP(yuv420sp, pixeles, width, height);

        int[] calc_colors = new int[width * height];
        calc_colors = calculaPixelesEnTermal(yuv420sp, calc_colors, width, height, tipoThermal, efectoSinMapping, 1);

        b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.setPixels(calc_colors, 0, width, 0, 0, width, height);

        return b;
    }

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
                // Pixels with value below 0.2 are never set and stay transparent in the new
                // ARGB_8888 bitmap.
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
        Bitmap dest = Bitmap.createBitmap(
                bitmapsrc.getWidth(), bitmapsrc.getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(dest);
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);

        // Colour matrix offsets work in 0..255 units. After desaturation each channel becomes
        // 255*g + alpha - 32640. For opaque pixels that is 255*(g - 127), so grey 127 or darker
        // ends at 0 and 128 or lighter saturates to 255, giving pure black and white.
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
        Bitmap dest = Bitmap.createBitmap(
                src.getWidth(), src.getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(dest);
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);

        ColorMatrix colorScale = new ColorMatrix();
        // Blue is scaled to 0.8 after desaturating, so grey 200 becomes (200, 200, 160).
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
        Matrix matrix = new Matrix();
        // The negative x scale flips the image horizontally.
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
        // Effect codes not listed here, including 1 and 5, return the bitmap unchanged.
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
                // valor 0..8 encodes palette and algorithm together, and out of range it becomes
                // 0. valor 5 gives palette 1 and algorithm 2, the simple mean.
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
                    // A photo that fails to decode ends the whole load. Entries already loaded
                    // stay, and later ones keep their previous bitmaps.
                    return;
                }

                // Crop with the EXIF orientation, scale to targetWidthGIF, rotate, and only then
                // apply the effect, so effects such as the mirror act on the upright image.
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
            // After an IOException bm holds whatever step it reached, possibly null. rutaFotos
            // must have at most NMINIFOTOS paths.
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

        // The second half, at index i + 4 (which relies on NMINIFOTOS being 4), holds the strip
        // versions. It stays null when there is no strip, or when there are different frames but
        // no frame.
        Bitmap[] miniFotosListas = new Bitmap[NMINIFOTOS * 2];

        for (int i = 0; i < NMINIFOTOS; i++) {
            if (evento.isHay_croma()) {
                // The top centre pixel of each photo is passed to quitarFondo. With
                // noActualizarMiniFotosSinFondos the previous results must already be stored.
                miniFotosListas[i] = miniFotosSinFondos[i] = (noActualizarMiniFotosSinFondos ?
                        miniFotosSinFondos[i] : quitarFondo(miniFotos[i], evento.getValor_h(),
                        evento.getValor_s(), evento.getValor_b(), miniFotos[i].getPixel(miniFotos[i].getWidth() / 2, 0), false));
            } else
                miniFotosListas[i] = miniFotosSinFondos[i] = miniFotos[i];

            // setMARCO changes the shared event, so the frame chosen for the last photo stays
            // selected after the loop.
            if (evento.isHay_marco()) {
                // Landscape only when width exceeds height; a square photo counts as portrait.
                boolean esHorizontal = ((double) miniFotosListas[i].getWidth() / miniFotosListas[i].getHeight()) > 1.0;
                /** Si tengo exactamente 2 marcos*/
                if ((evento.getNMARCOS() < 3) && (evento.getNMARCOS() > 1)
                        && evento.MARCOSACTIVOS[1] && evento.MARCOSACTIVOS[2]) {
                    // With exactly two frames, 1 and 2 both active, landscape photos take frame 1
                    // and portrait ones frame 2.
                    evento.setMARCO(esHorizontal ? 1 : 2);
                }


                if (evento.isHay_MarcosDiferentes())
                    evento.setMARCO(i + 1);
            }
            miniFotosListas[i] = dibujaTodo(evento.getMARCO(), evento.getFONDO(), miniFotosSinFondos[i]);


            if (evento.isHay_tira() && evento.isHay_MarcosDiferentes()) {
                if (evento.isHay_marco()) {
                    evento.setMARCO(i + 1);
                    miniFotosListas[i + 4] = dibujaTodo(evento.getMARCO(), evento.getFONDO(), miniFotosSinFondos[i]);
                }


            } else if (evento.isHay_tira()) {
                if (evento.isHay_marco()) {
                    // hay_marco is switched off only around this call and must be restored right
                    // after, because later photos and the collage read it.
                    evento.setHay_marco(false); // PARA QUE NO SE PONGA EN LA TIRA
                    miniFotosListas[i + 4] = dibujaTodo(evento.getMARCO(), evento.getFONDO(), miniFotosSinFondos[i]);
                    evento.setHay_marco(true);
                } else
                    miniFotosListas[i + 4] = miniFotosListas[i];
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

        // A vertical photo booth swaps the 1800x1200 canvas to 1200x1800.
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

            // Uses the strip versions from the second half of the array, so hay_tira must have
            // filled them. Each is scaled to width 596.
            Bitmap imageCopy = scaleBitmap(miniFotosListas[NMINIFOTOS + i], 596);

            int altoCasa = imageCopy.getHeight();
            int anchoCasa = imageCopy.getWidth();

            // Centres two columns plus the gap. Landscape: (1800 - 1192 - 110) / 2 = 249, so the
            // right column starts at 249 + 596 + 110 = 955.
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

        // Copied before the frame is drawn, so bitmapOriginal keeps the unframed collage.
        bitmapOriginal = resultadoFotoFinal.copy(resultadoFotoFinal.getConfig(), true);

        // Marco sobre el collage
        if (evento.isHay_marco() && marcosBitmap[evento.getMARCO() - 1] != null) {
            // With different frames per photo the collage always uses marcosBitmap[4]. Otherwise
            // it uses the event's frame, which must be 1..6 to index marcosBitmap.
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

        // The first value is used as the bitmap width and the second as its height.
        int altoCollageConFinal = ((evento.isHay_fotoMatonVertical() ? altoCollage : anchoCollage));

        int anchoCollageConFinal = ((evento.isHay_fotoMatonVertical() ? anchoCollage : altoCollage));

        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        Bitmap resultadoFotoFinal = Bitmap.createBitmap(
                altoCollageConFinal, anchoCollageConFinal, conf);

        Canvas canvas = new Canvas(resultadoFotoFinal);

        canvas.drawColor(Color.WHITE);

        int anchoFinal = (anchoCollageConFinal > altoCollageConFinal) ? anchoCollageConFinal : altoCollageConFinal;
        // Only the fourth image is used, scaled to the larger canvas side and drawn at the
        // top-left corner.
        Bitmap imageCopy = scaleBitmap(imagenesListas[3], anchoFinal);

        int altoFoto = imageCopy.getHeight();
        int anchoFoto = imageCopy.getWidth();

        canvas.drawBitmap(imageCopy, 0, 0, null);

        bitmapOriginal = resultadoFotoFinal.copy(resultadoFotoFinal.getConfig(), true);

        // Marco sobre la foto
        if (evento.isHay_marco() && marcosBitmap[evento.getMARCO() - 1] != null) {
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

            // Photos are centred horizontally and stacked from 36 px down with 6 px gaps. For
            // 576x384 photos, x = 12 and y = 36, 426, 816, 1206.
            canvas.drawBitmap(imageCopy, (anchoTira - anchoCasa) / 2, altoCasa * i + margenTiraInferior * i + margenSuperiorTira, null);

        }

        /* Logo Abajo */
        Bitmap logoEmpresa = evento.getLogoEmpresa();

        if(logoEmpresa==null){ // no tengo logo.. evito un error
            // Without a company logo a transparent 4x4 bitmap is drawn, so the rectangles below
            // always have a source size.
            logoEmpresa = Bitmap.createBitmap(4,4,Bitmap.Config.ARGB_8888);
            logoEmpresa.setHasAlpha(true);
        }

        Rect rectOrigen = new Rect(0, 0, logoEmpresa.getWidth(), logoEmpresa.getHeight());

        // The logo fills the space below the fourth photo, using the last photo's height for all
        // four. With 384-high photos that is y 1596 to 1800, x 1 to 599.
        Rect rectDestino = new Rect(margenTira, altoCasa * 4 + margenTiraInferior * 4 + margenSuperiorTira, anchoTira-margenTira,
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

        // logo_tira, when set, takes precedence over the event logo.
        if(logo_tira==null)
        canvas.drawBitmap(logoEmpresa, rectOrigen, rectDestino, null);
        else {
            canvas.drawBitmap(logo_tira, new Rect(0, 0, logo_tira.getWidth(), logo_tira.getHeight()), rectDestino, null);
            Log.d("Tamaños","yy TAMAÑO DEL LOGO EN LA TIRA:"+rectDestino.width() +" x "+ rectDestino.height());
        }
        return resultadoFoto;
    }

}
