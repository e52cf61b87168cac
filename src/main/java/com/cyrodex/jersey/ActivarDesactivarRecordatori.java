/*
 * Jersey GET endpoint that switches a reminder on or off for a user and a book. It checks the
 * three query parameters, hands them to ConnexioBDD and returns that reply string as JSON. It
 * returns an empty string when any parameter fails the check.
 */
package com.cyrodex.jersey;

import javax.ws.rs.GET;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("/activarRecordatori")

public class ActivarDesactivarRecordatori {

	@GET
    @Path("/activarDesactivar")
    @Produces(MediaType.APPLICATION_JSON) // retorna la informació en format JSON

    public String activarDesactivarRecordatori(@QueryParam("idUsuari") String idUsuari, @QueryParam("idLlibre") String idLlibre,
    		@QueryParam("recordatoriSiNo") Boolean activarDesactivar) {
		
		String resposta = "";
        // The null test on activarDesactivar must come before toString(), which would throw on a
        // missing Boolean flag.
        if (ConversorsJSON.stringNotNull(idUsuari) && ConversorsJSON.stringNotNull(idLlibre) && activarDesactivar != null && ConversorsJSON.stringNotNull(activarDesactivar.toString()))  {
        	 try {
        	
        		 resposta = ConnexioBDD.activarDesactivarRecordatori(idUsuari, idLlibre, activarDesactivar);
    
             } catch (Exception e) {
                 e.printStackTrace();
                 // JAX-RS turns this into an HTTP 500 response rather than an empty reply.
                 throw new InternalServerErrorException(e);

             }
        }
        return resposta;
    }
}
