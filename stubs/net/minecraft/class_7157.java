// Stands in for Minecraft's CommandRegistryAccess, which the mod does not use.
package net.minecraft;

public class class_7157 {
}
