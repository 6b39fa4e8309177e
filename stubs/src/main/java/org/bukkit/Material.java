// Stand-in for the Bukkit server API, which can't be had here.
package org.bukkit;

public enum Material {
	AIR(true), WATER(true), GRASS(true), GRASS_BLOCK, STONE, SAND, GRAVEL, CACTUS, MAGMA_BLOCK, BEDROCK, NETHERRACK;

	public final boolean passable;

	Material() {
		this(false);
	}

	Material(boolean passable) {
		this.passable = passable;
	}

	public static Material getMaterial(String name) {
		try {
			return valueOf(name);
		} catch(IllegalArgumentException e) {
			return null;
		}
	}
}
