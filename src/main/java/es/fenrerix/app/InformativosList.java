/*
 * Shows a list of ContenidoAPI items whose source, header, row contents and tap behaviour all
 * depend on an integer load mode passed in the launching Intent. onCreate reads the Intent extras
 * and adds a fixed header. It then wraps an empty list in ElementosAdapter and starts a background
 * thread running obtenerElementos. That thread replaces agenda with the fetched items and posts
 * returnRes to the UI thread, which copies them into the adapter or shows an empty-state message.
 * The header sits at list position 0, so the click and context-menu handlers subtract one before
 * indexing agenda. The static progress dialog is dismissed when loading ends, when it fails or
 * when a click fails.
 */
package es.fenrerix.app;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmerio.beans.ContenidoAPI;
import com.pelmerio.reader.JSONReader;
import com.pelmerio.util.ZLog;

import greendroid.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

public class InformativosList extends ListActivity {

    /**
     * Intent extra keys read in onCreate. A row tap in an alphabetical or category mode sets all
     * four of them to relaunch this class, and Informativo receives PARAM_URL.
     */
    public static String PARAM_URL = "url";
    public static String PARAM_TIPO = "tipo";
    public static String PARAM_TIPOCARGA = "acarta";
    public static String PARAM_TITULOPROGRAMA = "tituloprograma";


    /**
     * Starts as the same list the adapter wraps, but obtenerElementos replaces it with the fetched
     * list. returnRes then copies each fetched item into the adapter, so afterwards both lists
     * hold the same items in the same order and click positions can index agenda.
     */
    private List<ContenidoAPI> agenda = null;
    private ElementosAdapter adaptador;
    private Runnable cargarElementos;
    private String url = "";
    private String tipo = "";
    /**
     * Chooses which JSONReader call fetches the data, what the header shows, whether rows show a
     * date, what the category line shows and what a tap opens.
     */
    private int modoCargaDatos = JSONReader.MODO_INFORMATIVO;
    private String tituloPrograma = "";

    View header;

    /**
     * Static so the loader thread, returnRes and the click handler all reach the same dialog. It
     * stays null if both attempts to show it fail, and every dismiss call sits inside a try/catch
     * that absorbs the resulting exception.
     */
    private static ProgressDialog dialog;


    /**
     * Item ids added in onCreateContextMenu and matched in onContextItemSelected.
     */
    private static final int MENU_ACTION_SHARE = 0;
    private static final int MENU_ACTION_VIEW = 1;

    //Ver despois
    private String codigoAutorizacion = null;
    TextView txtNoElementos1;
    TextView txtNoElementos2;
    TextView txtNoElementos3;
    ImageView imgNoElementos;
    Button nuevousuario;
    Button cargarUsuario;

