// Stand-in for Minecraft's SoundManager: the stand-in host has no audio device, so it only counts
// the sounds played.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private int played;

    public void play(SoundInstance sound) { played++; }

    public int played() { return played; }
}
