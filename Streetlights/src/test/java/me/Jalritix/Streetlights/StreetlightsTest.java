/*
 * Drives the Streetlights plug-in end to end. Each test starts a server on a temporary folder,
 * feeds it console lines through Main.handle, and checks block types in the worlds and the text
 * printed to System.out. Output of the server, its worlds and the plug-in goes into one buffer
 * that output() hands over and empties, so an assertion sees only what happened since the previous
 * call. restartWith edits streetlights.yml as plain text between two servers on the same folder.
 * The new server starts with fresh worlds and players, so tests set blocks and players up again
 * after it.
 */
package me.Jalritix.Streetlights;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.Main;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// the plug-in as the stand-in server loads it from plugin.yml, driven by console lines
class StreetlightsTest {

	@TempDir
	File folder;

	private Server server;
	private Main console;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private PrintStream stdout;

	@BeforeEach
	void start() throws Exception {
		stdout = System.out;
		System.setOut(new PrintStream(out, true));
		startServer();
	}

	@AfterEach
	void restoreOut() {
		System.setOut(stdout);
	}

	private void startServer() throws Exception {
		// The Server constructor points Bukkit's static server at this new instance and creates
		// the world named world. The temporary folder stays the same across restarts, so the
		// plug-in finds its earlier streetlights.yml.
		server = new Server(folder);
		// Reads plugin.yml from the test class path and creates the plug-in's main class; its data
		// folder is plugins/ plus the name given there, which config() expects to be Streetlights.
		server.loadPlugin(getClass().getClassLoader());
		server.enablePlugins();
		console = new Main(server);
	}

	// stops the server, replaces text in the database file and starts a new server on it
	private void restartWith(String... replacements) throws Exception {
		// Disabling first runs the plug-in's onDisable before the file is read, and drops its
		// listeners and tasks so the old instance no longer reacts to events.
		server.disablePlugins();
		String text = database();
		// Arguments come in pairs of text to find and text to put in its place, with every
		// occurrence replaced: restartWith("Delay: 3", "Delay: 99") makes one change, and no
		// arguments only restart.
		for (int i = 0; i < replacements.length; i += 2) {
			text = text.replace(replacements[i], replacements[i + 1]);
		}
		Files.write(config().toPath(), text.getBytes(StandardCharsets.UTF_8));
		startServer();
	}

	private void run(String... lines) {
		for (String line : lines) {
			console.handle(line);
		}
	}

	// what was printed since the last call
	private String output() {
		String text = out.toString();
		out.reset();
		return text;
	}

	private String block(String world, int x, int y, int z) {
		Block block = server.getWorld(world).getBlockAt(x, y, z);
		// Gives the material and data byte, as in REDSTONE_LAMP_ON 0; a position never set reads
		// as AIR 0, because the world creates an air block on first access.
		return block.getType() + " " + block.getData();
	}

	private File config() {
		return new File(folder, "plugins/Streetlights/streetlights.yml");
	}

	private String database() throws IOException {
		return new String(Files.readAllBytes(config().toPath()), StandardCharsets.UTF_8);
	}

	// op alice registers the sensor at 0 64 0, in daylight
	private void sensor() {
		run("join alice", "op alice", "setblock world 0 64 0 DAYLIGHT_DETECTOR", "click alice 0 64 0");
	}

	// and a redstone lamp at 2 64 2
	private void sensorAndLamp() {
		sensor();
		run("setblock world 2 64 2 REDSTONE_LAMP_OFF", "click alice 2 64 2");
	}

	// ****************************
	// JOBS

