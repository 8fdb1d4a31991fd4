// Stand-in for Bukkit's Enchantment: the one RtpZone's wand carries.
package org.bukkit.enchantments;

public enum Enchantment { LUCK }
