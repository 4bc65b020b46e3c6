/*
 * Exercises aivlogin over HTTP against a ReportingServer on loopback port 18080 with user admin
 * and password admin. Before each test it snapshots new.properties, starts the server and
 * redirects System.out into a buffer, and after each test it undoes all three. Tests change single
 * settings through set, call aivlogin's static steps, then check the printed text and the
 * datasources the server recorded. Each accepted server call issues a new token pair, so each step
 * must be given the pair returned by the step before it.
 */
package com.oblalin.salesforce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import reportingstub.ReportingServer;

/** Runs aivlogin's steps against the stand-in reporting server, with the test new.properties. */
class AivloginTest {

	/**
	 * Relative path, so it resolves against the directory the tests run in; every test reads and
	 * rewrites this same file.
	 */
	private static final Path SETTINGS = Path.of("new.properties");

	private ReportingServer server;
	/**
	 * Full text of the settings file before the test, written back in stop so that a set in one
	 * test cannot leak into the next.
	 */
	private String settings;
	private final PrintStream out = System.out;
	/**
	 * Collects everything printed during a test; assertions search it as one string, so text from
	 * earlier steps of the same test still matches.
	 */
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	@BeforeEach
	void start() throws IOException {
		settings = Files.readString(SETTINGS);
		// The port is fixed, so creation fails while anything still holds 18080; stop must free it
		// before the next test starts a server.
		server = new ReportingServer(18080, "admin", "admin");
		System.setOut(new PrintStream(printed, true));
	}

	@AfterEach
	void stop() throws IOException {
		// Output is restored first, so test reports still print if stopping the server or
		// rewriting the file throws.
		System.setOut(out);
		server.stop();
		Files.writeString(SETTINGS, settings);
	}

	/**
	 * Rewrites the whole file through Properties, so other keys keep their values but comments and
	 * key order are lost until stop restores the snapshot; store escapes backslashes, so a value
	 * such as sales "east" \ 1 reads back unchanged.
	 */
	private static void set(String key, String value) throws IOException {
		Properties prop = new Properties();
		try (FileReader reader = new FileReader(SETTINGS.toFile())) {
			prop.load(reader);
		}
		prop.setProperty(key, value);
		try (FileWriter writer = new FileWriter(SETTINGS.toFile())) {
			prop.store(writer, null);
		}
	}

	@Test
	void mainRegistersTheDatasource() throws IOException {
		set("datasourcename", "sales \"east\" \\ 1");
		// The name holds a double quote and a backslash, so the equality on the saved name below
		// passes only if both reach the server intact.
		aivlogin.main(new String[0]);

		assertTrue(printed.toString().contains("Connection Successfully"));
		// The server answers a save with the number of datasources saved so far, so the first save
		// on a fresh server gives 1.
		assertTrue(printed.toString().contains("Datasource created with ID---1"));
		assertEquals(1, server.saved().size());
		JSONObject saved = server.saved().get(0);
		assertEquals("sales \"east\" \\ 1", saved.getString("name"));
		assertEquals("postgresql", saved.getString("type_database"));
		assertEquals("org.h2.Driver", saved.getString("driver_class_name"));
		assertEquals("jdbc:h2:mem:sales", saved.getString("url"));
		assertEquals("sa", saved.getString("username"));
		assertEquals("sa", saved.getString("password"));
	}

	@Test
	void loginGivesBothTokensOnlyForTheRightPassword() throws IOException {
		Map<String, String> tokens = aivlogin.login();
		assertNotNull(tokens.get("token"));
		assertNotNull(tokens.get("authtoken"));

		set("pass", "wrong");
		// A wrong password makes the server reply 401, and login is expected to return null rather
		// than throw.
		assertNull(aivlogin.login());

		server.stop();
		// A new server on the same port, whose password holds a quote and a backslash, so login
		// succeeds only if it sends them intact in its JSON body.
		server = new ReportingServer(18080, "admin", "pa\"ss\\word");
		set("pass", "pa\"ss\\word");
		assertNotNull(aivlogin.login());
	}

	@Test
	void nameavailabilityHandsOnFreshTokensAndRefusesASavedNameOrStaleTokens() throws IOException {
		Map<String, String> login = aivlogin.login();
		Map<String, String> tokens = aivlogin.nameavailability(login.get("token"), login.get("authtoken"));
		// Each accepted call replaces both tokens with new random UUIDs, so this pair must differ
		// from the login pair.
		assertNotEquals(login.get("token"), tokens.get("token"));
		assertNotEquals(login.get("authtoken"), tokens.get("authtoken"));
		aivlogin.createdatasource(tokens.get("token"), tokens.get("authtoken"));

		// The login pair has been replaced twice by now, so the server answers 403 before it looks
		// at the name.
		assertNull(aivlogin.nameavailability(login.get("token"), login.get("authtoken")));
		assertTrue(printed.toString().contains("Status code is not 200"));

		// A fresh pair passes the token check, and the server then answers 0 because
		// createdatasource already saved this name.
		login = aivlogin.login();
		assertNull(aivlogin.nameavailability(login.get("token"), login.get("authtoken")));
		assertTrue(printed.toString().contains("Datasource with same name already exist"));
	}

	@Test
	void mainStopsWhenTheDatabaseRefuses() throws IOException {
		set("databasedriver", "org.postgresql.Driver");
		set("datasourceurl", "jdbc:postgresql://localhost:1/sales");

		// Nothing is expected to listen on localhost port 1. Whether or not the PostgreSQL driver
		// can be loaded, the server's check answers Connection failed, and nothing gets saved.
		assertThrows(NullPointerException.class, () -> aivlogin.main(new String[0]));
		assertTrue(printed.toString().contains("Connection failed"));
		assertFalse(printed.toString().contains("Connection Successfully"));
		assertTrue(server.saved().isEmpty());
	}

	@Test
	void mainStopsOnAnUnknownDatabaseType() throws IOException {
		set("databasetype", "oracle");

		assertThrows(NullPointerException.class, () -> aivlogin.main(new String[0]));
		assertTrue(printed.toString().contains("Not a Valid Database Type"));
		assertTrue(server.saved().isEmpty());
	}

	@Test
	void createdatasourceSavesAndHandsOnFreshTokens() throws IOException {
		Map<String, String> login = aivlogin.login();
		Map<String, String> tokens = aivlogin.createdatasource(login.get("token"), login.get("authtoken"));
		assertTrue(printed.toString().contains("Datasource created with ID---1"));
		assertEquals("sales", server.saved().get(0).getString("name"));

		// The first save rotated the tokens, so the login pair is refused. The pair that save
		// returned is still current, and it yields ID 2.
		assertNull(aivlogin.createdatasource(login.get("token"), login.get("authtoken")));
		assertTrue(printed.toString().contains("Status code is not 200"));
		assertNotNull(aivlogin.createdatasource(tokens.get("token"), tokens.get("authtoken")));
		assertTrue(printed.toString().contains("Datasource created with ID---2"));
	}
}
