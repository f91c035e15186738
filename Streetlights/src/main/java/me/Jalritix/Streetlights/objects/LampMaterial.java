/*
 * Fixed catalogue of lamp kinds. Each kind pairs an off block material with an on block material,
 * a list of listener materials that the lookups consult, and an optional face that shifts the lamp
 * one block away. The constructors are private, so outside code gets only the constants in ALL.
 * Lookups scan ALL in order, and serialization stores just the numeric id so that deserialize
 * hands back the same constant.
 */
package me.Jalritix.Streetlights.objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.configuration.serialization.SerializableAs;

@SerializableAs("LampMaterial")
public class LampMaterial implements ConfigurationSerializable {
	
	/**
	 * Ids 0 to 7 equal each constant's index in ALL and are what serialize stores; renumbering one
	 * makes saved lamps resolve to another kind or to null.
	 */
	public static final LampMaterial REDSTONE_LAMP = new LampMaterial(0, Material.REDSTONE_LAMP_OFF, Material.REDSTONE_LAMP_ON);
	public static final LampMaterial SEA_LAMP = new LampMaterial(1, Material.STAINED_GLASS, Material.SEA_LANTERN);
	public static final LampMaterial END_ROD_LAMP = new LampMaterial(2, Material.STAINED_GLASS_PANE, Material.END_ROD);
	public static final LampMaterial PUMPKIN_LAMP = new LampMaterial(3, Material.PUMPKIN, Material.JACK_O_LANTERN);
	public static final LampMaterial TORCH_LAMP = new LampMaterial(4, Material.REDSTONE_TORCH_OFF, Material.TORCH);

	/**
	 * Each custom listener list must be declared above the constant that uses it; static
	 * initializers run top to bottom, so otherwise the constructor would receive null.
	 */
	private static final List<Material> listeningRedstoneTorchLamp = new ArrayList<>();
	public static final LampMaterial REDSTONE_TORCH_LAMP = new LampMaterial(5, Material.REDSTONE_TORCH_OFF, Material.REDSTONE_TORCH_ON, listeningRedstoneTorchLamp);
	
	private static final List<Material> listeningFireLamp = new ArrayList<>();
	public static final LampMaterial FIRE_LAMP = new LampMaterial(6, Material.AIR, Material.FIRE, listeningFireLamp, BlockFace.UP);
	
	public static final LampMaterial GLOWSTONE_LAMP = new LampMaterial(7, Material.REDSTONE_LAMP_OFF, Material.GLOWSTONE);
	
	public static final LampMaterial[] ALL = { REDSTONE_LAMP, SEA_LAMP, END_ROD_LAMP, PUMPKIN_LAMP, TORCH_LAMP, REDSTONE_TORCH_LAMP, FIRE_LAMP, GLOWSTONE_LAMP };

	public static final String MATERIAL_ID_KEY = "material_id";

	private int id;
	private Material offBlockMaterial;
	private Material onBlockMaterial;
	private List<Material> listenerMaterials;
	private BlockFace relative;

	// the lists are shared with the lamps above, so filling them here still reaches those lamps
	static {
		listeningRedstoneTorchLamp.add(Material.REDSTONE_TORCH_ON);
		
		listeningFireLamp.add(Material.LOG);
		listeningFireLamp.add(Material.WOOD);
		listeningFireLamp.add(Material.NETHERRACK);
		listeningFireLamp.add(Material.COAL_BLOCK);
		listeningFireLamp.add(Material.HAY_BLOCK);
	}

	private LampMaterial(int id, Material offBlockMaterial, Material onBlockMaterial) {
		this.id = id;
		this.offBlockMaterial = offBlockMaterial;
		this.onBlockMaterial = onBlockMaterial;
		// The default listeners are just the off and on materials, e.g. REDSTONE_LAMP listens on
		// REDSTONE_LAMP_OFF and REDSTONE_LAMP_ON.
		this.listenerMaterials = new ArrayList<>();
		this.listenerMaterials.add(offBlockMaterial);
		this.listenerMaterials.add(onBlockMaterial);
	}
	
	private LampMaterial(int id, Material offBlockMaterial, Material onBlockMaterial, List<Material> listenerMaterials) {
		this(id, offBlockMaterial, onBlockMaterial, listenerMaterials, null);
	}

	private LampMaterial(int id, Material offBlockMaterial, Material onBlockMaterial, List<Material> listenerMaterials, BlockFace relative) {
		this.id = id;
		this.offBlockMaterial = offBlockMaterial;
		this.onBlockMaterial = onBlockMaterial;
		// The list is kept by reference and the off/on materials are not added to it, so
		// REDSTONE_TORCH_LAMP listens only on REDSTONE_TORCH_ON.
		this.listenerMaterials = listenerMaterials;
		this.relative = relative;
	}

	public List<Material> getListenerMaterials() {
		return this.listenerMaterials;
	}
	
	public int getId() {
		return this.id;
	}

	public Material getOffBlockMaterial() {
		return this.offBlockMaterial;
	}

	public Material getOnBlockMaterial() {
		return this.onBlockMaterial;
	}
	
	public BlockFace getRelative() {
		return this.relative;
	}
	
	/**
	 * With no relative face, the same Location object comes back. Otherwise it returns the
	 * location of the neighbouring block; e.g. for FIRE_LAMP a location at y 64 yields the block
	 * location at y 65.
	 */
	public Location toLampLocation(Location location) {
		if (this.relative == null) {
			return location;
		}
		
		return location.getBlock().getRelative(this.relative).getLocation();
	}
	
	/**
	 * The first match in ALL order wins: REDSTONE_LAMP_OFF is listed by both REDSTONE_LAMP and
	 * GLOWSTONE_LAMP, and REDSTONE_LAMP comes first. Returns null when no list contains the
	 * material.
	 */
	public static LampMaterial findListeningMaterial(Material rawMaterial) {
		for (LampMaterial material : LampMaterial.ALL) {
			if (material.getListenerMaterials().contains(rawMaterial)) {
				return material;
			}
		}
		return null;
	}
	
	/**
	 * For each constant it checks the listeners and then the on/off materials before moving on. So
	 * FIRE resolves to FIRE_LAMP through its on material even though no listener list holds it,
	 * and AIR resolves through its off material.
	 */
	public static LampMaterial findLampMaterial(Material rawMaterial) {
		for (LampMaterial material : LampMaterial.ALL) {
			if (material.getListenerMaterials().contains(rawMaterial)) {
				return material;
			}
			if ((material.getOnBlockMaterial() == rawMaterial) || material.getOffBlockMaterial() == rawMaterial) {
				return material;
			}
		}
		return null;
	}
	
	public static LampMaterial findLampMaterial(int rawMaterialId) {
		for (LampMaterial material : LampMaterial.ALL) {
			if (material.getId() == rawMaterialId) {
				return material;
			}
		}
		return null;
	}

	@Override
	public Map<String, Object> serialize() {
		Map<String, Object> map = new HashMap<>();

		map.put(MATERIAL_ID_KEY, this.id);

		return map;
	}

	public static LampMaterial deserialize(Map<String, Object> map) {
		// An unknown id yields null rather than an error.
		int id = (Integer) map.get(MATERIAL_ID_KEY);
		return findLampMaterial(id);
	}

}