	@Test
	void enableWritesDefaultsAndARestartBringsTheLampsBack() throws Exception {
		// The file is read right after the first enable, before anything was registered, so these
		// lines come from the plug-in's defaults.
		String defaults = database();
		for (String line : new String[] { "Activate at level: 7", "Delay: 3", "Play OFF Effect: true", "Play ON Effect: true",
				"Protect block break: true", "Clean on start up: false", "Auto save: false" }) {
			assertTrue(defaults.contains(line), line);
		}
		run("join alice", "perm alice streetlights.sensor", "perm alice streetlights.register.own",
				"setblock world 0 64 0 DAYLIGHT_DETECTOR", "click alice 0 64 0", "setblock world 2 64 2 STAINED_GLASS 5", "click alice 2 64 2");
		restartWith();
		assertTrue(output().contains("Loaded 1 lights"));
		// The new server's world has no blocks, so the detector and glass are placed again to give
		// the lamp read from the file something to switch; at level 3 the glass lamp becomes a sea
		// lantern.
		run("setblock world 0 64 0 DAYLIGHT_DETECTOR", "setblock world 2 64 2 STAINED_GLASS 5", "light world 3");
		assertEquals("SEA_LANTERN 0", block("world", 2, 64, 2));
		run("light world 12");
		assertEquals("STAINED_GLASS 5", block("world", 2, 64, 2));
		run("join alice", "perm alice streetlights.register.own", "break alice 2 64 2");
		assertTrue(output().contains("Dropped 1 x STAINED_GLASS:5 at world 2 64 2"));
		// a file that is not YAML is reported and kept as it is
		restartWith("Delay: 3", "Delay: [3");
		server.disablePlugins();
		assertTrue(output().contains("Config file is corrupt!"));
		assertTrue(database().contains("Delay: [3"));
	}

	@Test
	void helpDependsOnTheSendersPermissions() {
		run("lights", "lights commands");
		String text = output();
		assertTrue(text.contains("[Streetlights] StreetlightsAdvanced Plugin Info:"));
		assertTrue(text.contains("[Streetlights] /lights turn <on/off/auto> Manual control"));
		run("join bob", "as bob lights how");
		text = output();
		assertTrue(text.contains("[bob] [Streetlights] You are not permitted to set up sensors"));
		assertTrue(text.contains("[bob] [Streetlights] You are not permitted to set up own lamps"));
		run("perm bob streetlights.register.own", "as bob lights how");
		assertTrue(output().contains("[bob] [Streetlights] Right-click any lamp type with an empty bowl"));
		run("as bob lights what");
		assertTrue(output().contains("[bob] [Streetlights] This is not a valid command"));
	}

	@Test
	void registeringTheSensorRefreshesTheWorldsLamps() {
		run("join alice", "op alice", "light world 3", "setblock world 2 64 2 REDSTONE_LAMP_OFF", "click alice 2 64 2");
		assertEquals("REDSTONE_LAMP_OFF 0", block("world", 2, 64, 2));
		run("setblock world 0 64 0 DAYLIGHT_DETECTOR", "click alice 0 64 0");
		assertTrue(output().contains("[alice] [Streetlights] Daylight detector registered for world"));
		assertEquals("REDSTONE_LAMP_ON 0", block("world", 2, 64, 2));
	}

	@Test
	void everyKindOfLampSwitchesAtOnceWhenRegistered() {
		// the block clicked, then the lamp's block at night and by day; a fire lamp is the block above
		String[][] kinds = { { "REDSTONE_LAMP_OFF 0", "REDSTONE_LAMP_ON 0", "REDSTONE_LAMP_OFF 0" },
				{ "REDSTONE_TORCH_OFF 5", "TORCH 5", "REDSTONE_TORCH_OFF 5" }, { "REDSTONE_TORCH_ON 5", "REDSTONE_TORCH_ON 5", "REDSTONE_TORCH_OFF 5" },
				{ "STAINED_GLASS 5", "SEA_LANTERN 0", "STAINED_GLASS 5" }, { "STAINED_GLASS_PANE 0", "END_ROD 0", "STAINED_GLASS_PANE 0" },
				{ "PUMPKIN 2", "JACK_O_LANTERN 2", "PUMPKIN 2" }, { "GLOWSTONE 0", "GLOWSTONE 0", "REDSTONE_LAMP_OFF 0" },
				{ "LOG 0", "FIRE 0", "AIR 0" } };
		sensor();
		// Level 7 equals the default activation level and already counts as dark.
		run("light world 7");
		for (int i = 0; i < kinds.length; i++) {
			run("setblock world " + (10 + i) + " 64 0 " + kinds[i][0], "click alice " + (10 + i) + " 64 0");
			// Row 7 is the log, whose lamp is the fire on the block above, hence y 65.
			assertEquals(kinds[i][1], block("world", 10 + i, i == 7 ? 65 : 64, 0), kinds[i][0]);
		}
		// A split with limit -1 keeps empty trailing pieces, so the piece count less one is the
		// number of messages: eight lamps give nine pieces.
		assertEquals(8, output().split("Added lamp to streetlights!", -1).length - 1);
		run("light world 12");
		for (int i = 0; i < kinds.length; i++) {
			assertEquals(kinds[i][2], block("world", 10 + i, i == 7 ? 65 : 64, 0), kinds[i][0]);
		}
	}

