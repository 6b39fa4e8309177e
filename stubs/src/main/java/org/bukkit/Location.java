// Stand-in for the Bukkit server API, which can't be had here.
package org.bukkit;

import org.bukkit.block.Block;

public class Location {
	private final World world;
	private final double x, y, z;
	private float yaw;

	public Location(World world, double x, double y, double z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld() {
		return world;
	}

	public int getBlockX() {
		return (int) Math.floor(x);
	}

	public int getBlockZ() {
		return (int) Math.floor(z);
	}

	public void setYaw(float yaw) {
		this.yaw = yaw;
	}

	public Block getBlock() {
		return new Block(world, getBlockX(), (int) Math.floor(y), getBlockZ());
	}

	/**
	 * Prints "name x y z yaw n", not Bukkit's Location{...} form; WildTest matches this text.
	 */
	public String toString() {
		return world.getName() + " " + x + " " + y + " " + z + " yaw " + yaw;
	}
}
