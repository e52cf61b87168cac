/*
 * Answers GET /reservesUsuari/obtenirLlista by returning the String from
 * ConnexioBDD.llistaReserves as the user's list of bookings.
 */
package com.cyrodex.jersey;

import javax.ws.rs.GET;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("/reservesUsuari")
public class LlistaReserves {

	@GET
	@Path("/obtenirLlista")
	@Produces(MediaType.APPLICATION_JSON)
	
	public String llistaReserves(@QueryParam("idUsuari") String idUsuari){
		
		String resposta="";
		
		// A missing or blank idUsuari gives an empty body; an exception is printed and turned into
		// HTTP 500.
		if(ConversorsJSON.stringNotNull(idUsuari)) {
			
			try { resposta = ConnexioBDD.llistaReserves(idUsuari); } catch (Exception e) { e.printStackTrace(); throw new InternalServerErrorException(e); }
		}
		
		
		
		return resposta;
	}
}
