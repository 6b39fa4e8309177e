/*
 * Runs the Wild plug-in from target/classes inside the stub server and checks its /wild command
 * end to end. Each test writes or deletes the config file, starts a fresh server whose System.out
 * is captured in out, feeds it console lines, and asserts on the printed text. run returns only
 * after stop, which waits for the scheduler's async tasks, so the searches have printed by then.
 * assertSafe reads a landing's coordinates from that text into world, x, y, z, which block and the
 * test's later assertions use.
 */
package seltelix.servertools.wild;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.*;
import java.util.regex.*;

import org.bukkit.*;
import org.bukkit.block.*;
import org.junit.jupiter.api.*;
import org.yaml.snakeyaml.Yaml;

@Timeout(60)
class WildTest {
	/**
	 * Each test rewrites or removes this file, and clean deletes it after the last test.
	 */
	static final Path CONFIG = Path.of("plugins/Wild/config.yml");
	/**
	 * The first mention of a name makes that player at world 0, 65, 0, so this line also creates
	 * Steve.
	 */
	static final String STEVE = "perm Steve servertools.wild";
	final ByteArrayOutputStream out = new ByteArrayOutputStream();
	World world;
	int x, y, z;

	Server start(String config) throws Exception {
		Files.createDirectories(CONFIG.getParent());
		Files.deleteIfExists(CONFIG);
		// With null no file is left, so the plug-in reads only the jar's defaults.
		if(config != null)
			Files.writeString(CONFIG, config);
		// One test may call run several times, and count and the contains checks must see only the
		// latest run's output.
		out.reset();
		System.setOut(new PrintStream(out, true));
		return Server.start("target/classes");
	}

	@AfterAll
	static void clean() throws IOException {
		Files.deleteIfExists(CONFIG);
	}

	String run(String config, String... lines) throws Exception {
		Server server = start(config);
		for(String line : lines)
			server.handle(line);
		server.stop();
		return out.toString();
	}

	int count(String text) {
		// Splitting with limit -1 keeps trailing empty parts, so a match at the very end still
		// counts: "aXbX" split on "X" gives three parts and a count of 2, where a plain split
		// gives 1. The text is used as a regex.
		return out.toString().split(text, -1).length - 1;
	}

	Block block(int above) {
		return new Location(world, x, y + above, z).getBlock();
	}

	// Steve stands where the message says, on a solid, dry floor out of the oceans, with 3 clear blocks above.
	Block assertSafe(String output, String name) {
		Matcher landed = Pattern.compile("Teleported to (\\S+), (\\S+), (\\S+)\\.").matcher(output);
		assertTrue(landed.find(), output);
		x = Integer.parseInt(landed.group(1));
		y = Integer.parseInt(landed.group(2));
		z = Integer.parseInt(landed.group(3));
		world = Bukkit.getWorld(name);
		// Player.teleport prints the Location, so a landing at 10, 65, -3 must read "world 10.5
		// 65.25 -2.5": the block's centre across, a quarter block above the floor.
		assertTrue(output.contains("Steve teleported to " + name + " " + (x + 0.5) + " " + (y + 0.25) + " " + (z + 0.5)));
		// The feet, body and head spaces must all be passable and hold no water.
		for(int i = 0; i < 3; i++)
			assertTrue(block(i).isPassable() && !block(i).isLiquid());
		Block floor = block(-1);
		assertFalse(floor.isEmpty() || floor.isLiquid() || floor.isPassable() || floor.getType() == Material.CACTUS || floor.getBiome() == Biome.OCEAN);
		return floor;
	}

	@Test
	void enableWritesTheDefaultConfig() throws Exception {
		assertTrue(run(null).contains("[Wild] This build is for MC 1.17."));
		// The cast picks the Object overload for the generic load results, and comparing parsed
		// YAML ignores the key order and layout of the saved file.
		assertEquals((Object) new Yaml().load(getClass().getResourceAsStream("/config.yml")), new Yaml().load(Files.readString(CONFIG)));
	}

	@Test
	void wildLandsOnASafeSpotWithinRangeAndBorder() throws Exception {
		assertSafe(run(null, STEVE, "Steve /wild"), "world");
		assertTrue(Math.abs(x) <= 5000 && Math.abs(z) <= 5000);
		assertSafe(run(null, STEVE, "border world 2000", "Steve /wild"), "world");
		assertTrue(Math.abs(x) <= 872 && Math.abs(z) <= 872);
		assertTrue(run(null, STEVE, "border world 500", "Steve /wild").contains("to Steve: §4The world border is too small!"));
		// Grass blocks and sand top the stub world's plains and desert regions, so with both
		// blacklisted and 20 ticks the search should give up.
		assertTrue(run("MaxTicks: 20\nBlockBlacklist: [GRASS_BLOCK, SAND, CACTUS]", STEVE, "Steve /wild").contains("Could not find"));
	}

