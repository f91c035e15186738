/*
 * Handles right-clicks on blocks made with a bowl in hand, which either register a world's
 * daylight sensor or add or remove a lamp. A daylight detector clicked by a player with sensor
 * rights replaces that world's sensor and refreshes the world's lights. Any other click by a
 * player with register rights maps the block to a lamp location, then removes the lamp stored
 * there or builds one through createLamp and adds it, all through the configuration manager.
 */
package me.Jalritix.Streetlights;

import java.util.Set;

import me.Jalritix.Streetlights.objects.AbstractLamp;
import me.Jalritix.Streetlights.objects.FireLamp;
import me.Jalritix.Streetlights.objects.LampMaterial;
import me.Jalritix.Streetlights.objects.PhysicsLamp;
import me.Jalritix.Streetlights.objects.SimpleLamp;
import me.Jalritix.Streetlights.util.SerializableLocation;

import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class StreetlightsSetupListener implements Listener {
	
	@EventHandler
	private void onLightRegister(PlayerInteractEvent e)
	{
		Player player = e.getPlayer();
		if (e.getAction() == Action.RIGHT_CLICK_BLOCK)
		{
			if (e.getItem() != null)
			{
				if (e.getItem().getType() == Material.BOWL)
				{
					if (e.getClickedBlock() != null)
					{
						Block block = e.getClickedBlock();
						Location loc = block.getLocation();
						World world = loc.getWorld();
						// If this check fails, through missing permission or a different block
						// type, control falls through to lamp registration below.
						if (player.isOp() || player.hasPermission("streetlights.sensor"))
							if (block.getType() == Material.DAYLIGHT_DETECTOR || block.getType() == Material.DAYLIGHT_DETECTOR_INVERTED)
							{
								SerializableLocation serializableLoc = new SerializableLocation(loc);
								StreetlightsConfigurationManager.getManager().setSensor(serializableLoc);
								player.sendMessage(Streetlights.CHAT_PREFIX + ChatColor.GREEN + "Daylight detector registered for " + ChatColor.YELLOW + world.getName());
								StreetlightsActionListener.getAction().refreshStreetlights(world, true);
								// Returning here keeps a detector click from also being handled as
								// a lamp.
								return;
							}
						if (player.isOp() || player.hasPermission("streetlights.register.all") || player.hasPermission("streetlights.register.own"))
						{
							LampMaterial material = LampMaterial.findListeningMaterial(block.getType());
							if (material != null)
							{
								Set<AbstractLamp> lamps = StreetlightsConfigurationManager.getManager().getLamps();
								// The stored position can differ from the clicked block, so lookup
								// and new entries both use this mapped location.
								Location lampLocation = material.toLampLocation(loc);
								AbstractLamp foundLamp = AbstractLamp.setContains(lamps, lampLocation);
								// Op or register.all may remove any lamp; a player with only
								// register.own may remove a lamp only if its owner equals the
								// player, otherwise the refusal names the owner.
								if (foundLamp != null)
									if (!player.isOp() && !player.hasPermission("streetlights.register.all"))
										if (player.hasPermission("streetlights.register.own") && foundLamp.getOwner().equals(player)) //owner may remove own lamp
										{
											StreetlightsConfigurationManager.getManager().removeLamp(foundLamp);
											player.sendMessage(Streetlights.CHAT_PREFIX + ChatColor.RED + "Removed lamp from streetlights!");
											// The lamp is turned off after leaving the set, so the
											// light is switched off once it is no longer managed.
											foundLamp.turnOff();
											world.playEffect(lampLocation, Effect.CLICK2, 3);
										}
										else
											player.sendMessage(Streetlights.CHAT_PREFIX + ChatColor.RED + "No permission: Streetlight from " + ChatColor.GOLD + foundLamp.getOwner().getName());
									else
									{
										StreetlightsConfigurationManager.getManager().removeLamp(foundLamp);
										player.sendMessage(Streetlights.CHAT_PREFIX + ChatColor.RED + "Removed lamp from streetlights!");
										foundLamp.turnOff();
										world.playEffect(lampLocation, Effect.CLICK2, 3);
									}
								else
								{
									LampMaterial lampMaterial = LampMaterial.findListeningMaterial(block.getType());
									if (lampMaterial != null)
									{
										AbstractLamp lamp = createLamp(new SerializableLocation(lampLocation), player, lampMaterial, block);
										StreetlightsConfigurationManager.getManager().addLamp(lamp);
										player.sendMessage(Streetlights.CHAT_PREFIX + ChatColor.GREEN + "Added lamp to streetlights!");
										StreetlightsActionListener.getAction().refreshStreetlight(lamp);
										world.playEffect(lampLocation, Effect.CLICK1, 3);
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * The redstone lamp and both torch kinds become PhysicsLamp, the fire lamp becomes FireLamp,
	 * and every other kind becomes SimpleLamp. The two byte arguments copy the block's data value,
	 * except that the redstone lamp gets zero for both and the sea lamp zero for the second.
	 */
	public AbstractLamp createLamp(SerializableLocation loc, OfflinePlayer owner, LampMaterial lampMaterial, Block block)
	{
		// The drop is one item of the clicked block's type, keeping its data value.
		ItemStack drop = new ItemStack(block.getType(), 1, block.getData());
		if (lampMaterial == LampMaterial.REDSTONE_LAMP)
			return new PhysicsLamp(loc, owner, drop, lampMaterial, (byte) 0, (byte) 0);
		else if (lampMaterial == LampMaterial.SEA_LAMP)
			return new SimpleLamp(loc, owner, drop, lampMaterial, block.getData(), (byte) 0);
		else if (lampMaterial == LampMaterial.PUMPKIN_LAMP)
			return new SimpleLamp(loc, owner, drop, lampMaterial, block.getData(), block.getData());
		else if (lampMaterial == LampMaterial.TORCH_LAMP || lampMaterial == LampMaterial.REDSTONE_TORCH_LAMP)
			return new PhysicsLamp(loc, owner, drop, lampMaterial, block.getData(), block.getData());
		else if (lampMaterial == LampMaterial.FIRE_LAMP)
			return new FireLamp(loc, owner, drop, lampMaterial);
		return new SimpleLamp(loc, owner, drop, lampMaterial);
	}
}
