// Stand-in for Minecraft's SoundManager: the stand-in host has no audio device, so sounds are not
// played.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    public void play(SoundInstance sound) {
    }
}
