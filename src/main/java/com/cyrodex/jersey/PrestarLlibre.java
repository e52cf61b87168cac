/*
 * Answers GET /bibliotecariPL/prestarLlibre by passing a book id and a user name to
 * ConnexioBDD.prestarLlibre and returning its String.
 */
package com.cyrodex.jersey;

import javax.ws.rs.GET;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("/bibliotecariPL")
public class PrestarLlibre {


	@GET
	@Path("/prestarLlibre")
	@Produces(MediaType.APPLICATION_JSON) 
	public String prestarLlibre(@QueryParam("idLlibre") String idLlibre, @QueryParam("nomUsuari") String nomUsuari) {
	
		String resposta = "";
		
		// Both values must pass stringNotNull; otherwise nothing is lent and the empty string is
		// returned. Exceptions become HTTP 500.
		if(ConversorsJSON.stringNotNull(idLlibre) && ConversorsJSON.stringNotNull(nomUsuari)) {
			
			try { resposta = ConnexioBDD.prestarLlibre(idLlibre,nomUsuari); 
			} catch (Exception e) {	e.printStackTrace(); throw new InternalServerErrorException(e); }
		}
		
		return resposta;
	}
	
}
