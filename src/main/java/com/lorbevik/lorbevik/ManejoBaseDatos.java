/*
 * Stores and lists text records per event in a local SQLite file. Each public method opens its own
 * database through the nested helper, does one insert or one query and closes it again, so no
 * connection is held between calls. The helper creates the single table the first time the file is
 * opened.
 */
package com.lorbevik.lorbevik;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Registros de contactos guardados en el dispositivo (tabla local SQLite), por código de evento.
 */
public class ManejoBaseDatos {

    private static final String TABLA = "registros";

    public void insertarDatos(Context context, String codigoEvento, String datos, String fecha) {
        SQLiteDatabase db = new BaseDatos(context).getWritableDatabase();
        ContentValues valores = new ContentValues();
        valores.put("evento", codigoEvento);
        valores.put("datos", datos);
        valores.put("fecha", fecha);
        // The autoincrement _id records insertion order, which listarDatos sorts on.
        db.insert(TABLA, null, valores);
        db.close();
    }

    // Los registros del evento en el orden en que se guardaron, uno por línea.
    public String listarDatos(Context context, String codigoEvento) {
        SQLiteDatabase db = new BaseDatos(context).getReadableDatabase();
        Cursor c = db.query(TABLA, new String[]{"datos"}, "evento = ?", new String[]{codigoEvento},
                null, null, "_id");
        StringBuilder lista = new StringBuilder();
        while (c.moveToNext()) {
            // Each record is followed by a newline; an event with no records gives an empty
            // string.
            lista.append(c.getString(0)).append('\n');
        }
        c.close();
        db.close();
        return lista.toString();
    }

    private static class BaseDatos extends SQLiteOpenHelper {

        BaseDatos(Context context) {
            // Schema version 1; because onUpgrade is empty, raising this number would leave the
            // existing table as it is.
            super(context, "registros.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLA + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "evento TEXT, datos TEXT, fecha TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