	@Test
	void wildWithABiome() throws Exception {
		assertEquals(Biome.DESERT, assertSafe(run(null, STEVE, "perm Steve servertools.wild.biome", "Steve /wild desert"), "world").getBiome());
	}

	@Test
	void wildInTheNetherLandsOnTheFloor() throws Exception {
		assertEquals(Material.NETHERRACK, assertSafe(run("Worlds: [world_nether]", STEVE, "tp Steve world_nether", "Steve /wild"), "world_nether").getType());
		// Netherrack fills y 100 to 126, so a y under 100 means the lower floor, not a spot on the
		// roof.
		assertTrue(y < 100);
	}

	// A reload that turns the plug-in on applies every setting, and its searches end after MaxTicks.
	@Test
	void reloadAppliesTheEditedConfig() throws Exception {
		Server server = start("Enabled: false");
		server.handle(STEVE);
		server.handle("tp Steve world_the_end");
		server.handle("Steve /wild");
		// The saved file is expected to hold the default keys as well, so these replaces switch
		// Enabled on, turn 100 into 20, point the world list at the End and set the finding
		// message to '&aGo'.
		Files.writeString(CONFIG, Files.readString(CONFIG).replace("false", "true").replace("100", "20")
			.replace("- world", "- world_the_end").replace("Finding a location in the wild...", "'&aGo'"));
		server.handle("console /wild reload");
		long start = System.currentTimeMillis();
		server.handle("Steve /wild");
		// The search runs on scheduler threads, so the output is polled until it reports failure.
		while(count("Could not find") == 0)
			Thread.sleep(20);
		// 20 ticks of 50 ms are 1000 ms, and the 900 ms bound leaves slack for timing.
		assertTrue(System.currentTimeMillis() - start >= 900);
		server.handle("Steve /wild");
		server.stop();
		assertTrue(out.toString().contains("[Wild] Not Enabled.\nto Steve: Wild is disabled.\nto console: Wild reloaded."));
		// Both searches show the '&aGo' message with § in place of &, and both fail, so a failed
		// search leaves Steve free to search again.
		assertEquals(2, count("to Steve: §aGo"));
		assertEquals(2, count("Could not find"));
	}

	@Test
	void defaultWorldTakesPlayersFromOtherWorlds() throws Exception {
		assertSafe(run("MustBeInWildWorld: false", STEVE, "tp Steve world_the_end", "Steve /wild"), "world");
	}

	@Test
	void refusalsSendTheirConfiguredMessages() throws Exception {
		String output = run(null, "console /wild", "Alex /wild", STEVE, "tp Steve world_nether", "Steve /wild");
		// The console, a player without the permission, and Steve in the Nether, which the default
		// world list leaves out, each get their refusal in this order.
		assertTrue(output.contains("to console: You must be a player to use that command!\nto Alex: You do not have permission.\nto Steve: Wild is not enabled in this world."));
		output = run("Enabled: false\nMessages: {NoPermission: '', Disabled: '&cOff'}", "Alex /wild", STEVE, "Steve /wild");
		assertFalse(output.contains("to Alex"));
		assertTrue(output.contains("to Steve: §cOff"));
	}

	@Test
	void oneSearchPerPlayerUntilTheyQuit() throws Exception {
		run(null, STEVE, "Steve /wild", "Steve /wild");
		// Steve's second /wild arrives while the first search still runs, so it starts no new one.
		assertEquals(1, count("Finding"));
		run(null, STEVE, "Steve /wild", "quit Steve", "Steve /wild");
		// Quitting ends Steve's search, so his next /wild starts another.
		assertEquals(2, count("Finding"));
	}

	@Test
	void blacklistedBlocksAreNeverLandedOn() throws Exception {
		String output = run("MaxTicks: 20\nBlockBlacklist: [grass_block, nonsense]", STEVE, "perm Steve servertools.wild.biome", "Steve /wild plains");
		// nonsense is only logged, yet lower-case grass_block still blacklists the plains' floor,
		// so no teleport happens.
		assertTrue(output.contains("[Wild] Blacklisted block nonsense does not exist."));
		assertTrue(output.contains("to Steve: Could not find a good spot."));
		assertFalse(output.contains("teleported"));
	}
}
