// Stand-in for Minecraft's particle types, not the game: names a client would draw; nothing is rendered.
package net.minecraft.core.particles;

public enum ParticleTypes{CLOUD,POOF,PORTAL,SMOKE,EXPLOSION,SWEEP_ATTACK,END_ROD,HAPPY_VILLAGER}
