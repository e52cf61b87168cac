/*
 * Answers GET /bibliotecariTL/tornarLlibre by passing a book id to ConnexioBDD.tornarLlibre and
 * returning its String.
 */
package com.cyrodex.jersey;

import javax.ws.rs.GET;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("/bibliotecariTL")
public class TornarLlibre {
	
	@GET
	@Path("/tornarLlibre")
	@Produces(MediaType.APPLICATION_JSON) 
	public String tornarLlibre(@QueryParam("idLlibre") String idLlibre) {
	
		String resposta = "";
		
		// A blank or absent idLlibre returns the empty string; an exception is printed and turned
		// into HTTP 500.
		if(ConversorsJSON.stringNotNull(idLlibre)) {
			
			try { resposta = ConnexioBDD.tornarLlibre(idLlibre); 
			} catch (Exception e) {	e.printStackTrace(); throw new InternalServerErrorException(e); }
		}
		
		return resposta;
	}
}
