// Stand-in for the Bukkit server API, which can't be had here.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
	private final String name;
	public Location location;
	public final Set<String> permissions = new HashSet<String>();

	public Player(String name, Location location) {
		this.name = name;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public World getWorld() {
		return location.getWorld();
	}

	/**
	 * Always succeeds and prints the move; Bukkit's teleport can return false, as when it is
	 * cancelled.
	 */
	public boolean teleport(Location location) {
		this.location = location;
		System.out.println(name + " teleported to " + location);
		return true;
	}

	public void sendMessage(String message) {
		System.out.println("to " + name + ": " + message);
	}

	public boolean hasPermission(String permission) {
		return permissions.contains(permission);
	}
}
