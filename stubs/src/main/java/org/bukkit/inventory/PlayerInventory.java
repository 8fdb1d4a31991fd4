// Stand-in for Bukkit's PlayerInventory: 36 slots; the player always holds slot 0.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class PlayerInventory {
    private final ItemStack[] slots = new ItemStack[36];
    private final Player holder;

    public PlayerInventory(Player holder) { this.holder = holder; }

    public ItemStack getItemInMainHand() { return slots[0] != null ? slots[0] : new ItemStack(Material.AIR); }

    /**
     * Never stacks items and drops them when full; Bukkit merges and returns leftovers.
     */
    public void addItem(ItemStack... items) {
        for (ItemStack item : items) {
            for (int slot = 0; slot < slots.length; slot++) {
                if (slots[slot] == null) {
                    slots[slot] = item;
                    holder.receive("item", item.toString());
                    break;
                }
            }
        }
    }
}
