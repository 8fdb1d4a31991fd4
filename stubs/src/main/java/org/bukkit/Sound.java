// Stand-in for Bukkit's Sound: the sounds RtpZone plays.
package org.bukkit;

public enum Sound { BLOCK_NOTE_BLOCK_BELL, ENTITY_ENDERMAN_TELEPORT }
