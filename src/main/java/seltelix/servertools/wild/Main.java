/*
 * Adds a /wild command that teleports a player to a random standable spot. load copies config
 * values into fields, and onCommand checks permissions and resolves which world to use before
 * calling wild. wild marks the player busy in playersTeleporting and starts an async task. That
 * task samples random columns inside maxRange and the world border until a tick deadline passes,
 * then teleports the player and reports the result. A synchronous repeating task advances the
 * shared timestamp that sets this deadline, and EventListener clears busy names when players quit.
 */
package seltelix.servertools.wild;

import java.util.ArrayList;
import java.util.Vector;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
	
	private final EventListener eventListener = new EventListener(this);
	
	//configuration
	
	private boolean enabled = false;
	/**
	 * When false, a player whose world is not listed is redirected to defaultWorld.
	 */
	private boolean onlyWildWorlds = true;
	private ArrayList<String> worlds;
	/**
	 * Block types that isSolid refuses as ground to stand on.
	 */
	private ArrayList<Material> blacklist;
	private String defaultWorld;
	/**
	 * Half-width of the square search area around the border center; wild lowers it further to fit
	 * the world border.
	 */
	private int maxRange;
	/**
	 * Search time budget in server ticks, clamped by load to the range 20 to 300.
	 */
	private int maxTicks;
	
	/**
	 * Setting any message to an empty string stops it from being sent, because each send is
	 * guarded by a check against "".
	 */
	private String notInWildWorldMSG = "Wild is not enabled in this world.";
	private String noPermMSG = "You do not have permission.";
	private String disabledMSG = "Wild is disabled.";
	private String teleportingMSG = "Finding a location in the wild...";
	private String teleportFailedMSG = "Could not find a good spot.";
	private String teleportSuccessMSG = "Teleported to <x>, <y>, <z>.";
	
    //special
	private volatile Integer timestamp = 0;
	/**
	 * Holds the names of players with a search in flight; it is touched by the async task, the
	 * command thread and the quit listener, and Vector's methods are synchronized.
	 */
	protected Vector<String> playersTeleporting;
	
	@Override
	public void onEnable() {
		// Created before the listener is registered and before load, so a quit event never sees a
		// null set.
		playersTeleporting = new Vector<String>();
		PluginManager pluginManager = this.getServer().getPluginManager();
		pluginManager.registerEvents(eventListener, this);
		load();
		if(!enabled) {
			out("Not Enabled.");
		} else {
			out("This build is for MC 1.17.");
		}
		// Counts server ticks one per tick; the async search uses this counter as its clock,
		// so it runs even when a reload enables the plugin later.
		Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {public void run() {timestamp++;}}, 1L, 1L);
	}
	
	@Override
	public void onDisable() {

	}

	/**
	 * Reloads config.yml from disk, fills in missing keys from defaults, saves it, and copies the
	 * values into fields. If any step throws, the plugin is disabled, but fields already read keep
	 * their new values. For example, MaxTicks 5 becomes 20, MaxTicks 1000 becomes 300, and
	 * MaxRange 0 becomes 1000000.
	 */
	public void load() {
		try {
			reloadConfig();
			getConfig().options().copyDefaults(true);
			saveConfig();
			
			FileConfiguration config = getConfig();
			
			enabled = config.getBoolean("Enabled");
			onlyWildWorlds = config.getBoolean("MustBeInWildWorld");
			
			maxRange = config.getInt("MaxRange");
			if(maxRange < 1)
				maxRange = 1000000;
			maxTicks = config.getInt("MaxTicks");
			if(maxTicks < 20)
				maxTicks = 20;
			if(maxTicks > 300)
				maxTicks = 300;
			
			worlds = safeGetConfigStringList(config, "Worlds");
			
			blacklist = new ArrayList<Material>();
			ArrayList<String> blacklistNames = safeGetConfigStringList(config, "BlockBlacklist");
			for(int i = 0; i < blacklistNames.size(); i++) {
				String materialName = blacklistNames.get(i);
				// Upper-casing lets lowercase config entries match Material enum names.
				Material mat = Material.getMaterial(materialName.toUpperCase());
				if(mat != null) {
					blacklist.add(mat);
				} else {
					out("Blacklisted block " + materialName + " does not exist.");
				}
			}
			
			defaultWorld = safeGetConfigString(config, "DefaultWorld");
			
			// Turns '&' colour codes from the config into chat colour codes.
			notInWildWorldMSG = ChatColor.translateAlternateColorCodes('&', safeGetConfigString(config, "Messages.NotInWildWorld"));
			noPermMSG = ChatColor.translateAlternateColorCodes('&', safeGetConfigString(config, "Messages.NoPermission"));
			disabledMSG = ChatColor.translateAlternateColorCodes('&', safeGetConfigString(config, "Messages.Disabled"));
			teleportingMSG = ChatColor.translateAlternateColorCodes('&', safeGetConfigString(config, "Messages.Teleporting"));
			teleportFailedMSG = ChatColor.translateAlternateColorCodes('&', safeGetConfigString(config, "Messages.TeleportFailed"));
			teleportSuccessMSG = ChatColor.translateAlternateColorCodes('&', safeGetConfigString(config, "Messages.TeleportSuccess"));
		} catch(Exception e) {
			enabled = false;
			out("Failed to load config.");
		}
	}
	
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

    	if(label.equalsIgnoreCase("wild")) {
    		
    		// Checked before the player test, so the console can also reload if it has the
    		// permission.
    		if(args.length > 0 && args[0].equalsIgnoreCase("reload") && sender.hasPermission("servertools.wild.reload")) {
    			load(); sender.sendMessage("Wild reloaded."); return true; }
    		
    		if(!(sender instanceof Player)) {
    			sender.sendMessage("You must be a player to use that command!");
    			return false;
    		}
    		
    		Player player = (Player) sender;
    		
    		if(player.hasPermission("servertools.wild")) {
    			
    			if(!enabled) {
    				if(!disabledMSG.equalsIgnoreCase(""))
    					player.sendMessage(disabledMSG);
    				return false;
    			}
    			
    			World world = player.getWorld();
    			
    			// Redirects only if the current world is not listed, a default world is set, and
    			// onlyWildWorlds is off. If the default world is not loaded, the player's own
    			// world is kept and fails the check below.
    			if(!worlds.contains(world.getName()) && !defaultWorld.equalsIgnoreCase("") && !onlyWildWorlds) {
        			try {
        				World defWorld = Bukkit.getWorld(defaultWorld);
        				if(defWorld != null) {
        					world = defWorld;
        				}
        			} catch(Exception e) { }
        		}
    			
    			String worldName = world.getName();
    			
    			if(worlds.contains(worldName)) {
    				// With the biome permission, the first argument becomes a lowercase biome-name
    				// substring filter; for example, "forest" also matches birch_forest.
    				if(args.length > 0 && player.hasPermission("servertools.wild.biome")) {
    					wild(world, player, args[0].toLowerCase());
    				} else {
    					wild(world, player, null);
    				}
    				return true;
    			} else if(!notInWildWorldMSG.equalsIgnoreCase("")) {
    				player.sendMessage(notInWildWorldMSG);
    				return false;
    			}
    			
    		} else if(!noPermMSG.equalsIgnoreCase("")){
    			player.sendMessage(noPermMSG);
    			return false;
    		}
    		
    	}
    	
        return false; 
    }

	public void wild(World world, Player player, String filter) {
		//checks if the player is already being teleported
		String name = player.getName();
		// A repeated request is ignored while a search is running; the name is removed on every
		// exit path of the task and when the player quits.
		if (playersTeleporting.contains(name)) {return;}
		playersTeleporting.add(name);
		//start teleporting
		Bukkit.getScheduler().scheduleAsyncDelayedTask(this, new Runnable() {
			public void run() {
				// The deadline is measured on the shared tick counter. With timestamp 1000 and
				// maxTicks 100, sampling continues until the counter reaches 1100.
				int end = timestamp + maxTicks;
				if(!teleportingMSG.equalsIgnoreCase(""))
					player.sendMessage(teleportingMSG);
				int radius = maxRange;
				WorldBorder worldBorder = world.getWorldBorder();
				Location worldBorderCenter = worldBorder.getCenter();
				// Keeps a 128-block margin inside the border. A border of size 2000 gives 1000 -
				// 128 = 872.
				Double worldBorderSize = (worldBorder.getSize() / 2) - 128;
				int borderRadius = worldBorderSize.intValue();
				if(borderRadius < radius)
					radius = borderRadius;
				if(radius < 128) {
					player.sendMessage(ChatColor.DARK_RED + "The world border is too small!");
					playersTeleporting.remove(name);
					return;
				}
				World.Environment env = world.getEnvironment();
				int maxY = world.getMaxHeight() - 1;
				while(end > timestamp) {
					// Each coordinate is a random offset from about -radius to radius-1, added to
					// the border center.
					Integer x = betweenXAndY(-radius, radius) + worldBorderCenter.getBlockX();
					Integer z = betweenXAndY(-radius, radius) + worldBorderCenter.getBlockZ();
					String biome = (new Location(world, x, maxY, z)).getBlock().getBiome().name().toLowerCase();
					boolean good;
					// With no filter, any biome whose name does not contain "ocean" is accepted.
					if(filter == null)
						good = !biome.contains("ocean");
					else
						good = biome.contains(filter);
					if(good) {
						if(env == World.Environment.NETHER) {
							// Nether columns are scanned downward from y 124, below the ceiling,
							// until a solid block with three clear blocks above is found.
							Integer bottom = world.getMinHeight();
							for(int y = 124; y > bottom; y--) {
								if(isSolid(x, y, z, world) && isAirAbove(x, y, z, world, 3)) {
									// Adding 0.5 centres the player on the block, and 1.25 puts
									// the feet just above the solid block; the message therefore
									// reports y + 1.
									Location location = new Location(world, x+0.5, y+1.25, z+0.5);
									location.setYaw(betweenXAndY(0, 360));
									// This runs on the async thread, so syncTeleport handles a
									// teleport that throws here.
									syncTeleport(player, location);
									playersTeleporting.remove(name);
									if(!teleportSuccessMSG.equalsIgnoreCase(""))
										player.sendMessage(teleportSuccessMSG
										.replace("<x>", x.toString())
										.replace("<y>", (y + 1) + "")
										.replace("<z>", z.toString()));
									return;
								}
							}
						} else {
							// On other worlds, only the topmost block of the column is tried.
							int y = world.getHighestBlockYAt(x, z);
							if(isSolid(x, y, z, world) && isAirAbove(x, y, z, world, 3)) {
								Location location = new Location(world, x+0.5, y+1.25, z+0.5);
								location.setYaw(betweenXAndY(0, 360));
								syncTeleport(player, location);
								playersTeleporting.remove(name);
								if(!teleportSuccessMSG.equalsIgnoreCase(""))
									player.sendMessage(teleportSuccessMSG
									.replace("<x>", x.toString())
									.replace("<y>", (y + 1) + "")
									.replace("<z>", z.toString()));
								return;
							}
						}
					}
				}
				// Reached only when the deadline passes without finding a spot.
				if(!teleportFailedMSG.equalsIgnoreCase(""))
					player.sendMessage(teleportFailedMSG);
				playersTeleporting.remove(name);
			}
		}, 1L);
	}
	
	//================================================= < SPECIAL > ===============================================================
	
	public EventListener getEventListener() {
		return eventListener;
	}
	
	/**
	 * Writes to the plugin logger and discards any exception thrown while logging.
	 */
	void out(Object output) {
		try {
			this.getLogger().info(output.toString());
		} catch(Exception e) {
			
		}
	}
	
	/**
	 * Returns "" only if reading throws.
	 */
	private String safeGetConfigString(FileConfiguration file, String loc) {
		try {
			return file.getString(loc);
		} catch(Exception e) {
			return "";
		}
	}
	private ArrayList<String> safeGetConfigStringList(FileConfiguration file, String loc) {
		try {
			return new ArrayList<String>(file.getStringList(loc));
		} catch(Exception e) {
			return new ArrayList<String>();
		}
	}
    /**
     * Truncation toward zero: with x = -10 and y = 10, a random value of 0.26 gives 0.26 * 20 - 10
     * = -4.8, which becomes -4.
     */
    private Integer betweenXAndY(Integer x, Integer y) {
        Double r = ((Math.random() * (y - x)) + x);
        return r.intValue();
    }
    /**
     * Ground counts as solid only if the block is occupied, not liquid, not passable and not
     * blacklisted.
     */
    private boolean isSolid(int x, int y, int z, World world) {
		Location loc = new Location(world, x, y, z);
		Block block = loc.getBlock();
		if(!block.isEmpty() && !block.isLiquid() && !block.isPassable() && !blacklist.contains(block.getType()))
			return true;
		return false;
    }
    /**
     * If the direct teleport throws, for example when it is called off the main thread, the
     * teleport is retried on the main thread one tick later.
     */
    private void syncTeleport(Player player, Location location) {
    	try {
			player.teleport(location);
		} catch(Exception e) {
			Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
				public void run() { player.teleport(location); }
			}, 1L);
		}
    }
	/**
	 * Checks `amount` blocks above y. The check fails on any occupied block that is either
	 * impassable or liquid, so passable plants still count as clear.
	 */
	private boolean isAirAbove(int x, int y, int z, World world, int amount) {
		for(int i = 1; i <= amount; i++) {
			Location loc = new Location(world, x, y+i, z);
			Block block = loc.getBlock();
			if(!block.isEmpty() && (!block.isPassable() || block.isLiquid()))
				return false;
		}
		return true;
	}
	
}
