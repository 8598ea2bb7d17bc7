/*
 * Account screen shown as a preference list plus three buttons: one opens sign-up, one
 * authenticates the username and password held in the default shared preferences, and one logs
 * out. Login and sign-up both store an authorization code under "txtAutorizacion", and whether
 * that code exists decides if the logout button is shown when the screen is created. Logout clears
 * the stored credentials and moves the tab host back to its first tab. A successful sign-up
 * returns result code 2, which closes this screen as well. Each start logs a screen-view analytics
 * event.
 */
package es.fenrerix.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelmerio.beans.usuarios.RespuestaProcesoUsuario;
import com.pelmerio.reader.JSONReader;
import com.pelmerio.util.ZLog;

public class Preferencias extends PreferenceActivity {

    Button nuevousuario = null;
    Button guardarDatos = null;
    Button salircuenta = null;
    private FirebaseAnalytics mFirebaseAnalytics;
    private static String ACTIVITY_NAME = "Configuración";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that every view created from here on uses
        // it.
        setTheme(R.style.Theme_ListaPreferencias);
        super.onCreate(savedInstanceState);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        addPreferencesFromResource(R.xml.preferencias);
        setContentView(R.layout.pantallapreferencias);

        nuevousuario = (Button) findViewById(R.id.btnNuevoUsuario);
        nuevousuario.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ZLog.d("Abriendo Registro Usuario");
                Intent intent = new Intent(Preferencias.this,
                        RegistroUsuarioActivity.class);
                // Request code 0 is never inspected; onActivityResult reacts only to the result
                // code.
                startActivityForResult(intent, 0);
            }

        });

        guardarDatos = (Button) findViewById(R.id.btnGuardarUsuario);
        guardarDatos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences perfil = PreferenceManager.getDefaultSharedPreferences(Preferencias.this);
                // Empty strings stand in for unset values, so a missing username or password is
                // sent to the server as "".
                String nombre_usuario = perfil.getString("txtUsuario", "");
                String clave = perfil.getString("txtPassword", "");

                String email = nombre_usuario;
                ZLog.d("Guardar datos. Enviando " + email);

                JSONReader jr = new JSONReader();
                try {
                    RespuestaProcesoUsuario resultado = jr.autenticarUsuario(nombre_usuario, clave);

                    // Return code 1 is the only value treated as a successful login; any other
                    // code is shown as an error carrying the server's message.
                    if (resultado.getReturn().getCode() == 1) {

                        SharedPreferences.Editor editor = perfil.edit();
                        String autorizacion = resultado.getData().getAutorizacion_codigo();
                        editor.putString("txtAutorizacion", autorizacion);
                        // commit writes synchronously, so the authorization code is stored before
                        // the screen finishes.
                        editor.commit();

                        ZLog.d("Autorizacion: " + resultado);

                        String cadena = Preferencias.this.getResources().getString(R.string.bienvenido) + ", " + resultado.getData().getUsuario();
                        Toast.makeText(Preferencias.this, cadena, Toast.LENGTH_SHORT).show();
                        Preferencias.this.finish();
                    } else {
                        // Wrapping the server message in an Exception lets a rejected login reuse
                        // the same dialog as a thrown error.
                        Exception e = new Exception(resultado.getReturn().getMessage());
                        muestraError(e);
                    }

                } catch (Exception e) {
                    muestraError(e);
                }
            }
        });

        // Visibility is decided only here in onCreate, from whether an authorization code is
        // stored at that moment.
        SharedPreferences perfil = PreferenceManager.getDefaultSharedPreferences(this);
        String autorizacion = perfil.getString("txtAutorizacion", null);
        salircuenta = (Button) findViewById(R.id.btnSalirUsuario);
        if (autorizacion == null) {
            salircuenta.setVisibility(View.GONE);
        } else {
            salircuenta.setVisibility(View.VISIBLE);
        }

        salircuenta.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Preferencias.this)
                        .edit();
                // Putting null is equivalent to removing the key, so on the next creation the
                // authorization lookup yields null and the logout button starts hidden.
                editor.putString("txtAutorizacion", null);
                editor.putString("txtUsuario", null);
                editor.putString("txtPassword", null);
                editor.commit();

                ZLog.d("Guardar datos. Eliminando datos");

                try {
                    // getAppContext returns the most recently constructed TabActivity; if it is
                    // null or of another type, the cast or call throws, the error is only logged,
                    // and the screen still finishes.
                    TabActivity ta = (TabActivity) TabActivity.getAppContext();
                    // Tab 0 is the first tab the tab host adds, the live broadcasts tab.
                    ta.changeTab(0);
                } catch(Exception e) {
                    ZLog.e("Error cambiando tab");
                    e.printStackTrace();
                }

                Preferencias.this.finish();
            }
        });

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2 is the result RegistroUsuarioActivity sets after a successful sign-up; any other
        // result, such as backing out, keeps this screen open.
        if (resultCode == 2) {
            finish();
        }
    }

    /**
     * Shows the exception message in a dialog whose only button just closes it.
     */
    private void muestraError(Exception e) {
        ZLog.d("Error autorizando.");
        AlertDialog dialogo = new AlertDialog.Builder(this).create();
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

    /**
     * Logs a VIEW_ITEM event with category "screen" and the given name as the item name.
     */
    public void analytics(String nombre) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, nombre);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }

    public void onStart()
    {
        super.onStart();
        // Runs on every start, so each return to the screen logs another view.
        analytics(ACTIVITY_NAME);
    }

    protected void onStop()
    {
        super.onStop();
    }

}
