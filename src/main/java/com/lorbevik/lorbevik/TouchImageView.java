package com.lorbevik.lorbevik;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView con zoom de pellizco y desplazamiento. saveScale es el zoom actual (1 = la imagen
 * ajustada a la vista); onMeasure vuelve a ajustar la imagen cuando saveScale es 1.
 */
public class TouchImageView extends ImageView {

    public float saveScale = 1f;
    private float minScale = 1f;
    private float maxScale = 3f;

    private final Matrix matrix = new Matrix();
    private final PointF last = new PointF();
    private final PointF inicio = new PointF();
    private boolean arrastrando = false;
    private ScaleGestureDetector mScaleDetector;

    // Tamaño de la vista y de la imagen ajustada (sin zoom)
    private int viewWidth, viewHeight;
    private float origWidth, origHeight;

    public TouchImageView(Context context) {
        super(context);
        iniciar(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniciar(context);
    }

    private void iniciar(Context context) {
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
    }

    public void setMaxZoom(float x) {
        maxScale = x;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                inicio.set(last);
                arrastrando = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (arrastrando && !mScaleDetector.isInProgress()) {
                    float dx = event.getX() - last.x;
                    float dy = event.getY() - last.y;
                    matrix.postTranslate(origWidth * saveScale > viewWidth ? dx : 0,
                            origHeight * saveScale > viewHeight ? dy : 0);
                    ajustarTraslacion();
                    last.set(event.getX(), event.getY());
                    // Un arrastre no es una pulsación larga
                    if (Math.abs(event.getX() - inicio.x) > 10 || Math.abs(event.getY() - inicio.y) > 10)
                        cancelLongPress();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // Al cambiar el número de dedos se arrastra con el que queda, sin saltos
                arrastrando = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                arrastrando = false;
                break;
        }
        setImageMatrix(matrix);
        super.onTouchEvent(event);   // clic y pulsación larga
        return true;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            cancelLongPress();
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float factor = detector.getScaleFactor();
            float anterior = saveScale;
            saveScale = Math.max(minScale, Math.min(maxScale, saveScale * factor));
            factor = saveScale / anterior;
            matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            ajustarTraslacion();
            return true;
        }
    }

    // Impide que la imagen se separe de los bordes; si es menor que la vista queda centrada.
    private void ajustarTraslacion() {
        float[] m = new float[9];
        matrix.getValues(m);
        float dx = corregir(m[Matrix.MTRANS_X], viewWidth, origWidth * saveScale);
        float dy = corregir(m[Matrix.MTRANS_Y], viewHeight, origHeight * saveScale);
        matrix.postTranslate(dx, dy);
    }

    private float corregir(float trans, float tamVista, float tamImagen) {
        if (tamImagen <= tamVista) return (tamVista - tamImagen) / 2 - trans;
        if (trans > 0) return -trans;
        if (trans < tamVista - tamImagen) return tamVista - tamImagen - trans;
        return 0;
    }

    // Público: MainActivity lo llama con el ancho y alto de la vista para reajustar la imagen.
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);

        Drawable drawable = getDrawable();
        if (saveScale != 1 || drawable == null || drawable.getIntrinsicWidth() <= 0
                || drawable.getIntrinsicHeight() <= 0 || viewWidth == 0 || viewHeight == 0)
            return;

        // Ajusta la imagen entera a la vista, centrada
        float escala = Math.min((float) viewWidth / drawable.getIntrinsicWidth(),
                (float) viewHeight / drawable.getIntrinsicHeight());
        origWidth = escala * drawable.getIntrinsicWidth();
        origHeight = escala * drawable.getIntrinsicHeight();
        matrix.setScale(escala, escala);
        matrix.postTranslate((viewWidth - origWidth) / 2, (viewHeight - origHeight) / 2);
        setImageMatrix(matrix);
    }
}
