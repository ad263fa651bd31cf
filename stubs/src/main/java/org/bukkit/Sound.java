// Stand-in for Paper's Sound: the names the plug-in and its config.yml use.
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_BASS, BLOCK_NOTE_BLOCK_CHIME, ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_VILLAGER_NO
}
