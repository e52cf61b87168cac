/*
 * Answers GET /reservarLlibre/reserva by passing the user and book ids to
 * ConnexioBDD.reservarLlibre and returning its String. Unlike the other resources, a failure is
 * not turned into HTTP 500.
 */
package com.cyrodex.jersey;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("/reservarLlibre")
public class ReservarLlibre {


	@GET
	@Path("/reserva")
	@Produces(MediaType.APPLICATION_JSON) 
	public String reservaLlibre(@QueryParam("idUsuari") String idUsuari, @QueryParam("idLlibre") String idLlibre) {
	
		String resposta = "";
		
		// If either id is blank, the empty string is returned and no booking is attempted.
		if(ConversorsJSON.stringNotNull(idUsuari) && ConversorsJSON.stringNotNull(idLlibre)) {
			
			try { resposta = ConnexioBDD.reservarLlibre(idUsuari,idLlibre); 
			} catch (Exception e) {
				e.printStackTrace();
				// On any exception the body becomes
				// {"reservaOK":false,"dataTornada":"","dataRecollida":""}, so the client always
				// gets a parseable refusal with status 200.
				resposta=ConversorsJSON.reservaOKToJSON(false,"","").toString();
			}
		}
		
		return resposta;
	}
	
}
