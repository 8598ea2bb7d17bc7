/*
 * Shows a list of news items. onCreate opens a progress dialog, binds an adapter to an empty list
 * and starts a background thread that fetches the items through JSONReader. When the fetch
 * succeeds, returnRes runs on the UI thread, closes the dialog and copies the items into the
 * adapter. A tap opens Informativo with a video URL built from the item's ruta_ios. A long press
 * offers to share or open the item's seo_url link.
 */
package es.fenrerix.app;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmerio.beans.ContenidoAPI;
import com.pelmerio.reader.JSONReader;
import com.pelmerio.util.ZLog;

import greendroid.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * La activity que muestra la lista de Informativos
 * 
 */
public class ActualidadeInformativosList extends ListActivity {

	/**
	 * The dialog is shown with the parent activity as its context. It stays null if show() throws,
	 * which is why every dismiss checks it first.
	 */
	private ProgressDialog dialog;
	/**
	 * These are the item ids of the two context-menu entries, matched again in
	 * onContextItemSelected.
	 */
	private static final int SHARE = 0;
	private static final int VIEW = 1;
	// ArrayList con los items a mostrar en la lista
	private List<ContenidoAPI> agenda = null;
	/**
	 * Holds the list created in onCreate. agenda is later replaced by the fetched list, so after
	 * loading the adapter's list and agenda are two separate lists.
	 */
	private ElementosAdapter adaptador;
	private Runnable cargarElementos;

