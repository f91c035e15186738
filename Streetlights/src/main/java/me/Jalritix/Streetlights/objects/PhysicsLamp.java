/*
 * Lamp whose block swap goes through the server's internal world object by reflection: a boolean
 * field on that world handle is set true while the block is rewritten, then set back to false. The
 * classes, method and field are resolved in a static block when the class loads, for whichever
 * server version package is present. A static works flag, shared by all instances, stops the
 * reflective swap after a failure, and postError prints its message only once.
 */
package me.Jalritix.Streetlights.objects;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.Jalritix.Streetlights.util.SerializableLocation;

import org.bukkit.Effect;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;
import org.bukkit.configuration.serialization.SerializableAs;
import org.bukkit.inventory.ItemStack;

@SerializableAs("PhysicsLamp")
public class PhysicsLamp extends SimpleLamp {

	private static Class<?> CraftWorld;
	private static Class<?> World;
	private static Method getHandle;
	private static Field physicsField;

	/**
	 * Becomes true only when setupReflection resolves both classes, the method and the field; the
	 * catch clears it again.
	 */
	private static boolean works = false;
	private static boolean postedError = false;
	static {
		setupReflection();
	}

	public PhysicsLamp(SerializableLocation location, OfflinePlayer owner, ItemStack drop, LampMaterial lampMaterial) {
		this(location, owner, drop, lampMaterial, (byte) 0, (byte) 0);
	}

	public PhysicsLamp(SerializableLocation location, OfflinePlayer owner, ItemStack drop, LampMaterial lampMaterial, byte offMaterialData, byte onMaterialData) {
		super(location, owner, drop, lampMaterial, offMaterialData, onMaterialData);
	}

	public static void setupReflection() {

		try {
			CraftWorld = getVersionNMSClass("org.bukkit.craftbukkit.%s.CraftWorld");
			World = getVersionNMSClass("net.minecraft.server.%s.World");
			getHandle = CraftWorld.getDeclaredMethod("getHandle");
			// Looked up on the server World class; turnOn and turnOff set it true only for the
			// duration of the block write.
			physicsField = World.getDeclaredField("isClientSide");
			works = true;
		} catch (ReflectiveOperationException e) {
			works = false;
			postError(e);
		}

	}

	private static void postError(ReflectiveOperationException e) {
		if (!postedError) {
			System.out.println("[StreetlightsAdvanced] FATAL ERROR - Auto-Updater failed, some lamps not working (Wrong bukkit version!)");
			System.out.println("[StreetlightsAdvanced] Please go online and download the correct version of Streetlights for your bukkit version or contact LampMaker42");
			e.printStackTrace();
			postedError = true;
		}
	}

	@Override
	public void turnOn() {
		// If reflection has failed, the block is left unchanged but the on effect below still
		// plays. SimpleLamp, by contrast, plays it only after a real change.
		if (works) {
			Block block = location.getBlock();
			if (isOffLampBlock()) {
				try {
					Object worldHandle = getHandle.invoke(CraftWorld.cast(location.getWorld()));

					// setAccessible is repeated on every call, and the flag is restored to false
					// right after the single block write.
					physicsField.setAccessible(true);
					physicsField.set(worldHandle, true);
					block.setTypeIdAndData(lampMaterial.getOnBlockMaterial().getId(), getOnMaterialData(), false);
					physicsField.set(worldHandle, false);
				} catch (ReflectiveOperationException e) {
					// A failure here disables reflective swaps for every PhysicsLamp, not just
					// this one.
					works = false;
					postError(e);
				}
				updateLampChunk();
			}
		}
		if (PLAY_ON_EFFECT) {
			location.getWorld().playEffect(location, Effect.MOBSPAWNER_FLAMES, 1);
		}
	}

	@Override
	public void turnOff() {
		// Mirror of turnOn: it requires the on material and on data, and writes the off material
		// with the off data.
		if (works) {
			Block block = location.getBlock();
			if (isOnLampBlock()) {
				try {
					Object worldHandle = getHandle.invoke(CraftWorld.cast(location.getWorld()));

					physicsField.setAccessible(true);
					physicsField.set(worldHandle, true);
					block.setTypeIdAndData(lampMaterial.getOffBlockMaterial().getId(), getOffMaterialData(), false);
					physicsField.set(worldHandle, false);
				} catch (ReflectiveOperationException e) {
					works = false;
					postError(e);
				}
				updateLampChunk();
			}
		}
		if (PLAY_OFF_EFFECT) {
			location.getWorld().playEffect(location, Effect.SMOKE, 5);
		}
	}

	@Override
	public Map<String, Object> serialize() {
		return super.serialize();
	}

	public static PhysicsLamp deserialize(Map<String, Object> map) {
		SerializableLocation location = (SerializableLocation) map.get(SERIALIZABLE_LOCATION_KEY);
		OfflinePlayer owner = (OfflinePlayer) map.get(OWNER_KEY);
		ItemStack drop = (ItemStack) map.get(DROP_KEY);
		LampMaterial lampMaterial = (LampMaterial) map.get(MATERIAL_NAME_KEY);
		// The data values are stored as bytes but come back from the config as Integer, so they
		// are narrowed with byteValue.
		byte offMaterialData = ((Integer) map.get(OFF_DATA_KEY)).byteValue();
		byte onMaterialData = ((Integer) map.get(ON_DATA_KEY)).byteValue();
		return new PhysicsLamp(location, owner, drop, lampMaterial, offMaterialData, onMaterialData);
	}

	private static Class<?> getVersionNMSClass(String nmsClass) throws ClassNotFoundException {
		String version = null;
		// Matches a package name of the form net.minecraft.server.v<digits>_..._R<digits>; group 1
		// is the version segment that replaces %s in the template. The loop does not stop at a
		// match, so the last matching package wins; when none matches, the method returns null.
		Pattern pat = Pattern.compile("net\\.minecraft\\.server\\.(v(\\d+_)+R\\d+)");
		for (Package p : Package.getPackages()) {
			String name = p.getName();
			Matcher m = pat.matcher(name);
			if (m.matches()) {
				version = m.group(1);
			}
		}
		if (version == null) {
			return null;
		}
		return Class.forName(String.format(nmsClass, version));
	}

}
