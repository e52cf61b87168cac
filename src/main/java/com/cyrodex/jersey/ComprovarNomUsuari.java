/*
 * Jersey GET endpoint that passes a nomUsuari query parameter to ConnexioBDD.comprovarNomUsuariOK
 * and returns its reply as JSON. It returns an empty string if the parameter fails the check.
 */
package com.cyrodex.jersey;

import javax.ws.rs.GET;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("/bibliotecariNU")
public class ComprovarNomUsuari {

	@GET
    @Path("/comprovarNomUsuari")
    @Produces(MediaType.APPLICATION_JSON) // retorna la informació en format JSON

    public String comprovarNomUsuari(@QueryParam("nomUsuari") String nomUsuari) {
		String resposta = "";
        if (ConversorsJSON.stringNotNull(nomUsuari))  {
        	 try {
        		 
        		resposta = ConnexioBDD.comprovarNomUsuariOK(nomUsuari);
        		
             } catch (Exception e) {
                 e.printStackTrace();
                 // A database failure becomes HTTP 500, while an absent nomUsuari gives the empty
                 // reply.
                 throw new InternalServerErrorException(e);

             }
        }
        return resposta;
    }
}
