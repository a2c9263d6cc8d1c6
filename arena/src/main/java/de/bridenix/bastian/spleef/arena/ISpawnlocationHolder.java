/*
 * Interface for objects that collect spawn locations and return them as a list.
 */
package de.bridenix.bastian.spleef.arena;

import java.util.ArrayList;

public interface ISpawnlocationHolder {
	public void addSpawnLocation(SpleefSpawnLocation loc);

	/**
	 * The return type is ArrayList, so callers get indexed access.
	 */
	public ArrayList<SpleefSpawnLocation> getSpawnLocations();
}
