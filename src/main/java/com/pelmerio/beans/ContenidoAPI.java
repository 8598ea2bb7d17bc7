/*
 * Holds one content entry as mapped from JSON: ids, text, location strings, publication and end
 * dates, a map of Categoria keyed by string, and nested Metadatodata and Extra objects. Entries
 * sort by publication date through compareTo, and helper methods turn the dates and categories
 * into display text. The publication-date helpers catch failures and return an empty string, while
 * the end-date helpers let a null date throw to the caller. Most other methods are plain getters
 * and setters.
 */
package com.pelmerio.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Comparable is typed on Object, so compareTo accepts any argument and must cast it itself.
 */
public class ContenidoAPI implements Comparable<Object>, Serializable {

	/**
	 * Java serialization compares this value on read; changing it makes previously written
	 * instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1007277510923422228L;
	
	public long id;
	public long idseccion;
	public String titulo;
	public String contenido;
	public String resumen;
	public String modified;
	public String created;
	public long orden;
	public String seo_url;
	public String seleccionable_combo;
	public String archivo;
	public String localizacion_latitud;
	public String localizacion_longitud;
	public String localizacion_latitud_utm;
	public String localizacion_longitud_utm;
	public String localizacion_pais;
	public String localizacion_direccion;
	public String localizacion_codigo_postal;
	public String localizacion_municipio;
	public String localizacion_zoom;
	
	public Date fecha_publicacion;
	public Date fecha_finalizacion;
	
	/**
	 * Maps the JSON key Categorias onto this map of Categoria objects keyed by string.
	 */
	@SerializedName("Categorias")
	public HashMap<String,Categoria> Categorias;
	
	public Metadatodata Metadatodata;
	
	public Extra Extra;
	
	/**
	 * These fields have no public modifier; the getters and setters at the end of the class expose
	 * them.
	 */
	Date data_de_emision;
	Date data_de_emision_real;
	String hora_de_emision_real;
	int iduusuario;
	int idprograma;
	int favorito;
	int visto;
	String url_video;
	String url;

	/**
	 * Joins the titulo of each category with a comma and a space, in HashMap iteration order,
	 * which is not fixed. A null map throws inside the try, so the method returns an empty string;
	 * a null titulo is appended as the text null.
	 */
	public String getStringCategorias(){
		String res = "";
	    try{
	    	int i = 0;
		    Iterator it = Categorias.entrySet().iterator();
		    while (it.hasNext()) {
		        Map.Entry pair = (Map.Entry)it.next();
		        // i counts entries already written, so the separator goes only before the second
		        // and later titles: titles A and B give A, B.
		        if(i != 0)
		        	res += ", ";
		        res += ((Categoria) pair.getValue()).titulo;
		        i++;
		    }
	    }catch(Exception ex){ex.printStackTrace();}
	    
		return res;
	}
	
	/**
	 * Orders ascending by fecha_publicacion. An argument that is not a ContenidoAPI, or a null
	 * date on either side, throws and is caught, so such pairs compare as equal (0).
	 */
	@Override
	public int compareTo(Object obj){
		try{
			ContenidoAPI dataEditorial = (ContenidoAPI) obj;
			return fecha_publicacion.compareTo(dataEditorial.fecha_publicacion);
		}catch(Exception ex){
			return 0;
		}
	}
	
	
	public Date getFecha_publicacion() {
		return fecha_publicacion;
	}


	/**
	 * Formats the publication date as two-digit day, two-digit month and four-digit year; a null
	 * date makes format throw, and the catch returns an empty string.
	 */
	public String getFecha_publicacionStr() {
		// A new formatter per call, since SimpleDateFormat keeps mutable state and is not
		// thread-safe.
		SimpleDateFormat formatoEsp = new SimpleDateFormat ("dd/MM/yyyy");
		try{
			return formatoEsp.format(this.getFecha_publicacion());
		}catch(Exception ex){
			ex.printStackTrace();
			return "";
		}
	}
	
	
	/**
	 * Works like the date-only version, with hours and minutes in 24-hour form after a spaced
	 * dash.
	 */
	public String getFecha_publicacionHoraStr() {
		SimpleDateFormat formatoEsp = new SimpleDateFormat ("dd/MM/yyyy - HH:mm");
		try{
			return formatoEsp.format(this.getFecha_publicacion());
		}catch(Exception ex){
			ex.printStackTrace();
			return "";
		}
	}
	
	
	/**
	 * Builds the date and time text and, when the metadata carries a temporada, prefixes T, the
	 * season and a middle dot, so temporada 3 gives T3 · followed by the date. If the date fails
	 * to format, the text is only T3 · .
	 */
	public String getTemporadaFecha_publicacionHoraStr() {
		String txt = "";
		SimpleDateFormat formatoEsp = new SimpleDateFormat ("dd/MM/yyyy - HH:mm");
		try{
			txt += formatoEsp.format(this.getFecha_publicacion());
		}catch(Exception ex){
			ex.printStackTrace();
		}
		try{
			if(this.Metadatodata != null && this.Metadatodata.temporada != null)
				txt = "T" + this.Metadatodata.temporada + " · " + txt;
			return txt;
		}catch(Exception ex){
			ex.printStackTrace();
			return "";
		}
	}

	public void setFecha_publicacion(Date fechaPublicacion) {
		fecha_publicacion = fechaPublicacion;
	}


	public Date getFecha_finalizacion() {
		return fecha_finalizacion;
	}


	/**
	 * There is no try here, so a null fecha_finalizacion makes format throw straight to the
	 * caller; the same holds for the method below.
	 */
	public String getFecha_finalizacionStr() {
		SimpleDateFormat formatoEsp = new SimpleDateFormat ("dd/MM/yyyy");
		return formatoEsp.format(this.getFecha_finalizacion());
	}
	
