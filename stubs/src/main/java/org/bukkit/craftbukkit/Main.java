// A stand-in for the Minecraft server, not the real thing: loads the plug-in jars named and takes console lines that play the server and its players.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Unlike CraftBukkit's Main, which parses start-up options and launches the real server, this main
 * takes each argument as the path of a plug-in jar. It enables the plug-ins, runs console lines
 * until input ends or a line reads "stop", and then disables the plug-ins.
 */
public class Main {

	private final Server server;

	public Main(Server server) {
		this.server = server;
	}

	public static void main(String[] args) throws IOException, ReflectiveOperationException {
		Server server = new Server(new File("."));
		for (String jar : args) {
			server.loadPlugin(new URLClassLoader(new URL[] { new File(jar).toURI().toURL() }, Main.class.getClassLoader()));
		}
		server.enablePlugins();
		Main console = new Main(server);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
			console.handle(line);
		}
		server.disablePlugins();
	}

	// runs one console line, then ticks until no task is pending
	public void handle(String line) {
		String[] words = line.trim().split("\\s+");
		try {
			run(words, line.trim());
		} catch (IllegalArgumentException | IndexOutOfBoundsException e) {
			System.out.println("Cannot read '" + line.trim() + "': " + e);
		}
		// Unlike a real server, which ticks on its own clock, time here moves only after a console
		// line, one tick at a time, until the scheduler holds no task.
		while (server.getScheduler().hasPendingTasks()) {
			server.getScheduler().tick();
		}
	}

	private void run(String[] words, String line) {
		switch (words[0]) {
		case "":
			break;
		case "world":
			server.getWorld(words[1]);
			break;
		case "join":
			server.join(words[1], server.getWorld(words.length > 2 ? words[2] : "world"));
			break;
		case "op":
			server.getPlayer(words[1]).setOp(true);
			break;
		case "perm":
			server.getPlayer(words[1]).addPermission(words[2]);
			break;
		case "setblock":
			byte data = words.length > 6 ? Byte.parseByte(words[6]) : 0;
			block(server.getWorld(words[1]), words, 2).setTypeIdAndData(Material.valueOf(words[5]).getId(), data, false);
			break;
		case "block":
			Block block = block(server.getWorld(words[1]), words, 2);
			System.out.println(block.getType() + " " + block.getData());
			break;
		case "light":
			int level = Integer.parseInt(words[2]);
			if (level < 0 || level > 15) {
				throw new IllegalArgumentException("the light level is 0-15");
			}
			server.getWorld(words[1]).setLightLevel(level);
			break;
		case "click":
			Player player = server.getPlayer(words[1]);
			ItemStack item = new ItemStack(Material.valueOf(words.length > 5 ? words[5] : "BOWL"), 1, (short) 0);
			server.getPluginManager().callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, item, block(player.getLocation().getWorld(), words, 2)));
			break;
		case "break":
			Player breaker = server.getPlayer(words[1]);
			Block broken = block(breaker.getLocation().getWorld(), words, 2);
			callUnlessCancelled(new BlockBreakEvent(broken, breaker), broken, Material.AIR);
			break;
		case "ignite":
			World world = server.getWorld(words[1]);
			Block ignited = block(world, words, 2);
			callUnlessCancelled(new BlockIgniteEvent(ignited, BlockIgniteEvent.IgniteCause.SPREAD, block(world, words, 5)), ignited, Material.FIRE);
			break;
		case "burn":
			Block burnt = block(server.getWorld(words[1]), words, 2);
			callUnlessCancelled(new BlockBurnEvent(burnt), burnt, Material.AIR);
			break;
		case "unload":
			boolean unloaded = server.getWorld(words[1]).getChunkAt(Integer.parseInt(words[2]), Integer.parseInt(words[3])).unload();
			System.out.println(unloaded ? "Chunk unloaded" : "Chunk stayed loaded");
			break;
		case "as":
			server.dispatchCommand(server.getPlayer(words[1]), line.split("\\s+", 3)[2]);
			break;
		case "reload":
			server.disablePlugins();
			server.enablePlugins();
			break;
		default:
			server.dispatchCommand(server.getConsoleSender(), line);
		}
	}

	private static Block block(World world, String[] words, int first) {
		return world.getBlockAt(Integer.parseInt(words[first]), Integer.parseInt(words[first + 1]), Integer.parseInt(words[first + 2]));
	}

	// the block becomes the result when no listener cancelled the event
	private void callUnlessCancelled(Event event, Block block, Material result) {
		server.getPluginManager().callEvent(event);
		if (((Cancellable) event).isCancelled()) {
			System.out.println("Cancelled");
		} else {
			block.setType(result);
		}
	}
}