    View vistaCabeceraACarta;
    View vistaNoElementos;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // First shows the dialog over the parent activity. If that throws, it retries over
            // this activity, and if that also throws it logs and continues with no dialog.
            dialog = ProgressDialog.show(getParent(), getString(R.string.recuperando_informacion), getString(R.string.espere), true);
        } catch (Exception e) {
            ZLog.e("Error creando dialogo en InformativosList. Intento 2");
            e.printStackTrace();
            try {
                dialog = ProgressDialog.show(this, getString(R.string.recuperando_informacion), getString(R.string.espere), true);
            } catch (Exception e1) {
                ZLog.e("Error creando dialogo en InformativosList - fallo 2.");
                e1.printStackTrace();
            }

        }

        url = getIntent().getStringExtra(PARAM_URL);
        tipo = getIntent().getStringExtra(PARAM_TIPO);
        // -1 marks a missing extra and is mapped to MODO_INFORMATIVO just below, so a launch
        // without PARAM_TIPOCARGA behaves like that mode.
        modoCargaDatos = getIntent().getIntExtra(PARAM_TIPOCARGA, -1);
        tituloPrograma = getIntent().getStringExtra(PARAM_TITULOPROGRAMA);


        ZLog.d("Nuevo InformativosList (tipo = " + tipo +", modoCargaDatos = " + modoCargaDatos  +"): Recuperada URL " + url);

        if(modoCargaDatos == -1){
            modoCargaDatos = JSONReader.MODO_INFORMATIVO;
        }

        getListView().setBackgroundColor(Color.parseColor("#E8E7E8"));
        // A transparent cache color hint keeps the list from painting a solid default color behind
        // rows while scrolling over the custom background.
        getListView().setCacheColorHint(Color.TRANSPARENT);

        ListView listview = getListView();

	    LayoutInflater inflater = getLayoutInflater();
	    header = inflater.inflate(R.layout.listado_cabecera_acarta, (ViewGroup)findViewById(R.id.header_layout_root));
	    // As a non-selectable header it shifts every data row down by one: the first item is list
	    // position 1 and maps to agenda index 0.
	    listview.addHeaderView(header, null, false);

        vistaNoElementos = header.findViewById(R.id.vistaNoElementos);
        vistaCabeceraACarta = header.findViewById(R.id.vistaCabeceraACarta);

        imgNoElementos = (ImageView) header.findViewById(R.id.imgNoElementos);
        txtNoElementos1 = (TextView) header.findViewById(R.id.textView1);
        txtNoElementos2 = (TextView) header.findViewById(R.id.textView2);
        txtNoElementos3 = (TextView) header.findViewById(R.id.textView3);


        // Any mode outside these four, such as MODO_ACARTA_PROGRAMA_LISTA or
        // MODO_VERDESPUES_FAVORITOS, makes the header visible here. The VERDESPUES modes set up
        // their header contents later in returnRes, and only when nothing loads.
        if(modoCargaDatos != JSONReader.MODO_INFORMATIVO && modoCargaDatos != JSONReader.MODO_ACARTA_ALFABETICO &&
                modoCargaDatos != JSONReader.MODO_ACARTA_CATEGORIAS && modoCargaDatos != JSONReader.MODO_VERDESPUES) {

            header.setVisibility(View.VISIBLE);

            if(modoCargaDatos == JSONReader.MODO_ACARTA_PROGRAMA_LISTA){
                vistaCabeceraACarta.setVisibility(View.VISIBLE);
                vistaNoElementos.setVisibility(View.GONE);

                //Estableciendo titulo cabecera
                TextView cabecera = (TextView) listview.findViewById(R.id.txtCabecera);
                // The title view is found through the list view, which reaches it inside the added
                // header. The text becomes the acarta string, then " · ", then the program title.
                // Without a PARAM_TITULOPROGRAMA extra, the layout's own text stays.
                if(cabecera != null && tituloPrograma != null){
                    cabecera.setText(getText(R.string.acarta) + " · " + tituloPrograma);
                }

            }
        }

        //Links botones ver despois
        nuevousuario = (Button) findViewById(R.id.btnNuevoUsuario);
        // This button and the next are made visible by returnRes only when a VERDESPUES list comes
        // back empty with no stored authorization code. This one opens RegistroUsuarioActivity.
        nuevousuario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZLog.d("Abriendo Registro Usuario");
                Intent abrirActivity = new Intent(InformativosList.this, RegistroUsuarioActivity.class);
                startActivityForResult(abrirActivity, 0);
            }
        });

        // Opens the Preferencias screen with request code 0, like the registration button.
        cargarUsuario = (Button) findViewById(R.id.btnGuardarUsuario);
        cargarUsuario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZLog.d("Abriendo Preferencias");
                Intent abrirActivity = new Intent(InformativosList.this, Preferencias.class);
                startActivityForResult(abrirActivity, 0);
            }
        });



        // The adapter keeps this initial list for its whole life, even after agenda is reassigned.
        agenda = new ArrayList<ContenidoAPI>();
        this.adaptador = new ElementosAdapter(this, R.layout.elemento_lista_informativos, agenda);
        getListView().setAdapter(this.adaptador);

        cargarElementos = new Runnable() {
            public void run() {
                obtenerElementos();
            }
        };
        // The fetch runs on a separate thread named ParseRutas, so onCreate returns without
        // waiting. Results reach the views only through runOnUiThread(returnRes).
        Thread thread = new Thread(null, cargarElementos, "ParseRutas");
        thread.start();


        getListView().setClickable(true);

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View arg1, int position,
                                    long id) {
                try {
                    ZLog.d("Click en fila del listado: " + position);
                    // The header offset in practice: tapping the first item gives position 1 and
                    // reads agenda.get(0). An out-of-range index throws and lands in the catch
                    // below, which shows the error toast.
                    ContenidoAPI elemento = agenda.get(position - 1);
                    // These four modes open a single video in Informativo. The next two checks
                    // only set the analytics title, and MODO_ACARTA_PROGRAMA_LISTA keeps whatever
                    // title was set before.
                    if(modoCargaDatos == JSONReader.MODO_VERDESPUES || modoCargaDatos == JSONReader.MODO_INFORMATIVO ||
                            modoCargaDatos == JSONReader.MODO_VERDESPUES_FAVORITOS || modoCargaDatos == JSONReader.MODO_ACARTA_PROGRAMA_LISTA) {

                        //poner nombre de categoria en analitica
                        if (modoCargaDatos == JSONReader.MODO_INFORMATIVO) {
                            FENRERIX.tituloAnalytics = "Informativos";
                        }
                        if(modoCargaDatos == JSONReader.MODO_VERDESPUES || modoCargaDatos == JSONReader.MODO_VERDESPUES_FAVORITOS){
                            FENRERIX.tituloAnalytics = "Ver despois";
                        }

                        FENRERIX.setEventoAgenda(elemento);


                        // The VERDESPUES modes take the item's url_video, and the others take the
                        // metadata's ruta_ios. Either path is appended to the url_video_1
                        // resource.
                        String urlvideo;
                        if(modoCargaDatos == JSONReader.MODO_VERDESPUES || modoCargaDatos == JSONReader.MODO_VERDESPUES_FAVORITOS){
                            urlvideo = elemento.getUrl_video();
                        } else {
                            urlvideo = elemento.Metadatodata.ruta_ios;
                        }

                        String URL = InformativosList.this.getResources().
                                getString(R.string.url_video_1) + urlvideo;
                        ZLog.i("ZADIA", "Click en Informativo/programa: Abriendo Informativo.class " + URL);
                        // The two VERDESPUES modes also pass the boolean extra "verdespues" set to
                        // true. Apart from that, both Intents are the same.
                        if (modoCargaDatos == JSONReader.MODO_VERDESPUES ||
                                modoCargaDatos == JSONReader.MODO_VERDESPUES_FAVORITOS) {
                            Intent abrirActivity = new Intent().setClass(InformativosList.this, Informativo.class);
                            abrirActivity.putExtra(PARAM_URL, URL);
                            abrirActivity.putExtra("verdespues", true);
                            startActivity(abrirActivity);
                        } else {

                            Intent abrirActivity = new Intent().setClass(InformativosList.this, Informativo.class);
                            abrirActivity.putExtra(PARAM_URL, URL);
                            startActivity(abrirActivity);
                        }

                    }
                    else if(modoCargaDatos == JSONReader.MODO_ACARTA_ALFABETICO || modoCargaDatos == JSONReader.MODO_ACARTA_CATEGORIAS){

                        // Index modes drill down: the tapped item's id is appended to
                        // JSONReader.urlACartaPrograma, and a new InformativosList opens in
                        // MODO_ACARTA_PROGRAMA_LISTA. Its PARAM_TITULOPROGRAMA fills that
                        // instance's header title.
                        String URL = JSONReader.urlACartaPrograma  + elemento.id;

                        ZLog.i("ZADIA", "Click en programa ACarta: " + URL);


                            Intent abrirActivity = new Intent().setClass(InformativosList.this, InformativosList.class);
                            abrirActivity.putExtra(PARAM_TIPO, "acarta_programa");
                            abrirActivity.putExtra(PARAM_TIPOCARGA, JSONReader.MODO_ACARTA_PROGRAMA_LISTA);

                            abrirActivity.putExtra(PARAM_TITULOPROGRAMA, elemento.titulo);
                            abrirActivity.putExtra(PARAM_URL, URL);

                            FENRERIX.tituloAnalytics = elemento.getTitulo();
                            FENRERIX.setEventoAgenda(elemento);

                            startActivity(abrirActivity);


                    }else if(modoCargaDatos == JSONReader.MODO_ACARTA_PROGRAMA_VIDEO) {
                        // Opens Informativo like the video modes above, always using the
                        // metadata's ruta_ios and never passing the "verdespues" extra.
                        ZLog.i("ZADIA", "CLick en video ACarta: " + (position - 1));
                        String URL = InformativosList.this.getResources().
                                getString(R.string.url_video_1) + elemento.Metadatodata.ruta_ios;
                        ZLog.i("ZADIA", "Click en video programa ACarta: Abriendo URL " + URL);


                        Intent abrirActivity = new Intent().setClass(InformativosList.this, Informativo.class);

                        FENRERIX.tituloAnalytics = elemento.getTitulo();
                        FENRERIX.setEventoAgenda(elemento);

                        abrirActivity.putExtra(PARAM_URL, URL);

                        startActivity(abrirActivity);


                    }


                } catch (Exception e) {
                    // Any exception in this handler ends here, including a null Metadatodata or an
                    // index past the end of agenda. It closes the dialog if it is still open and
                    // shows the generic error toast.
                    try {
                        dialog.dismiss();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    Toast.makeText(InformativosList.this, getResources().getString(R.string.habidoerror), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

            }
        });

        registerForContextMenu(getListView());
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The menu was registered on the list view, so menuInfo is the adapter variant that
        // carries the pressed row's list position.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // La cabecera ocupa la primera posicion del listado
        ContenidoAPI elemento = agenda.get(info.position - 1);
        menu.setHeaderTitle(elemento.titulo);
        // The order values 0 and 1 place the share entry above the open-in-browser entry.
        menu.add(Menu.NONE, MENU_ACTION_SHARE, 0, R.string.compartirtitulo);
        menu.add(Menu.NONE, MENU_ACTION_VIEW, 1, R.string.abrirweb);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        // Uses the same one-row header offset as onCreateContextMenu.
        ContenidoAPI elemento = agenda.get(info.position - 1);

        // Both menu actions use the share base URL followed by the item's seo_url; without a
        // seo_url there is no link.
        String URL = this.getResources().
                getString(R.string.urlCompartir) + elemento.seo_url;

        // Both actions do nothing when seo_url is null or empty. The method returns true for any
        // item id.
        switch (item.getItemId()) {
            case MENU_ACTION_SHARE:
                if(elemento.seo_url != null && elemento.seo_url.length() > 0){
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT,this.getResources().getString(R.string.compartirtitulo));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, URL);
                    startActivity(Intent.createChooser(sendIntent, this.getResources().getString(R.string.compartirtitulo)));
                }
                break;
            case MENU_ACTION_VIEW:
                if(elemento.seo_url != null && elemento.seo_url.length() > 0){
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(URL));
                    startActivity(intent);
                }
                break;
        }
        return true;
    }

    /**
     * Posted to the UI thread only when obtenerElementos finishes without an exception. A failed
     * fetch never reaches it.
     */
    private Runnable returnRes = new Runnable() {

        @Override
        public void run() {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ZLog.d("ReturnRes. Procesando...");
            if (agenda != null && agenda.size() > 0) {
                for (int i = 0; i < agenda.size(); i++) {
                    ZLog.d("Añadido " + agenda.get(i).titulo + "("+ i + ")");

                    // Adds to the adapter's own list, the one created in onCreate, not to agenda,
                    // which now refers to the fetched list.
                    adaptador.add(agenda.get(i));
                }
            } else {
                ZLog.d("ReturnRes. No hay elementos");
                // Every mode shows the no-items toast on an empty result. Only the two VERDESPUES
                // modes also turn the header into the empty-state view.
                Toast.makeText(InformativosList.this, getResources().getString(R.string.nohayelementos), Toast.LENGTH_LONG).show();

                if(modoCargaDatos == JSONReader.MODO_VERDESPUES || modoCargaDatos == JSONReader.MODO_VERDESPUES_FAVORITOS){
                    //Mostrar mensaje segun el caso
                    header.setVisibility(View.VISIBLE);
                    vistaNoElementos.setVisibility(View.VISIBLE);
                    vistaCabeceraACarta.setVisibility(View.GONE);

                    // With a stored code, an empty full list and an empty favourites list each get
                    // their own text and image. With no code, either mode gets the three-line
                    // message plus both account buttons. For example, MODO_VERDESPUES_FAVORITOS
                    // with a null code fails the first two tests and takes the third.
                    if(modoCargaDatos == JSONReader.MODO_VERDESPUES && codigoAutorizacion != null){
                        txtNoElementos1.setText(R.string.verdespues_vacio2);
                        imgNoElementos.setBackgroundResource(R.drawable.vacio_verdespues_todo);
                    }else if(modoCargaDatos == JSONReader.MODO_VERDESPUES_FAVORITOS && codigoAutorizacion != null){
                        txtNoElementos1.setText(R.string.verdespues_vacio3);
                        imgNoElementos.setBackgroundResource(R.drawable.vacio_verdespues_favoritos);
                    }else if(codigoAutorizacion == null){
                        txtNoElementos1.setText(R.string.verdespues_vacio1);
                        txtNoElementos2.setText(R.string.verdespues_vacio1a);
                        txtNoElementos3.setText(R.string.verdespues_vacio1b);
                        imgNoElementos.setBackgroundResource(R.drawable.vacio_verdespues);
                        nuevousuario.setVisibility(View.VISIBLE);
                        cargarUsuario.setVisibility(View.VISIBLE);
                    }



                }
            }

            // ArrayAdapter.add already notifies by default. This call also refreshes the list when
            // nothing was added.
            adaptador.notifyDataSetChanged();
        }

    };

    /**
     * Runs on the loader thread. codigoAutorizacion is written here before returnRes is posted, so
     * returnRes sees the value read in this call.
     */
    private void obtenerElementos() {
        try {
            JSONReader jsonreader = new JSONReader();


            if(modoCargaDatos == JSONReader.MODO_VERDESPUES || modoCargaDatos == JSONReader.MODO_VERDESPUES_FAVORITOS){
                //obtener codigo de usuario
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                // Null when the preference was never stored. That null is passed to getVerDespois
                // and later selects the no-code empty-state message.
                codigoAutorizacion = prefs.getString("txtAutorizacion", null);

                boolean soloFavoritos = false;
                if(modoCargaDatos == JSONReader.MODO_VERDESPUES_FAVORITOS){
                    soloFavoritos = true;
                }

                ZLog.d("Cargando elementos para codigo: " + codigoAutorizacion);
                // soloFavoritos is true only in MODO_VERDESPUES_FAVORITOS.
                agenda = jsonreader.getVerDespois(codigoAutorizacion, soloFavoritos);


            }else{
                // Every other mode fetches from the PARAM_URL extra and passes the mode along to
                // JSONReader.
                agenda = jsonreader.getElementos(url, modoCargaDatos);
            }

            // Turns a null result into an empty list, so returnRes takes its empty path instead of
            // failing on agenda.size().
            if(agenda == null){
                agenda = new ArrayList<ContenidoAPI>();
            }

            ZLog.i("ZADIA", "InformativosList - Elementos recibidos:" + agenda.size());

            runOnUiThread(returnRes);

        } catch (Exception e) {
            // On failure the dialog is dismissed from this background thread and returnRes is
            // never posted. The list stays empty, with no toast and no empty-state header.
            try {
                dialog.dismiss();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            ZLog.e("InformativosList - Error obteniendo elementos: " + e.getMessage());

        }

    }


    /**
     * Builds each row from one ContenidoAPI. It reads the outer activity's modoCargaDatos to
     * decide which fields to show.
     */
    private class ElementosAdapter extends ArrayAdapter<ContenidoAPI> {

        private List<ContenidoAPI> items;

        public ElementosAdapter(Context context, int textViewResourceId,
                                List<ContenidoAPI> items) {
            super(context, textViewResourceId, items);
            // items is the same list passed to super, so items.get(position) sees what
            // adaptador.add inserted. Here position is already relative to the adapter, with no
            // header offset.
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            ZLog.d("ElementosAdapter: getView("+ position +")");
            // Chequea si la vista que tenemos ha sido reciclada
            // Si no es el caso, entonces inflamos el layout

            if (v == null) {

                // A convertView handed back by the list is reused as is. Every field below is
                // reset on each call so a recycled row never keeps an older item's values.
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.elemento_lista_informativos, null);

            }
            ContenidoAPI o = items.get(position);
            if (o != null) {
                // Ponemos el titulo en el elemento
                TextView tt = (TextView) v.findViewById(R.id.toptext);
                if (tt != null) {
                    tt.setText(o.titulo);
                }

                // Ponemos la fecha en el elemento
                TextView fecha = (TextView) v.findViewById(R.id.elementoFecha);
                // Only these four single-video modes show a date. A null date string clears the
                // text so a reused row does not keep a previous item's date.
                if(modoCargaDatos == JSONReader.MODO_INFORMATIVO || modoCargaDatos == JSONReader.MODO_ACARTA_PROGRAMA_LISTA
                || modoCargaDatos == JSONReader.MODO_VERDESPUES || modoCargaDatos == JSONReader.MODO_VERDESPUES_FAVORITOS) {
                    if (fecha != null) {
                        ZLog.d("ElementosAdapter: mostrando fecha");
                        fecha.setVisibility(View.VISIBLE);
                        if(o.getTemporadaFecha_publicacionHoraStr() != null){
                            fecha.setText(o.getTemporadaFecha_publicacionHoraStr());
                        }else{
                            fecha.setText("");
                            ZLog.d("ElementosAdapter: ocultando fecha (nulls)");
                        }

                    }
                }else{
                    ZLog.d("ElementosAdapter: ocultando fecha");
                    fecha.setVisibility(View.GONE);
                }

                // Ponemos la categoria en el elemento
                TextView categoria = (TextView) v.findViewById(R.id.elementoCategoria);
                // In MODO_INFORMATIVO the category line shows what FENRERIX.getStrIDPrograma
                // returns for the metadata's programa_tvg. In every other mode it shows the item's
                // own categories string.
                if (categoria != null && modoCargaDatos == JSONReader.MODO_INFORMATIVO) {

                    categoria.setText(FENRERIX.getStrIDPrograma(o.getMetadatodata().programa_tvg));
                }else{

                    if (categoria != null) {
                        categoria.setText(o.getStringCategorias());
                    }
                }


                // Ponemos la imagen
                AsyncImageView icono = (AsyncImageView) v.findViewById(R.id.imagen_listado);
                // A non-empty file name loads urlImagenThumb + name. An empty name clears the icon
                // a recycled row may still show, and a null name sets the default image.
                if (o.archivo != null && o.archivo.length() > 0) {

                    String URLImagen = InformativosList.this.getResources().
                            getString(R.string.urlImagenThumb) + o.archivo;
                    icono.setUrl(URLImagen);
                    ZLog.d("Estableciendo imagen " + URLImagen);
                } else {
                    if (o.archivo != null) {
                        String URLImagen = InformativosList.this.getResources().
                                getString(R.string.urlImagenThumb) + o.archivo;
                        ZLog.d("No se establece imagen " + URLImagen);
                        icono.setUrl(null);
                    } else {
                        ZLog.d("Imagen " + position + " null");
                        // Sets both the default drawable and the current drawable, so the
                        // placeholder appears right away for an item with no file name.
                        icono.setDefaultImageDrawable(getResources().getDrawable(R.drawable.default_image));
                        icono.setImageDrawable(getResources().getDrawable(R.drawable.default_image));

                    }
                }

            }
            return v;
        }
    }

}
