// Stand-in for the Bukkit server API, which can't be had here.
package org.bukkit;

public class WorldBorder {
	private final Location center;
	private double size = 59999968;

	WorldBorder(World world) {
		center = new Location(world, 0, 0, 0);
	}

	public Location getCenter() {
		return center;
	}

	public double getSize() {
		return size;
	}

	public void setSize(double size) {
		this.size = size;
	}
}
