/*
 * Drives the library service's REST endpoints end to end through an in-process Jersey container
 * and checks both the JSON replies and the rows left in the prestecs, llibres and usuaris tables.
 * Before each test, preparaTaules resets the tables, creates two users through the service and
 * inserts three books directly, so ids and dates are predictable. Tests call endpoints through
 * get, which turns name/value pairs into query parameters, and inspect the database through
 * executa. Loans are seeded with reserva as day offsets from AVUI, and every expected date is
 * written relative to that same day.
 */
package com.cyrodex.jersey;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Application;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.test.JerseyTest;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Proves del servei contra la base de dades real (preparar-bd.sh): cada prova buida les taules i hi posa les seves files
public class ServeiBibliotecaTest extends JerseyTest {

	/**
	 * Taken once, when the class loads, and used both to seed loans and to build expected dates,
	 * so service dates are only comparable while the run stays within this calendar day.
	 */
	private static final LocalDate AVUI = LocalDate.now();

	@Override
	protected Application configure() {
		// El mateix que fa web.xml: Jersey escaneja el paquet
		return new ResourceConfig().packages("com.cyrodex.jersey");
	}

	@BeforeEach
	public void preparaTaules() throws Exception {
		// Starts the test container first, because the CrearUsuari calls below already need a
		// running server.
		super.setUp();
		// Empties every table so each test sees only the fixture rows; the tests also expect ids
		// to restart at 1 (anna is id 1, a third user gets id 3).
		executa("TRUNCATE prestecs");
		executa("TRUNCATE llibres");
		executa("TRUNCATE usuaris");
		// Els usuaris es creen pel servei, que en desa el resum de la contrasenya
		get("bibliotecariCU/CrearUsuari", "DNI", "11111111A", "nomReal", "Anna Vila", "poblacio", "Vic", "carrer", "Major 1",
				"email", "anna@exemple.cat", "nomUsuari", "anna", "password", "p1");
		get("bibliotecariCU/CrearUsuari", "DNI", "22222222B", "nomReal", "Biel Roca", "poblacio", "Vic", "carrer", "Nou 2",
				"email", "biel@exemple.cat", "nomUsuari", "biel", "password", "p2");
		// Books get ids 1, 2 and 3 in insertion order: "rosa" appears in the titles of 1 and 3,
		// and tema "ciencia" is on 2 and 3, which the search tests depend on.
		String llibre = "INSERT INTO llibres (Titol, Autor, DataPublicacio, Imatge, Descripcio, Tema) VALUES (?, ?, ?, ?, ?, ?)";
		executa(llibre, "El nom de la rosa", "Eco", "1980-01-01", "rosa.jpg", "Novel·la", "novel·la");
		executa(llibre, "Cosmos", "Sagan", "1980-06-01", "cosmos.jpg", "Divulgacio", "ciencia");
		executa(llibre, "La rosa dels vents", "Puig", "2001-03-01", "vents.jpg", "Meteorologia", "ciencia");
	}

	@AfterEach
	public void aturaServei() throws Exception {
		// Stops the container started in preparaTaules.
		super.tearDown();
	}

	// Una prova per feina

	@Test
	public void login() throws Exception {
		JSONObject usuari = new JSONObject(get("login/autentifica", "usuari", "anna", "password", "p1"));
		assertEquals(1, usuari.getInt("id"));
		assertEquals("anna", usuari.getString("nomUsuari"));
	}

	@Test
	public void cercaLlibresPerParaulesClau() throws Exception {
		// Matches the two titles that contain "rosa", returned in id order.
		assertEquals("[1, 3]", ids(get("cerca/fescercallista", "paraulesClau", "rosa")));
	}

	@Test
	public void cercaUnLlibre() throws Exception {
		JSONObject llibre = new JSONObject(get("cerca/fescercasimple", "idLlibre", "2"));
		assertEquals("Cosmos", llibre.getString("titol"));
		assertEquals("Sagan", llibre.getString("autor"));
		assertEquals("ciencia", llibre.getString("tema"));
	}

	@Test
	public void reservarLlibre() throws Exception {
		// With no earlier loans on book 1, pickup is today and return is today plus 7 days.
		JSONObject reserva = new JSONObject(get("reservarLlibre/reserva", "idUsuari", "1", "idLlibre", "1"));
		assertTrue(reserva.getBoolean("reservaOK"));
		assertEquals(AVUI.plusDays(7).toString(), reserva.getString("dataTornada"));
		assertEquals(AVUI.toString(), executa("SELECT DataRecollida FROM prestecs WHERE IdUsuari=? AND IdLlibre=?", 1, 1));
	}

