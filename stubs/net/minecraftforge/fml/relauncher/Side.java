// Stand-in for Forge's Side: which half of the game code runs on.
package net.minecraftforge.fml.relauncher;

public enum Side {
    CLIENT, SERVER
}
