// A stand-in for the Minecraft server, not the real thing: the server's own world, with the flag the plug-in sets around a change without physics.
package net.minecraft.server.v1_12_R1;

public class World {

	public boolean isClientSide;
}