	@Test
	void theOwnerUnregistersALampAndItTurnsOff() {
		sensor();
		run("join bob", "perm bob streetlights.register.own", "light world 3", "setblock world 2 64 2 REDSTONE_LAMP_OFF", "click bob 2 64 2");
		assertEquals("REDSTONE_LAMP_ON 0", block("world", 2, 64, 2));
		run("click bob 2 64 2");
		assertTrue(output().contains("[bob] [Streetlights] Removed lamp from streetlights!"));
		assertEquals("REDSTONE_LAMP_OFF 0", block("world", 2, 64, 2));
		// Going to day and back to night shows the removed lamp no longer follows the sensor.
		run("light world 12", "light world 3");
		assertEquals("REDSTONE_LAMP_OFF 0", block("world", 2, 64, 2));
	}

	@Test
	void lampsTurnOnAtOrBelowTheActivationLevelWithTheirEffects() {
		sensorAndLamp();
		output();
		run("light world 7");
		assertEquals("REDSTONE_LAMP_ON 0", block("world", 2, 64, 2));
		assertTrue(output().contains("Effect MOBSPAWNER_FLAMES at world 2 64 2"));
		run("light world 8");
		assertEquals("REDSTONE_LAMP_OFF 0", block("world", 2, 64, 2));
		assertTrue(output().contains("Effect SMOKE at world 2 64 2"));
	}

	@Test
	void manualControlHoldsTheLampsUntilAuto() {
		sensorAndLamp();
		run("as alice lights turn on", "light world 5", "light world 14");
		assertTrue(output().contains("[alice] [Streetlights] The streetlights will be enabled on world"));
		assertEquals("REDSTONE_LAMP_ON 0", block("world", 2, 64, 2));
		run("as alice lights turn auto");
		assertEquals("REDSTONE_LAMP_OFF 0", block("world", 2, 64, 2));
		run("as alice lights turn maybe");
		assertTrue(output().contains("[alice] [Streetlights] Please only use: on/off/auto"));
	}

	@Test
	void reloadReadsTheDatabaseAgainAndRefreshes() {
		sensorAndLamp();
		// Reload also drops the manual setting: the world is still at its starting level 15, so
		// the refresh turns the lamp off, and level 3 later turns it on again.
		run("as alice lights turn on", "as alice lights reload");
		assertTrue(output().contains("[alice] [Streetlights] Streetlight database reloaded"));
		assertEquals("REDSTONE_LAMP_OFF 0", block("world", 2, 64, 2));
		run("light world 3");
		assertEquals("REDSTONE_LAMP_ON 0", block("world", 2, 64, 2));
	}

	@Test
	void cleanRemovesLampsWhoseBlockIsGone() throws Exception {
		sensorAndLamp();
		run("setblock world 4 64 4 REDSTONE_LAMP_OFF", "click alice 4 64 4", "setblock world 4 64 4 AIR", "as alice lights clean");
		assertTrue(output().contains("[alice] [Streetlights] Removed 1 unused lamps"));
		// x: 4 is the key SerializableLocation writes for the removed lamp's x coordinate.
		assertFalse(database().contains("x: 4"));
		// A lamp placed again at the cleaned spot stays off at night, which shows it was
		// unregistered.
		run("setblock world 4 64 4 REDSTONE_LAMP_OFF", "light world 3");
		assertEquals("REDSTONE_LAMP_ON 0", block("world", 2, 64, 2));
		assertEquals("REDSTONE_LAMP_OFF 0", block("world", 4, 64, 4));
	}

