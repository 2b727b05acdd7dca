// Stand-in for Forge's SoundLoadEvent: posted when the sound system is (re)loaded.
package net.minecraftforge.client.event.sound;

import net.minecraftforge.fml.common.eventhandler.Event;

public class SoundLoadEvent extends Event {}
