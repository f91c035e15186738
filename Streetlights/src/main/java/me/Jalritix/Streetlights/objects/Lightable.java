/*
 * Contract for anything that can be switched on and off.
 */
package me.Jalritix.Streetlights.objects;

public interface Lightable {
	public void turnOn();
	public void turnOff();
}
