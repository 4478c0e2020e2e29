package me.GarriVik.CGeo_;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

// Runs the plugin from target/classes in the stand-in server, in a fresh server folder for each test.
abstract class ServerRun {

	@TempDir
	File dir;

	StandInServer server;

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	// A GeoChest "Old Oak" at 12 61 -3 in the area 10 60 -5 to 14 64 0, made by the operator Op.
	static final String[] OLD_OAK = { "op Op", "@Op /cg wand", "setblock 12 61 -3 BEDROCK", "@Op left 10 60 -5",
			"@Op right 14 64 0", "@Op /cg create Old Oak" };

	// Starts the server; the lines given are written to config.yml first.
	String start(String... config) throws Exception {
		if (config.length > 0) {
			write(String.join("\n", config));
		}
		server = new StandInServer(dir, new PrintStream(out, true, "UTF-8"));
		server.load(new File("target/classes"));
		return output();
	}

	// Runs the lines and gives what they printed.
	String run(String... lines) {
		for (String line : lines) {
			server.run(line);
		}
		return output();
	}

	private String output() {
		String s = new String(out.toByteArray(), StandardCharsets.UTF_8);
		out.reset();
		return s;
	}

	String config() throws IOException {
		return new String(Files.readAllBytes(configFile().toPath()), StandardCharsets.UTF_8);
	}

	void write(String config) throws IOException {
		configFile().getParentFile().mkdirs();
		Files.write(configFile().toPath(), config.getBytes(StandardCharsets.UTF_8));
	}

	private File configFile() {
		return new File(dir, "plugins/CGeo_/config.yml");
	}

	static int count(String s, String part) {
		return s.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

}
