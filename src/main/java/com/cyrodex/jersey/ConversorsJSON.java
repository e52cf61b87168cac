/*
 * Static helpers that turn the book, user, booking and reminder objects, and plain result values,
 * into Jettison JSONObject or JSONArray values for the REST resources to return. The resources
 * also use stringNotNull to check their query parameters. Each object builder fills a new
 * JSONObject with fixed keys. Each list builder loops over its input and appends one object per
 * element, in list order. If put throws a JSONException, the error is printed to standard error
 * and the partly filled object is still returned, so callers never see the exception.
 */
package com.cyrodex.jersey;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class ConversorsJSON {

	/**
	 * Returns true only for a non-null string with at least one character left after trim; for
	 * example null, "" and "   " give false, while " a " gives true.
	 */
	public static boolean stringNotNull(String cadena)    {
		
		if(cadena != null && cadena.trim().length() > 0)		return true;
		else													return false;	
	}
	/**
	 * Produces the keys id, titol, autor, dataPublicacio, imatge, descripcio and tema, one per
	 * Llibre getter, with the int id kept as a number.
	 */
	public static JSONObject llibreToJSON(Llibre llibre){//El paquet JSONObject ens permet crear un JSON con diferents tipus de variables
		
		JSONObject ret = new JSONObject();
		// If a put fails, the keys after it are skipped and the object is returned holding only
		// the keys added before the failure.
		try {
			ret.put("id", llibre.getId());
			ret.put("titol",llibre.getTitol());
			ret.put("autor",llibre.getAutor());
			ret.put("dataPublicacio",llibre.getDataPublicacio());
			ret.put("imatge", llibre.getImatge());
			ret.put("descripcio", llibre.getDescripcio());
			ret.put("tema", llibre.getTema());
		} catch (JSONException e) {
			System.err.println("Error ConversorsJSON.LlibreToJSON: Error al crear el llibre en JSON");
		}
		
		return ret;
	}
	
	/**
	 * The result has the same length and order as the input; an empty list gives an empty array.
	 */
	public static JSONArray llistaLlibresToJSON(List<Llibre> llibres){//S'utilitza per a crear una llista de llibres encapsulats en un JSON
		JSONArray llista = new JSONArray();//encapsularem la llista de llibres en aquest array de tipus JSON (depenent del tipus de document d'intercanvi s'ha d'utilitzar uns o altres mètodes)
		
		for(int i=0;i<llibres.size();i++){
			llista.put(llibreToJSON(llibres.get(i)));
		}						   
		return llista;
	}

	/**
	 * Only id and nomUsuari are written, so an Usuari built with the no-argument constructor
	 * yields id -1 and an empty name.
	 */
	public static JSONObject usuariToJSON(Usuari usuari){
		
		JSONObject ret = new JSONObject();
		try {
			ret.put("id", usuari.getId());
			ret.put("nomUsuari",usuari.getNomUsuari());
		} catch (JSONException e) {
			System.err.println("Error ConversorsJSON.UsuariToJSON: Error al crear Usuari en JSON");
		}
		
		return ret;
	}
	
	/**
	 * ReservarLlibre calls this with false and two empty strings when a booking throws.
	 */
	public static JSONObject reservaOKToJSON(Boolean reservaOK, String dataTornada, String dataRecollida){
		
		JSONObject ret = new JSONObject();
		try {
			ret.put("reservaOK", reservaOK);
			ret.put("dataTornada", dataTornada);
			ret.put("dataRecollida", dataRecollida);
		} catch (JSONException e) {
			System.err.println("Error ConversorsJSON.idUsuariToJSON: Error al crear la informacio de la reserva en JSON");
		}
		
		 return ret;	
	}
	/**
	 * The date goes under dataReserva and the whole list of user ids under llistaIdUsuaris.
	 */
	public static JSONObject infoReservaToJSON(ArrayList<String> llistaIdUsuaris, String dataReserva){
		
		JSONObject ret = new JSONObject();
		try {
			ret.put("dataReserva", dataReserva);
			ret.put("llistaIdUsuaris", llistaIdUsuaris);
		} catch (JSONException e) {
			System.err.println("Error ConversorsJSON.idUsuariToJSON: Error al crear la informacio de la reserva en JSON");
		}
		
		return ret;	
	}
	
	/**
	 * Each Reserva goes through reservaToJSON, so every element has the same seven keys.
	 */
	public static JSONArray llistaReservesToJSON(ArrayList<Reserva> llistaReserves){
		
		JSONArray ret = new JSONArray();
		for(int i=0;i<llistaReserves.size();i++){
			ret.put(reservaToJSON(llistaReserves.get(i)));// introduim cada reserva en el JSONArray present en el json
		}					
		return ret;
		
	}
	
	/**
	 * The book title is written under the key titol, the same key llibreToJSON uses, so clients
	 * read the title the same way for books and bookings.
	 */
	public static JSONObject reservaToJSON(Reserva reserva){
		
		JSONObject ret = new JSONObject();
		try {
			ret.put("idLlibre", reserva.getIdLlibre());
			ret.put("titol", reserva.getTitolLlibre());
			ret.put("dataRecollida", reserva.getDataRecollida());
			ret.put("dataTornada", reserva.getDataTornada());
			ret.put("recordatori", reserva.getRecordatori());
			ret.put("imatge", reserva.getImatge());
			ret.put("numAmpliacions", reserva.getNumAmpliacions());
		} catch (JSONException e) {
			System.err.println("Error ConversorsJSON.ReservaToJSON: error al crear la informacio de la reserva en JSON");
		}
		
		return ret;	
	}
	
	/**
	 * numeroAmpliacions is written as a JSON number next to the result flag.
	 */
	public static JSONObject ampliacioToJSON(Boolean resultatAmpliacio, int numeroAmpliacions){
		
		JSONObject ret = new JSONObject();
		try {
			ret.put("resultatAmpliacioOK", resultatAmpliacio);
			ret.put("numeroAmpliacions", numeroAmpliacions);
		} catch (JSONException e) {
			System.err.println("Error ConversorsJSON.ReservaToJSON: error al crear la informacio de l'ampliacio de prestec en JSON");
		}
		
		return ret;	
	}
	
	/**
	 * resultatRecordatoriOK holds the int exactly as given, not a boolean.
	 */
	public static JSONObject activDesactivRecordatoriToJSON(int resultatRecordatori){
		
		JSONObject ret = new JSONObject();
		try {
			ret.put("resultatRecordatoriOK", resultatRecordatori);	
		} catch (JSONException e) {
			System.err.println("Error ConversorsJSON.ReservaToJSON: error al crear la informacio del recordatori de devolucio en JSON");
		}
		
		return ret;	
	}
	public static JSONArray llistaRecordatorisToJSON(ArrayList<Recordatori> llistaRecordatoris){
		
		JSONArray ret = new JSONArray();
		for(int i=0;i<llistaRecordatoris.size();i++){
			ret.put(recordatoriToJSON(llistaRecordatoris.get(i)));// introduim cada recordatori en el JSONArray 
		}					
		return ret;
		
	}
	/**
	 * Writes the reminder date under data and the book title under titol.
	 */
	public static JSONObject recordatoriToJSON(Recordatori recordatori){
		
		JSONObject ret = new JSONObject();
		try {
			ret.put("data", recordatori.getData());
			ret.put("titol", recordatori.getTitolLlibre());
		} catch (JSONException e) {
			System.err.println("Error ConversorsJSON.ReservaToJSON: error al crear la informacio del recordatori en JSON");
		}
		
		return ret;	
	}
	
	
	public static JSONObject resultatOKToJSON(Boolean ok){//Encapsula el resultat de les consultes en el JSON
		
		JSONObject ret = new JSONObject();
		try {
			// A null Boolean fails while unboxing with a NullPointerException, which the
			// JSONException handler does not catch.
			if(ok)	ret.put("resultatOK",true);
			else ret.put("resultatOK",false);
		} catch (JSONException e) {
			System.err.println("Error ConversorsJSON.resultatOKToJSON: error al crear la informacio del resultat de la consulta en JSON");
		}
		
		return ret;	
	}
		
 
}
