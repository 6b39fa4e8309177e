// Stand-in for the Bukkit server API, which can't be had here; main is the console start.
package org.bukkit;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
	final Map<String, World> worlds = new HashMap<String, World>();
	final BukkitScheduler scheduler = new BukkitScheduler();
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, Player> players = new HashMap<String, Player>();
	private JavaPlugin plugin;
	private Map<?, ?> commands;
	private final CommandSender console = new CommandSender() {
		public void sendMessage(String message) {
			System.out.println("to console: " + message);
		}

		public boolean hasPermission(String permission) {
			return true;
		}
	};

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	// Usage: java org.bukkit.Server <plug-in jar>, then a line of input each.
	public static void main(String[] args) throws Exception {
		Server server = start(args[0]);
		Scanner input = new Scanner(System.in);
		while(input.hasNextLine())
			server.handle(input.nextLine());
		server.stop();
	}

	// Loads the jar's plugin.yml and main class, in a class loader of its own.
	public static Server start(String jar) throws Exception {
		Server server = new Server();
		Bukkit.server = server;
		for(World.Environment environment : World.Environment.values()) {
			String name = environment == World.Environment.NORMAL ? "world" : "world_" + environment.name().toLowerCase();
			server.worlds.put(name, new World(name, environment));
		}
		URLClassLoader loader = new URLClassLoader(new URL[] { new File(jar).toURI().toURL() }, Server.class.getClassLoader());
		Map<?, ?> description = new Yaml().load(loader.findResource("plugin.yml").openStream());
		server.commands = (Map<?, ?>) description.get("commands");
		server.plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		server.plugin.server = server;
		server.plugin.name = (String) description.get("name");
		server.plugin.onEnable();
		return server;
	}

	public void handle(String line) throws Exception {
		String[] words = line.trim().split(" +");
		if(words[0].equals("perm"))
			player(words[1]).permissions.add(words[2]);
		else if(words[0].equals("tp"))
			player(words[1]).location = new Location(worlds.get(words[2]), 0, 65, 0);
		else if(words[0].equals("border"))
			worlds.get(words[1]).getWorldBorder().setSize(Double.parseDouble(words[2]));
		else if(words[0].equals("quit"))
			pluginManager.callEvent(new PlayerQuitEvent(player(words[1])));
		else if(words.length > 1 && words[1].startsWith("/")) {
			CommandSender sender = words[0].equals("console") ? console : player(words[0]);
			String label = words[1].substring(1);
			// The result of onCommand is ignored here; Bukkit sends the command's usage text when
			// it returns false.
			if(commands.containsKey(label))
				plugin.onCommand(sender, new Command(), label, Arrays.copyOfRange(words, 2, words.length));
			else
				sender.sendMessage("Unknown command.");
		}
	}

	private Player player(String name) {
		return players.computeIfAbsent(name, key -> new Player(key, new Location(worlds.get("world"), 0, 65, 0)));
	}

	public void stop() throws InterruptedException {
		scheduler.finish();
		plugin.onDisable();
	}
}