	@Test
	public void infoReserva() throws Exception {
		// The second loan queues behind the first, so the reported dataReserva is its end (+14)
		// and the users come back as strings in queue order.
		reserva(1, 1, 0, 7);
		reserva(2, 1, 7, 14);
		JSONObject info = new JSONObject(get("infoReserva/info", "idLlibre", "1"));
		assertEquals(AVUI.plusDays(14).toString(), info.getString("dataReserva"));
		assertEquals("[\"1\",\"2\"]", info.getJSONArray("llistaIdUsuaris").toString());
	}

	@Test
	public void llistaReservesDUnUsuari() throws Exception {
		// User 2's loan of book 1 must not appear in user 1's list.
		reserva(1, 2, 0, 7);
		reserva(2, 1, 0, 7);
		JSONArray reserves = new JSONArray(get("reservesUsuari/obtenirLlista", "idUsuari", "1"));
		assertEquals(1, reserves.length());
		JSONObject reserva = reserves.getJSONObject(0);
		assertEquals(2, reserva.getInt("idLlibre"));
		assertEquals("Cosmos", reserva.getString("titol"));
		assertEquals(AVUI.toString(), reserva.getString("dataRecollida"));
		assertEquals(AVUI.plusDays(7).toString(), reserva.getString("dataTornada"));
	}

	@Test
	public void ampliarPrestec() throws Exception {
		reserva(1, 1, 0, 7);
		// The extension moves DataRetorn from +7 to +10, three days, and counts one extension.
		JSONObject ampliacio = new JSONObject(get("ampliarPrestec/ampliar", "idUsuari", "1", "idLlibre", "1"));
		assertTrue(ampliacio.getBoolean("resultatAmpliacioOK"));
		assertEquals(AVUI.plusDays(10).toString(), executa("SELECT DataRetorn FROM prestecs WHERE IdUsuari=?", 1));
		assertEquals("1", executa("SELECT NumAmpliacions FROM prestecs WHERE IdUsuari=?", 1));
	}

	@Test
	public void activarIDesactivarRecordatori() throws Exception {
		reserva(1, 1, 0, 7);
		// The endpoint answers 1 after enabling and 0 after disabling, and the flag shows up in
		// the user's loan list.
		assertEquals(1, recordatori("1", "true"));
		assertTrue(new JSONArray(get("reservesUsuari/obtenirLlista", "idUsuari", "1")).getJSONObject(0).getBoolean("recordatori"));
		assertEquals(0, recordatori("1", "false"));
		assertFalse(new JSONArray(get("reservesUsuari/obtenirLlista", "idUsuari", "1")).getJSONObject(0).getBoolean("recordatori"));
	}

	@Test
	public void recordatorisDeRetorn() throws Exception {
		// Both loans are due tomorrow, but only book 1 gets its reminder enabled, so only it is
		// listed.
		reserva(1, 1, -6, 1);
		reserva(1, 2, -6, 1);
		recordatori("1", "true");
		JSONArray recordatoris = new JSONArray(get("infoRetorn/info", "idUsuari", "1"));
		assertEquals(1, recordatoris.length());
		assertEquals("El nom de la rosa", recordatoris.getJSONObject(0).getString("titol"));
		assertEquals(AVUI.plusDays(1).toString(), recordatoris.getJSONObject(0).getString("data"));
	}

	@Test
	public void recordatorisDeRecollida() throws Exception {
		// Book 2's pickup is three days away, so only book 1, collectable today, produces a pickup
		// reminder.
		reserva(1, 1, 0, 7);
		reserva(1, 2, 3, 10);
		JSONArray recordatoris = new JSONArray(get("infoRecollida/info", "idUsuari", "1"));
		assertEquals(1, recordatoris.length());
		assertEquals("El nom de la rosa", recordatoris.getJSONObject(0).getString("titol"));
		assertEquals(AVUI.toString(), recordatoris.getJSONObject(0).getString("data"));
	}

	@Test
	public void comprovarDNI() throws Exception {
		// 11111111A already belongs to anna, so resultatOK is false; an unused DNI gives true.
		assertFalse(resultatOK(get("bibliotecariDNI/comprovarDNI", "dni", "11111111A")));
		assertTrue(resultatOK(get("bibliotecariDNI/comprovarDNI", "dni", "33333333C")));
	}

	@Test
	public void comprovarNomUsuari() throws Exception {
		assertFalse(resultatOK(get("bibliotecariNU/comprovarNomUsuari", "nomUsuari", "biel")));
		assertTrue(resultatOK(get("bibliotecariNU/comprovarNomUsuari", "nomUsuari", "carla")));
	}

