// Stand-in for Minecraft's chat Component, not the game: plain text.
package net.minecraft.network.chat;

public record Component(String text){
 public static Component literal(String text){return new Component(text);}
}
