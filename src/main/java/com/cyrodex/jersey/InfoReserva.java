/*
 * Answers GET /infoReserva/info by returning, as JSON text, the String from
 * ConnexioBDD.infoReserva for one book id.
 */
package com.cyrodex.jersey;

import javax.ws.rs.GET;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("/infoReserva")
public class InfoReserva {

	@GET
	@Path("/info")
	@Produces(MediaType.APPLICATION_JSON) 
	public String infoReserva(@QueryParam("idLlibre") String idLlibre){
	
		String resposta = "";
		
		// A blank or absent idLlibre returns the empty string; an exception from the query becomes
		// HTTP 500.
		if(ConversorsJSON.stringNotNull(idLlibre)) {
			
			try { resposta = ConnexioBDD.infoReserva(idLlibre); } catch (Exception e) {	e.printStackTrace(); throw new InternalServerErrorException(e); }
		}
		
		return resposta;
	}
	
}
