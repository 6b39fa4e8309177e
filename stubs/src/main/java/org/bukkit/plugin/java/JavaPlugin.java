// Stand-in for the Bukkit server API, which can't be had here.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin {
	// Set by the server that loads the plug-in.
	public Server server;
	public String name;
	private FileConfiguration config;

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public Server getServer() {
		return server;
	}

	public Logger getLogger() {
		return new Logger(name, null) {
			public void info(String message) {
				System.out.println("[" + name + "] " + message);
			}
		};
	}

	// The data folder's config.yml, with the jar's config.yml as defaults.
	public void reloadConfig() throws IOException {
		config = new FileConfiguration(new File("plugins/" + name, "config.yml"), getClass().getResourceAsStream("/config.yml"));
	}

	/**
	 * Null until reloadConfig runs; Bukkit's getConfig loads it on first use.
	 */
	public FileConfiguration getConfig() {
		return config;
	}

	public void saveConfig() throws IOException {
		config.save();
	}
}