	@Test
	void breakingALampIsForItsOwnerOnly() {
		run("join alice", "perm alice streetlights.register.own", "setblock world 2 64 2 REDSTONE_LAMP_OFF", "click alice 2 64 2");
		run("join bob", "break bob 2 64 2");
		String text = output();
		assertTrue(text.contains("[bob] [Streetlights] No permission: Streetlight from alice"));
		assertTrue(text.contains("Cancelled"));
		assertEquals("REDSTONE_LAMP_OFF 0", block("world", 2, 64, 2));
		run("break alice 2 64 2");
		text = output();
		assertTrue(text.contains("[alice] [Streetlights] Removed lamp from streetlights!"));
		assertTrue(text.contains("Dropped 1 x REDSTONE_LAMP_OFF:0 at world 2 64 2"));
		assertEquals("AIR 0", block("world", 2, 64, 2));
	}

	@Test
	void aFireLampNeitherSpreadsNorBurnsAway() {
		sensor();
		// The log's fire lamp sits at 4 65 4; spreading from it and burning the log are both
		// refused.
		run("light world 3", "setblock world 4 64 4 LOG", "click alice 4 64 4", "ignite world 5 65 4 4 65 4", "burn world 4 64 4");
		assertEquals("AIR 0", block("world", 5, 65, 4));
		assertEquals("LOG 0", block("world", 4, 64, 4));
		// A fire that is no lamp does spread, which shows the refusal above comes from the lamp
		// and not from the test server.
		run("setblock world 8 65 8 FIRE", "ignite world 9 65 8 8 65 8");
		assertEquals("FIRE 0", block("world", 9, 65, 8));
	}

	@Test
	void theSensorsChunkStaysLoaded() {
		sensor();
		// The sensor at 0 64 0 lies in chunk 0 0 (0 >> 4 is 0); only that unload is cancelled, so
		// the output ends in that order.
		run("unload world 0 0", "unload world 1 0");
		assertTrue(output().endsWith("Chunk stayed loaded\nChunk unloaded\n"));
	}

	@Test
	void theConsoleRunsAllButTurn() {
		run("lights how", "lights reload", "lights clean", "lights turn on");
		String text = output();
		assertTrue(text.contains("[Streetlights] Right-click a daylight sensor with an empty bowl"));
		assertTrue(text.contains("[Streetlights] Streetlight database reloaded"));
		assertTrue(text.contains("[Streetlights] Removed 0 unused lamps"));
		assertTrue(text.contains("[Streetlights] Streetlights cannot be controled from the console"));
	}

	// ****************************
	// RULES

	@Test
	void settingsComeFromTheFileAndFallBackWhenOutOfRange() throws Exception {
		// The pairs give activation level 20, outside 0 to 15, no ON effect, no break protection
		// and auto save on.
		restartWith("level: 7", "level: 20", "ON Effect: true", "ON Effect: false",
				"Protect block break: true", "Protect block break: false", "Auto save: false", "Auto save: true");
		String text = output();
		assertTrue(text.contains("ERR - CONFIG - Your activation level (20) is too low / high! It must be between 0 - 15"));
		sensorAndLamp();
		// With auto save on, the lamp is in the file without a restart; == is the key Bukkit's
		// serialization uses for the stored type.
		assertTrue(database().contains("==: PhysicsLamp"));
		// Level 7 still turns the lamp on, so the bad level fell back to 7.
		run("light world 7");
		assertEquals("REDSTONE_LAMP_ON 0", block("world", 2, 64, 2));
		assertFalse(output().contains("MOBSPAWNER_FLAMES"));
		// With protection off the plug-in does not take part in the break, and the block is simply
		// removed.
		run("break alice 2 64 2");
		assertFalse(output().contains("Removed lamp"));
		assertEquals("AIR 0", block("world", 2, 64, 2));
	}

