package de.bridenix.bastian.spleef.arena;

/**
 * One spawn point of a spleef arena: the world's name and the point's coordinates.
 */
public class SpleefSpawnLocation {
	private final String worldName;
	private final double x;
	private final double y;
	private final double z;

	public SpleefSpawnLocation(String worldName, double x, double y, double z) {
		this.worldName = worldName;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public String getWorldName() {
		return worldName;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}
}
