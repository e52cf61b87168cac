/*
 * Jersey GET endpoint that asks ConnexioBDD to extend a user's loan of a book and returns its
 * reply string as JSON. It returns an empty string when either query parameter fails the check.
 */
package com.cyrodex.jersey;

import javax.ws.rs.GET;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("/ampliarPrestec")

public class AmpliarPrestec {

	@GET
    @Path("/ampliar")
    @Produces(MediaType.APPLICATION_JSON) // retorna la informació en format JSON

    public String ampliarPrestec(@QueryParam("idUsuari") String idUsuari, @QueryParam("idLlibre") String idLlibre) {
		
		
		String resposta = "";
        if (ConversorsJSON.stringNotNull(idUsuari) && ConversorsJSON.stringNotNull(idLlibre))  {
        	 try {
        		 
        		resposta = ConnexioBDD.ampliarPrestec(idUsuari, idLlibre);
        		
             } catch (Exception e) {
                 e.printStackTrace();
                 // Any database failure reaches the client as HTTP 500 through JAX-RS.
                 throw new InternalServerErrorException(e);

             }
        }
        return resposta;
    }
}
