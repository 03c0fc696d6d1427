package com.lorbevik.lorbevik;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * TypefaceSpan que dibuja con un Typeface ya cargado (por ejemplo una fuente de assets) en lugar de
 * buscar la familia por su nombre.
 */
public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface newType;

    public CustomTypefaceSpan(String family, Typeface type) {
        super(family);
        newType = type;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        aplicar(ds, newType);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        aplicar(paint, newType);
    }

    // Conserva la negrita y la cursiva que el texto ya tenía y la fuente no trae.
    private static void aplicar(Paint paint, Typeface tf) {
        Typeface anterior = paint.getTypeface();
        int falta = (anterior == null ? 0 : anterior.getStyle()) & ~tf.getStyle();
        if ((falta & Typeface.BOLD) != 0) paint.setFakeBoldText(true);
        if ((falta & Typeface.ITALIC) != 0) paint.setTextSkewX(-0.25f);
        paint.setTypeface(tf);
    }
}
