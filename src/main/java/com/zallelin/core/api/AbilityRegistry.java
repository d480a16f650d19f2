package com.zallelin.core.api;

import java.util.HashMap;
import java.util.Map;

public final class AbilityRegistry{
 private final Map<String,SimpleAbility> abilities=new HashMap<>();
 /**
  * One ability per element and slot; a later one replaces the earlier.
  */
 public void register(SimpleAbility ability){abilities.put(ability.element()+":"+ability.slot(),ability);}
 // null when the element has nothing at that slot
 public SimpleAbility get(String element,int slot){return abilities.get(element+":"+slot);}
}