	@Test
	public void crearUsuari() throws Exception {
		// The new user becomes id 3 and can log in, while the stored Contrasenya differs from the
		// plain password.
		assertTrue(resultatOK(get("bibliotecariCU/CrearUsuari", "DNI", "33333333C", "nomReal", "Carla Puig", "poblacio", "Olot",
				"carrer", "Sant Pere 3", "email", "carla@exemple.cat", "nomUsuari", "carla", "password", "p3")));
		assertEquals(3, new JSONObject(get("login/autentifica", "usuari", "carla", "password", "p3")).getInt("id"));
		assertNotEquals("p3", executa("SELECT Contrasenya FROM usuaris WHERE NomUsuari=?", "carla"));
	}

	@Test
	public void tornarLlibre() throws Exception {
		// A loan due today is removed when the book is returned, leaving the table empty.
		reserva(1, 1, -7, 0);
		assertTrue(resultatOK(get("bibliotecariTL/tornarLlibre", "idLlibre", "1")));
		assertEquals("0", executa("SELECT COUNT(*) FROM prestecs"));
	}

	@Test
	public void prestarLlibre() throws Exception {
		reserva(1, 1, 0, 7);
		// Prestat reads back as "1" once the book is handed to the user who holds the reservation.
		assertTrue(resultatOK(get("bibliotecariPL/prestarLlibre", "idLlibre", "1", "nomUsuari", "anna")));
		assertEquals("1", executa("SELECT Prestat FROM prestecs WHERE IdLlibre=?", 1));
	}

	// Les regles en que es basen les feines

	@Test
	public void unParametreBuitOQueFaltaDonaRespostaBuida() throws Exception {
		// Each call leaves out a parameter or sends one empty; the body is an empty string and no
		// loan row is created.
		assertEquals("", get("login/autentifica", "usuari", "anna", "password", ""));
		assertEquals("", get("reservarLlibre/reserva", "idUsuari", "1"));
		assertEquals("", get("activarRecordatori/activarDesactivar", "idUsuari", "1", "idLlibre", "1"));
		assertEquals("", get("bibliotecariCU/CrearUsuari", "DNI", "33333333C", "nomUsuari", "carla"));
		assertEquals("0", executa("SELECT COUNT(*) FROM prestecs"));
	}

	@Test
	public void unaContrasenyaErroniaDonaIdMenysU() throws Exception {
		// A wrong password still returns a user object, with id -1.
		assertEquals(-1, new JSONObject(get("login/autentifica", "usuari", "anna", "password", "p2")).getInt("id"));
	}

	@Test
	public void cercaNomesPerTemaIPerTemaIParaulesClau() throws Exception {
		assertEquals("[2, 3]", ids(get("cerca/fescercallista", "tema", "ciencia")));
		// Both filters apply together: only book 3 has "rosa" in its title and tema ciencia.
		assertEquals("[3]", ids(get("cerca/fescercallista", "paraulesClau", "rosa", "tema", "ciencia")));
	}

	@Test
	public void unaSegonaReservaComencaQuanAcabaLaPrimera() throws Exception {
		get("reservarLlibre/reserva", "idUsuari", "1", "idLlibre", "1");
		JSONObject segona = new JSONObject(get("reservarLlibre/reserva", "idUsuari", "2", "idLlibre", "1"));
		assertTrue(segona.getBoolean("reservaOK"));
		assertEquals(AVUI.plusDays(7).toString(), segona.getString("dataRecollida"));
		assertEquals(AVUI.plusDays(14).toString(), segona.getString("dataTornada"));
	}

	@Test
	public void noEsPotAmpliarSiUnAltreUsuariTeElLlibreReservat() throws Exception {
		// User 2 is queued from day +7, so the extension is refused and user 1's return date stays
		// at +7.
		reserva(1, 1, 0, 7);
		reserva(2, 1, 7, 14);
		assertFalse(new JSONObject(get("ampliarPrestec/ampliar", "idUsuari", "1", "idLlibre", "1")).getBoolean("resultatAmpliacioOK"));
		assertEquals(AVUI.plusDays(7).toString(), executa("SELECT DataRetorn FROM prestecs WHERE IdUsuari=?", 1));
	}