	/** Creacion de la actividad */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			dialog = ProgressDialog
					.show(this.getParent(), this.getString(R.string.recuperando_informacion),
							this.getString(R.string.espere), true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		getListView().setBackgroundColor(Color.parseColor("#E8E7E8"));
		getListView().setCacheColorHint(Color.TRANSPARENT);

		agenda = new ArrayList<ContenidoAPI>();
		// Instanciar el adaptador con la vista y los datos
		adaptador = new ElementosAdapter(this,
				R.layout.elemento_lista_informativos, agenda);
		// Asociar el adaptador con la lista visual
		this.getListView().setAdapter(adaptador);
		// Hilos para la descarga de datos
		cargarElementos = new Runnable() {
			public void run() {

				obtenerElementos();

			}
		};

		// Runs the fetch off the UI thread; the results come back through
		// runOnUiThread(returnRes).
		Thread thread = new Thread(null, cargarElementos, "ParseRutas");
		thread.start();

		getListView().setClickable(true);

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position,
					long id) {

				try {
					// position indexes agenda rather than the adapter's list. After a successful
					// load both hold the same items in the same order.
					ContenidoAPI elemento = agenda.get(position);
					String url = getResources().getString(R.string.url_video_1)
							+ elemento.Metadatodata.ruta_ios;
					ZLog.i("ZADIA", "Abriendo URL " + url);
					Intent intent = new Intent(ActualidadeInformativosList.this, Informativo.class);
					// Stores the title and the selected item in FENRERIX's static fields before
					// the activity starts.
					FENRERIX.tituloAnalytics = "Informativos";
					FENRERIX.setEventoAgenda(elemento);
					intent.putExtra(InformativosList.PARAM_URL, url);
					startActivity(intent);
				} catch (Exception e) {
					// A null Metadatodata, for example, ends up here: the dialog is dismissed and
					// an error toast is shown.
					if (dialog != null)
						dialog.dismiss();
					e.printStackTrace();
					Toast.makeText(ActualidadeInformativosList.this,
							getResources().getString(R.string.habidoerror),
							Toast.LENGTH_LONG).show();
				}

			}
		});

		this.registerForContextMenu(this.getListView());
	}

	/**
	 * Menu contextual para compartir o abrir en la web
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		// The menu is registered on the ListView, so menuInfo carries the pressed row's position.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		String titulo = this.agenda.get(info.position).titulo;

		menu.setHeaderTitle(titulo);
		menu.add(Menu.NONE, SHARE, 0, R.string.compartirtitulo);
		menu.add(Menu.NONE, VIEW, 1, R.string.abrirweb);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		// Built before the switch, so both menu items use it. Without a seo_url there is no link.
		String seo_url = this.agenda.get(info.position).seo_url;
		// A null seo_url becomes the text "null" here, but both branches check seo_url before they
		// use url.
		String url = getResources().getString(R.string.urlCompartir)
				+ seo_url;

		switch (item.getItemId()) {
		case SHARE:
			if (seo_url != null && seo_url.length() > 0) {

				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");

				share.putExtra(Intent.EXTRA_SUBJECT,
						getResources().getString(R.string.compartirtitulo));
				share.putExtra(Intent.EXTRA_TEXT, url);
				startActivity(Intent.createChooser(share,
						getResources().getString(R.string.compartirtitulo)));
			}
			return true;
		case VIEW:

			if (seo_url != null && seo_url.length() > 0) {
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}

			return true;
		}

		return true;
	}

	/**
	 * Adapter changes and dialog dismissal must run on the UI thread. obtenerElementos posts this
	 * only after a successful fetch.
	 */
	private Runnable returnRes = new Runnable() {
		public void run() {
			ZLog.d("ReturnRes. Procesando...");

			try {
				if (dialog != null)
					dialog.dismiss();

				if (agenda != null && agenda.size() > 0) {
					for (int i = 0; i < agenda.size(); i++) {
						ZLog.d("Añadido "
								+ agenda.get(i).titulo + "("
										+ i + ")");
						// Appends each fetched item once to the list held by the adapter.
						adaptador.add(agenda.get(i));
					}
				} else {
					ZLog.d("ReturnRes. No hay elementos");
				}

				adaptador.notifyDataSetChanged();
			} catch (Exception e) {
				ZLog.d("Error: " + e.getMessage());
			}
		}

	};

	/**
	 * Runs on the background thread and replaces agenda with the reader's list. On failure it
	 * dismisses the dialog and does not post returnRes, so the list stays empty.
	 */
	private void obtenerElementos() {

		try {

			JSONReader reader = new JSONReader();

			// recibir todos los eventos

			// The adapter still holds the onCreate list.
			agenda = reader.getActualidadeInformativos();

			// If the reader returns a null list, size() throws here and control goes to the catch
			// block.
			ZLog
					.i("ZADIA", "InformativosList - Elementos recibidos:"
							+ this.agenda.size());
			runOnUiThread(returnRes);

		} catch (Exception e) {
			if (dialog != null)
				dialog.dismiss();
			ZLog.e("Agenda - Error obteniendo elementos: " + e.getMessage());
		}

	}

	private class ElementosAdapter extends ArrayAdapter<ContenidoAPI> {

		private List<ContenidoAPI> items;

		public ElementosAdapter(Context context, int textViewResourceId,
				List<ContenidoAPI> objects) {
			super(context, textViewResourceId, objects);
			this.items = objects;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A non-null convertView is a recycled row; inflation happens only when it is null.
			View v = convertView;
			ZLog.d("ElementosAdapter: getView(" + position + ")");
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.elemento_lista_informativos, null);
			}
			ContenidoAPI elemento = items.get(position);
			if (elemento != null) {
				TextView titulo = (TextView) v.findViewById(R.id.toptext);
				if (titulo != null) {
					titulo.setText(elemento.titulo);
				}

				TextView fecha = (TextView) v.findViewById(R.id.elementoFecha);
				if (fecha != null) {
					// The date is written only when Metadatodata exists: the formatted publication
					// date, or empty text when that date is null.
					if (elemento.Metadatodata != null) {
						if (elemento.getFecha_publicacion() != null) {
							fecha.setText(elemento.getFecha_publicacionStr());
						} else {
							fecha.setText("");
						}

					}
				}
				TextView categoria = (TextView) v
						.findViewById(R.id.elementoCategoria);
				if (categoria != null) {
				// Without Metadatodata, or for an unknown id, the programme shows an empty string.
				// programa_tvg must be non-null when Metadatodata is there.
				categoria.setText(elemento.Metadatodata != null ? FENRERIX.getStrIDPrograma(elemento.getMetadatodata().programa_tvg) : "");
				}
				
				AsyncImageView imagenprog = (AsyncImageView) v
						.findViewById(R.id.imagen_listado);
				// A non-empty archivo loads urlImagenThumb + archivo. An empty one clears the image
				// a recycled row may still show. A null one sets the default image.
				if (elemento.archivo != null && elemento.archivo.length() > 0) {				
					String url =  getResources().getString(R.string.urlImagenThumb) + elemento.archivo;
					imagenprog.setUrl(url);					
					ZLog.d("Estableciendo imagen " + url);
				} else if (elemento.archivo != null) {
					String url =  getResources().getString(R.string.urlImagenThumb) + elemento.archivo;
					ZLog.d("No se establece imagen " +url);
					imagenprog.setUrl(null);
				}else {
					ZLog.d("Imagen " + position + " null");
					imagenprog.setDefaultImageDrawable(getResources()
							.getDrawable(R.drawable.default_image));
					
					imagenprog
							.setImageDrawable(getResources()
									.getDrawable(
											R.drawable.default_image));
				}
							
			}

			return v;
		}
	}

}
