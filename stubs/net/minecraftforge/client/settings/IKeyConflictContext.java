// Stand-in for Forge's IKeyConflictContext: when a key binding may fire.
package net.minecraftforge.client.settings;

public interface IKeyConflictContext {
    boolean isActive();
}