	public String getFecha_finalizacionHoraStr() {
		SimpleDateFormat formatoEsp = new SimpleDateFormat ("dd/MM/yyyy - HH:mm");
		return formatoEsp.format(this.getFecha_finalizacion());
	}
	
	public void setFecha_finalizacion(Date fechaFinalizacion) {
		fecha_finalizacion = fechaFinalizacion;
	}


	public long getId() {
		return id;
	}


	public void setId(long id) {
		this.id = id;
	}


	public long getIdseccion() {
		return idseccion;
	}


	public void setIdseccion(long idseccion) {
		this.idseccion = idseccion;
	}


	public String getTitulo() {
		return titulo;
	}


	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}


	public String getContenido() {
		return contenido;
	}


	public void setContenido(String contenido) {
		this.contenido = contenido;
	}


	public String getResumen() {
		return resumen;
	}


	public void setResumen(String resumen) {
		this.resumen = resumen;
	}


	public String getModified() {
		return modified;
	}


	public void setModified(String modified) {
		this.modified = modified;
	}


	public String getCreated() {
		return created;
	}


	public void setCreated(String created) {
		this.created = created;
	}


	public long getOrden() {
		return orden;
	}


	public void setOrden(long orden) {
		this.orden = orden;
	}


	public String getSeo_url() {
		return seo_url;
	}


	public void setSeo_url(String seoUrl) {
		seo_url = seoUrl;
	}


	public String getSeleccionable_combo() {
		return seleccionable_combo;
	}


	public void setSeleccionable_combo(String seleccionableCombo) {
		seleccionable_combo = seleccionableCombo;
	}


	public String getArchivo() {
		return archivo;
	}


	public void setArchivo(String archivo) {
		this.archivo = archivo;
	}


	public String getLocalizacion_latitud() {
		return localizacion_latitud;
	}


	public void setLocalizacion_latitud(String localizacionLatitud) {
		localizacion_latitud = localizacionLatitud;
	}


	public String getLocalizacion_longitud() {
		return localizacion_longitud;
	}


	public void setLocalizacion_longitud(String localizacionLongitud) {
		localizacion_longitud = localizacionLongitud;
	}


	public String getLocalizacion_latitud_utm() {
		return localizacion_latitud_utm;
	}


	public void setLocalizacion_latitud_utm(String localizacionLatitudUtm) {
		localizacion_latitud_utm = localizacionLatitudUtm;
	}


	public String getLocalizacion_longitud_utm() {
		return localizacion_longitud_utm;
	}


	public void setLocalizacion_longitud_utm(String localizacionLongitudUtm) {
		localizacion_longitud_utm = localizacionLongitudUtm;
	}


	public String getLocalizacion_pais() {
		return localizacion_pais;
	}


	public void setLocalizacion_pais(String localizacionPais) {
		localizacion_pais = localizacionPais;
	}


	public String getLocalizacion_direccion() {
		return localizacion_direccion;
	}


	public void setLocalizacion_direccion(String localizacionDireccion) {
		localizacion_direccion = localizacionDireccion;
	}


	public String getLocalizacion_codigo_postal() {
		return localizacion_codigo_postal;
	}


	public void setLocalizacion_codigo_postal(String localizacionCodigoPostal) {
		localizacion_codigo_postal = localizacionCodigoPostal;
	}


	public String getLocalizacion_municipio() {
		return localizacion_municipio;
	}


	public void setLocalizacion_municipio(String localizacionMunicipio) {
		localizacion_municipio = localizacionMunicipio;
	}


	public String getLocalizacion_zoom() {
		return localizacion_zoom;
	}


	public void setLocalizacion_zoom(String localizacionZoom) {
		localizacion_zoom = localizacionZoom;
	}


	/**
	 * Returns the stored map itself, so changes the caller makes show up in this object.
	 */
	public HashMap<String,Categoria> getCategorias() {
		return Categorias;
	}


	public void setCategorias(HashMap<String,Categoria> categorias) {
		Categorias = categorias;
	}


	public Metadatodata getMetadatodata() {
		return Metadatodata;
	}


	public void setMetadatodata(Metadatodata metadatodata) {
		Metadatodata = metadatodata;
	}


	public Extra getExtra() {
		return Extra;
	}

	public void setExtra(Extra extra) {
		Extra = extra;
	}

	/**
	 * Static access to the serialization id declared above.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	public Date getData_de_emision() {
		return data_de_emision;
	}

	public void setData_de_emision(Date data_de_emision) {
		this.data_de_emision = data_de_emision;
	}

	public Date getData_de_emision_real() {
		return data_de_emision_real;
	}

	public void setData_de_emision_real(Date data_de_emision_real) {
		this.data_de_emision_real = data_de_emision_real;
	}

	public String getHora_de_emision_real() {
		return hora_de_emision_real;
	}

	public void setHora_de_emision_real(String hora_de_emision_real) {
		this.hora_de_emision_real = hora_de_emision_real;
	}

	public int getIduusuario() {
		return iduusuario;
	}

	public void setIduusuario(int iduusuario) {
		this.iduusuario = iduusuario;
	}

	public int getIdprograma() {
		return idprograma;
	}

	public void setIdprograma(int idprograma) {
		this.idprograma = idprograma;
	}

	public String getUrl_video() {
		return url_video;
	}

	public void setUrl_video(String url_video) {
		this.url_video = url_video;
	}

	public int getFavorito() {
		return favorito;
	}

	public void setFavorito(int favorito) {
		this.favorito = favorito;
	}

	public int getVisto() {
		return visto;
	}

	public void setVisto(int visto) {
		this.visto = visto;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
}
