// Stand-in for the Bukkit server API, which can't be had here.
package org.bukkit.block;

public enum Biome { PLAINS, DESERT, OCEAN, NETHER_WASTES, THE_END }