	@Test
	public void nomesEsPrestaAlPrimerDeLaCuaIUnLlibreSenseReservaEsReservaIPresta() throws Exception {
		reserva(1, 1, 0, 7);
		// Biel is not first in book 1's queue, so the loan is refused and Prestat stays 0; book 2
		// has no reservation, so a loan row for user 2 is created already lent.
		assertFalse(resultatOK(get("bibliotecariPL/prestarLlibre", "idLlibre", "1", "nomUsuari", "biel")));
		assertEquals("0", executa("SELECT Prestat FROM prestecs WHERE IdLlibre=?", 1));
		assertTrue(resultatOK(get("bibliotecariPL/prestarLlibre", "idLlibre", "2", "nomUsuari", "biel")));
		assertEquals("1", executa("SELECT Prestat FROM prestecs WHERE IdUsuari=? AND IdLlibre=?", 2, 2));
	}

	@Test
	public void tornarUnLlibreDonaAlSeguentLectorLaRecollidaAvui() throws Exception {
		// The next reader's pickup moves from +2 to today when book 1 comes back early, and only
		// that reader's row is left.
		reserva(1, 1, -7, 2);
		reserva(2, 1, 2, 9);
		assertTrue(resultatOK(get("bibliotecariTL/tornarLlibre", "idLlibre", "1")));
		JSONArray reserves = new JSONArray(get("reservesUsuari/obtenirLlista", "idUsuari", "2"));
		assertEquals(AVUI.toString(), reserves.getJSONObject(0).getString("dataRecollida"));
		assertEquals("1", executa("SELECT COUNT(*) FROM prestecs"));
	}

	@Test
	public void unRecordatoriDUnLlibreNoReservatDonaMenysU() throws Exception {
		reserva(1, 1, 0, 7);
		// User 1 has no loan of book 2, so the reminder call answers -1.
		assertEquals(-1, recordatori("2", "true"));
	}

	// Ajudes

	private String get(String ruta, String... parametres) {
		// Parameters alternate name then value, so an odd count makes parametres[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		WebTarget peticio = target(ruta);
		for (int i = 0; i < parametres.length; i += 2) {
			peticio = peticio.queryParam(parametres[i], parametres[i + 1]);
		}
		// The JAX-RS client throws instead of returning a body when the reply status is not a
		// success.
		return peticio.request().get(String.class);
	}

	private int recordatori(String idLlibre, String activar) throws Exception {
		// Always acts as user 1; the reply's resultatRecordatoriOK is 1, 0 or -1, as the tests
		// above show.
		return new JSONObject(get("activarRecordatori/activarDesactivar", "idUsuari", "1", "idLlibre", idLlibre,
				"recordatoriSiNo", activar)).getInt("resultatRecordatoriOK");
	}

	private static boolean resultatOK(String resposta) throws Exception {
		return new JSONObject(resposta).getBoolean("resultatOK");
	}

	/**
	 * Collects the id of each book in reply order and prints the list, for example "[1, 3]", so a
	 * whole search result fits in one assertion.
	 */
	private static String ids(String resposta) throws Exception {
		JSONArray llibres = new JSONArray(resposta);
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < llibres.length(); i++) {
			ids.add(llibres.getJSONObject(i).getInt("id"));
		}
		return ids.toString();
	}

	/**
	 * Offsets are days from AVUI: reserva(1, 1, -7, 0) makes a loan picked up a week ago and due
	 * today.
	 */
	private static void reserva(int idUsuari, int idLlibre, int diesRecollida, int diesRetorn) throws Exception {
		executa("INSERT INTO prestecs (IdUsuari, IdLlibre, DataRecollida, DataRetorn) VALUES (?, ?, ?, ?)", idUsuari, idLlibre,
				AVUI.plusDays(diesRecollida), AVUI.plusDays(diesRetorn));
	}

	// Executa una sentencia amb els seus valors i torna la primera columna de la primera fila, si n'hi ha
	private static String executa(String sql, Object... valors) throws Exception {
		// Each call opens its own connection and closes it with the statement, so no connection is
		// shared between calls.
		try (Connection connexio = ConnexioBDD.obrirConnexio(); PreparedStatement statement = connexio.prepareStatement(sql)) {
			for (int i = 0; i < valors.length; i++) {
				// JDBC parameters start at 1, so value i fills placeholder i + 1; LocalDate values
				// are passed as objects.
				statement.setObject(i + 1, valors[i]);
			}
			// execute returns false for TRUNCATE, INSERT and other statements without a result
			// set, which then yield null.
			if (!statement.execute()) {
				return null;
			}
			ResultSet resultat = statement.getResultSet();
			// Returns the value as text: COUNT(*) comes back as "0", and dates are read in the
			// yyyy-mm-dd form that LocalDate.toString produces.
			return resultat.next() ? resultat.getString(1) : null;
		}
	}
}
