package com.lorbevik.lorbevik;

import android.media.ExifInterface;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Copia los datos EXIF de una foto a la misma foto una vez reescrita (compress escribe un JPEG sin
 * EXIF). Se leen del fichero de entrada, se puede quitar la rotación y se escriben en el de salida.
 */
public class ExifHelper {

    // Etiquetas que se conservan; el tamaño de la imagen no, porque la foto se reescala.
    private static final String[] ETIQUETAS = {
            ExifInterface.TAG_DATETIME, ExifInterface.TAG_DATETIME_ORIGINAL, ExifInterface.TAG_MAKE,
            ExifInterface.TAG_MODEL, ExifInterface.TAG_ORIENTATION, ExifInterface.TAG_FLASH,
            ExifInterface.TAG_FOCAL_LENGTH, ExifInterface.TAG_EXPOSURE_TIME, ExifInterface.TAG_F_NUMBER,
            ExifInterface.TAG_ISO_SPEED_RATINGS, ExifInterface.TAG_WHITE_BALANCE,
            ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF,
            ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF,
            ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP,
            ExifInterface.TAG_GPS_PROCESSING_METHOD};

    private ExifInterface inFile = null;
    private ExifInterface outFile = null;
    private final Map<String, String> datos = new LinkedHashMap<String, String>();

    public void createInFile(String filePath) throws IOException {
        inFile = new ExifInterface(filePath);
    }

    public void createOutFile(String filePath) throws IOException {
        outFile = new ExifInterface(filePath);
    }

    // Sin fichero de entrada no hay nada que leer.
    public void readExifData() {
        datos.clear();
        if (inFile == null) return;
        for (String etiqueta : ETIQUETAS) {
            String valor = inFile.getAttribute(etiqueta);
            if (valor != null) datos.put(etiqueta, valor);
        }
    }

    // Rotación en grados (0, 90, 180 o 270) que pide la etiqueta de orientación.
    public int getOrientation() {
        String valor = datos.get(ExifInterface.TAG_ORIENTATION);
        int orientacion = valor == null ? ExifInterface.ORIENTATION_NORMAL : Integer.parseInt(valor);
        switch (orientacion) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    // Los píxeles ya están girados: la foto guardada no debe volver a girarse.
    public void resetOrientation() {
        datos.put(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
    }

    public void writeExifData() throws IOException {
        if (outFile == null || datos.isEmpty()) return;
        for (Map.Entry<String, String> d : datos.entrySet()) {
            outFile.setAttribute(d.getKey(), d.getValue());
        }
        outFile.saveAttributes();
    }
}
