// Stand-in for the Bukkit server API, which can't be had here.
package org.bukkit;

import org.bukkit.block.Biome;

public class World {
	public enum Environment { NORMAL, NETHER, THE_END }

	private final String name;
	private final Environment environment;
	private final WorldBorder worldBorder = new WorldBorder(this);

	World(String name, Environment environment) {
		this.name = name;
		this.environment = environment;
	}

	public String getName() {
		return name;
	}

	public Environment getEnvironment() {
		return environment;
	}

	public WorldBorder getWorldBorder() {
		return worldBorder;
	}

	/**
	 * Fixed at 256 and 0 here; Bukkit returns each world's own height limits.
	 */
	public int getMaxHeight() {
		return 256;
	}

	public int getMinHeight() {
		return 0;
	}

	// The highest block that blocks motion or holds a liquid.
	public int getHighestBlockYAt(int x, int z) {
		int y = getMaxHeight() - 1;
		while(y > getMinHeight() && getType(x, y, z).passable && getType(x, y, z) != Material.WATER)
			y--;
		return y;
	}

	// Regions of 48 by 48 blocks take turns as plains, desert and ocean, which has gravel bars.
	public Biome getBiome(int x, int z) {
		if(environment != Environment.NORMAL)
			return environment == Environment.NETHER ? Biome.NETHER_WASTES : Biome.THE_END;
		return Biome.values()[Math.floorMod(Math.floorDiv(x, 48) + 2 * Math.floorDiv(z, 48), 3)];
	}

	public Material getType(int x, int y, int z) {
		switch(getBiome(x, z)) {
		case PLAINS:
			return y < 64 ? Material.STONE : y == 64 ? Material.GRASS_BLOCK : y == 65 && Math.floorMod(x + 3 * z, 4) == 0 ? Material.GRASS : Material.AIR;
		case DESERT:
			return y <= 64 ? Material.SAND : y <= 66 && Math.floorMod(x + 5 * z, 29) == 0 ? Material.CACTUS : Material.AIR;
		case OCEAN:
			return y <= 40 ? Material.SAND : y <= 63 && Math.floorMod(x + z, 4) == 0 ? Material.GRAVEL : y <= 62 ? Material.WATER : Material.AIR;
		case NETHER_WASTES:
			if(y == 0 || y == 127)
				return Material.BEDROCK;
			return y <= 32 + Math.floorMod(x + z, 8) || y >= 100 && y < 127 ? Material.NETHERRACK : Material.AIR;
		default:
			return Material.AIR;
		}
	}
}