	@Test
	void cleanOnStartUpRemovesLampsWhoseBlockIsGone() throws Exception {
		sensorAndLamp();
		// The new server's world has no block at 2 64 2, so on start up the lamp entry counts as
		// bad and is removed from the file.
		restartWith("Clean on start up: false", "Clean on start up: true");
		assertTrue(output().contains("Cleaned 1 bad lamp entries"));
		assertFalse(database().contains("PhysicsLamp"));
	}

	@Test
	void whoIsNotPermittedIsRefused() {
		run("join alice", "perm alice streetlights.register.own", "setblock world 2 64 2 REDSTONE_LAMP_OFF", "click alice 2 64 2");
		output();
		run("join bob", "setblock world 0 64 0 DAYLIGHT_DETECTOR", "click bob 0 64 0", "setblock world 4 64 4 REDSTONE_LAMP_OFF", "click bob 4 64 4");
		assertEquals("", output());
		run("perm bob streetlights.register.own", "click bob 2 64 2", "as bob lights turn on", "as bob lights reload", "as bob lights clean");
		String text = output();
		assertTrue(text.contains("[bob] [Streetlights] No permission: Streetlight from alice"));
		assertTrue(text.contains("[bob] [Streetlights] You are not permitted to control streetlights!"));
		assertTrue(text.contains("[bob] [Streetlights] You are not permitted to do reload!"));
		assertTrue(text.contains("[bob] [Streetlights] You are not permitted to do a clean!"));
		run("join carol", "perm carol streetlights.register.all", "click carol 2 64 2");
		assertTrue(output().contains("[carol] [Streetlights] Removed lamp from streetlights!"));
	}

	@Test
	void aWorldsLampsLeaveOtherWorldsAloneAndUnregisteredDetectorsAreIgnored() {
		sensorAndLamp();
		run("join dave other", "op dave", "setblock other 2 64 2 REDSTONE_LAMP_OFF", "click dave 2 64 2", "light world 3");
		assertEquals("REDSTONE_LAMP_ON 0", block("world", 2, 64, 2));
		assertEquals("REDSTONE_LAMP_OFF 0", block("other", 2, 64, 2));
		output();
		// A detector in other was never registered; its redstone event must pass without a message
		// about a missing sensor.
		run("setblock other 0 64 0 DAYLIGHT_DETECTOR", "light other 3");
		assertFalse(output().contains("no sensor registered"));
	}

	@Test
	void aSecondSensorReplacesTheFirst() {
		sensor();
		// The inverted detector at 40 64 40 is in chunk 2 2 (40 >> 4 is 2); after it replaces the
		// first, chunk 0 0 unloads and chunk 2 2 stays.
		run("setblock world 40 64 40 DAYLIGHT_DETECTOR_INVERTED", "click alice 40 64 40", "unload world 0 0", "unload world 2 2");
		assertTrue(output().endsWith("Chunk unloaded\nChunk stayed loaded\n"));
	}

	@Test
	void lampsSwitchOneEveryDelayTicksAndAWrongDelayFallsBackToThree() throws Exception {
		restartWith("Delay: 3", "Delay: 99");
		assertTrue(output().contains("ERR - CONFIG - Your delay (99) is too short / long!"));
		sensorAndLamp();
		run("setblock world 4 64 4 REDSTONE_LAMP_OFF", "click alice 4 64 4");
		// Setting the level on the world directly and ticking the scheduler by hand exposes each
		// step of the switching.
		server.getWorld("world").setLightLevel(3);
		server.getScheduler().tick();
		assertEquals("REDSTONE_LAMP_ON 0", block("world", 2, 64, 2));
		assertEquals("REDSTONE_LAMP_OFF 0", block("world", 4, 64, 4));
		server.getScheduler().tick();
		server.getScheduler().tick();
		assertEquals("REDSTONE_LAMP_OFF 0", block("world", 4, 64, 4));
		// Tick 1 switched the first lamp, ticks 2 and 3 did nothing, and tick 4 switches the
		// second: one lamp every 3 ticks, not 99.
		server.getScheduler().tick();
		assertEquals("REDSTONE_LAMP_ON 0", block("world", 4, 64, 4));
	}
}
