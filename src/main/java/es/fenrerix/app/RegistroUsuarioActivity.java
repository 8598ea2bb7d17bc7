/*
 * Sign-up screen that reads a username, password and email from three fields, sends them to the
 * server on a background thread, and handles the answer back on the UI thread. On success it
 * stores the authorization code, username and password in the default shared preferences under the
 * keys the account screen reads, shows a welcome toast, and finishes with result code 2. On a
 * server rejection it toasts the server message; on a thrown error it shows a dialog.
 */
package es.fenrerix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelmerio.beans.usuarios.RespuestaProcesoUsuario;
import com.pelmerio.reader.JSONReader;
import com.pelmerio.util.ZLog;

public class RegistroUsuarioActivity extends Activity {

	private EditText usuario;
	private EditText clave;
	private EditText correo_electronico;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Above Gingerbread the thread policy is relaxed to permit everything, so StrictMode does
		// not flag disk or network work on this thread.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		setContentView(R.layout.registrousuario);

		usuario = (EditText) findViewById(R.id.usuario);
		clave = (EditText) findViewById(R.id.clave);
		correo_electronico = (EditText) findViewById(R.id.correoelectronico);

	}
	
	public void enviar(View v) {
		ZLog.d("Click en Enviar datos");
		final JSONReader jr = new JSONReader();
		final String nombre = usuario.getText().toString();
		final String contrasinal = clave.getText().toString();
		// The field texts are read on the UI thread before the worker starts, so the worker never
		// touches the views.
		final String correo = correo_electronico.getText().toString();
		// The registration runs off the UI thread; its answer, or its error, is handled back on it.
		new Thread(null, new Runnable() {
			public void run() {
				RespuestaProcesoUsuario recibida = null;
				Exception fallo = null;
				try {
					recibida = jr.altaUsuario(nombre, contrasinal, correo);
				} catch (Exception e) {
					fallo = e;
				}
				// Copied into final locals so the UI-thread runnable can capture them.
				final RespuestaProcesoUsuario respuesta = recibida;
				final Exception error = fallo;
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							// Rethrowing sends worker failures to the same dialog as errors raised
							// while reading the answer; a null answer with no error also ends
							// there, through a NullPointerException.
							if (error != null)
								throw error;
							if (respuesta.getReturn().getCode() == 1) {
								String cadena = null;
								try {
									String usuario = respuesta.getData().getUsuario();

									// Example: for user "u1" the toast reads the welcome string
									// followed by ", u1"; for a null user it is the welcome string
									// alone.
									cadena = "";
									if (usuario != null) {
										cadena = ", " + usuario;
									}
									cadena = RegistroUsuarioActivity.this.getResources().getString(R.string.bienvenido) + cadena;

									String autorizacion = respuesta.getData().getAutorizacion_codigo();

									SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RegistroUsuarioActivity.this).edit();
									editor.putString("txtAutorizacion", autorizacion);
									editor.putString("txtUsuario", nombre);
									editor.putString("txtPassword", contrasinal);
									editor.commit();
								} catch(Exception e) {
									// If reading the data fails, the toast falls back to the bare
									// welcome and the commit is skipped, yet the screen still
									// finishes with result 2.
									cadena = RegistroUsuarioActivity.this.getResources().getString(R.string.bienvenido);
								}
								Toast.makeText(RegistroUsuarioActivity.this, cadena, Toast.LENGTH_SHORT).show();
								// Result 2 tells the calling account screen that sign-up
								// succeeded, so it closes too.
								setResult(2);
								RegistroUsuarioActivity.this.finish();
							} else {
								// The generic retry message is kept if the server's message cannot
								// be read.
								String cadena = RegistroUsuarioActivity.this.getResources().getString(R.string.habidoerrorintentalo);
								try {
									cadena = respuesta.getReturn().getMessage();
								} catch(Exception e) {
									e.printStackTrace();
								}
								Toast.makeText(RegistroUsuarioActivity.this, cadena, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							AlertDialog dialogo = new AlertDialog.Builder(RegistroUsuarioActivity.this).create();
							dialogo.setTitle(R.string.habidoerror);
							dialogo.setMessage(e.getMessage());
							dialogo.setButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									ZLog.d("Dialogo cerrado");
								}
							});
							dialogo.setIcon(R.drawable.icon);
							dialogo.show();
						}
					}
				});
			}
		}, "Rexistro").start();
	}
}
