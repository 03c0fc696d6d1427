package com.lorbevik.lorbevik;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends AppCompatActivity  implements NavigationView.OnNavigationItemSelectedListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener {
	static String LOG_TAG = "FUNEVENTDEPURANDO";
	Eventos evento = new Eventos();
	Bitmap[] miniFotosFinales = new Bitmap[NMINIFOTOS * 2];
	boolean gifGenerado = false;
	String nameFoto = "";
	private String pathgif;

	private abstract static class TrackingInputStream extends FilterInputStream {
		public TrackingInputStream(final InputStream in) {
			super(in);
		}

		public abstract long getTotalRawBytesRead();
	}

	private class FileUploadTask extends AsyncTask<Object, Integer, Void> {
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
				for (int i = 1; i < 6; i++) {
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
			int maxBufferSize = 1024;

			try {
				Log.e(LOG_TAG, "Starting to bad things");
				conn = (HttpURLConnection) connectURL.openConnection();
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);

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
				conn.addRequestProperty("numHabitacion", evento.getNumHabitacion());
				conn.addRequestProperty("emailface", evento.getEmail_face());
				conn.addRequestProperty("asunto", evento.getAsuntocorreo());
				conn.addRequestProperty("hayFace", evento.isHay_face() ? "1" : "0");
				conn.addRequestProperty("impresiones", evento.getImpresiones() + "");
				evento.setImpresiones(1);
				conn.addRequestProperty("haySms", evento.isHay_sms() ? "1" : "0");
				conn.addRequestProperty("hayCorreo", evento.isHay_email() ? "1" : "0");
				conn.addRequestProperty("fotopeque", evento.isHay_fotopeque() ? "1" : "0");
				for (int i = 0; i < 6; i++) {
					conn.addRequestProperty("nombre" + (i + 1), URLEncoder.encode(evento.getNOMBRES()[i], "UTF-8"));
					conn.addRequestProperty("apellidos" + (i + 1), URLEncoder.encode(evento.getAPELLIDOS()[i], "UTF-8"));
					conn.addRequestProperty("email" + (i + 1), evento.getEMAILS()[i]);
					conn.addRequestProperty("telefono" + (i + 1), evento.getTELEFONOS()[i]);
				}
				conn.addRequestProperty("direccion", evento.getDireccion());
				conn.addRequestProperty("CP", evento.getCP());
				conn.addRequestProperty("localidad", evento.getLocalidad());
				conn.addRequestProperty("campoopcional1", URLEncoder.encode(evento.getCampoopcional1(), "UTF-8"));
				conn.addRequestProperty("campoopcional2", URLEncoder.encode(evento.getCampoopcional2(), "UTF-8"));
				conn.addRequestProperty("soloGaleriaDelEvento", evento.isSoloGaleriaDelEvento() ? "1" : "0");
				conn.addRequestProperty("texto_instagram", URLEncoder.encode(evento.getTexto_instagram(), "UTF-8"));
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

				dos = new DataOutputStream(conn.getOutputStream());
				dos.writeBytes(twoHyphens + boundary + lineEnd);

				dos.writeBytes("Content-Disposition: form-data; name=\"file[]\";filename=\""
						+ nombreFichero + "\"" + lineEnd);

				dos.writeBytes(lineEnd);
				Log.e(LOG_TAG, "Headers are written");

				// create a buffer of maximum size
				bytesAvailable = fis.available();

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

				int responseCode = conn.getResponseCode();
				Log.d(LOG_TAG, "response code: " + responseCode);
				Log.d(LOG_TAG, "response headers: " + conn.getHeaderFields());
				try {
					// Read the contents of the response
					InputStream in = getInputStream(conn);
					ByteArrayOutputStream response = new ByteArrayOutputStream(Math.max(1024, conn.getContentLength()));
					byte[] buf = new byte[1024];
					int r;
					while ((r = in.read(buf)) > 0) {
						response.write(buf, 0, r);
					}
					String responseAsString = response.toString("UTF-8");
					evento.setRespuesta(responseAsString + "");
					Log.i("Response", responseAsString);
				} catch (Exception e) {
					// Error reading the response
					evento.setRespuesta(getString(R.string.errorenconexion));
				}


			} catch (MalformedURLException ex) {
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
			try {
				dialog.dismiss();
				if(evento.isHay_face()) compartirFoto(1); //si hay que compartir en facebook se comparte.
				if(evento.isHay_twitter()) compartirFoto(2); //si hay que compartir en twitter se comparte.
				if(evento.isHay_instagram()) compartirFoto(3); //si hay que compartir en instagram se comparte.
				lanzarPupupTeRecordamos(true);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	class LoadImage extends AsyncTask<String, Void, Bitmap> {

		ImageButton bmImage;

		public LoadImage(ImageButton bmImage) {
			this.bmImage = bmImage;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			String urldisplay = params[0];
			Bitmap logo = null;
			try {
				InputStream in = (InputStream) new java.net.URL(urldisplay).getContent();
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
}
